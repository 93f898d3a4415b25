/*
 * Holds one model's fields in a JSONObject and gives subclasses typed accessors that return a
 * default or null instead of throwing. loadJson, setData and merge replace the data or fold new
 * data in, and then call onChanged, an empty hook that subclasses can override. Subclasses supply
 * getKey, which names the model both in the one-key wrapper built by toJsonString and in
 * ModelRegistry lookups, and copy, which the registry uses to hand out fresh instances. Every
 * concrete method except the constructor is synchronized on the instance.
 */
package est.connection.model;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonModel {
    /**
     * Null until loadJson, setData or putValue assigns it. The getters that catch Exception turn a
     * null map into their fallback, and isEmpty and toJsonString test for null themselves.
     */
    protected JSONObject data;

    public JsonModel() {
    }

    /**
     * Null input and malformed text both leave an empty object rather than the old data:
     * loadJson("{bad") empties the model. onChanged runs in every case.
     */
    public synchronized void loadJson(String jsonString) {
        if (jsonString != null) {
            try {
                data = new JSONObject(jsonString);
            } catch (JSONException e) {
                data = new JSONObject();
            }
        } else {
            data = new JSONObject();
        }
        onChanged();
    }

    /**
     * Stores the given object itself, not a copy, so later edits made through that reference show
     * up in the model.
     */
    public synchronized void setData(JSONObject json) {
        data = json != null ? json : new JSONObject();
        onChanged();
    }

    /**
     * A key whose incoming value is JSON null is removed here, any other incoming value
     * overwrites, and keys found only in this model are kept. For example, merging {a:1,b:null}
     * into {b:2,c:3} gives {a:1,c:3}. Every type branch stores the value just as it was read.
     */
    public synchronized void merge(JsonModel newModel) {
        JSONObject newJson = newModel.getData();
        Iterator keys = newJson.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                if (newJson.isNull(key)) {
                    data.remove(key);
                } else {
                    Object val = newJson.get(key);
                    if (val instanceof Integer) {
                        data.put(key, (Integer) val);
                    } else if (val instanceof Long) {
                        data.put(key, (Long) val);
                    } else if (val instanceof Float) {
                        data.put(key, (Float) val);
                    } else if (val instanceof Double) {
                        data.put(key, (Double) val);
                    } else if (val instanceof String) {
                        data.put(key, (String) val);
                    } else {
                        data.put(key, val);
                    }
                }
            } catch (JSONException e) {
                // A failure on one key is printed, and the loop moves on to the next key without
                // undoing earlier puts.
                e.printStackTrace();
            }
        }
        onChanged();
    }

    public synchronized JSONObject getData() {
        return data;
    }

    protected synchronized void onChanged() {
    }

    /**
     * A missing key, an unconvertible value or a null map all return defaultValue; the same holds
     * for getLong and getDouble.
     */
    protected synchronized int getInt(String key, int defaultValue) {
        try {
            return data.getInt(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected synchronized long getLong(String key, long defaultValue) {
        try {
            return data.getLong(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected synchronized double getDouble(String key, double defaultValue) {
        try {
            return data.getDouble(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns null for a missing key, but unlike the other getters it catches only JSONException.
     */
    protected synchronized Object getRaw(String key) {
        try {
            return data.get(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null when the field is missing or is not an array.
     */
    protected synchronized JSONArray getJsonArray(String fieldName) {
        try {
            return data.getJSONArray(fieldName);
        } catch (Exception e) {
            return null;
        }
    }

    public abstract String getKey();

    public abstract JsonModel copy();

    /**
     * Creates the map on first write. Exceptions are swallowed, so a value that JSONObject
     * refuses, such as a NaN double, leaves the field unchanged without any signal.
     */
    protected synchronized void putValue(String field, Object value) {
        if (data == null) {
            data = new JSONObject();
        }
        try {
            data.put(field, value);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a missing key, for JSON null and for a non-numeric value such as a string.
     * Other numbers are narrowed, so a stored 3.9 comes back as 3.
     */
    protected synchronized Long getLongValue(String field) {
        try {
            if (data.isNull(field)) return null;
            Object value = data.get(field);
            if (value == null) return null;
            if (value instanceof Long) {
                return (Long) value;
            } else if (value instanceof Number) {
                return ((Number) value).longValue();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same rules as getLongValue. A Long outside int range wraps through intValue: 4294967297L
     * becomes 1.
     */
    protected synchronized Integer getIntValue(String field) {
        try {
            if (data.isNull(field)) return null;
            Object value = data.get(field);
            if (value == null) return null;
            if (value instanceof Integer) {
                return (int) value;
            } else if (value instanceof Number) {
                return ((Number) value).intValue();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same null rules as getLongValue. Any stored number is converted to float, so a long or
     * double may lose precision.
     */
    protected synchronized Float getFloatValue(String field) {
        try {
            if (data.isNull(field)) return null;
            Object value = data.get(field);
            if (value == null) return null;
            if (value instanceof Float) {
                return (float) value;
            } else if (value instanceof Number) {
                return ((Number) value).floatValue();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same null rules as getLongValue, with every stored number widened or converted to double.
     */
    protected synchronized Double getDoubleValue(String field) {
        try {
            if (data.isNull(field)) return null;
            Object value = data.get(field);
            if (value == null) return null;
            if (value instanceof Double) {
                return (double) value;
            } else if (value instanceof Number) {
                return ((Number) value).doubleValue();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null both for a missing key and for JSON null, and also when the lookup throws.
     */
    protected synchronized String getString(String field) {
        try {
            if (!data.isNull(field)) {
                return data.getString(field);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps the data under getKey: key "user" with data {"id":5} gives {"user":{"id":5}}, the
     * one-key shape that ModelRegistry.parseModel reads back.
     */
    public synchronized String toJsonString() {
        if (data != null) {
            return "{\"" + getKey() + "\":" + data.toString() + "}";
        } else {
            return "{\"" + getKey() + "\":{}}";
        }
    }

    /**
     * Public route to putValue, with the same lazy creation and silent failure.
     */
    public synchronized void set(String key, Object value) {
        putValue(key, value);
    }

    /**
     * Falls back to defaultValue whenever getFloatValue yields null, including for non-numeric
     * values.
     */
    protected synchronized float getFloat(String key, float defaultValue) {
        Float floatValue = this.getFloatValue(key);
        return floatValue != null ? floatValue : defaultValue;
    }

    /**
     * True for a null map as well as for one with no keys.
     */
    public synchronized boolean isEmpty() {
        return data == null || data.length() == 0;
    }
}
