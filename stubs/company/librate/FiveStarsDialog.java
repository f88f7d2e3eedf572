/*
 * Stand-in for the FiveStarsDialog rating library (company.librate), which is not served: written
 * from its caller. OK with 4 or 5 stars opens the store page, with fewer an e-mail to the feedback
 * address; either way the user counts as having rated, kept in SharedPreferences.
 */
package company.librate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class FiveStarsDialog {
    private static final String KEY_RATED = "rated";
    private final Context context;
    private final String supportEmail;
    private final SharedPreferences prefs;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
        prefs = context.getSharedPreferences("FiveStarsDialog", Context.MODE_PRIVATE);
    }

    public boolean isRate() {
        return prefs.getBoolean(KEY_RATED, false);
    }

    public void showDialogRate() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ratingBar.getRating() >= 4) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } else {
                            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)));
                        }
                        prefs.edit().putBoolean(KEY_RATED, true).apply();
                    }
                })
                .setNegativeButton("Not now", null)
                .show();
    }
}
