/*
 * Stores news items as title, image URL and link rows in an SQLite database named foot_news_db,
 * with four identically shaped tables for news, transfers, top items and videos. SQLiteOpenHelper
 * calls onCreate the first time the database is opened and onUpgrade when the version rises;
 * onUpgrade drops and rebuilds every table, discarding stored rows. addEntity and getEntity pick
 * their table through the T_ integer codes, while getAllEntities takes a raw table name. Rows
 * carry no key column, so a single row is found by its link.
 */
package com.fenmevex.actualitefoot.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenmevex.actualitefoot.model.AppEntity;

import java.util.ArrayList;

/**
 * implémentation pour la baase de données
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables

    // Database Version

    private static final int DATABASE_VERSION = 1;

    // Database Name

    private static final String DATABASE_NAME = "foot_news_db";

    // Table 1 : news

    private static final String TABLE_NEWS = "news";

    // Table 1 columns

    private static final String KEY_TITLE_NEWS = "title";

    private static final String KEY_IMG_NEWS = "image";

    private static final String KEY_LINK_NEWS = "link";

    /**
     * The T_* codes select a table in addEntity and getEntity, but getAllEntities takes a table
     * name string instead.
     */
    public static final int T_NEWS = 0;

    // Table 2 : transfers

    private static final String TABLE_TRANSFERS = "transfers";

    // Table 2 columns

    private static final String KEY_TITLE_TRANSFERS = "title";

    private static final String KEY_IMG_TRANSFERS = "image";

    private static final String KEY_LINK_TRANSFERS = "link";

    public static final int T_TRANSFERS = 1;

    // Table 3 : top

    private static final String TABLE_TOP = "top";

    // Table 3 columns

    private static final String KEY_TITLE_TOP = "title";

    private static final String KEY_IMG_TOP = "image";

    private static final String KEY_LINK_TOP = "link";

    public static final int T_TOP = 2;

    // Table 4 videos

    private static final String TABLE_VIDEOS = "videos";

    // Table 4 Columns

    private static final String KEY_TITLE_VIDEOS = "title";

    private static final String KEY_IMG_VIDEOS = "image";

    private static final String KEY_LINK_VIDEOS = "link";

    /**
     * T_NEWS through T_VIDEOS take the values 0 to 3; any other value reaches the default branch
     * of addEntity and getEntity, which inserts nothing or returns null.
     */
    public static final int T_VIDEOS = 3;

    // TAG
    private final String TAG = DatabaseHandler.class.getSimpleName();

    public DatabaseHandler(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    // Creating Tables

    @Override
    public void onCreate(SQLiteDatabase db) {

        // No table declares a key or a unique constraint, so the same link can be stored more than
        // once; the column order title, image, link is what getAllEntities relies on when it reads
        // columns by position.
        String CREATE_NEWS_TABLE = "CREATE TABLE " + TABLE_NEWS + "("

                + KEY_TITLE_NEWS + " TEXT," + KEY_IMG_NEWS + " TEXT," + KEY_LINK_NEWS
                + " TEXT)";

        db.execSQL(CREATE_NEWS_TABLE);

        // crate transfers table

        String CREATE_TRANSFERS_TABLE = "CREATE TABLE " + TABLE_TRANSFERS

                + "(" + KEY_TITLE_TRANSFERS + " TEXT," + KEY_IMG_TRANSFERS + " TEXT,"
                + KEY_LINK_TRANSFERS + " TEXT);";

        db.execSQL(CREATE_TRANSFERS_TABLE);

        // create top table

        String CREATE_TOP_TABLE = "CREATE TABLE " + TABLE_TOP + "("

                + KEY_TITLE_TOP + " TEXT," + KEY_IMG_TOP + " TEXT," + KEY_LINK_TOP + " TEXT);";

        db.execSQL(CREATE_TOP_TABLE);

        // create videos table

        String CREATE_VIDEOS_TABLE = "CREATE TABLE " + TABLE_VIDEOS

                + "(" + KEY_TITLE_VIDEOS + " TEXT," + KEY_IMG_VIDEOS + " TEXT,"
                + KEY_LINK_VIDEOS + " TEXT);";

        db.execSQL(CREATE_VIDEOS_TABLE);

    }

    // Upgrading database

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSFERS);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOP);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOS);

        // Create tables again

        onCreate(db);

    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     * <p/>
     * table = T_NEWS or T_TRANSFERS or T_TOP or T_VIDEOS;
     */

    // Adding new entity

    public void addEntity(AppEntity entity, int table) {
        // The database is opened even when the table code is unknown; in that case the default
        // branch leaves values empty, nothing is inserted, and the connection is still closed
        // below.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        switch (table) {
            // Each branch fills the three columns of one table and inserts them; the row id that
            // insert returns is not kept or checked.
            case T_NEWS:
                values.put(KEY_TITLE_NEWS, entity.getTitle());// Entity Name
                values.put(KEY_IMG_NEWS, entity.getImageURL()); // Entity image url
                values.put(KEY_LINK_NEWS, entity.getLink()); // entity link

                // Inserting Row

                db.insert(TABLE_NEWS, null, values);
                break;
            case T_TRANSFERS:
                values.put(KEY_TITLE_TRANSFERS, entity.getTitle());// Entity Name
                values.put(KEY_IMG_TRANSFERS, entity.getImageURL()); // Entity image url
                values.put(KEY_LINK_TRANSFERS, entity.getLink()); // entity link
                // Inserting Row

                db.insert(TABLE_TRANSFERS, null, values);
                break;
            case T_TOP:
                values.put(KEY_TITLE_TOP, entity.getTitle());// Entity Name
                values.put(KEY_IMG_TOP, entity.getImageURL()); // Entity image url
                values.put(KEY_LINK_TOP, entity.getLink()); // entity link

                // Inserting Row

                db.insert(TABLE_TOP, null, values);
                break;
            case T_VIDEOS:
                values.put(KEY_TITLE_VIDEOS, entity.getTitle());// Entity Name
                values.put(KEY_IMG_VIDEOS, entity.getImageURL()); // Entity image url
                values.put(KEY_LINK_VIDEOS, entity.getLink()); // entity link

                // Inserting Row

                db.insert(TABLE_VIDEOS, null, values);
                break;
            default:
                break;
        }

        // 2nd argument is String containing nullColumnHack

        db.close(); // Closing database connection

    }

    // Getting single entity
    public AppEntity getEntity(String link, int table) {
        // Only the first row whose link equals the argument is read, even when duplicates exist,
        // because each branch moves to the first row and reads it once. When no row matches,
        // moveToFirst returns false and getString throws, so the link should come from a stored
        // entity.
        SQLiteDatabase db = this.getReadableDatabase();
        AppEntity entity;
        switch (table) {
            case T_NEWS: // 0
                // The projection lists title, image and link explicitly, so getString(0),
                // getString(1) and getString(2) match that order whatever the table's column
                // layout.
                Cursor cursor = db.query(TABLE_NEWS, new String[]{KEY_TITLE_NEWS,
                        KEY_IMG_NEWS, KEY_LINK_NEWS}, KEY_LINK_NEWS + "=?",
                        new String[]{link}, null, null, null, null);
                if (cursor != null)
                    cursor.moveToFirst();
                entity = new AppEntity(

                        cursor.getString(0),

                        cursor.getString(1),

                        cursor.getString(2));
                cursor.close();
                break;

            case T_TRANSFERS: // 1
                Cursor cursor1 = db.query(TABLE_TRANSFERS, new String[]{KEY_TITLE_TRANSFERS,
                                KEY_IMG_TRANSFERS, KEY_LINK_TRANSFERS}, KEY_LINK_TRANSFERS + "=?",
                        new String[]{link}, null, null, null, null);
                if (cursor1 != null)
                    cursor1.moveToFirst();
                entity = new AppEntity(
                        cursor1.getString(0),
                        cursor1.getString(1),
                        cursor1.getString(2));
                cursor1.close();
                break;
            case T_TOP: // 2
                Cursor cursor2 = db.query(TABLE_TOP, new String[]{KEY_TITLE_TOP,
                                KEY_IMG_TOP, KEY_LINK_TOP}, KEY_LINK_TOP + "=?",
                        new String[]{link}, null, null, null, null);
                if (cursor2 != null)
                    cursor2.moveToFirst();
                entity = new AppEntity(
                        cursor2.getString(0),
                        cursor2.getString(1),
                        cursor2.getString(2));
                cursor2.close();
                break;
            case T_VIDEOS: // 3
                Cursor cursor3 = db.query(TABLE_VIDEOS, new String[]{KEY_TITLE_VIDEOS,
                                KEY_IMG_VIDEOS, KEY_LINK_VIDEOS}, KEY_LINK_VIDEOS + "=?",
                        new String[]{link}, null, null, null, null);
                if (cursor3 != null)
                    cursor3.moveToFirst();
                entity = new AppEntity(
                        cursor3.getString(0),
                        cursor3.getString(1),
                        cursor3.getString(2));
                cursor3.close();
                break;
            // An unknown table code returns null without running a query; the database opened
            // above is not closed here and stays with the helper.
            default:
                entity = null;
        }

        return entity;

    }

    // Getting All Entities

    public ArrayList<AppEntity> getAllEntities(String table) {
        // Unlike the other methods, the table is chosen by its name, which must be one of news,
        // transfers, top or videos; the name is joined into the SQL text, and an unknown name
        // makes rawQuery throw.
        ArrayList<AppEntity> entityList = new ArrayList<AppEntity>();

        // Select All Query

        String selectQuery = "SELECT  * FROM " + table;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {

            // The loop runs once per row; an empty table makes moveToFirst return false, so an
            // empty list comes back.
            do {

                AppEntity entity = new AppEntity();

                // Columns are read by position, which relies on SELECT * returning title, image
                // and link in the order onCreate declared them.
                entity.setTitle(cursor.getString(0));

                entity.setImageURL(cursor.getString(1));

                entity.setLink(cursor.getString(2));

                // Adding entity to list

                entityList.add(entity);

                // Log msg
                Log.d(TAG, "new entry returned");

            } while (cursor.moveToNext());

        }

        // return entity list

        cursor.close();
        // The database is closed after every full read, so the next call through this helper opens
        // it again.
        db.close();
        return entityList;
    }

}
