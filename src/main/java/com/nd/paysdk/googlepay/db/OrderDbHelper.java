/*
 * Creates and upgrades the ndpaydb SQLite database at schema version 2, which holds one orderinfo
 * table keyed by orderSerial. onCreate builds the table with all nine columns. onUpgrade adds the
 * extraInfo column when moving from version 1 to 2. Errors in both are logged through DebugLog
 * instead of thrown.
 */
package com.nd.paysdk.googlepay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.paysdk.googlepay.net.DebugLog;

public class OrderDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "c";

    public OrderDbHelper(Context context) {
        // Version 2 is the schema that includes extraInfo; opening a version 1 database runs
        // onUpgrade before use.
        super(context, "ndpaydb", null, 2);
    }

    /**
     * if not exists keeps onCreate from failing when an orderinfo table is already present.
     */
    private static final String SQL_CREATE_TABLE = "create table " +
            "if not exists orderinfo (" +
            "orderSerial varchar(50) primary key," +
            "cooOrderSerial varchar(50)," +
            "purchaseData text," +
            "purchaseSign text," +
            "appKey varchar(50)," +
            "checkUrl varchar(300)," +
            "publicKey text," +
            "payState integer," +
            "extraInfo text" +
            ")";

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(SQL_CREATE_TABLE);
            DebugLog.log(TAG, "onCreate success");
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.log(TAG, "onCreate faild " + ex.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled; any other version pair leaves the schema as it is.
        if(oldVersion == 1 && newVersion == 2){
            try{
                String sql = "ALTER TABLE orderinfo ADD COLUMN extraInfo text";
                db.execSQL(sql);
                DebugLog.log(TAG, "新增extraInfo字段成功");
            }catch(Exception e){
                DebugLog.log(TAG, "新增extraInfo字段失败：" + e.getMessage());
            }
        }
    }
}
