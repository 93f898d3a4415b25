/*
 * Keeps a prototype JsonModel and a listener per model key, and turns incoming JSON text into
 * filled model copies. dispatch splits a payload into documents, parseModel reads each one-key
 * document, resolveNested swaps nested objects for registered models, and the listener registered
 * under the model's key receives the result. getModel always returns a copy, so parsing never
 * fills the registered prototypes.
 */
package est.connection.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ModelRegistry {

    public interface ModelListener {
        void onModelUpdated(JsonModel model);
    }

    private HashMap<String, JsonModel> models = new HashMap<String, JsonModel>();
    private HashMap<String, ModelListener> listeners = new HashMap<String, ModelListener>();

    /**
     * Registering the same key again replaces both the model and the listener. Returns this so
     * that calls can be chained.
     */
    public ModelRegistry register(JsonModel model, ModelListener listener) {
        models.put(model.getKey(), model);
        listeners.put(model.getKey(), listener);
        return this;
    }

    public JsonModel getModel(String key) {
        JsonModel model = models.get(key);
        return model == null ? null : model.copy();
    }

    /**
     * Returns null unless the root has exactly one key. A key with no registered model makes
     * getModel return null, and the resulting NullPointerException also ends in null.
     */
    public JsonModel parseModel(String json) {
        JSONObject root;
        try {
            root = new JSONObject(json);
            if (root.length() != 1) {
                return null;
            }
            String modelKey = (String) root.keys().next();
            JSONObject modelData = root.getJSONObject(modelKey);
            resolveNested(modelData);
            JsonModel model = getModel(modelKey);
            model.setData(modelData);
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    // The payload holds several JSON documents separated by newlines.
    public void dispatch(String payload) {
        int pos = 0;
        while (pos < payload.length()) {
            // The boundary is the "}" of "}\n{\"". For {"a":{}}\n{"b":{}}, end is 7, the first
            // part is characters 0 to 7, and pos becomes 9, skipping the newline. When no boundary
            // remains, the rest of the payload is taken.
            int end = payload.indexOf("}\n{\"", pos);
            if (end < 0) {
                end = payload.length() - 1;
            }
            String part = payload.substring(pos, end + 1);
            JsonModel model = parseModel(part);
            // A part that does not parse, or a key with no listener, is skipped silently and the
            // loop goes on to the next part.
            if (model != null) {
                String key = model.getKey();
                ModelListener listener = listeners.get(key);
                if (listener != null) {
                    listener.onModelUpdated(model);
                }
            }
            pos = end + 2;
        }
    }

    // Replaces nested JSON objects with registered model instances, restarting the scan after each replacement.
    private void resolveNested(JSONObject json) {
        boolean changed = true;
        while (changed) {
            changed = false;
            try {
                Iterator keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Object val = json.get(key);
                    // Only JSONObject values are resolved; arrays are not searched. Once put
                    // stores a JsonModel, that value is no longer a JSONObject, so the restarted
                    // scan passes over it and the loop ends when no raw objects remain.
                    if (val instanceof JSONObject) {
                        resolveNested((JSONObject) val);
                        JsonModel subModel = getModel(key);
                        subModel.setData((JSONObject) val);
                        json.put(key, subModel);
                        changed = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // A nested key with no registered model makes getModel return null and throws
                // here; the break stops resolving and leaves later objects raw, and parseModel
                // still uses the partly resolved data.
                break;
            }
        }
    }
}
