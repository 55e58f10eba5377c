/*
 * Base for preference stores: opens one private SharedPreferences file under the name a subclass
 * supplies and offers typed getValue and setValue overloads. The overload is chosen by the static
 * type of the default or value argument, reads fall back to the default when the key is absent,
 * and each write commits at once.
 */
package com.fenvara.antilost.db.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class CommonSP {

    private SharedPreferences mShareSP = null;

    /**
     * Protected so that only subclasses choose the file name; MODE_PRIVATE keeps the file to this
     * app.
     */
    protected CommonSP(Context context, String spName) {
        mShareSP = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * The type of defValue picks the getter; getValue(key, false) calls getBoolean, and reading a
     * key stored with a different type throws ClassCastException.
     */
    protected float getValue(String key, float defValue) {
        return this.mShareSP.getFloat(key, defValue);
    }

    protected int getValue(String key, int defValue) {
        return this.mShareSP.getInt(key, defValue);
    }

    protected long getValue(String key, long defValue) {
        return this.mShareSP.getLong(key, defValue);
    }

    protected String getValue(String key, String defValue) {
        return this.mShareSP.getString(key, defValue);
    }

    protected Set<String> getValue(String key, Set<String> defValue) {
        return this.mShareSP.getStringSet(key, defValue);
    }

    protected boolean getValue(String key, boolean defValue) {
        return this.mShareSP.getBoolean(key, defValue);
    }

    protected void setValue(String key, float value) {
        // commit writes synchronously on the calling thread and returns whether it succeeded, a
        // result dropped here; each call opens its own editor, so one key is written per commit.
        this.mShareSP.edit().putFloat(key, value).commit();
    }

    protected void setValue(String key, int value) {
        this.mShareSP.edit().putInt(key, value).commit();
    }

    protected void setValue(String key, long value) {
        this.mShareSP.edit().putLong(key, value).commit();
    }

    protected void setValue(String key, String value) {
        this.mShareSP.edit().putString(key, value).commit();
    }

    protected void setValue(String key, Set<String> value) {
        this.mShareSP.edit().putStringSet(key, value).commit();
    }

    protected void setValue(String key, boolean value) {
        this.mShareSP.edit().putBoolean(key, value).commit();
    }

}
