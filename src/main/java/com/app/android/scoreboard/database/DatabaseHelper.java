/*
 * Opens the app's SQLite database through SQLiteOpenHelper with write-ahead logging turned on. On
 * first creation and on any version change, it drops the scoreboard table inside a transaction, so
 * stored rows never survive a version bump.
 */
package com.app.android.scoreboard.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.android.Utils;

public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "avisoft_mtg_db";

    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade on the next open, which
     * drops the table.
     */
    private static final int DATABASE_VERSION = 26;


    public static final String TABLE_NAME = "scoreboard";

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // onConfigure runs before onCreate and onUpgrade, so WAL is set before the drop; a failure
        // here is only logged and opening goes on.
        try {
            if (!db.isWriteAheadLoggingEnabled()) {
                db.enableWriteAheadLogging();
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        clearAll(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        clearAll(db);
    }

    private void clearAll(SQLiteDatabase db) {
        try {
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached, so an exception rolls the drop back.
            db.beginTransaction();

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.logError(e);
        } finally {
            db.endTransaction();
        }
    }

}
