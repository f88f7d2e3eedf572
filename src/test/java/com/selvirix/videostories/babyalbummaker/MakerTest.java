/*
 * Drives the video maker end to end under Robolectric with native graphics. Each test stores a
 * lapse row in MyDatabase, presses a create button on a screen, polls until a completed row
 * appears, then decodes the written MP4 with JCodec. setUp builds the photo list that both tests
 * store, completed reads the finished row back, and frames counts the frames and samples the first
 * one. The second test also checks that an unusable quality setting still gives a video and that
 * the earlier completed row is reused, not duplicated.
 */
package com.selvirix.videostories.babyalbummaker;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.selvirix.videostories.babyalbummaker.activity.LapseActivity;
import com.selvirix.videostories.babyalbummaker.activity.MainActivity;
import com.selvirix.videostories.babyalbummaker.constant.ConST;
import com.selvirix.videostories.babyalbummaker.database.MyDatabase;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 16 and 20: the lapse screen's camera and create buttons, and the MP4 that Maker makes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakerTest {
    private MyDatabase database;
    /**
     * Photo paths joined by the "/#/" separator, in the same order as the colours, in the form the
     * photo column of a row is given.
     */
    private String photos;

    /**
     * Three photos of an odd size, red, green and blue in stored order.
     */
    @Before
    public void setUp() throws Exception {
        database = new MyDatabase(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Opaque red, green and blue; the first colour is the one the video test expects to find
        // in the first frame's corner.
        int[] colors = {0xFFD00000, 0xFF00D000, 0xFF0000D0};
        photos = "";
        for (int i = 0; i < colors.length; i++) {
            // Each photo is 13x17, odd on both sides; the result looks like
            // ".../0.jpg/#/.../1.jpg/#/.../2.jpg", with no separator before the first path.
            photos += (i == 0 ? "" : "/#/") + TestUtil.jpeg(new File(dir, i + ".jpg"), 13, 17, colors[i]).getPath();
        }
    }

    private String[] completed(String name) {
        try (Cursor cursor = database.getData(name, "completed")) {
            // Returns columns 4, 8 and 9 of the first completed row with this name, or null while
            // there is none; try-with-resources closes the cursor either way.
            return cursor.moveToFirst() ? new String[]{cursor.getString(4), cursor.getString(8), cursor.getString(9)} : null;
        }
    }

    /**
     * Counts the video's frames, and gives the red part of the first frame's corner.
     */
    private static int[] frames(String path) throws Exception {
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(path)));
        int[] found = new int[2];
        for (Picture frame = grab.getNativeFrame(); frame != null; frame = grab.getNativeFrame()) {
            // Every frame is counted, but only the first one (count still 0 before the increment)
            // is converted and sampled.
            if (found[0]++ == 0) {
                Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
                ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
                // Plane 0 starts with the top-left pixel, which lies outside the white square; its
                // bytes are stored 128 below their value, so adding 128 gives a 0 to 255 level.
                found[1] = rgb.getPlaneData(0)[0] + 128;
                // The 13x17 photos are expected to come out as a 12x16 frame, each odd side
                // lowered to an even one.
                assertEquals("12x16", frame.getCroppedWidth() + "x" + frame.getCroppedHeight());
            }
        }
        return found;
    }

    @Test
    public void lapseScreenButtonsOpenTheCameraAndMakeTheVideoOfTheConfig() throws Exception {
        String date = "10:30_05-Jun-2016";
        // One date per photo, and the quality setting "2:2:Medium", which the expected path below
        // turns into medium.mp4.
        database.insertData("Bump", "3", "1000", "no-high.jpg", date + "/#/" + date + "/#/" + date, "active", "2:2:Medium",
                photos, "no-low.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LapseActivity.class).putExtra("name", "Bump");
        LapseActivity activity = Robolectric.buildActivity(LapseActivity.class, intent).setup().get();

        // Robolectric only records the started intent, so no camera opens; the next assertions
        // read that intent.
        activity.findViewById(R.id.fab_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(".activity.CamActivity", camera.getComponent().getShortClassName());
        assertEquals("Bump", camera.getStringExtra("name"));

        activity.findViewById(R.id.fab_create).performClick();
        // The video is made off the main thread, so the test polls until a completed row exists.
        TestUtil.waitUntil(() -> completed("Bump") != null);
        String video = ConST.PATH_FOLDER + "1000/medium.mp4";
        // Expects the medium path in column 8 and nothing in columns 4 and 9.
        assertEquals(video + " ", completed("Bump")[1] + " " + completed("Bump")[0] + completed("Bump")[2]);
        int[] found = frames(video);
        assertEquals(4, found[0]);
        // A red first frame (above 150 of 255) shows that the photos are used in their stored
        // order.
        assertTrue(found[1] > 150);
    }

    @Test
    public void homeScreenCreateFallsBackOnABadConfigAndKeepsTheOtherVideos() throws Exception {
        // The active row has a quality setting that cannot be used, and the second row is an
        // earlier completed video with m.mp4 in column 8.
        database.insertData("Walk", "3", "1000", photos, "", "active", "x::Ultra", photos, photos);
        database.insertData("Walk", "3", "1000", "", "", "completed", "x::Ultra", "m.mp4", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView lapses = activity.findViewById(R.id.rv_lapse);

        // row lays out the list first, because the first row's holder exists only after layout.
        TestUtil.row(lapses, 0).findViewById(R.id.iv_create).performClick();
        // A completed row is already there from the start, so the test waits instead for its
        // column 4 to be filled.
        TestUtil.waitUntil(() -> completed("Walk")[0].length() > 0);
        String video = ConST.PATH_FOLDER + "1000/high.mp4";
        // The fallback is high quality, written to column 4, while m.mp4 stays in column 8.
        assertEquals(video + " m.mp4 ", completed("Walk")[0] + " " + completed("Walk")[1] + " " + completed("Walk")[2]);
        // 30 fps for 3 seconds.
        assertEquals(90, frames(video)[0]);
        try (Cursor cursor = database.getAllData("completed")) {
            // The existing completed row is updated rather than joined by a second one.
            assertEquals(1, cursor.getCount());
        }
    }
}
