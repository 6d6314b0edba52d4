package com.branetix.bluetooth.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DBHelper";

	// The current database version number
	private static final int DB_VERSION = 1;

	/**
	 * Large Database Name Suffix Starting Number 
	 */

	private static final int ASSETS_SUFFIX_BEGIN = 101;
	/**
	 * Large Database Name Suffix End Number 
	 */
	private static final int ASSETS_SUFFIX_END = 103;


	// Database Path
	private static String DB_PATH = "/data/data/%s/databases/";  
	private static String DB_NAME = "devices.db";
	private static String Raw_NAME = "devices.db";
	/**
	 * The singleton keeps the first Context, and its database, for the life of the process.
	 */
	private static DBHelper mInstance = null;
	private SQLiteDatabase  sqliteDB = null;  
 	
	private SQLiteDatabase myDataBase = null; 

    private final Context myContext;
   
	/**
	 * Only the first call creates the instance. Later calls ignore both context and name and
	 * return the same helper.
	 */
	public static synchronized DBHelper getInstance(Context context, String name)
	{
		if (mInstance == null){
			mInstance = new DBHelper(context, name);
		}
		return mInstance;
	}
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        // The factory argument is dropped and null is always passed, so the default cursors are
        // used.
        super(context, name, null, version);  
        myContext = context;
    }

    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DBHelper(Context context, String name) {
        this(context, name, DB_VERSION);
    }
    
    public DBHelper(Context context) {
        this(context, DB_NAME);
    }
    
    /**
     * Returns the path to the database directory, filling the package name into DB_PATH.
     *
     * @param context
     * @return
     */
    private static String getDatabaseFilepath(Context context) {
        // Overwrites the static DB_PATH. After the first call it holds no %s, so later calls
        // return the first package's path unchanged.
        DB_PATH = String.format(DB_PATH, context.getApplicationInfo().packageName);
        return DB_PATH;
    }
    /**
     * Checks whether the database exists
     */
    public void createDataBase(){
        checkDataBase();
    }

    /**
     * Check Whether The Database Exists
     * @return true If the database exists but not necessarily available database
     *
     * @return false Nonexistence Database
     */
    private boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        String myPath = getDatabaseFilepath(myContext) + DB_NAME;
        try{
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
        	
        }catch(SQLiteException e){
            //There is no database	
        }
        if(checkDB != null){
            checkDB.close();
        }
        // True only means the file opened read-only. It says nothing about whether the device
        // table exists.
        return checkDB != null ? true : false;
    }
    
	/**
	 * Copying Large Database fragmentation Database
     * (Suffix naming from 101 - 103).Try to copy database,
     * Load data/data package name / databases / database name.
     *
     * @throws IOException
     */

    private void copyBigDataBase() throws IOException{
            //Open The Target Database File As Output Stream
            String outFileName = DB_PATH + DB_NAME;
            // FileOutputStream truncates any existing file at that path before the parts are
            // written.
            OutputStream myOutput = new FileOutputStream(outFileName);

            int length;
            // The bound END+1 makes the range inclusive: parts .101, .102 and .103 are appended in
            // that order into one file.
            for (int i = ASSETS_SUFFIX_BEGIN; i < ASSETS_SUFFIX_END+1; i++)
            {
            	InputStream myInput = myContext.getAssets().open(Raw_NAME + "." + i);
            	byte[] buffer = new byte[1024];
            	
            	// read returns -1 at end of stream, which ends the loop.
            	while((length = myInput.read(buffer)) > 0){
            		myOutput.write(buffer, 0, length);
            	}
            	myOutput.flush();
            	myInput.close();
            }
            //Close Stream
            myOutput.close();
    }

    @Override
	public synchronized void close() {
	    if(myDataBase != null)
	        myDataBase.close();
	    // super.close() closes the database handed out by getWritableDatabase; the next call reopens it.
	    super.close();
	    sqliteDB = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // The column is spelled "adress", and every update and delete below keys on that name.
        // Nothing makes it unique, so each by-address call affects every row with that address.
        db.execSQL("create table device(id integer primary key autoincrement," +
        		"name varchar(20)," +
        		"adress varchar(20)," +
        		"state integer," +
        		"sensitivity integer," +
        		"mvolume integer," +
        		"color integer," +
        		"battery integer," +
        		"path text," +
        		"pathres integer," +
        		"alwaysalert integer," +
        		"layoutposition integer," +
        		"lostDevice integer," +
        		"alertMode integer," +
        		"auto integer" +
        		")");	
	}

	/**
	 * The version is 1. Raising DB_VERSION calls this, and this leaves the schema as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Insert Information
	 * @param values 
	 * @param tableNane
	 */
    public void insert(ContentValues values, String tableNane){
        // The handle is opened once, lazily, and reused by every method below, queries included.
        if(null==sqliteDB)
         sqliteDB = this.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 instead of throwing on a failed insert. That result is
        // discarded here.
        sqliteDB.insert(tableNane, null, values);
    }

    /**
     * Query Information From The Specified Table
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @return
     */
    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy){
    	
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        
        // The caller owns the returned Cursor and must close it.
        Cursor c =  sqliteDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        return c;
    }
    
    /**
     * Update Path Information According To Address(Image)
     * @param path
     * @param adress
     */
    public void updatePath(String path, String adress){
        if(null==sqliteDB)
         sqliteDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("path", path);
        // If no row has this address, nothing changes and no row is inserted.
        sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
    /**
     * Update Color Information According To Address(Image)
     * @param color
     * @param adress
     */
    public void updateColror(int color, String adress){
        if(null==sqliteDB)
         sqliteDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("color", color);
        sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
	/**
	 * Update Field "Name" According To Address(Image)
	 * @param name
	 * @param adress
	 */
	public void updateName(String name, String adress) {
		if (null == sqliteDB)
			sqliteDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		sqliteDB.update("device", values, "adress=?", new String[] { adress });
	}
    
	/**
	 * Update The Battery According To Address(Image)
	 * @param battery 
	 * @param adress
	 */
    public void updatedv_Battery(int battery, String adress){
    	if(null==sqliteDB)
    		sqliteDB = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put("battery", battery);
    	sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
    /**
     * Update Sound Information According To Address(Image)
     * @param volume
     * @param adress
     */
    public void updateVolume(int volume, String adress){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mvolume", volume);
        sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
    /**
     *(Negative Alert)Update Whether To Alert All The Time through Address(Image)
     * @param isAlways
     * @param adress
     */
    public void updateAlwaysAlert(int isAlways, String adress){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("alwaysalert", isAlways);
        sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
    /**
     * (Lost Device) Update Missing Equipment through address
     * @param lostDevice
     * @param adress
     */
    public void updatelostDevice(int lostDevice, String adress){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lostDevice", lostDevice);
        sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
    public void updateauto(int auto, String adress){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("auto", auto);
        sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
    
    /**
     * Update Device Display Position According To Address(Image)
     * @param intPosition
     * @param adress
     */
    public void updateLayoutPosition(int intPosition, String adress){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("layoutposition", intPosition);
        sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
    /**
     * Update Alert Mode Information of the Appointed Device According To Address(Image)
     * @param alertMode
     * @param adress
     */
    public void updateAletMode(int alertMode, String adress){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("alertMode", alertMode);
        sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
    /**
     * Update Sensitivity Information of the Appointed Device According To Address(Image)
     * @param sensitivity 
     * @param adress
     */
    public void updateSensitivity(int sensitivity, String adress){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sensitivity", sensitivity);
        sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
    /**
     * Update Connection State Information of the Appointed Device According To Address(Image)
     * @param state
     * @param adress
     */
    public void updateState(int state, String adress){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", state);
        sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
    /**
     *  Update Path String And Id Of The Android Resource Directory Of the Appointed Device According To Address(Image)
     * @param strPath
     * @param intPathRes
     * @param adress 
     */
    public void updateBitmapSource(String strPath, int intPathRes, String adress){    	
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("path", strPath);
        values.put("pathres", intPathRes);
        sqliteDB.update("device", values, "adress=?", new String[] {adress});
    }
    
    /**
     * Query Data
     * Parameters: strSQL, SQL Statements
     * @param sql
     * @param args
     */
    public Cursor rawQuery(String sql, String[] args){
    	
    	if(null==sqliteDB)
    		sqliteDB = this.getWritableDatabase();
    	// Each ? in sql binds to the matching entry in args, in order.
    	Cursor c =  sqliteDB.rawQuery(sql, args);
    	return c;
    }
    
    /**
     * Execute SQL Statement(e.g. delete,insert,update)
     * @param sql
     */
    public void execSQL(String sql){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        // Runs a single statement with no result. It cannot be used for SELECT.
        sqliteDB.execSQL(sql);
    }
    
    /**
     * Delete The Corresponding Data through Address(Image)
     * @param adress
     */
    public void delete(String adress){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
        sqliteDB.delete("device", "adress=?", new String[] {adress});
    }
    
    public void beginTransaction(){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
       // Use with setTransactionSuccessful and endTransaction. Ending without marking success
       // rolls back every change since begin.
       sqliteDB.beginTransaction();
    }
    
    public void endTransaction(){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
       sqliteDB.endTransaction();
    }
    
    public void setTransactionSuccessful(){
        if(null==sqliteDB)
            sqliteDB = this.getWritableDatabase();
       sqliteDB.setTransactionSuccessful();
    }
    
	/**
	 * Delete The Appointed Device Information According To Address(Image)
	 * @param adress 
	 */
	public void deleteDB(String adress) {
		if (null == sqliteDB)
			sqliteDB = this.getWritableDatabase();
		// Same effect as delete(adress).
		sqliteDB.delete("device", "adress=?", new String[] { adress });
	}
	
	/**
	 * Convert Bitmap Object To Byte Array And Return
	 * @param bmp 
	 * @return byte[]
	 */
	public byte[] bmpToByteArray(Bitmap bmp)  {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();  
		try {
			// JPEG drops any alpha channel. Quality 100 keeps the most detail but gives the
			// largest array.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
			// data.
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}
	
	/**
	 *  Read a bitmap from a blob column (Cursor->Bitmap) 
	 * @param c
	 * @param columnIndex
	 * @return
	 */
    Bitmap cursorToBmp(Cursor c, int columnIndex){
        byte[] data = c.getBlob(columnIndex);
        Bitmap logo = null;
        try {
            // Returns null for bytes that cannot be decoded. A NULL blob gives null data, and the
            // resulting NullPointerException is caught, so the method returns null.
            logo = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
        }
     return logo;
    }
}
