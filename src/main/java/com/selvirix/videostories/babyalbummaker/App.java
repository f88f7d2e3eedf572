package com.selvirix.videostories.babyalbummaker;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for the classes that have none of their own, such as ConST.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
