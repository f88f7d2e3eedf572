/*
 * Opens a given URL with an ACTION_VIEW intent through the stored context; getIOther builds a new
 * instance on each call.
 */
package com.selvirix.videostories.babyalbummaker.iother;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Other actions of the app that open outside pages.
 */
public class IOther {
    private Context context;

    private IOther(Context context) {
        this.context = context;
    }

    public static IOther getIOther(Context context) {
        return new IOther(context);
    }

    public void privacyPolicy(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
