// Stand-in for ActiveAndroid: a small ORM over android.database.sqlite (database "Application.db").
package com.activeandroid;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context context) {
        if (helper == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // The helper creates no tables: ActiveAndroid builds its model tables when the
            // database is created, while this stub leaves that to Model.ensureTable.
            helper = new SQLiteOpenHelper(app, "Application.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            initialize(currentApplication());
        }
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    // Used when the app never called initialize, as the real library would require.
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called", e);
        }
    }
}
