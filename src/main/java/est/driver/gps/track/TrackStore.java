/*
 * Persists a trip track in a local SQLite database with three tables: GPS points in coords, keyed
 * by fix time, and idle and pause intervals in idles and pauses, keyed by their start time. Every
 * read and write runs while holding the helper's monitor, and the helper's own synchronized
 * methods lock that same object, so calls from different threads are serialized on one connection.
 * The database is opened writable as soon as the store is built. Reads return LinkedLists filled
 * from cursors, and both clear methods remove rows from all three tables while keeping the tables
 * themselves.
 */
package est.driver.gps.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import est.driver.calc.LocationEvent;
import est.driver.gps.GpsFix;

public class TrackStore {

    /**
     * Owns the single writable connection and also serves as the lock for every operation in this
     * class.
     */
    final DatabaseHelper helper;

    TrackStore(Context c) {
        helper = new DatabaseHelper(c);
    }

    void close() {
        synchronized (helper) {
            helper.closeDatabase();
        }
    }

    /**
     * Removes every row from coords, idles and pauses, the same work as clearAll.
     */
    void eraseAllAt(String answerId, long t) {
        synchronized (helper) {
            helper.clearTables();
        }
    }

    void clearAll() {
        synchronized (helper) {
            helper.clearTables();
        }
    }

    void addPoint(LocationEvent event) {
        long t1 = System.currentTimeMillis();

        GpsFix fix = event.fix;

        // Time is the primary key of coords, so a second fix with the same time makes the insert
        // fail, which SQLiteDatabase.insert reports by returning -1 rather than by throwing.
        ContentValues cv = new ContentValues(4);
        cv.put("time", fix.time);
        cv.put("speed", fix.speed);
        cv.put("lat", fix.latitude);
        cv.put("lon", fix.longitude);

        synchronized (helper) {
            helper.db.insert("coords", null, cv);
        }

        // Logs how many milliseconds the insert took.
        Log.w("db", "addPoint " + (System.currentTimeMillis() - t1));
    }

    void removePoint(LocationEvent event) {
        long t1 = System.currentTimeMillis();

        synchronized (helper) {
            // Matches on the fix time, the coords primary key, so at most one row is removed.
            String where = "time=" + event.fix.time;
            helper.db.delete("coords", where, null);
        }

        Log.w("db", "removePoint " + (System.currentTimeMillis() - t1));
    }

    public List<GpsFix> getAllPoints() {
        long t1 = System.currentTimeMillis();
        List<GpsFix> result = new LinkedList();

        synchronized (helper) {
            Cursor c = null;
            try {
                // No selection and no ORDER BY: every row is returned, in whatever order SQLite
                // yields it.
                c = helper.db.query("coords", new String[]{"time", "speed", "lat", "lon"}, null, null, null, null, null);
                if (c.moveToFirst()) {
                    do {
                        GpsFix p = new GpsFix();

                        // These column indexes follow the projection order above: time, speed,
                        // lat, lon.
                        p.time = c.getLong(0);
                        p.speed = c.getFloat(1);
                        p.latitude = c.getDouble(2);
                        p.longitude = c.getDouble(3);

                        result.add(p);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                // On a read error the points gathered so far are returned, and the finally block
                // still closes the cursor.
                Log.e("db", "getAllPoints Exc" + (System.currentTimeMillis() - t1) + "  n=" + result.size(), e);
                return result;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        Log.w("db", "getAllPoints " + (System.currentTimeMillis() - t1) + "  n=" + result.size());
        return result;
    }

    void addIdle(TimeInterval iv) {
        long t1 = System.currentTimeMillis();

        ContentValues cv = new ContentValues(4);
        cv.put("timeBegin", iv.timeBegin);
        cv.put("timeEnd", iv.timeEnd);
        cv.put("lat", iv.lat);
        cv.put("lon", iv.lon);
        // The flag is stored as 1 or 0, and the read methods treat only 1 as true.
        cv.put("deleted", iv.deleted ? 1 : 0);

        synchronized (helper) {
            helper.db.insert("idles", null, cv);
        }

        Log.w("db", "addIdle " + (System.currentTimeMillis() - t1));
    }

    void updateIdle(TimeInterval iv) {
        long t1 = System.currentTimeMillis();

        ContentValues cv = new ContentValues(4);
        cv.put("timeEnd", iv.timeEnd);
        cv.put("lat", iv.lat);
        cv.put("lon", iv.lon);
        cv.put("deleted", iv.deleted ? 1 : 0);

        synchronized (helper) {
            // Finds the row by timeBegin, the idles primary key. timeBegin is not among the
            // values, so this never moves a stored interval's start; if no row has that start,
            // nothing is updated.
            helper.db.update("idles", cv, "timeBegin=" + iv.timeBegin, null);
        }

        Log.w("db", "updateIdle " + (System.currentTimeMillis() - t1));
    }

    public List<TimeInterval> getAllIdles() {
        long t1 = System.currentTimeMillis();
        List<TimeInterval> result = new LinkedList();

        synchronized (helper) {
            Cursor c = null;
            try {
                c = helper.db.query("idles", new String[]{"timeBegin", "timeEnd", "lat", "lon", "deleted"}, null, null, null, null, null);
                if (c.moveToFirst()) {
                    do {
                        TimeInterval p = new TimeInterval();

                        p.timeBegin = c.getLong(0);
                        p.timeEnd = c.getLong(1);
                        p.lat = c.getDouble(2);
                        p.lon = c.getDouble(3);
                        p.deleted = c.getInt(4) == 1;

                        result.add(p);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Log.e("db", "getAllIdles Exc" + (System.currentTimeMillis() - t1) + "  n=" + result.size(), e);
                return result;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        Log.w("db", "getAllIdles " + (System.currentTimeMillis() - t1) + "  n=" + result.size());
        return result;
    }

    /**
     * Called from TrackIntervals.add for each new pause. A duplicate timeBegin makes the insert
     * fail, just as with coords, and unlike the other writes this one logs no timing.
     */
    void addPause(TimeInterval iv) {
        ContentValues cv = new ContentValues(4);
        cv.put("timeBegin", iv.timeBegin);
        cv.put("timeEnd", iv.timeEnd);
        cv.put("lat", iv.lat);
        cv.put("lon", iv.lon);
        cv.put("deleted", iv.deleted ? 1 : 0);

        synchronized (helper) {
            helper.db.insert("pauses", null, cv);
        }
    }

    public List<TimeInterval> getAllPauses() {
        long t1 = System.currentTimeMillis();
        List<TimeInterval> result = new LinkedList();

        synchronized (helper) {
            Cursor c = null;
            try {
                // Reads the pauses table with the same pattern and column order as getAllIdles.
                c = helper.db.query("pauses", new String[]{"timeBegin", "timeEnd", "lat", "lon", "deleted"}, null, null, null, null, null);
                if (c.moveToFirst()) {
                    do {
                        TimeInterval p = new TimeInterval();

                        p.timeBegin = c.getLong(0);
                        p.timeEnd = c.getLong(1);
                        p.lat = c.getDouble(2);
                        p.lon = c.getDouble(3);
                        p.deleted = c.getInt(4) == 1;

                        result.add(p);
                    } while (c.moveToNext());
                }
                c.close();
            } catch (Exception e) {
                Log.e("db", "getAllPauses Exc" + (System.currentTimeMillis() - t1) + "  n=" + result.size(), e);
                return result;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        Log.w("db", "getAllPauses " + (System.currentTimeMillis() - t1) + "  n=" + result.size());
        return result;
    }


    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * As a field initializer this runs after the SQLiteOpenHelper constructor, so building the
         * helper opens the database at once and, on first use, triggers onCreate.
         */
        SQLiteDatabase db = this.getWritableDatabase();

        public DatabaseHelper(Context context) {
            // Sets the database file name and schema version 1; raising the version sends existing
            // databases through onUpgrade.
            super(context, "taxometr_database", null, 1);
        }


        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        /**
         * An upgrade drops all three tables and recreates them empty, so stored points and
         * intervals are lost.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTables(db);
            onCreate(db);
        }


        /**
         * Static synchronized, so this locks the class rather than a helper instance and does not
         * take the lock the store uses.
         */
        public static synchronized void dropTables(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS coords;");
            db.execSQL("DROP TABLE IF EXISTS idles;");
            db.execSQL("DROP TABLE IF EXISTS pauses;");
        }

        /**
         * Deletes rows but keeps the tables, so the next insert needs no schema work.
         */
        synchronized void clearTables() {
            long t1 = System.currentTimeMillis();

            db.delete("coords", null, null);
            db.delete("idles", null, null);
            db.delete("pauses", null, null);

            Log.w("db", "eraseDB " + (System.currentTimeMillis() - t1));
        }

        /**
         * Uses the db passed in because, when called from onCreate during the field initializer,
         * the db field is not yet assigned. IF NOT EXISTS lets this run on a database that already
         * has some of the tables.
         */
        synchronized void createTables(SQLiteDatabase db) {
            long t1 = System.currentTimeMillis();

            // SQLite accepts LONG, FLOAT, DOUBLE and TINYINT as type names through its affinity
            // rules, and the NOT NULL constraints make any insert that lacks a column fail.
            db.execSQL("CREATE TABLE IF NOT EXISTS coords ("
                    + "time LONG PRIMARY KEY NOT NULL,"
                    + "speed FLOAT NOT NULL,"
                    + "lat DOUBLE NOT NULL,"
                    + "lon DOUBLE NOT NULL"
                    + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS idles ("
                    + "timeBegin LONG PRIMARY KEY NOT NULL,"
                    + "timeEnd LONG NOT NULL,"
                    + "lat DOUBLE NOT NULL,"
                    + "lon DOUBLE NOT NULL,"
                    + "deleted TINYINT NOT NULL"
                    + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS pauses ("
                    + "timeBegin LONG PRIMARY KEY NOT NULL,"
                    + "timeEnd LONG NOT NULL,"
                    + "lat DOUBLE NOT NULL,"
                    + "lon DOUBLE NOT NULL,"
                    + "deleted TINYINT NOT NULL"
                    + ");");

            Log.w("db", "onCreate " + (System.currentTimeMillis() - t1));
        }

        synchronized void closeDatabase() {
            db.close();
        }
    }
}
