package com.mivonia.professionalFrench.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's preferences. Unset strings read "", unset booleans false (or the given default),
 * unset ints 0, unset lists an empty list. Lists and objects are kept as JSON.
 */
public class StorageUtil {

    private static final String PREFS_NAME = "MSDProfessionalFR";
    private static StorageUtil mInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    private StorageUtil(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application (a new application, as in each test, gets a new one). */
    public static synchronized StorageUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new StorageUtil(appContext);
        }
        return mInstance;
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /** A new, modifiable copy of the stored list; empty when none is stored. */
    public ArrayList<String> getListString(String key) {
        String json = mPreferences.getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return mGson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void putListString(String key, List<String> list) {
        mPreferences.edit().putString(key, mGson.toJson(list)).apply();
    }

    /** The stored object, or an empty one when none is stored. */
    public <T> T getObject(String key, Class<T> type) {
        // an unset key reads as an empty object: callers call its getters straight away
        return mGson.fromJson(mPreferences.getString(key, "{}"), type);
    }

    /** Stores the object as JSON; null removes it. */
    public void putObject(String key, Object object) {
        if (object == null) {
            mPreferences.edit().remove(key).apply();
        } else {
            mPreferences.edit().putString(key, mGson.toJson(object)).apply();
        }
    }
}
