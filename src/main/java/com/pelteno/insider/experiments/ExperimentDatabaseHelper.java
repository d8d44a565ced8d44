/*
 * Keeps experiments in a SQLite database named "experimentsDatabase", schema version 5, with one
 * table holding one row per stored experiment variant: its ids, app version, objects JSON text,
 * active flag and shown flag. Rows are inserted by addExperiment, removed by experiment id or by
 * app version, and read back only for the current app version. getAllExperiments rebuilds the rows
 * into a map from each objects key to the ExperimentModel list for it, and getShownExperiments
 * fills static maps on ExperimentFactory. Every method catches and logs its exceptions instead of
 * throwing. Any schema version change drops the table and all stored experiments.
 */
package com.pelteno.insider.experiments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentDatabaseHelper extends SQLiteOpenHelper {

    private final String          TABLE_EXPERIMENTS             = "experiments";
    private final String          KEY_EXPERIMENT_ID             = "id";
    private final String          KEY_EXPERIMENT_EXPERIMENT_ID  = "experiment_id";
    private final String          KEY_EXPERIMENT_VARIANT_ID     = "variant_id";
    private final String          KEY_EXPERIMENT_ACTIVE         = "active";
    private final String          KEY_EXPERIMENT_APP_VERSION    = "app_version";
    private final String          KEY_EXPERIMENT_OBJECTS        = "objects";
    private final String          IS_SHOWN                      = "is_shown";

    /**
     * Used to read the current app version that the queries filter on.
     */
    private Context           mContext;

    public ExperimentDatabaseHelper(Context context) {
        // Changing the version number drops and recreates the table through onUpgrade or
        // onDowngrade.
        super(context, "experimentsDatabase", null, 5);
        mContext = context;
    }

    /**
     * Merges one row's objects JSON into the shared map by appending to any list already under the
     * same key. For example, two rows that both hold key "main" with 2 and 3 elements leave 5
     * models under "main". If parsing fails partway, models already appended stay in the map.
     */
    private void createListOfMaps(ExperimentLoadModel experimentLoadModel, HashMap<String, ArrayList<ExperimentModel>> experiments) {
        try {
            JSONObject jsonObject = new JSONObject(experimentLoadModel.getReceivedExperiment());
            Iterator<String> keys = jsonObject.keys();
            if (keys == null || !keys.hasNext()) {
                return;
            }
            while (keys.hasNext()) {
                String key = keys.next();
                ArrayList<ExperimentModel> objectsList;
                if (experiments.containsKey(key)) {
                    objectsList = experiments.get(key);
                } else {
                    objectsList = new ArrayList<>();
                }
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ExperimentModel experimentModel = ExperimentUtils.experimentModelConverter(
                                experimentLoadModel.getExperimentId(),
                                experimentLoadModel.getVariantId(),
                                jsonArray.getJSONObject(i));
                        objectsList.add(experimentModel);
                    }
                }
                experiments.put(key, objectsList);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * A failed insert is logged and rolled back because setTransactionSuccessful is never reached.
     * The id column is left out so SQLite assigns it.
     */
    public void addExperiment(ExperimentLoadModel experimentLoadModel, int isShown) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                // The active flag is stored as the text "true" or "false", matching the TEXT
                // column type.
                values.put(KEY_EXPERIMENT_ACTIVE, experimentLoadModel.isActive() ? "true" : "false");
                values.put(KEY_EXPERIMENT_EXPERIMENT_ID, experimentLoadModel.getExperimentId());
                values.put(KEY_EXPERIMENT_VARIANT_ID, experimentLoadModel.getVariantId());
                values.put(KEY_EXPERIMENT_APP_VERSION, experimentLoadModel.getAppVersion());
                values.put(KEY_EXPERIMENT_OBJECTS, experimentLoadModel.getReceivedExperiment());
                values.put(IS_SHOWN, isShown);
                db.insertOrThrow(TABLE_EXPERIMENTS, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * GROUP BY yields one row per distinct app_version, and every version that sorts before the
     * current one has all its rows deleted.
     */
    public void clearLowerVersions() {
        try {
            String query = "SELECT * FROM " + TABLE_EXPERIMENTS + " GROUP BY " + KEY_EXPERIMENT_APP_VERSION;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String appVersion = cursor.getString(cursor.getColumnIndex(KEY_EXPERIMENT_APP_VERSION));
                        String currentAppVersion = StaticUtils.getAppVersion(mContext);
                        // Versions are compared as plain strings with compareTo, e.g. "1.2" is
                        // lower than "1.3".
                        if (appVersion.compareTo(currentAppVersion) < 0) {
                            deleteExperimentsByAppVersion(appVersion);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Deletes every variant row of the experiment, then removes its files through the given
     * context. File removal still runs when the database delete fails, since that failure is
     * caught inside.
     */
    public void deleteExperiments(Context context, int experimentId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete(TABLE_EXPERIMENTS, KEY_EXPERIMENT_EXPERIMENT_ID + "=?", new String[]{String.valueOf(experimentId)});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                db.endTransaction();
            }
            StaticUtils.deleteExperimentFiles(context, experimentId);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void deleteExperimentsByAppVersion(String appVersion) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete(TABLE_EXPERIMENTS, KEY_EXPERIMENT_APP_VERSION + "=?", new String[]{String.valueOf(appVersion)});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * True when at least one row has this experiment id, whatever its app version.
     */
    public boolean doesExperimentExist(int experimentId) {
        boolean exists = false;
        SQLiteDatabase db;
        Cursor cursor;
        try {
            String countQuery = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_EXPERIMENTS, KEY_EXPERIMENT_EXPERIMENT_ID);
            db = getReadableDatabase();
            cursor = db.rawQuery(countQuery, new String[]{String.valueOf(experimentId)});
            if (cursor.getCount() != 0) {
                exists = true;
            }
        } catch (Exception e) {
            // On failure, report the experiment as existing so it is not added again
            Insider.Instance.putErrorLog(e);
            return true;
        }
        // A failure while closing is only logged; the computed result is still returned.
        try {
            cursor.close();
            db.close();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return exists;
    }

    /**
     * Returns at most 200 rows for the current app version, grouped by objects key. The map is
     * never null; it is empty when nothing matches or the query fails.
     */
    public HashMap<String, ArrayList<ExperimentModel>> getAllExperiments() {
        HashMap<String, ArrayList<ExperimentModel>> experiments = new HashMap<>();
        try {
            String query = String.format(
                    "SELECT * FROM %s WHERE %s=? LIMIT 200",
                    TABLE_EXPERIMENTS,
                    KEY_EXPERIMENT_APP_VERSION);
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(StaticUtils.getAppVersion(mContext))});
            try {
                if (cursor.moveToFirst()) {
                    do {
                        ExperimentLoadModel model = ExperimentUtils.experimentModelConverterForBulkCursor(cursor);
                        if (model == null) {
                            // Inside a do-while, continue jumps to the moveToNext condition, so a
                            // row that fails to convert is skipped rather than ending the loop.
                            continue;
                        }
                        createListOfMaps(model, experiments);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return experiments;
    }

    /**
     * Results go only into ExperimentFactory's static maps. When several shown rows share an
     * experiment id, the last row read sets the variant.
     */
    public void getShownExperiments() {
        try {
            String query = String.format(
                    "SELECT * FROM %s WHERE %s=? LIMIT 200",
                    TABLE_EXPERIMENTS,
                    KEY_EXPERIMENT_APP_VERSION);
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(StaticUtils.getAppVersion(mContext))});
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int isShown = cursor.getInt(cursor.getColumnIndex(IS_SHOWN));
                        if (isShown == 1) {
                            // viewMap is keyed by the experiment id as a string, while
                            // variantMatcher uses the int id and maps it to the variant id.
                            ExperimentFactory.viewMap.put(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_EXPERIMENT_EXPERIMENT_ID))), 1);
                            ExperimentFactory.variantMatcher.put(cursor.getInt(cursor.getColumnIndex(KEY_EXPERIMENT_EXPERIMENT_ID)),
                                    cursor.getInt(cursor.getColumnIndex(KEY_EXPERIMENT_VARIANT_ID)));
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            String CREATE_EXPERIMENTS_TABLE = "CREATE TABLE " + TABLE_EXPERIMENTS + "("
                    + KEY_EXPERIMENT_ID + " INTEGER PRIMARY KEY,"
                    + KEY_EXPERIMENT_EXPERIMENT_ID + " INTEGER,"
                    + KEY_EXPERIMENT_VARIANT_ID + " INTEGER,"
                    + KEY_EXPERIMENT_APP_VERSION + " TEXT,"
                    + KEY_EXPERIMENT_OBJECTS + " TEXT,"
                    + KEY_EXPERIMENT_ACTIVE + " TEXT,"
                    + IS_SHOWN + " INTEGER"
                    + ")";
            sqLiteDatabase.execSQL(CREATE_EXPERIMENTS_TABLE);
            // The indexes cover the two columns that lookups and deletes filter on: experiment_id
            // and app_version.
            String index_query = String.format("CREATE INDEX experimentidindex ON %s(%s)", TABLE_EXPERIMENTS, KEY_EXPERIMENT_EXPERIMENT_ID);
            sqLiteDatabase.execSQL(index_query);
            String app_version_query = String.format("CREATE INDEX appversionindex ON %s(%s)", TABLE_EXPERIMENTS, KEY_EXPERIMENT_APP_VERSION);
            sqLiteDatabase.execSQL(app_version_query);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPERIMENTS);
            onCreate(db);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Drops and recreates the table, so every stored experiment is lost on a version bump.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPERIMENTS);
            onCreate(db);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Marks every variant row of the experiment as shown; no method here sets the flag back to 0.
     */
    public void updateExperimentAsShown(int experimentId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put(IS_SHOWN, 1);
                db.update(TABLE_EXPERIMENTS, cv, KEY_EXPERIMENT_EXPERIMENT_ID + "=" + experimentId, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
