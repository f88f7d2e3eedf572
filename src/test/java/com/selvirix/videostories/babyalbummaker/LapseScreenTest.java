/*
 * Robolectric tests for LapseActivity's photo list, full-size preview and photo delete. setUp
 * stores one lapse "Bump" of three photos, each written as three files kept in three parallel
 * lists, plus a list of time labels; launch opens the screen for that name and drains the looper.
 * The tests read the list rows, drive the preview by clicks and raw touch events, and check the
 * stored row after a delete.
 */
package com.selvirix.videostories.babyalbummaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selvirix.videostories.babyalbummaker.activity.LapseActivity;
import com.selvirix.videostories.babyalbummaker.database.MyDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 11-13: the lapse screen's photo list, full-size preview and photo delete.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LapseScreenTest {
    private MyDatabase database;
    /**
     * Nine files: three photos, each stored in three lists; photo k is files 3k to 3k+2.
     */
    private File[] files = new File[9];
    /**
     * The label format stored per photo, time then day-month-year; split on "_" and "-" it gives
     * time, day, month, year.
     */
    private String today = new SimpleDateFormat("HH:mm_dd-MMM-yyyy").format(new Date());

    /**
     * A lapse of three photos as CamActivity stores them: the oldest from 2016, two from today.
     */
    @Before
    public void setUp() throws Exception {
        database = new MyDatabase(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String[] lists = {"", "", ""};
        for (int i = 0; i < 9; i++) {
            // Photo i/3 goes in folder q(i%3); its color puts 0x50 in blue, green or red for
            // photos 0, 1 and 2, so the three photos differ.
            files[i] = TestUtil.jpeg(new File(dir, "q" + i % 3 + "/p" + i / 3 + ".jpg"), 12, 16, 0xFF000000 | (0x50 << (8 * (i / 3))));
            // List i%3 gets files i, i+3, i+6, so lists[0] holds files 0, 3 and 6; the separator
            // is skipped for the first photo.
            lists[i % 3] += (i < 3 ? "" : "/#/") + files[i].getPath();
        }
        // The first list is the path column, the label list gives the first photo a fixed earlier
        // date and the other two today, and lists 1 and 2 fill the last two columns.
        database.insertData("Bump", "3", "1000", lists[0], "10:30_05-Jun-2016/#/" + today + "/#/" + today,
                "active", "30:5:High", lists[1], lists[2]);
    }

    private LapseActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LapseActivity.class).putExtra("name", "Bump");
        // setup() resumes the screen; draining the looper fills the photo list before tests read
        // it.
        LapseActivity activity = Robolectric.buildActivity(LapseActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String label(View row) {
        // Joins time and date labels with "|" so one assert checks both; an empty time shows as
        // nothing before the bar.
        return ((TextView) row.findViewById(R.id.tv_time)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_date)).getText();
    }

    @Test
    public void photosAreListedNewestFirstWithTimeAndDate() {
        RecyclerView photos = launch().findViewById(R.id.rv_photo);
        assertEquals(3, photos.getAdapter().getItemCount());
        // The locale here orders the month before the day.
        String[] now = today.split("[_-]");
        // Today's photo at row 0 shows its time and month before day; the oldest, at row 2, has no
        // time and shows month, day and year.
        assertEquals(now[0] + "|" + now[2] + " " + now[1], label(TestUtil.row(photos, 0)));
        assertEquals("|Jun 05, 2016", label(TestUtil.row(photos, 2)));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void dateLabelsFollowALocaleThatPutsTheDayFirst() {
        RecyclerView photos = launch().findViewById(R.id.rv_photo);
        String[] now = today.split("[_-]");
        // In a day-first locale today's date reads day then month, and the old one day, month,
        // year.
        assertEquals(now[0] + "|" + now[1] + " " + now[2], label(TestUtil.row(photos, 0)));
        assertEquals("|05 Jun, 2016", label(TestUtil.row(photos, 2)));
    }

    private static void touch(View view, int action, float x) {
        // All events share y = 100; only x changes, since the swipe is horizontal.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void photoOpensFullSizeAndBackOrASwipeClosesIt() throws Exception {
        final LapseActivity activity = launch();
        final View preview = activity.findViewById(R.id.sbl_preview);
        RecyclerView photos = activity.findViewById(R.id.rv_photo);

        // Opening a photo shows the preview; back closes it instead of finishing, and the close is
        // animated, hence the wait.
        TestUtil.row(photos, 0).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        TestUtil.waitUntil(() -> preview.getVisibility() == View.GONE);

        TestUtil.row(photos, 1).performClick();
        ShadowLooper.idleMainLooper();
        // A short drag from the edge springs back; a long one closes the preview.
        float width = preview.getWidth();
        touch(preview, MotionEvent.ACTION_DOWN, 2);
        touch(preview, MotionEvent.ACTION_MOVE, width / 4);
        touch(preview, MotionEvent.ACTION_UP, width / 4);
        assertEquals(View.VISIBLE, preview.getVisibility());
        touch(preview, MotionEvent.ACTION_DOWN, 2);
        touch(preview, MotionEvent.ACTION_MOVE, width / 2);
        // Mid-drag the image follows the finger: moved from 2 to width/2, it sits width/2 - 2 to
        // the right, within 0.5.
        assertEquals(width / 2 - 2, activity.findViewById(R.id.iv_preview).getTranslationX(), 0.5);
        touch(preview, MotionEvent.ACTION_UP, width / 2);
        assertEquals(View.GONE, preview.getVisibility());
        // Closing also resets the image's translation to 0.
        assertEquals(0, activity.findViewById(R.id.iv_preview).getTranslationX(), 0);

        // With no preview open, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressDeletesThePhotoFilesAndRewritesTheRow() throws Exception {
        LapseActivity activity = launch();
        RecyclerView photos = activity.findViewById(R.id.rv_photo);
        // Waits until the preview frames are loaded so the delete acts on a fully loaded screen.
        TestUtil.waitUntil(() -> activity.findViewById(R.id.iv_pre_video).getBackground() != null);
        // The middle photo: stored second.
        TestUtil.row(photos, 1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The middle photo's three files, files 3 to 5, are deleted while the other photos' files
        // stay.
        assertFalse(files[3].exists() || files[4].exists() || files[5].exists());
        assertTrue(files[0].exists() && files[8].exists());
        assertEquals(2, photos.getAdapter().getItemCount());
        // Every parallel list drops its second entry: the number in column 2 becomes 2, and the
        // path list, the labels and the lists in columns 8 and 9 shrink alike.
        try (Cursor cursor = database.getData("Bump", "active")) {
            cursor.moveToFirst();
            assertEquals("2", cursor.getString(2));
            assertEquals(files[0] + "/#/" + files[6], cursor.getString(4));
            assertEquals("10:30_05-Jun-2016/#/" + today, cursor.getString(5));
            assertEquals(files[1] + "/#/" + files[7], cursor.getString(8));
            assertEquals(files[2] + "/#/" + files[8], cursor.getString(9));
        }
    }
}
