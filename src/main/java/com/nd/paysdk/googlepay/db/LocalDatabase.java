/*
 * Shares one SQLite connection through a process-wide singleton and an open counter. The first
 * open fetches a database from the helper and later opens reuse it. The close that brings the
 * count back to zero closes the connection, so every open must be paired with one close. init must
 * run before the first open.
 */
package com.nd.paysdk.googlepay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public final class LocalDatabase {
    private SQLiteDatabase database;
    private AtomicInteger openCount = new AtomicInteger();
    private static volatile LocalDatabase instance = null;
    /**
     * Static, so the helper made by the first init is the one every later open uses; later init
     * calls keep it.
     */
    private static volatile OrderDbHelper helper = null;

    public final synchronized void init(Context context) {
        if (helper == null) {
            helper = new OrderDbHelper(context);
        }
    }

    public static synchronized LocalDatabase getInstance() {
        if (instance == null) {
            instance = new LocalDatabase();
        }
        return instance;
    }

    public final synchronized SQLiteDatabase openWritable() {
        // Only the call that raises the count from zero to one fetches the database. Nested opens,
        // such as updatePaid calling insert, get the same instance.
        if (openCount.incrementAndGet() == 1) {
            if (helper != null) {
                database = helper.getWritableDatabase();
            }
        }
        return database;
    }

    public final synchronized SQLiteDatabase openReadable() {
        if (openCount.incrementAndGet() == 1) {
            if (helper != null) {
                database = helper.getReadableDatabase();
            }
        }
        return database;
    }

    /**
     * Closing at a count above zero only decrements, so an outer holder's connection stays open.
     */
    public final synchronized void close() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }
}
