/*
 * Stores conversation drafts as rows of a SQLite table that holds an integer key, a text
 * conversation id and the draft text. One shared instance, created on first request from the ImDB
 * database, gives AbstractTable the table name, schema version, column list and the conversions
 * between ConversationDraft objects and rows.
 */
package com.tencent.qcloud.tim.uikit.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qcloud.tim.uikit.db.ImDB;
import com.tencent.qcloud.tim.uikit.db.dao.AbstractTable;
import com.tencent.qcloud.tim.uikit.db.dao.Column;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationDraft;

public class TableConversationDraft extends AbstractTable<ConversationDraft> {
    public static final String TABLE_NAME = "im_conversation_drafts";

    public static final String FIELD_ID = "_id";
    public static final String FIELD_CID = "c_id";
    public static final String FIELD_DRAFT = "draft";

    /**
     * Column set returned by getColumns; the c_id column is also marked for indexing.
     */
    private Column[] mColumn = {
            Column.makeIntegerPK(FIELD_ID, true),
            Column.makeText(FIELD_CID, true, true).setHasIndex(true),
            Column.makeText(FIELD_DRAFT, false, false),
    };

    public static TableConversationDraft sInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance; once it exists, the
     * context passed in is ignored.
     */
    public static synchronized TableConversationDraft getInstance(Context context) {
        if (sInstance == null) {
            ImDB db = ImDB.getInstance(context);
            sInstance = new TableConversationDraft(db);
        }
        return sInstance;
    }

    private TableConversationDraft(ImDB db) {
        super(db);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getCreateVersion() {
        return 1;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    protected ContentValues getContentValues(ConversationDraft data) {
        // _id is left out, so the written values carry only the conversation id and the draft
        // text.
        ContentValues values = new ContentValues();
        values.put(FIELD_CID, data.getCId());
        values.put(FIELD_DRAFT, data.getDraft());
        return values;
    }

    @Override
    protected Column[] getColumns() {
        return this.mColumn;
    }

    @Override
    public ConversationDraft getData(Cursor cursor) {
        ConversationDraft draft = new ConversationDraft();
        // Columns are looked up by name, and any column missing from the cursor is skipped, which
        // leaves that field unset; _id is never read.
        int index = -1;
        index = cursor.getColumnIndex(FIELD_CID);
        if (index != -1) {
            draft.setCId(cursor.getString(index));
        }

        index = cursor.getColumnIndex(FIELD_DRAFT);
        if (index != -1) {
            draft.setDraft(cursor.getString(index));
        }

        return draft;
    }
}
