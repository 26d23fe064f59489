/*
 * Persists orders in the orderinfo table through the shared LocalDatabase connection. Each method
 * opens the database, runs one insert, update, delete or query, and logs the outcome through
 * DebugLog. It then closes in a finally block, so the open count stays balanced even when the
 * statement throws. updatePaid falls back to insert when no row matches, and the two query methods
 * map rows back to LocalOrder objects.
 */
package com.nd.paysdk.googlepay.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.paysdk.googlepay.billing.NotifyClient;
import com.nd.paysdk.googlepay.net.DebugLog;

import java.util.ArrayList;
import java.util.List;

public final class LocalOrderStore {
    /**
     * Columns fetched by both queries, including appKey and publicKey, which fromCursor does not
     * read.
     */
    private static final String[] COLUMNS = {
            "orderSerial",
            "cooOrderSerial",
            "purchaseData",
            "purchaseSign",
            "appKey",
            "checkUrl",
            "publicKey",
            "payState",
            "extraInfo"
    };

    public static void insert(LocalOrder order) {
        SQLiteDatabase db = LocalDatabase.getInstance().openWritable();
        // A null database means LocalDatabase has no helper yet; the order is dropped with only a
        // log line.
        if (db == null) {
            DebugLog.log("OrderManager", "insert->failed,db is null");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("orderSerial", order.getOrderSerial());
            values.put("cooOrderSerial", order.getCooOrderSerial());
            values.put("purchaseData", order.getPurchaseData());
            values.put("purchaseSign", order.getPurchaseSign());
            // appKey and publicKey are written as empty strings because LocalOrder carries no
            // values for them.
            values.put("appKey", "");
            values.put("checkUrl", order.getCheckUrl());
            values.put("publicKey", "");
            values.put("payState", order.getPayState());
            values.put("extraInfo", order.getExtraInfo() != null ? order.getExtraInfo() : "");

            // insert returns the new row id, or -1 when the row is rejected, for example a
            // duplicate orderSerial primary key. The values are never empty here, so the empty
            // null-column argument has no effect.
            long flag = db.insert("orderinfo", "", values);

            DebugLog.log("OrderManager", "insert->succes,flag=" + flag);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.log("OrderManager", "insert->failed,ex=" + ex.getMessage());
        } finally {
            LocalDatabase.getInstance().close();
        }
    }

    public static void updatePaid(String cooOrderSerial, String orderSerial, String purchase, String sign, int payState) {
        SQLiteDatabase db = LocalDatabase.getInstance().openWritable();
        if (db == null) {
            DebugLog.log("OrderManager", "updatePaid->failed,db is null");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("cooOrderSerial", cooOrderSerial);
            values.put("purchaseData", purchase);
            values.put("purchaseSign", sign);
            values.put("payState", payState);
            // update returns the number of rows changed; an order that was never inserted gives 0
            // and is created below instead.
            long s = db.update("orderinfo", values, "orderSerial=?", new String[]{orderSerial});
            DebugLog.log("OrderManager", "updatePaid->succes,flag=" + s);
            // The nested insert opens the database while this call still holds it. The counter
            // rises to two, so insert's close leaves the connection open for the finally block
            // below.
            if (s <= 0) {
                LocalOrder order = new LocalOrder();
                order.setOrderSerial(orderSerial);
                order.setCooOrderSerial(cooOrderSerial);
                order.setPurchaseData(purchase);
                order.setPurchaseSign(sign);
                order.setPayState(payState);
                // The fallback row takes the current notify URL as its check URL and an empty
                // extra info.
                order.setCheckUrl(NotifyClient.getNotifyUrl());
                order.setExtraInfo("");

                LocalOrderStore.insert(order);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.log("OrderManager", "updatePaid->failed,ex=" + ex.getMessage());
        } finally {
            LocalDatabase.getInstance().close();
        }
    }

    public static void delete(String orderSerial) {
        SQLiteDatabase db = LocalDatabase.getInstance().openWritable();
        if (db == null) {
            DebugLog.log("OrderManager", "delete->failed,db is null");
            return;
        }
        try {
            // Deleting an unknown serial removes nothing and logs a flag of 0.
            long s = db.delete("orderinfo", "orderSerial=?", new String[]{orderSerial});
            DebugLog.log("OrderManager", "delete->succes,flag=" + s);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.log("OrderManager", "delete->failed,ex=" + ex.getMessage());
        } finally {
            LocalDatabase.getInstance().close();
        }
    }

    public static List<LocalOrder> queryPaid() {
        List<LocalOrder> res = new ArrayList<>();
        SQLiteDatabase db = LocalDatabase.getInstance().openReadable();
        if (db == null) {
            DebugLog.log("OrderManager", "getListPaid->failed,db is null");
            DebugLog.log("OrderManager", "getListPaid->size=" + res.size());
            return res;
        }
        try {
            // The value is bound as the string "1"; SQLite converts it to a number when comparing
            // against the integer payState column, so rows storing 1 match.
            Cursor c = db.query("orderinfo", COLUMNS, "payState=?", new String[]{"1"}, null, null, null, null);

            // No matching rows leaves the list empty. If reading fails partway, the rows already
            // read are still returned.
            if (c.moveToFirst()) {
                do {
                    LocalOrder e = fromCursor(c);
                    res.add(e);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.log("OrderManager", "getListPaid->failed,ex=" + ex.getMessage());
        } finally {
            LocalDatabase.getInstance().close();
        }
        DebugLog.log("OrderManager", "getListPaid->size=" + res.size());
        return res;
    }

    /**
     * Returns null when the database is unavailable, no row matches or the query throws.
     */
    public static LocalOrder queryOrder(String orderSerial) {
        LocalOrder res = null;
        SQLiteDatabase db = LocalDatabase.getInstance().openReadable();
        if (db == null) {
            DebugLog.log("OrderManager", "getOrderItem->failed,db is null");
            return res;
        }
        try {
            Cursor c = db.query("orderinfo", COLUMNS, "orderSerial=?", new String[]{orderSerial}, null, null, null, null);

            // moveToLast takes the final matching row; since orderSerial is the primary key there
            // is at most one.
            if (c.moveToLast()) {
                res = fromCursor(c);
                DebugLog.log("OrderManager", "getOrderItem->orderSerial=" + res.getOrderSerial());
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.log("OrderManager", "getOrderItem->failed,ex=" + ex.getMessage());
        } finally {
            LocalDatabase.getInstance().close();
        }
        return res;
    }

    /**
     * Looks up each column by name, so the order of COLUMNS does not matter here.
     */
    private static LocalOrder fromCursor(Cursor c) {
        LocalOrder entry = new LocalOrder();
        entry.setOrderSerial(c.getString(c.getColumnIndex("orderSerial")));
        entry.setCooOrderSerial(c.getString(c.getColumnIndex("cooOrderSerial")));
        entry.setPurchaseData(c.getString(c.getColumnIndex("purchaseData")));
        entry.setPurchaseSign(c.getString(c.getColumnIndex("purchaseSign")));
        entry.setCheckUrl(c.getString(c.getColumnIndex("checkUrl")));
        entry.setPayState(c.getInt(c.getColumnIndex("payState")));
        entry.setExtraInfo(c.getString(c.getColumnIndex("extraInfo")));
        return entry;
    }
}
