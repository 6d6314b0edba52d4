/*
 * Holds the database file name and schema version that FileDBManage hands to FileDBHelper, and the
 * table name its SQL uses.
 */
package com.branetix.vrvedioyule.database;

public class Constant {
 
    /**
     * 数据库名称
     */
    public static final String DATABASE_NAME = "File.db";                                               //数据库name

    /**
     * 数据库版本号 
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * 表格名 
     */
    public static final String TABLE_NAME = "file_info_table";                                          //表格name
}
