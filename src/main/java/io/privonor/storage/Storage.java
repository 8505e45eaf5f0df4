package io.privonor.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import io.privonor.logger.LogConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The SDK's key/value store: one SharedPreferences file. Booleans, numbers and strings are kept as
 * they are, other objects as JSON written with Moshi. A null value removes the key.
 */
public class Storage {
    private final SharedPreferences preferences;
    private final LogConfig logConfig;
    private final Moshi moshi;

    public Storage(Context context, String name, LogConfig logConfig, Moshi moshi) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.logConfig = logConfig;
        this.moshi = moshi;
    }

    /**
     * Reads a value of the default's type; a stored number is converted to that type.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        T value = get(key, (Class<T>) def.getClass(), def);
        return value == null ? def : value;
    }

    public String get(String key) {
        return get(key, String.class, null);
    }

    /**
     * Reads a value as the given type, or the default when nothing (or something unreadable) is
     * stored.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type, T def) {
        Object value = preferences.getAll().get(key);
        if (value == null) {
            return def;
        }
        if (type == Boolean.class || type == boolean.class) {
            return value instanceof Boolean ? (T) value : def;
        }
        if (type == Integer.class || type == int.class) {
            return value instanceof Number ? (T) Integer.valueOf(((Number) value).intValue()) : def;
        }
        if (type == Long.class || type == long.class) {
            return value instanceof Number ? (T) Long.valueOf(((Number) value).longValue()) : def;
        }
        if (type == Float.class || type == float.class) {
            return value instanceof Number ? (T) Float.valueOf(((Number) value).floatValue()) : def;
        }
        if (type == String.class) {
            return (T) value.toString();
        }
        try {
            return moshi.adapter(type).fromJson(value.toString());
        } catch (Exception e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, moshi.adapter((Class<Object>) value.getClass()).toJson(value));
        }
        editor.apply();
    }

    public <T> T getObject(String key, Class<T> type, boolean lenient) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JsonAdapter<T> adapter = moshi.adapter(type);
            return (lenient ? adapter.lenient() : adapter).fromJson(json);
        } catch (Exception e) {
            logConfig.getLogger().warn("Could not read stored object").withTag(logConfig.getTag()).withError(e).log();
            return null;
        }
    }

    public <T> Map<String, T> getObjectMap(String key, Class<T> type, Map<String, T> def) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return def;
        }
        try {
            Map<String, T> map = this.<Map<String, T>>mapAdapter(type).fromJson(json);
            return map == null ? def : map;
        } catch (Exception e) {
            logConfig.getLogger().warn("Could not read stored map").withTag(logConfig.getTag()).withError(e).log();
            return def;
        }
    }

    public <T> void setObjectMap(String key, Map<String, T> map, Class<T> type) {
        preferences.edit().putString(key, this.<Map<String, T>>mapAdapter(type).toJson(map)).apply();
    }

    public <T> List<T> getObjectList(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return Collections.emptyList();
        }
        try {
            List<T> list = moshi.<List<T>>adapter(Types.newParameterizedType(List.class, type)).fromJson(json);
            return list == null ? Collections.<T>emptyList() : list;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    public <T> void setObjectList(String key, List<T> list, Class<T> type) {
        preferences.edit().putString(key, moshi.<List<T>>adapter(Types.newParameterizedType(List.class, type)).toJson(list)).apply();
    }

    private <M> JsonAdapter<M> mapAdapter(Class<?> type) {
        return moshi.adapter(Types.newParameterizedType(Map.class, String.class, type));
    }
}
