/*
 * Stores and reads the battery saver's data in a SQLite database obtained from DatabaseHelper.
 * Each insert method copies a model's fields into ContentValues, inserts them into one table and
 * writes the returned row id back into the same model, which it then returns. Most read methods
 * hand back a raw Cursor over a whole table for the caller to walk and close. The favorites table
 * is the exception: it is read straight into a list of FavoriteAppModel. The constructor opens the
 * database at once, and each method fetches it from the helper again before use.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.DatabaseHelper;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.AddNewSaverMode;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.FavoriteAppModel;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.RemainingTimeModel;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.SaverMode;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.SupportModel;

public class SaverModeDAO {
    /**
     * Holds the last database handle fetched from the helper; each method overwrites it before use
     * instead of relying on the handle the constructor opened.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;


    public SaverModeDAO(Context context){
        dbHelper = new DatabaseHelper(context);
        // Opening here means a failure to open the database is thrown from the constructor itself.
        open();


    }

    private void open() throws SQLException {
        database = dbHelper.getWritableDatabase();

    }

    public void close() throws SQLException {
        // Closing goes through the helper rather than through the held database field.
        dbHelper.close();
    }

    // INSERT SAVE MODE
    public SaverMode createSaverMode(SaverMode saverMode){
       this.database = this.dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("choiceMode", saverMode.choiceMode);
        contentValues.put("sound", saverMode.soundMode);
        contentValues.put("wifi", saverMode.wifiMode);
        contentValues.put("light", saverMode.lightMode);
        contentValues.put("bluetooth", saverMode.bluetoothMode);
        contentValues.put("vibration", saverMode.vibrationMode);


        // insert returns the new row id, or -1 if the row could not be inserted, so a failed
        // insert leaves the returned model with id -1.
        long insertId = this.database.insert("saveMode", null, contentValues);

        saverMode.id = insertId;
        return saverMode;


    }

    // INSERT  ADD NEW SAVE MODE
    public AddNewSaverMode createSaverNewMode(AddNewSaverMode addNewSaverMode){
        this.database = this.dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", addNewSaverMode.nameMode);
        contentValues.put("sound", addNewSaverMode.soundMode);
        contentValues.put("wifi", addNewSaverMode.wifiMode);
        contentValues.put("light", addNewSaverMode.lightMode);
        contentValues.put("bluetooth", addNewSaverMode.bluetoothMode);
        contentValues.put("vibration", addNewSaverMode.vibrationMode);


        // As in createSaverMode, a failed insert gives id -1; this table takes a name column where
        // saveMode takes choiceMode.
        long insertId = this.database.insert("addSaveMode", null, contentValues);

        addNewSaverMode.id = insertId;
        return addNewSaverMode;


    }

    // INSERT FAVORITE APP MODEL
    public FavoriteAppModel createFavoriteAppMode(FavoriteAppModel favoriteAppModel){
        this.database = this.dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("appName", favoriteAppModel.getAppName());
        contentValues.put("appPath", favoriteAppModel.getAppPath());
        long insertId = this.database.insert("favorites", null,contentValues);
        favoriteAppModel.id = insertId;
        return favoriteAppModel;

    }

    // INSERT SUPPORT
    public SupportModel createSupport(SupportModel supportModel){
        this.database = this.dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", supportModel.getName());
        contentValues.put("email", supportModel.getEmail());
        contentValues.put("message", supportModel.getMessage());
        // messageTime and whoSend are stored as the text String.valueOf makes of the getter
        // results, so a time of 1500 is saved as "1500".
        contentValues.put("messageTime",String.valueOf(supportModel.getMessageTime()));
        contentValues.put("whoSend",String.valueOf(supportModel.getWhoSent()));

        long insertId = this.database.insert("premiumSupport", null, contentValues);
        supportModel._id = insertId;
        return supportModel;


    }


    // SELECT ALL SUPPORT INSERT
    public Cursor getAllSupport(){
        // The returned cursor stays open, and the caller owns it and must close it.
        open();
        return this.database.rawQuery("select * from premiumSupport",null);
    }

    // INSERT REMAINING TIME


    public RemainingTimeModel createRemainingTime(RemainingTimeModel remainingTimeModel){
        this.database = this.dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("remainingTimeSecond", remainingTimeModel.remainingTimeSecond);
        contentValues.put("level", remainingTimeModel.level);

        long insertId = this.database.insert("remainingTime", null, contentValues);
        remainingTimeModel.id = insertId;
        return remainingTimeModel;
    }

    // TO LIST REMAINING TIME INSERTS
    public Cursor getAllRemainingTime(){
        open();
        // Reads every column of every remainingTime row; as with the other Cursor methods, the
        // caller closes it.
        return this.database.rawQuery("select * from remainingTime",null);
    }

    // SELECT ALL SETTINGS
    public Cursor getAllSettings(){
        open();
        // Reads every column of every settings row; the caller closes the cursor.
        return this.database.rawQuery("select * from settings",null);
    }




// get all favorite app model
    public List<FavoriteAppModel> getAllFavoriteApp(){
        this.database = this.dbHelper.getWritableDatabase();
        List<FavoriteAppModel> favoriteAppModels = new ArrayList<FavoriteAppModel>();
        // get all favorites table
        Cursor cursor = this.database.query("favorites",
                new String[]{"id","appPath","appName"},null,
                null,null,
                null,null);

        // On an empty table moveToFirst finds no row and isAfterLast is already true, so the loop
        // is skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            FavoriteAppModel favoriteAppModel = new FavoriteAppModel();
            favoriteAppModel.id = cursor.getLong(0);
            favoriteAppModel.appPath = cursor.getString(1);
            favoriteAppModel.appName = cursor.getString(2);
            favoriteAppModels.add(favoriteAppModel);
            cursor.moveToNext();
        }
        // The cursor can be closed here because every row has already been copied into a model.
        cursor.close();

        return favoriteAppModels;

    }


// delete favorite app by its path
    public void deleteFavoriteApp(String appPath) {
        open();
        // Removes every favorites row whose appPath equals the argument, passed as a bound
        // parameter; when nothing matches, no row is deleted.
        this.database.delete("favorites","appPath = ?", new String[]{appPath});

    }


    // select all save mode
    public Cursor getAllSaverMode() {
        // Fetches the readable database for this read-only query; the returned cursor stays open
        // for the caller.
        this.database = this.dbHelper.getReadableDatabase();

        return this.database.rawQuery("select * from saveMode", null);

    }

    // TO LIST NEW ADDED SAVE MODE
    public Cursor getAllNewSaverMode() {
        this.database = this.dbHelper.getReadableDatabase();
        // Reads every column of every addSaveMode row; the caller closes the cursor.
        return this.database.rawQuery("select * from addSaveMode", null);

    }


}
