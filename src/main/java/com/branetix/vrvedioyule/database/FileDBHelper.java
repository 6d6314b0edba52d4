/*
 * Opens the video-file database through SQLiteOpenHelper, creating the file_info_table schema on
 * first use and rebuilding it when the version number rises.
 */
package com.branetix.vrvedioyule.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FileDBHelper extends SQLiteOpenHelper {

    public FileDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                         int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite fills in fileId; the other five text columns match those that FileDBManage
        // inserts and reads.
        String CREATE_FILE_INFO_TABLE = "CREATE TABLE file_info_table (fileId INTEGER primary key autoincrement, fileName text," +
                " filePath text, ChildFileName text,ParentFileName text,ThumbnailPicturePath text);";                //创建一个表,包含了一些字段
        db.execSQL(CREATE_FILE_INFO_TABLE);

        //输出数据库已创建
        Log.i("Test", "数据库创建");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // An upgrade drops the table with all its rows, then recreates it empty through onCreate.
        String DELETE_FILE_INFO_TABLE = "DROP TABLE IF EXISTS file_info_table";

        db.execSQL(DELETE_FILE_INFO_TABLE);

        onCreate(db);
    }

}
