/*
 * Hands out the shared-preference manager via a static call; cannot be instantiated.
 */
package com.lorverio.ivital.injection;

import com.lorverio.ivital.storage.SharedPreferenceManager;

public final class Injection {

    private Injection(){

    }

    public static SharedPreferenceManager getSharedPreference(){
        return SharedPreferenceManager.getInstance();
    }
}
