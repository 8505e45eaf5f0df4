package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import app.core.CryptoUtil;
import app.core.DateUtil;
import app.core.PrefsUtil;
import app.errors.CryptoException;
import model.FailedAction;

/**
 * Stored failed actions. Each row carries its code and date sealed (AES-GCM) with a key kept in the
 * app's preferences; verify opens the seal and checks it against the row.
 */
public abstract class FailedActionDao {
    private static final String KEY_PREF = "rewardsdk_actionkey";

    public static long count(Context context) {
        try (SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase()) {
            return DatabaseUtils.queryNumEntries(db, DatabaseHelper.FAILED_ACTION);
        }
    }

    public static long insert(Context context, FailedAction action) {
        ContentValues values = new ContentValues();
        values.put("action_code", action.getActionCode());
        values.put("action_date", action.getActionDate());
        values.put("payload", action.getPayload());
        try (SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase()) {
            return db.insert(DatabaseHelper.FAILED_ACTION, null, values);
        }
    }

    public static List<FailedAction> getAll(Context context) {
        List<FailedAction> actions = new ArrayList<>();
        try (SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
             Cursor cursor = db.query(DatabaseHelper.FAILED_ACTION, new String[]{"id", "action_code", "action_date", "payload"},
                     null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                FailedAction action = new FailedAction();
                action.setId(cursor.getLong(0));
                action.setActionCode(cursor.getString(1));
                action.setActionDate(cursor.getString(2));
                action.setPayload(cursor.getString(3));
                actions.add(action);
            }
        }
        return actions;
    }

    public static int delete(Context context, long id) {
        try (SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase()) {
            return db.delete(DatabaseHelper.FAILED_ACTION, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    public static int clear(Context context) {
        try (SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase()) {
            return db.delete(DatabaseHelper.FAILED_ACTION, null, null);
        }
    }

    /**
     * A new row for the action, its payload "base64(iv):base64(sealed code and date)".
     */
    public static FailedAction seal(Context context, String actionCode, Date date) throws GeneralSecurityException, CryptoException {
        FailedAction action = new FailedAction();
        action.setActionCode(actionCode);
        action.setActionDate(DateUtil.formatCompact(date));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(context));
        byte[] sealed = cipher.doFinal(plainText(action));
        action.setPayload(Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP));
        return action;
    }

    /**
     * False when the payload does not open with the SDK's key or names another code or date.
     */
    public static boolean verify(Context context, FailedAction action) {
        try {
            String[] parts = action.getPayload().split(":");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(context), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            byte[] opened = cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP));
            return Arrays.equals(opened, plainText(action));
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] plainText(FailedAction action) {
        return (action.getActionCode() + "\n" + action.getActionDate()).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The SDK's 256-bit key, made on first use.
     */
    private static synchronized Key key(Context context) throws CryptoException {
        String stored = PrefsUtil.getString(context, KEY_PREF);
        if (stored == null) {
            stored = Base64.encodeToString(CryptoUtil.randomKeyBytes(256), Base64.NO_WRAP);
            PrefsUtil.putString(context, KEY_PREF, stored);
        }
        return CryptoUtil.keyFromBase64(stored);
    }
}
