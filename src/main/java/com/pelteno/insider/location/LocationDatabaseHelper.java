/*
 * Stores geofence regions in a local SQLite table, one row per identifier. Each row holds its
 * radius, coordinates, an entered flag and an active flag. populateLocation syncs the table to a
 * server list by mark and sweep: every row is marked inactive, each incoming identifier is
 * inserted or reactivated, then rows still inactive are deleted. doEnter and doExit toggle the
 * entered flag, and getAllLocations reads every row back as LocationModel objects. Each write
 * helper opens its own database handle and closes it when done.
 */
package com.pelteno.insider.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelteno.insider.Insider;
import com.pelteno.insider.models.LocationModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationDatabaseHelper extends SQLiteOpenHelper {
  private String TABLE_LOCATION = "location";

  public LocationDatabaseHelper(Context context) {
    super(context, "insiderLocationDatabase", null, 1);
  }

  /**
   * The projection used by checkLocation; it leaves out id and active.
   */
  private final String[] COLUMNS = {"identifier", "is_entered", "radius", "latitude", "longitude"};

  /**
   * identifier has no unique constraint. It is kept unique only because addLocation checks for an
   * existing row before inserting.
   */
  private String createLocationTable = "create table if not exists "
    + TABLE_LOCATION
    + " (id integer primary key autoincrement, "
    + "identifier text,"
    + "is_entered integer,"
    + "active integer,"
    + "radius integer,"
    + "latitude real,"
    + "longitude real)";

  private final String createIsEnteredIndex = "CREATE INDEX isenteredindex ON " + TABLE_LOCATION + "(is_entered)";
  private final String createIdentifierIndex = "CREATE INDEX identifierindex ON " + TABLE_LOCATION + "(identifier)";

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    try {
      sqLiteDatabase.execSQL(createLocationTable);
      sqLiteDatabase.execSQL(createIsEnteredIndex);
      sqLiteDatabase.execSQL(createIdentifierIndex);
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    try {
      // Any schema version change drops all stored geofences and recreates the empty table and
      // indexes.
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
      onCreate(sqLiteDatabase);
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
      onCreate(db);
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  /**
   * An existing identifier is only reactivated. Its radius and coordinates are not updated, and
   * is_entered keeps its value. A new row starts as active and not entered.
   */
  public void addLocation(String identifier, int radius, double latitude, double longitude) {
    try {
      if (!checkLocation(identifier)) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("identifier", identifier);
        contentValues.put("is_entered", 0);
        contentValues.put("active", 1);
        contentValues.put("radius", radius);
        contentValues.put("latitude", latitude);
        contentValues.put("longitude", longitude);
        sqLiteDatabase.insert(TABLE_LOCATION, null, contentValues);
        sqLiteDatabase.close();
      } else {
        executeSql("UPDATE " + TABLE_LOCATION + " SET active = 1 WHERE identifier = ?", new Object[]{identifier});
      }
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  public boolean checkLocation(String identifier) {
    boolean checked = false;
    SQLiteDatabase sqLiteDatabase = null;
    Cursor cursor = null;
    try {
      sqLiteDatabase = getReadableDatabase();
      // The LIMIT rides in the selection string, so the lookup stops at the first match.
      cursor = sqLiteDatabase.query(
        TABLE_LOCATION,
        COLUMNS,
        "identifier = ? LIMIT 1",
        new String[]{identifier},
        null,
        null,
        null);
      // A null cursor or zero rows gives false.
      if (cursor == null) {
        checked = false;
      } else if (cursor.getCount() > 0) {
        checked = true;
      }
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
      return checked;
    }
    try {
      if (cursor != null) {
        cursor.close();
      }
      sqLiteDatabase.close();
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
    return checked;
  }

  /**
   * Every row with this identifier is updated; none are touched if it is absent.
   */
  public void doEnter(String identifier) {
    try {
      executeSql("UPDATE " + TABLE_LOCATION + " SET is_entered = 1 WHERE identifier = ?", new Object[]{identifier});
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  public void doExit(String identifier) {
    try {
      executeSql("UPDATE " + TABLE_LOCATION + " SET is_entered = 0 WHERE identifier = ?", new Object[]{identifier});
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  public void executeSql(String sql) {
    try {
      SQLiteDatabase sqLiteDatabase = getWritableDatabase();
      sqLiteDatabase.execSQL(sql);
      sqLiteDatabase.close();
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  // runs a statement with bound arguments
  private void executeSql(String sql, Object[] bindArgs) {
    try {
      SQLiteDatabase sqLiteDatabase = getWritableDatabase();
      sqLiteDatabase.execSQL(sql, bindArgs);
      sqLiteDatabase.close();
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  /**
   * Rows are returned regardless of their active flag, in table order. The list is empty for an
   * empty table or on a read error.
   */
  public ArrayList<LocationModel> getAllLocations() {
    ArrayList<LocationModel> locationModelArrayList = new ArrayList<>();
    SQLiteDatabase sqLiteDatabase = null;
    Cursor cursor = null;
    try {
      sqLiteDatabase = getReadableDatabase();
      cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_LOCATION, null);
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          LocationModel locationModel = new LocationModel();
          locationModel.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
          locationModel.setIsEntered(cursor.getInt(cursor.getColumnIndex("is_entered")));
          locationModel.setRadius(cursor.getInt(cursor.getColumnIndex("radius")));
          locationModel.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
          locationModel.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
          locationModelArrayList.add(locationModel);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
      sqLiteDatabase.close();
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
    return locationModelArrayList;
  }

  public void populateLocation(JSONArray jsonArray) {
    // A null or empty array changes nothing, so stored geofences are kept.
    if (jsonArray != null) {
      try {
        int size = jsonArray.length();
        if (size > 0) {
          // Example: with stored A and B and incoming B and C, all rows are marked inactive. Then
          // B is reactivated, keeping its is_entered, and C is inserted. Finally A, still
          // inactive, is deleted.
          executeSql("UPDATE " + TABLE_LOCATION + " SET active = 0 WHERE active = 1");
          for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            addLocation(jsonObject.getString("identifier"),
              jsonObject.getInt("radius"),
              jsonObject.getDouble("latitude"),
              jsonObject.getDouble("longitude"));
          }
          // The delete runs only after every element was added. An exception partway through skips
          // it and is logged.
          executeSql("DELETE FROM " + TABLE_LOCATION + " WHERE active = 0");
        }
      } catch (Exception e) {
        Insider.Instance.putErrorLog(e);
      }
    }
  }
}
