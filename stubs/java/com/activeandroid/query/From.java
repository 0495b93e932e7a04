// Stand-in for ActiveAndroid: a SELECT on one Model table with optional where/order/limit.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private String where;
    private final List<String> args = new ArrayList<>();
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... whereArgs) {
        where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        for (Object a : whereArgs) {
            args.add(a instanceof Boolean ? ((Boolean) a ? "1" : "0") : String.valueOf(a));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        Model.ensureTable(type);
        Cursor c = ActiveAndroid.getDatabase().query(Model.tableName(type), null, where,
                args.toArray(new String[0]), null, null, orderBy, limit);
        return (List<T>) Model.load(type, c);
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> list = execute();
        return list.isEmpty() ? null : list.get(0);
    }
}
