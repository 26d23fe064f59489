/*
 * Reads one table of the old plain database on the thread that runs it and turns each row into an
 * entity. The table is queried in ascending id order; for each row the event id picks the entity
 * subclass, and the other columns of AnalyticsDatabaseHelper.COLUMNS fill the fields all entities
 * share. The whole list goes to callback.onSuccess. Any exception while opening, reading or
 * mapping reports onFailure instead, and no partial list is delivered.
 */
package com.nd.analytics.storage;

import android.database.Cursor;

import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.model.entity.RegisterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every row of a table of the old plain database, each as the entity of its event id.
 */
class TableQueryTask implements Runnable {

    final AnalyticsDatabaseHelper helper;
    final AnalyticsDatabaseHelper.ResultCallback<List<BaseSingleEntity>> callback;
    final String tableName;

    TableQueryTask(AnalyticsDatabaseHelper helper, AnalyticsDatabaseHelper.ResultCallback<List<BaseSingleEntity>> callback, String tableName) {
        this.helper = helper;
        this.callback = callback;
        this.tableName = tableName;
    }

    @Override
    public void run() {
        List<BaseSingleEntity> list = new ArrayList<>();
        List<String> columns = AnalyticsDatabaseHelper.COLUMNS;
        // The table name is joined straight into the SQL. Try-with-resources closes the cursor on
        // both the normal and the failing path.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("select * from " + tableName + " order by id asc", null)) {
            while (cursor.moveToNext()) {
                // Index 1 of COLUMNS names the event id column. getColumnIndexOrThrow throws when
                // a column is missing, and the catch below turns that into a failure. A null event
                // id also fails the whole read, because a switch on a null String throws
                // NullPointerException.
                String eventId = cursor.getString(cursor.getColumnIndexOrThrow(columns.get(1)));
                BaseSingleEntity entity;
                switch (eventId) {
                    case "page_view":
                        PageViewEntity pageViewEntity = new PageViewEntity();
                        // Only page views read the column at index 6, as their end time; the other
                        // types ignore it.
                        pageViewEntity.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow(columns.get(6))));
                        entity = pageViewEntity;
                        break;
                    case "login_user":
                        entity = new LoginEntity();
                        break;
                    case "reg_user":
                        entity = new RegisterEntity();
                        break;
                    case "in_app_purchase":
                        entity = new PurchaseEntity();
                        break;
                    case "error":
                        entity = new ExceptionEntity();
                        break;
                    // Any id not listed above, including ones unknown to this code, becomes a
                    // CustomEntity.
                    default:
                        entity = new CustomEntity();
                }
                // The id read from the row is set on every entity, so a CustomEntity keeps its
                // real id rather than a generic one.
                entity.setEventId(eventId);
                entity.setSessionId(cursor.getString(cursor.getColumnIndexOrThrow(columns.get(0))));
                entity.setIdentityCode(cursor.getString(cursor.getColumnIndexOrThrow(columns.get(2))));
                entity.setTarget(cursor.getString(cursor.getColumnIndexOrThrow(columns.get(3))));
                entity.setExtra(cursor.getString(cursor.getColumnIndexOrThrow(columns.get(4))));
                entity.setBeginTime(cursor.getLong(cursor.getColumnIndexOrThrow(columns.get(5))));
                entity.setCategory(cursor.getString(cursor.getColumnIndexOrThrow(columns.get(7))));
                list.add(entity);
            }
        } catch (Exception e) {
            // Code 1 covers every read or mapping error, and the rows read so far are dropped.
            callback.onFailure(1, e.getMessage());
            return;
        }
        // This call is outside the try, so an exception thrown inside callback.onSuccess is not
        // reported as onFailure.
        callback.onSuccess(list);
    }
}
