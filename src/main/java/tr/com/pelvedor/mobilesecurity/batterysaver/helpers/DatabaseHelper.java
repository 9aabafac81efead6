/*
 * Defines the app's SQLite schema of six tables and lets SQLiteOpenHelper build it. onCreate runs
 * each create statement once, when the database file is first made. onUpgrade runs when the stored
 * version is below DATABASE_VERSION; it drops every table and calls onCreate again. Table names
 * and create statements are public constants, so other code can use the same names when querying.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "battery_saver.db";

    // Versiyon. Eğer Db yapısı değişirse versiyon değer değiştirilmeli
    private static final int DATABASE_VERSION = 30;

    public static final String TABLE_SAVERMODE = "saveMode";
    public static final String TABLE_ADDSAVERMODE = "addSaveMode";
    public static final String TABLE_SETTINGS = "settings";
    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_REMAININGTIME = "remainingTime";
    public static final String TABLE_SUPPORT = "premiumSupport";

    /**
     * Besides the id, holds choiceMode plus five text columns for sound, wifi, light, bluetooth
     * and vibration.
     */
    public static final String TABLE_CREATE_SAVE = " create table " + TABLE_SAVERMODE + " ( id" +
            " integer primary key , " + "choiceMode text" + " , " + "sound text" + " , " + "wifi " + "text" + " , " +
            "light text" + ", " + "bluetooth text" + ", " + "vibration text" + " );";

    /**
     * Repeats the same five feature columns as the saver-mode table, with name in place of
     * choiceMode.
     */
    public static final String TABLE_CREATE_ADDSAVERMODE = " create table " + TABLE_ADDSAVERMODE + " ( id" +
            " integer primary key , " + "name text" + " , " + "sound text" + " , " + "wifi " + "text" + " , " +
            "light text" + ", " + "bluetooth text" + ", " + "vibration text" + " );";

    /**
     * SQLite gives each of these columns TEXT affinity, so numbers written to them are stored as
     * text.
     */
    public static final String TABLE_CREATE_SETTINGS = " create table " + TABLE_SETTINGS + " ( id" +
            " integer primary key , " + "fastCharging text" + " , " + "offBluetooth " +
            "text" + " , " + "offMobilData text" + " , " + "offWifi text" + " , " + "offLocation text" +
            ", " + "lowBattery text" + ", " + "highBattery text" +" );";

    public static final String TABLE_CREATE_FAVORITE = " create table " + TABLE_FAVORITES + " ( id" +
            " integer primary key , " + "appPath text" + ", " + "appName text" + " );";

    /**
     * With autoincrement, SQLite never reuses an id, even after rows are deleted. The type name
     * long matches none of SQLite's affinity keywords, so the column gets NUMERIC affinity, which
     * stores whole numbers as integers.
     */
    public static final String TABLE_CREATE_REMAINING = " create table " + TABLE_REMAININGTIME + " ( id" +
            " integer primary key autoincrement , " + "remainingTimeSecond long" + ", " + "level integer" +" );";

    public static final String TABLE_CREATE_SUPPORT = " create table " + TABLE_SUPPORT + " ( id" +
            " integer primary key , " + "name text" + ", " + "email text" + ", " + "message " +
            "text" + ", " + "messageTime text" + ", " + "whoSend integer" +" );";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE_SAVE);
        db.execSQL(TABLE_CREATE_ADDSAVERMODE);
        db.execSQL(TABLE_CREATE_SETTINGS);
        db.execSQL(TABLE_CREATE_FAVORITE);
        db.execSQL(TABLE_CREATE_REMAINING);
        db.execSQL(TABLE_CREATE_SUPPORT);
    }

    /**
     * Any rise in DATABASE_VERSION wipes all six tables, so every saved mode, setting, favorite,
     * remaining-time row and support message is lost. oldVersion and newVersion are not consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_SETTINGS + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_ADDSAVERMODE + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_SAVERMODE + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_FAVORITES + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_REMAININGTIME + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_SUPPORT + "'");

        // Recreating through onCreate keeps the upgraded schema identical to the one a fresh
        // install gets.
        onCreate(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }
}
