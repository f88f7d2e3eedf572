/*
 * Holds app-wide constants set once when the class loads, which reads App.getContext(), so a
 * context must exist by then.
 */
package com.selvirix.videostories.babyalbummaker.constant;

import android.os.Environment;

import com.selvirix.videostories.babyalbummaker.App;
import com.selvirix.videostories.babyalbummaker.R;

public class ConST {
    public static final String POLICY = "https://privacy-policy.example/";
    /**
     * Pictures subfolder named after the app with spaces removed, ending in a slash.
     */
    public static final String PATH_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/" + App.getContext().getString(R.string.app_name).replace(" ", "") + "/";
    public final static int WIDTH_SCREEN = App.getContext().getResources().getDisplayMetrics().widthPixels;
    public final static int HEIGHT_SCREEN = App.getContext().getResources().getDisplayMetrics().heightPixels;
}
