/*
 * Wraps one SQLiteDatabase handle for the scanned-video table. getDataBaseConn opens the handle,
 * insert, quary, clearnDate and delete run on it, and releaseConn closes it. Every data method
 * needs getDataBaseConn to have run first, since the handle field is null until then. Rows go in
 * as FileModel objects and come back as new FileModel objects built from each cursor row.
 */
package com.branetix.vrvedioyule.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FileDBManage {
    private FileDBHelper fileDBHelper;
    private SQLiteDatabase sqLiteDatabase;

    public FileDBManage(Context context){
        fileDBHelper = new FileDBHelper(
                context, Constant.DATABASE_NAME, null,
                Constant.DATABASE_VERSION);

    }

    public void getDataBaseConn(){
        sqLiteDatabase = fileDBHelper.getWritableDatabase();
    }

    public void releaseConn(){
        // Does nothing if no connection was ever opened. The field keeps the closed handle, so
        // getDataBaseConn must run again before further queries.
        if(sqLiteDatabase != null){
            sqLiteDatabase.close();
        }
    }

    //插入数据
    public void insert(FileModel fileBean){
        String sql =  "insert into "+Constant.TABLE_NAME+"("
                + "fileName, "
                + "filePath,"
                + "ChildFileName,"
                + "ParentFileName,"
                + "ThumbnailPicturePath"
                + ")"
                + "values(?,?,?,?,?);";
        // Values are bound as parameters, and String.valueOf turns a null field into the text
        // "null" rather than SQL NULL.
        sqLiteDatabase.execSQL(sql, new Object[]{
                String.valueOf(fileBean.fileName),
                String.valueOf(fileBean.filePath),
                String.valueOf(fileBean.ChildFileName),
                String.valueOf(fileBean.ParentFileName),
                String.valueOf(fileBean.ThumbnailPicturePath)});
    }

    //通过条件查找
    public List<FileModel> quary(String ChildFileName ,String ParentFileName){
        String quary_string = "select * from " + Constant.TABLE_NAME + " where ";
        String sql = "" ;
        String[] args;
        // The text 全部 acts as a wildcard. For example, quary("全部", "Movies") filters only on
        // ParentFileName. When both arguments are 全部, every row is returned and no arguments are
        // bound. Both parameters must be non-null.
        if(ChildFileName.equals("全部")&& !ParentFileName.equals("全部")){
            sql = quary_string + "ParentFileName" + " = ?;";
            args = new String[]{ParentFileName};
        }else if(ParentFileName.equals("全部")&& !ChildFileName.equals("全部")){
            sql = quary_string + "ChildFileName" + " = ?;";
            args = new String[]{ChildFileName};
        }else if(ChildFileName.equals("全部")&& ParentFileName.equals("全部")){
            sql = "select * from " + Constant.TABLE_NAME + ";";
            args = null;
        }else{
            sql =  quary_string  + "ChildFileName" + " = ? and " +
                    "ParentFileName"+ " = ?;";
            args = new String[]{ChildFileName, ParentFileName};
        }

        List<FileModel> list = new ArrayList<FileModel>();
        Cursor c = sqLiteDatabase.rawQuery(sql,args);

        while(c.moveToNext()){
            //创建对象赋值
            FileModel fileBean = new FileModel();
            // Columns are looked up by name, so the mapping does not depend on the column order
            // that select * returns.
            fileBean.fileName = c.getString(c.getColumnIndex("fileName"));
            fileBean.filePath = c.getString(c.getColumnIndex("filePath"));
            fileBean.ChildFileName = c.getString(c.getColumnIndex("ChildFileName"));
            fileBean.ParentFileName = c.getString(c.getColumnIndex("ParentFileName"));
            fileBean.ThumbnailPicturePath = c.getString(c.getColumnIndex("ThumbnailPicturePath"));
            list.add(fileBean);
        }
        //一定记得关闭游标
        c.close();
        return list;
    }

    //删除表
    public void delete(){
        // Drops the table itself rather than emptying it, so later inserts and queries need the
        // table to exist again.
        String sql = "DROP TABLE IF EXISTS file_info_table";
        sqLiteDatabase.execSQL(sql);
    }
    //删除数据
    public void clearnDate(){
        String sql = "delete from file_info_table";
        sqLiteDatabase.execSQL(sql);
    }
}
