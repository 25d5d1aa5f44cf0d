/*
 * Application subclass that stores itself in a static field during onCreate and enables MultiDex.
 * It tracks a current activity through a getter and setter, and can recursively delete files in
 * its data directory.
 */
package com.lorverio.ivital;

import android.app.Activity;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.lorverio.videoconsultation.App;

import java.io.File;

public class Application extends App {

    /**
     * Null until onCreate runs, so getInstance must not be used before the application is created.
     */
    private static Application INSTANCE;

    public static final String TAG = Application.class
            .getSimpleName();

    private Activity mCurrentActivity = null;


    public static Application getInstance() {
        return INSTANCE;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded from the start.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        INSTANCE = this;

    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    // Deletes everything in the app's data directory except the native "lib" folder
    public void clearApplicationData() {
        File cache = getCacheDir();
        // The cache directory's parent is the app's data directory, so every sibling except "lib"
        // is removed.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));

                }
            }
        }
    }

    /**
     * Files are deleted, but directories are only emptied and never removed themselves. The result
     * is true only if every file delete succeeded, and a null file returns true.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes before && deletedAll, so the remaining children are
                    // still visited after an earlier failure.
                    deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }

}
