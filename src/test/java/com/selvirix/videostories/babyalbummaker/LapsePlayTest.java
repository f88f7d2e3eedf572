/*
 * Robolectric tests for LapseActivity's animated preview and its fps, time and quality spinners.
 * launch stores a lapse "Bump" of two photos, red then blue, with the given "fps:time:quality"
 * config and returns a controller that is only created and started, so each test resumes it to
 * start frame loading. storedConfig reads the config back and icon names the resource a button's
 * drawable came from.
 */
package com.selvirix.videostories.babyalbummaker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.selvirix.videostories.babyalbummaker.activity.LapseActivity;
import com.selvirix.videostories.babyalbummaker.database.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 14 and 15: the lapse screen's animated preview and its fps, time and quality choices.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LapsePlayTest {
    /**
     * Set by launch and read by storedConfig, so launch must run first.
     */
    private MyDatabase database;

    /**
     * Creates the lapse screen of a lapse of two photos, red then blue, with the given config; the
     * frames start loading when it resumes.
     */
    private ActivityController<LapseActivity> launch(String config) throws Exception {
        database = new MyDatabase(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String red = TestUtil.jpeg(new File(dir, "red.jpg"), 12, 16, 0xFFD00000).getPath();
        String blue = TestUtil.jpeg(new File(dir, "blue.jpg"), 12, 16, 0xFF0000D0).getPath();
        String list = red + "/#/" + blue;
        // Stores 2 frames, their two time labels, and the same path list in the path column and
        // the last two columns.
        database.insertData("Bump", "2", "1000", list, "10:30_05-Jun-2016/#/10:31_05-Jun-2016", "active", config, list, list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LapseActivity.class).putExtra("name", "Bump");
        return Robolectric.buildActivity(LapseActivity.class, intent).create().start();
    }

    /**
     * Column 7 holds the config, as the saved "12:3:Medium" shows.
     */
    private String storedConfig() {
        try (Cursor cursor = database.getData("Bump", "active")) {
            cursor.moveToFirst();
            return cursor.getString(7);
        }
    }

    private static int icon(ImageView view) {
        // Gives the resource id the drawable was created from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playWaitsForTheFramesThenLoopsThemAndStopsByItself() throws Exception {
        // Config 2:1 means 2 fps for 1 second: two frames of 500 ms each, and the animation stops
        // by itself after one second.
        ActivityController<LapseActivity> controller = launch("2:1:High");
        final ImageView play = controller.get().findViewById(R.id.iv_play);
        final View video = controller.get().findViewById(R.id.iv_pre_video);
        play.performClick();
        // Before resume no frames are loaded, so play only shows a wait toast.
        assertEquals("Please wait a moment ...", ShadowToast.getTextOfLatestToast());
        controller.resume().visible();

        // Frames arrive after resume, so the test polls until the preview background is set.
        TestUtil.waitUntil(() -> video.getBackground() != null);
        play.performClick();
        final AnimationDrawable animation = (AnimationDrawable) video.getBackground();
        assertTrue(animation.isRunning());
        assertEquals(2, animation.getNumberOfFrames());
        // 500 ms per frame is 1000 ms divided by 2 fps.
        assertEquals(500, animation.getDuration(0));
        // Stored order: the red photo first.
        assertTrue(Color.red(((BitmapDrawable) animation.getFrame(0)).getBitmap().getPixel(0, 0)) > 150);
        // While playing the button shows pause; once the animation stops it shows play again.
        assertEquals(R.drawable.ic_pause_black_24dp, icon(play));

        TestUtil.waitUntil(() -> !animation.isRunning());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(play));

        // Play, pause, then play again: the pause ends the first countdown, so the second run
        // plays its whole second.
        play.performClick();
        play.performClick();
        // The 300 ms gap lets the first countdown run partway; the 900 ms floor below leaves 100
        // ms of timing slack on the full second.
        Thread.sleep(300);
        long started = System.currentTimeMillis();
        play.performClick();
        final AnimationDrawable again = (AnimationDrawable) video.getBackground();
        TestUtil.waitUntil(() -> !again.isRunning());
        assertTrue(System.currentTimeMillis() - started >= 900);

        // A touch on the preview shows the play button, which hides itself again no sooner than
        // one second later.
        MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        video.dispatchTouchEvent(touch);
        assertEquals(View.VISIBLE, play.getVisibility());
        long touched = System.currentTimeMillis();
        TestUtil.waitUntil(() -> play.getVisibility() == View.GONE);
        assertTrue(System.currentTimeMillis() - touched >= 1000);
    }

    @Test
    public void choicesAreRestoredFromTheConfigAndSavedBack() throws Exception {
        LapseActivity activity = launch("24:3:Medium").resume().visible().get();
        Spinner fps = activity.findViewById(R.id.sp_fps);
        Spinner time = activity.findViewById(R.id.sp_time);
        Spinner quality = activity.findViewById(R.id.sp_quality);
        // Each spinner's selection is restored from "24:3:Medium".
        assertEquals("24 3 Medium", fps.getSelectedItem() + " " + time.getSelectedItem() + " " + quality.getSelectedItem());

        // Index 4 of the fps spinner is 12; once the looper runs, the change is stored as
        // fps:time:quality.
        fps.setSelection(4);
        ShadowLooper.idleMainLooper();
        assertEquals("12:3:Medium", storedConfig());
    }

    @Test
    public void unknownConfigValuesFallBackToTheFirstChoices() throws Exception {
        // None of 25, 9 or Ultra is a choice, so each spinner keeps its first item and the config
        // is rewritten as "30:5:High".
        launch("25:9:Ultra").resume().visible();
        assertEquals("30:5:High", storedConfig());
    }
}
