/*
 * Builds the column fragments of SQLite CREATE TABLE statements through static factories, each of
 * which fixes the column's name, storage type and definition string when it creates the column.
 * Private helpers put together "name TYPE" and add optional UNIQUE, NOT NULL, DEFAULT or PRIMARY
 * KEY clauses. The index flag is the only state that can change after creation, through a
 * chainable setter.
 */
package com.tencent.qcloud.tim.uikit.db.dao;

@SuppressWarnings("unused")
public class Column {

    /**
     * SQLite Data Type. NULL, INTEGER, REAL, TEXT and BLOB
     */
    public static final String INTEGER = "INTEGER";
    public static final String TEXT = "TEXT";
    public static final String REAL = "REAL";
    public static final String BLOB = "BLOB";

    /**
     * Column SQL fragment, for example makeInteger("age", false, true, 0) gives "age INTEGER NOT
     * NULL  DEFAULT 0", with two spaces before DEFAULT.
     */
    private String mDefinition;
    private String mName;
    private String mType;
    /**
     * Starts false and changes only through setHasIndex; nothing in this class creates an index
     * from it.
     */
    private boolean mHasIndex;

    /**
     * Private, so instances come only from the static factories, which always set name, type and
     * definition together.
     */
    private Column() {
    }

    /**
     * The int default becomes text by string concatenation, so 5 becomes "5"; it shows up in the
     * definition only when notNull is true.
     */
    public static Column makeInteger(String name, boolean unique, boolean notNull, int defaultValue) {
        Column column = new Column();
        column.mName = name;
        column.mType = INTEGER;
        column.mDefinition = makeDefinition(name, INTEGER, unique, notNull, defaultValue + "");
        return column;
    }

    public static Column makeInteger(String name, boolean unique, boolean notNull) {
        Column column = new Column();
        column.mName = name;
        column.mType = INTEGER;
        column.mDefinition = makeDefinition(name, INTEGER, unique, notNull, null);
        return column;
    }

    public static Column makeInteger(String name) {
        Column column = new Column();
        column.mName = name;
        column.mType = INTEGER;
        column.mDefinition = makeDefinition(name, INTEGER);
        return column;
    }

    /**
     * makeIntegerPK("id", true) gives "id INTEGER PRIMARY KEY AUTOINCREMENT", and with false it
     * gives "id INTEGER PRIMARY KEY".
     */
    public static Column makeIntegerPK(String name, boolean autoIncrement) {
        Column column = new Column();
        column.mName = name;
        column.mType = INTEGER;
        column.mDefinition = makePKDefinition(name, INTEGER, autoIncrement);
        return column;
    }

    /**
     * The double default is turned into text by concatenation, so 1.5 gives "1.5" and 2 gives
     * "2.0".
     */
    public static Column makeReal(String name, boolean unique, boolean notNull, double defaultValue) {
        Column column = new Column();
        column.mName = name;
        column.mType = REAL;
        column.mDefinition = makeDefinition(name, REAL, unique, notNull, defaultValue + "");
        return column;
    }

    public static Column makeReal(String name, boolean unique, boolean notNull) {
        Column column = new Column();
        column.mName = name;
        column.mType = REAL;
        column.mDefinition = makeDefinition(name, REAL, unique, notNull, null);
        return column;
    }

    public static Column makeReal(String name) {
        Column column = new Column();
        column.mName = name;
        column.mType = REAL;
        column.mDefinition = makeDefinition(name, REAL);
        return column;
    }

    public static Column makeRealPK(String name) {
        Column column = new Column();
        column.mName = name;
        column.mType = REAL;
        column.mDefinition = makePKDefinition(name, REAL, false);
        return column;
    }

    public static Column makeText(String name, boolean unique, boolean notNull, String defaultValue) {
        Column column = new Column();
        column.mName = name;
        column.mType = TEXT;
        // The default is wrapped in single quotes to make an SQL string literal, so "abc" becomes
        // 'abc'; a null default becomes the text 'null', not SQL NULL, because the concatenated
        // string is never null.
        column.mDefinition = makeDefinition(name, TEXT, unique, notNull, "\'" + defaultValue + "\'");
        return column;
    }

    public static Column makeText(String name, boolean unique, boolean notNull) {
        Column column = new Column();
        column.mName = name;
        column.mType = TEXT;
        column.mDefinition = makeDefinition(name, TEXT, unique, notNull, null);
        return column;
    }

    public static Column makeText(String name) {
        Column column = new Column();
        column.mName = name;
        column.mType = TEXT;
        column.mDefinition = makeDefinition(name, TEXT);
        return column;
    }

    public static Column makeTextPK(String name) {
        Column column = new Column();
        column.mName = name;
        column.mType = TEXT;
        column.mDefinition = makePKDefinition(name, TEXT, false);
        return column;
    }

    public static Column makeBlob(String name) {
        Column column = new Column();
        column.mName = name;
        column.mType = BLOB;
        column.mDefinition = makeDefinition(name, BLOB);
        return column;
    }

    /**
     * Bare form with no constraints, for example "avatar BLOB".
     */
    private static String makeDefinition(String name, String dataType) {
        return name + " " + dataType;
    }

    private static String makeDefinition(String name, String dataType, boolean unique, boolean notNull, String defaultValue) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(' ').append(dataType);
        if (unique) {
            sb.append(" UNIQUE");
        }
        // DEFAULT is only emitted inside the NOT NULL branch, so with notNull false any given
        // default value is dropped from the definition.
        if (notNull) {
            sb.append(" NOT NULL ");
            if (defaultValue != null) {
                sb.append(" DEFAULT ").append(defaultValue);
            }
        }
        return sb.toString();
    }

    /**
     * Builds the primary key form, which never adds UNIQUE, NOT NULL or DEFAULT clauses.
     */
    private static String makePKDefinition(String name, String dataType, boolean autoIncrement) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(' ').append(dataType);
        if (autoIncrement) {
            sb.append(" PRIMARY KEY AUTOINCREMENT");
        } else {
            sb.append(" PRIMARY KEY");
        }
        return sb.toString();
    }

    public String getDefinition() {
        return mDefinition;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public boolean hasIndex() {
        return mHasIndex;
    }

    /**
     * Returns this so the call can be chained onto a factory, for example
     * makeText("key").setHasIndex(true).
     */
    public Column setHasIndex(boolean hasIndex) {
        mHasIndex = hasIndex;
        return this;
    }
}
