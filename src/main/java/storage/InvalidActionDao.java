package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.InvalidAction;

/**
 * Action codes the server refused, one row a code.
 */
public abstract class InvalidActionDao {
    public static int clear(Context context) {
        try (SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase()) {
            return db.delete(DatabaseHelper.INVALID_ACTION, null, null);
        }
    }

    public static InvalidAction findByCode(Context context, String actionCode) {
        try (SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
             Cursor cursor = db.query(DatabaseHelper.INVALID_ACTION, new String[]{"action_code", "invalid_till"},
                     "action_code = ?", new String[]{actionCode}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            InvalidAction action = new InvalidAction();
            action.setActionCode(cursor.getString(0));
            action.setInvalidTill(cursor.isNull(1) ? null : cursor.getLong(1));
            return action;
        }
    }

    /**
     * A later refusal of the same code replaces the earlier one.
     */
    public static long insert(Context context, InvalidAction action) {
        ContentValues values = new ContentValues();
        values.put("action_code", action.getActionCode());
        values.put("invalid_till", action.getInvalidTill());
        try (SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase()) {
            return db.insertWithOnConflict(DatabaseHelper.INVALID_ACTION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
