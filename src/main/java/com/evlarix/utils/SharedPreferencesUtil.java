/*
 * Wraps one named SharedPreferences file. add, remove and clear stage changes on a single editor
 * created on first use and return this for chaining, commit applies them, and the red overloads
 * read stored values straight from the file. Staged changes are invisible to red until commit, and
 * the editor is kept afterwards, so later chained calls keep using it.
 */
package com.evlarix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * <p>
 * 本地存储数据工具
 */

public class SharedPreferencesUtil {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Opens the file in MODE_PRIVATE, so only this app can read it.
     */
    public SharedPreferencesUtil(Context context,String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferencesUtil(Context context, String name, int mode) {
        this.preferences = context.getSharedPreferences(name, mode);
    }

    /**
     * Nothing is written until commit; add("a", "x").add("b", 2).commit() stores both keys in one
     * apply.
     */
    public SharedPreferencesUtil add(String key, String value) {
        if(this.editor == null) {
            this.editor = this.preferences.edit();
        }

        this.editor.putString(key, value);
        return this;
    }

    public SharedPreferencesUtil add(String key, int value) {
        if(this.editor == null) {
            this.editor = this.preferences.edit();
        }

        this.editor.putInt(key, value);
        return this;
    }

    public SharedPreferencesUtil add(String key, long value) {
        if(this.editor == null) {
            this.editor = this.preferences.edit();
        }

        this.editor.putLong(key, value);
        return this;
    }

    public SharedPreferencesUtil add(String key, boolean value) {
        if(this.editor == null) {
            this.editor = this.preferences.edit();
        }

        this.editor.putBoolean(key, value);
        return this;
    }

    public SharedPreferencesUtil add(String key, float value) {
        if(this.editor == null) {
            this.editor = this.preferences.edit();
        }

        this.editor.putFloat(key, value);
        return this;
    }

    public SharedPreferencesUtil add(String key, Set<String> value) {
        if(this.editor == null) {
            this.editor = this.preferences.edit();
        }

        this.editor.putStringSet(key, value);
        return this;
    }

    public SharedPreferencesUtil remove(String key) {
        if(this.editor == null) {
            this.editor = this.preferences.edit();
        }
        this.editor.remove(key);
        return this;
    }

    /**
     * The editor applies clear before any puts, whatever the call order, so add("a",
     * 1).clear().commit() leaves only a=1 in the file.
     */
    public SharedPreferencesUtil clear() {
        if(this.editor == null) {
            this.editor = this.preferences.edit();
        }
        this.editor.clear();
        return this;
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type makes the
     * preferences getter throw ClassCastException.
     */
    public int red(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    public long red(String key, long defValue) {
        return this.preferences.getLong(key, defValue);
    }

    public boolean red(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public float red(String key, float defValue) {
        return this.preferences.getFloat(key, defValue);
    }

    public Set<String> red(String key, Set<String> defValue) {
        return this.preferences.getStringSet(key, defValue);
    }

    /**
     * apply updates memory at once and writes to disk in the background, reporting no success or
     * failure; with nothing staged, nothing happens.
     */
    public void commit() {
        if(this.editor != null) {
            this.editor.apply();
        }

    }

}
