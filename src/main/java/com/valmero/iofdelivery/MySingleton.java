/*
 * Creates the app's storage directory at start-up and gives DbManager a DBHelper for
 * IOF_DB.sqlite. The database file goes inside that directory when it exists and falls back to the
 * bare file name when it does not. getInstance keeps a lazily created instance and the context it
 * was given in static fields.
 */
package com.valmero.iofdelivery;

import android.app.Application;
import android.content.Context;

import com.valmero.iofdelivery.db.DBHelper;
import com.valmero.iofdelivery.db.DbManager;
import com.valmero.iofdelivery.utils.AppUtils;

import java.io.File;

public class MySingleton extends Application {
    private static MySingleton mInstance;
    private static Context mCtx;

    public MySingleton() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        File f = new File(AppUtils.IOF_DIR);
        f.mkdirs();

        // mkdirs returns false both on failure and when the directory already exists, so the
        // branch tests exists() instead of that return value.
        if (f.exists())
        {
            DbManager.initializeInstance(new DBHelper(
                    getApplicationContext(), AppUtils.IOF_DIR + "IOF_DB.sqlite"), getApplicationContext());
        }
        else
        {
            DbManager.initializeInstance(new DBHelper(
                    getApplicationContext(), "IOF_DB.sqlite"), getApplicationContext());
        }

    }

    private MySingleton(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }
}
