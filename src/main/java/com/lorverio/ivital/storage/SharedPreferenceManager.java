/*
 * Lazily creates one shared access point to a private SharedPreferences file and offers typed put
 * and get calls by key. The first getInstance call needs Application.getInstance() to be ready,
 * because the constructor takes its context from it. Writes use apply(), so later reads through
 * this object see a value at once while the disk write completes in the background.
 */
package com.lorverio.ivital.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorverio.ivital.Application;

public final class SharedPreferenceManager {
    private static SharedPreferenceManager INSTANCE;
    private SharedPreferences mSharedPreferences;
    private final String NAME="com.lorverio.ivital";

    public static SharedPreferenceManager getInstance(){
        if (INSTANCE == null) {
            synchronized (SharedPreferenceManager.class) {
                if (INSTANCE==null){
                    INSTANCE = new SharedPreferenceManager();
                }
            }
        }
        return INSTANCE;
    }

    private SharedPreferenceManager(){
        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key,String value){
        mSharedPreferences.edit().putString(key,value).apply();
    }
    public void put(String key,int value){
        mSharedPreferences.edit().putInt(key,value).apply();
    }
    public void put(String key,boolean value){
        mSharedPreferences.edit().putBoolean(key,value).apply();
    }
    /**
     * A missing key yields "" here, -1 from getInt and false from getBoolean, so callers can't
     * tell a missing key from those stored values.
     */
    public String getString(String key){
        return mSharedPreferences.getString(key,"");
    }
    public int getInt(String key){
        return mSharedPreferences.getInt(key,-1);
    }
    public Boolean getBoolean(String key){
        return mSharedPreferences.getBoolean(key,false);
    }
}
