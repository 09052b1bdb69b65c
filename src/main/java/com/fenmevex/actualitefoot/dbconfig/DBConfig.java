/*
 * Keeps title and image URL records in a separate SQLite database named EF_DB, using four tables
 * of the same shape, each with an integer primary key. SQLiteOpenHelper runs onCreate on first
 * open and onUpgrade when DATABASE_VERSION rises; onUpgrade drops all four tables and recreates
 * them, so stored rows are lost. The create, read, update and delete methods all take the table
 * name from the caller and build their statements against it, so that name must be one of the four
 * tables created here.
 */
package com.fenmevex.actualitefoot.dbconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenmevex.actualitefoot.model.AppEntity;

import java.util.ArrayList;

public class DBConfig extends SQLiteOpenHelper {

    // LogCat tag
    private static final String LOG = "DatabaseHelper";

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "EF_DB";

    // Table Names
    private static final String TABLE_NEWS = "entityTab";
    private static final String TABLE_TRANSFER = "transfersTab";

    private static final String TABLE_TOP10 = "top10Tab";
    private static final String TABLE_VIDEOS = "videosTab";

    // Common column names
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_IMAGE = "image";

    // Table Create Statements
    // News table create statement
    private static final String CREATE_TABLE_NEWS = "CREATE TABLE " + TABLE_NEWS
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE + " TEXT,"
            + KEY_IMAGE + " TEXT" + ")";

    // Transfers table create statement
    private static final String CREATE_TABLE_TRANSFERS = "CREATE TABLE "
            + TABLE_TRANSFER + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_TITLE + " TEXT," + KEY_IMAGE + " TEXT" + ")";

    private static final String CREATE_TABLE_TOP10 = "CREATE TABLE "
            + TABLE_TOP10 + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE
            + " TEXT," + KEY_IMAGE + " TEXT" + ")";

    private static final String CREATE_TABLE_VIDEOS = "CREATE TABLE "
            + TABLE_VIDEOS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE
            + " TEXT," + KEY_IMAGE + " TEXT" + ")";

    /**
     * The file name and version passed here are what SQLiteOpenHelper compares against the version
     * stored in the database to decide whether to call onCreate or onUpgrade.
     */
    public DBConfig(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE_NEWS);
        db.execSQL(CREATE_TABLE_TRANSFERS);
        db.execSQL(CREATE_TABLE_TOP10);
        db.execSQL(CREATE_TABLE_VIDEOS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSFER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOP10);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOS);

        // create new tables
        onCreate(db);
    }

    // ------------------------ "entity" table methods ----------------//

    /*
     * Create AppEntity
     */
    public long createEntity(AppEntity aEntity, String tabName) {
        // No id is put into the values, so SQLite assigns the INTEGER PRIMARY KEY itself; insert
        // returns that new row id, or -1 when the insert fails, for example on an unknown table
        // name.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, aEntity.getTitle());
        values.put(KEY_IMAGE, aEntity.getImageURL());

        // insert row
        return db.insert(tabName, null, values);
    }

    /*
     * get all entities
     */
    public ArrayList<AppEntity> getAllEntities(String tabName) {
        ArrayList<AppEntity> entityTab = new ArrayList<AppEntity>();
        // The table name is joined straight into the query text, so it must name one of the tables
        // created in onCreate; an unknown name makes rawQuery throw.
        String selectQuery = "SELECT  * FROM " + tabName;

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // Columns are looked up by name, so this loop does not depend on column order; an
            // empty table skips the loop because moveToFirst returns false, and an empty list is
            // returned.
            do {
                AppEntity aEntity = new AppEntity();
                aEntity.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                aEntity.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                aEntity.setImageURL(c.getString(c.getColumnIndex(KEY_IMAGE)));

                // adding to list
                entityTab.add(aEntity);
            } while (c.moveToNext());
        }
        c.close();
        return entityTab;
    }

    /*
     * updating entity
     */
    public int updateEntity(AppEntity aEntity, String tabName) {
        // The row is matched on the entity's id, so that id must come from getAllEntities or from
        // the value createEntity returned; the result is the number of rows changed, 0 when no row
        // has that id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, aEntity.getTitle());
        values.put(KEY_IMAGE, aEntity.getImageURL());

        // updating row
        return db.update(tabName, values, KEY_ID + " = ?",
                new String[]{String.valueOf(aEntity.getId())});
    }

    /*
     * deleting entity
     */
    public void deleteEntity(AppEntity aEntity, String tabName) {
        // Deletes by id only; an id with no row removes nothing, and no count is returned to the
        // caller.
        SQLiteDatabase db = this.getWritableDatabase();

        // delete the row with this id
        db.delete(tabName, KEY_ID + " = ?",
                new String[]{String.valueOf(aEntity.getId())});
    }

    // closing database
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

}
