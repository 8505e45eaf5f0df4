package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reward SDK's database: actions waiting for a retry, and action codes the server refused.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final String FAILED_ACTION = "failed_action";
    static final String INVALID_ACTION = "invalid_action";

    public DatabaseHelper(Context context) {
        super(context, "rakutenreward.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + FAILED_ACTION + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " action_code TEXT NOT NULL, action_date TEXT NOT NULL, payload TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + INVALID_ACTION + " (action_code TEXT PRIMARY KEY, invalid_till INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
