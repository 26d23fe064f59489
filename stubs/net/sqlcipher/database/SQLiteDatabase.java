/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (its served AAR holds native code
 * that cannot load on the JVM): each call is handed on to Android's own SQLite. The password is
 * taken and not applied, so the file is not encrypted. Only the members the project calls.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    /**
     * Only passed as null by the project.
     */
    public interface CursorFactory {
    }

    private static boolean libsLoaded;

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * As with SQLCipher, no database opens before this has run.
     */
    public static synchronized void loadLibs(Context context) {
        libsLoaded = true;
    }

    static synchronized void checkLibsLoaded() {
        if (!libsLoaded) {
            throw new IllegalStateException("SQLiteDatabase.loadLibs(Context) has not run");
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }
}
