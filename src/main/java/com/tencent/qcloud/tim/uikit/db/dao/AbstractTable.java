/*
 * Each instance registers with ImDB when constructed and creates its table and indexes the first
 * time it opens the database. Rows go in through getContentValues and come back through getData.
 * Where clauses are raw SQL passed without bound arguments.
 */
package com.tencent.qcloud.tim.uikit.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qcloud.tim.uikit.db.ImDB;

import java.util.ArrayList;
import java.util.List;

// One table of ImDB: subclasses name it, list its columns and map rows to T and back.
public abstract class AbstractTable<T> {
    private final ImDB db;
    private boolean created;

    protected AbstractTable(ImDB db) {
        this.db = db;
        // Registering here lets ImDB forward version upgrades to this table.
        db.register(this);
    }

    protected abstract String getTableName();

    protected abstract int getCreateVersion();

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract ContentValues getContentValues(T data);

    protected abstract Column[] getColumns();

    public abstract T getData(Cursor cursor);

    public void upgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
        // A table added in a later version skips upgrades from databases older than itself, since
        // it will be created fresh. For example, with create version 2, an upgrade from 1 to 3
        // does nothing.
        if (oldVersion >= getCreateVersion()) {
            onUpgrade(sdb, oldVersion, newVersion);
        }
    }

    private synchronized SQLiteDatabase database() {
        SQLiteDatabase sdb = db.getWritableDatabase();
        // The created flag belongs to each instance and is guarded by synchronized, so the CREATE
        // statements run once per table object; IF NOT EXISTS makes them harmless when the table
        // already exists.
        if (!created) {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
            Column[] columns = getColumns();
            for (int i = 0; i < columns.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(columns[i].getDefinition());
            }
            sdb.execSQL(sb.append(")").toString());
            for (Column c : columns) {
                if (c.hasIndex()) {
                    // Index names follow the pattern idx_<table>_<column>.
                    sdb.execSQL("CREATE INDEX IF NOT EXISTS idx_" + getTableName() + "_" + c.getName()
                            + " ON " + getTableName() + " (" + c.getName() + ")");
                }
            }
            // Set only after every statement has succeeded, so a failed creation is tried again on
            // the next access.
            created = true;
        }
        return sdb;
    }

    public long insert(T data) {
        // Returns the new row id, or -1 if the insert fails.
        return database().insert(getTableName(), null, getContentValues(data));
    }

    public int delete(String where) {
        // A null where clause deletes every row; the result is the number of rows removed.
        return database().delete(getTableName(), where, null);
    }

    public List<T> find(String where) {
        List<T> list = new ArrayList<>();
        // Selects all columns; a null where clause returns every row.
        Cursor cursor = database().query(getTableName(), null, where, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(getData(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public T findOne(String where) {
        List<T> list = find(where);
        // Loads every match and keeps the first, in whatever order the database returns; null when
        // nothing matches.
        return list.isEmpty() ? null : list.get(0);
    }
}
