/*
 * Keeps app settings as name/value rows and wallpaper images in a SQLCipher-encrypted SQLite file,
 * with one helper that builds the schema, rebuilds it on a version change, and offers add, lookup
 * by id or name, list, update, delete and count for each of the two tables. Every data method
 * opens the database through getWritableDatabase or getReadableDatabase with the same dbPassword
 * field. Lookups return null when no row matches, and the list methods return an empty list for an
 * empty table. Both tables declare name UNIQUE, so a name lookup finds at most one row.
 * dropDatabase closes the helper's connection and then deletes the file it was opened from.
 */
package com.quanotra.mrpumpkin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Passed on every open as the SQLCipher key; an existing file can only be opened with the same
	 * value it was created with.
	 */
	private final String dbPassword = "YOUR_DB_PASSWORD";
	/**
	 * Raising this makes onUpgrade run on the next open, which drops both tables and so loses
	 * every stored setting and image.
	 */
	private static final int _DB_VERSION = 1;
	private static final String _DB_DATABASE_NAME = "setting.db";
	
	private final String TABLE_SETTINGS = "settings";
	private final String TABLE_WALLPAPER_IMAGES = "wallpaper_images";
	
	/**
	 * Column names for the settings table; queries and the SELECT * readers below depend on them
	 * matching the CREATE statement in onCreate.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_VALUE = "value";
	
	/**
	 * Column names for the wallpaper_images table; IMAGE_ID and KEY_ID share the same text "id".
	 */
	private static final String IMAGE_ID = "id";
	private static final String IMAGE_NAME = "name";
	private static final String IMAGE_DESCRIPTION = "description";
	private static final String IMAGE_DATA = "data";
	private static final String IMAGE_ISSHOW = "is_show";
	private static final String IMAGE_SHOWCRITERIA = "show_criteria";
	
	
	/**
	 * Context and name are kept only for dropDatabase, which needs them to resolve the database
	 * file path.
	 */
	private Context context=null;
	private String name=_DB_DATABASE_NAME;
 
    /**
     * Opens the default file setting.db at version 1 and keeps the context for dropDatabase.
     */
    public DatabaseHelper(Context context) {
        super(context, _DB_DATABASE_NAME, null, _DB_VERSION);
        this.context=context;
    }
    
    /**
     * Keeps the given name as well, so dropDatabase deletes this file rather than setting.db.
     */
    public DatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context=context;
        this.name=name;
    }
     
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here (id, name, value) is what getAllSettings reads by index; the UNIQUE
        // name makes a second insert with an existing name fail.
        String CREATE_SETTINGS_TABLE = "CREATE TABLE " + TABLE_SETTINGS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT UNIQUE,"
                + KEY_VALUE + " TEXT" + ")";
        
        // Column order (id, name, description, data, is_show, show_criteria) is what the image
        // readers read by index 0 to 5.
        String CREATE_WALLPAPER_IMAGES_TABLE = "CREATE TABLE " + TABLE_WALLPAPER_IMAGES + "("
                + IMAGE_ID + " INTEGER PRIMARY KEY," + IMAGE_NAME + " TEXT UNIQUE,"
                + IMAGE_DESCRIPTION + " TEXT," + IMAGE_DATA + " BLOB,"
                + IMAGE_ISSHOW + " INTEGER," + IMAGE_SHOWCRITERIA + " TEXT"
                + ")";
        
        // The helper runs onCreate only when the file has no schema yet, so later changes to these
        // statements need a version bump to reach existing installs.
        db.execSQL(CREATE_SETTINGS_TABLE);
        db.execSQL(CREATE_WALLPAPER_IMAGES_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
    	// Both tables are dropped whatever oldVersion and newVersion are, then recreated empty by
    	// onCreate.
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_WALLPAPER_IMAGES);
 
        // Create tables again
        onCreate(db);
    }
 
    /**
     * CRUD Operations
     * */
 
    // Adding new setting
    public void addSetting(Setting setting) {
        // The id is not written; SQLite assigns it, and it is copied back into the Setting so
        // that a later updateSetting finds the row.
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        
 
        // When the insert fails, for example on a duplicate name, db.insert returns -1 and the
        // Setting gets id -1, so callers that test getID() > 0 will try to add it again.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, setting.getName()); // Setting Name
        values.put(KEY_VALUE, setting.getValue()); // Setting Value
 
        // Inserting Row
        setting.setID((int) db.insert(TABLE_SETTINGS, null, values));
        db.close(); // Closing database connection
    }
    
    /**
     * Unlike addSetting, the new row id is not copied back, so update or delete of an image needs
     * an object read back through getWallpaperImage or getAllWallpaperImages.
     */
    public void addWallpaperImage(WallpaperImage wallpaperImage) {
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
 
        ContentValues values = new ContentValues();
        values.put(IMAGE_NAME, wallpaperImage.getName()); // Image Name
        values.put(IMAGE_DESCRIPTION, wallpaperImage.getDescription()); // Image Description
        values.put(IMAGE_DATA, wallpaperImage.getData()); // Image Data
        // is_show is stored as an INTEGER and read back with Integer.parseInt, so it must never be
        // left null.
        values.put(IMAGE_ISSHOW, wallpaperImage.getIsShow()); // Is Show Image
        values.put(IMAGE_SHOWCRITERIA, wallpaperImage.getShowCriteria()); // Show Criteria
         
 
        // Inserting Row
        db.insert(TABLE_WALLPAPER_IMAGES, null, values);
        db.close(); // Closing database connection
    }
    
    // Getting single setting
    Setting getSetting(int id) {
    	// Looks up one setting by primary key; the id is bound as a string argument and at most
    	// one row can match.
    	SQLiteDatabase db = this.getReadableDatabase(dbPassword);
 
        Cursor cursor = db.query(TABLE_SETTINGS, new String[] { KEY_ID, KEY_NAME, KEY_VALUE }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        Setting setting = null;
        if (cursor != null && cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	// Values are read by position in the projection above: 0 id, 1 name, 2 value.
        	setting = new Setting(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));
        }
        if (cursor != null) {
            cursor.close();
        }
        
        // return setting
        return setting;
    }
    
    // Getting single WallpaperImage
    WallpaperImage getWallpaperImage(int id) {
    	SQLiteDatabase db = this.getReadableDatabase(dbPassword);
 
        Cursor cursor = db.query(TABLE_WALLPAPER_IMAGES, new String[] { IMAGE_ID, IMAGE_NAME, 
        										IMAGE_DESCRIPTION, IMAGE_DATA, IMAGE_ISSHOW, IMAGE_SHOWCRITERIA}, 
        										IMAGE_ID + "=?",
                								new String[] { String.valueOf(id) }, null, null, null, null);
        WallpaperImage wallpaperImage = null;
        if (cursor != null && cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	// Reads by projection position; a NULL is_show makes getString(4) return null and
        	// parseInt throw NumberFormatException.
        	wallpaperImage = new WallpaperImage(Integer.parseInt(cursor.getString(0)), cursor.getString(1), 
        							cursor.getString(2), cursor.getBlob(3), Integer.parseInt(cursor.getString(4)), cursor.getString(5));
        }
        if (cursor != null) {
            cursor.close();
        }
        
        // return wallpaper image
        return wallpaperImage;
    }
    
    /**
     * Looks up a setting by its UNIQUE name, bound as an argument, so at most one row is returned;
     * null means no such setting yet.
     */
    public Setting getSetting(String name) {
    	SQLiteDatabase db = this.getReadableDatabase(dbPassword);

    	Cursor cursor = db.query(TABLE_SETTINGS, new String[] { KEY_ID, KEY_NAME, KEY_VALUE }, KEY_NAME + "=?",
    			new String[] { name }, null, null, null, null);
    	Setting setting = null;
    	if (cursor != null && cursor.getCount() > 0) {
    		cursor.moveToFirst();
    		setting = new Setting(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));
    	}
    	if (cursor != null) {
    		cursor.close();
    	}

    	// return setting
    	return setting;
    }
    
    // Getting single WallpaperImage
    WallpaperImage getWallpaperImage(String name) {
    	// Same reading as getWallpaperImage(int), matched on the UNIQUE image name instead of the
    	// id.
    	SQLiteDatabase db = this.getReadableDatabase(dbPassword);
 
        Cursor cursor = db.query(TABLE_WALLPAPER_IMAGES, new String[] { IMAGE_ID, IMAGE_NAME, 
        										IMAGE_DESCRIPTION, IMAGE_DATA, IMAGE_ISSHOW, IMAGE_SHOWCRITERIA}, 
        										IMAGE_NAME + "=?",
                								new String[] { name }, null, null, null, null);
        WallpaperImage wallpaperImage = null;
        if (cursor != null && cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	wallpaperImage = new WallpaperImage(Integer.parseInt(cursor.getString(0)), cursor.getString(1), 
        							cursor.getString(2), cursor.getBlob(3), Integer.parseInt(cursor.getString(4)), cursor.getString(5));
        }
        if (cursor != null) {
            cursor.close();
        }
        
        // return wallpaper image
        return wallpaperImage;
    }
    
    // Getting All Settings
    public List<Setting> getAllSettings() {
        // Returned as-is when the table is empty, so callers get an empty list, never null.
        List<Setting> settingList = new ArrayList<Setting>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SETTINGS;
     
        // SELECT * returns columns in CREATE order, which is what the index reads below rely on.
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        Cursor cursor = db.rawQuery(selectQuery, null);
     
        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
            	Setting eachSetting = new Setting();
            	eachSetting.setID(Integer.parseInt(cursor.getString(0)));
            	eachSetting.setName(cursor.getString(1));
            	eachSetting.setValue(cursor.getString(2));
                // Adding setting to list
                settingList.add(eachSetting);
            } while (cursor.moveToNext());
        }
        
        if (cursor != null) {
            cursor.close();
        }
     
        // return setting list
        return settingList;
    }
    
 // Getting All WallpaperImages
    public List<WallpaperImage> getAllWallpaperImages() {
        List<WallpaperImage> wallpaperImageList = new ArrayList<WallpaperImage>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_WALLPAPER_IMAGES;
     
        // As in getAllSettings, columns are read by position in the CREATE order of
        // wallpaper_images.
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        Cursor cursor = db.rawQuery(selectQuery, null);
     
        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
            	WallpaperImage wallpaperImage = new WallpaperImage();
            	wallpaperImage.setID(Integer.parseInt(cursor.getString(0)));
            	wallpaperImage.setName(cursor.getString(1));
            	wallpaperImage.setDescription(cursor.getString(2));
            	wallpaperImage.setData(cursor.getBlob(3));
            	// Throws NumberFormatException for a row whose is_show is NULL.
            	wallpaperImage.setIsShow(Integer.parseInt(cursor.getString(4)));
            	wallpaperImage.setShowCriteria(cursor.getString(5));
                // Adding wallpaper image to list
                wallpaperImageList.add(wallpaperImage);
            } while (cursor.moveToNext());
        }
        
        if (cursor != null) {
            cursor.close();
        }
     
        // return wallpaper image list
        return wallpaperImageList;
    }
    
    // Updating single setting
    public int updateSetting(Setting setting) {
        // Matches the row by id only; returns the number of rows changed, which is 0 when the
        // Setting's id has no row.
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, setting.getName());
        values.put(KEY_VALUE, setting.getValue());
 
        // updating row
        return db.update(TABLE_SETTINGS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(setting.getID()) });
    }
    
    // Updating single wallpaperImage
    public int updateWallpaperImage(WallpaperImage wallpaperImage) {
        // Matches by id and rewrites all five data columns, including the image blob.
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
 
        ContentValues values = new ContentValues();
        values.put(IMAGE_NAME, wallpaperImage.getName()); // Image Name
        values.put(IMAGE_DESCRIPTION, wallpaperImage.getDescription()); // Image Description
        values.put(IMAGE_DATA, wallpaperImage.getData()); // Image Data
        values.put(IMAGE_ISSHOW, wallpaperImage.getIsShow()); // Is Show Image
        values.put(IMAGE_SHOWCRITERIA, wallpaperImage.getShowCriteria()); // Show Criteria
         
 
        // updating row
        return db.update(TABLE_WALLPAPER_IMAGES, values, IMAGE_ID + " = ?",
                new String[] { String.valueOf(wallpaperImage.getID()) });
    }
    
    // Deleting single setting
    public void deleteSetting(Setting setting) {
        // Deletes by id only; the name and value of the passed Setting are ignored.
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        db.delete(TABLE_SETTINGS, KEY_ID + " = ?",
                new String[] { String.valueOf(setting.getID()) });
        db.close();
    }
    
    // Deleting single WallpaperImage
    public void deleteWallpaperImage(WallpaperImage wallpaperImage) {
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        db.delete(TABLE_WALLPAPER_IMAGES, IMAGE_ID + " = ?",
                new String[] { String.valueOf(wallpaperImage.getID()) });
        db.close();
    }
 
    // Getting settings Count
    public int getSettingsCount() {
        // Counts by loading every row into a cursor and reading getCount.
        String countQuery = "SELECT  * FROM " + TABLE_SETTINGS;
        SQLiteDatabase db = this.getReadableDatabase(dbPassword);
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
     
        // return count
        return count;
    }
    
    // Getting WallpaperImages Count
    public int getWallpaperImagesCount() {
        // Same counting approach as getSettingsCount, over the image table.
        String countQuery = "SELECT  * FROM " + TABLE_WALLPAPER_IMAGES;
        SQLiteDatabase db = this.getReadableDatabase(dbPassword);
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
     
        // return count
        return count;
    }
    
    public void dropDatabase() {
    	// Closes the cached connection first, so the next open creates a new file.
    	close();
    	// Resolves the name in the app's databases directory; the next open finds no file and runs
    	// onCreate again.
    	context.getDatabasePath(name).delete();
    }
    
 
}
