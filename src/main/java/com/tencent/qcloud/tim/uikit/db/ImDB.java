/*
 * One SQLiteOpenHelper per process, built on the application context, keeping the tables that
 * register themselves. onCreate does nothing because each table creates itself on first access;
 * onUpgrade passes each version change to every registered table.
 */
package com.tencent.qcloud.tim.uikit.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.qcloud.tim.uikit.db.dao.AbstractTable;

import java.util.ArrayList;
import java.util.List;

// The kit's local database; each table creates itself on first use and upgrades with the database.
public class ImDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "tuikit.db";
    private static final int DB_VERSION = 1;
    private static ImDB instance;
    private final List<AbstractTable<?>> tables = new ArrayList<>();

    public static synchronized ImDB getInstance(Context context) {
        // Created lazily under synchronization; holding the application context keeps no activity
        // alive.
        if (instance == null) {
            instance = new ImDB(context.getApplicationContext());
        }
        return instance;
    }

    private ImDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public synchronized void register(AbstractTable<?> table) {
        tables.add(table);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only tables registered before the database is first opened receive an upgrade, since
        // onUpgrade runs inside getWritableDatabase.
        for (AbstractTable<?> t : tables) {
            t.upgrade(db, oldVersion, newVersion);
        }
    }
}
