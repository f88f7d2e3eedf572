/*
 * Robolectric tests that drive CamActivity for a lapse named "Bump" with a shadowed Camera. Each
 * test inserts an active row, launches the activity with the name extra, waits for the camera's
 * worker thread, clicks views and reads the columns back from MyDatabase. ShotCamera's settings
 * are static and persist between tests, so setUp resets them. camera() reads the camera that
 * CameraManager currently holds, so its parameters can be checked after switching, resuming or
 * touching.
 */
package com.selvirix.videostories.babyalbummaker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.selvirix.videostories.babyalbummaker.activity.CamActivity;
import com.selvirix.videostories.babyalbummaker.camera.CameraManager;
import com.selvirix.videostories.babyalbummaker.constant.ConST;
import com.selvirix.videostories.babyalbummaker.database.MyDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 17-19: the camera screen, with a camera that hands over a JPEG the test made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.ShotCamera.class)
public class CameraTest {
    /**
     * Same database the activity writes to, because both use the Robolectric application context.
     */
    private MyDatabase database;
    private File dir;

    /**
     * Stands in for the device: takePicture hands over the test's JPEG, and the picture sizes are
     * the test's where it sets them.
     */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * Bytes returned by every takePicture; setUp replaces them before each test.
         */
        static byte[] jpeg;
        /**
         * Comma-separated "WxH" list written into picture-size-values on each getParameters call;
         * null leaves the default sizes.
         */
        static String pictureSizes;
        /**
         * Camera id whose open throws; setUp sets it to -1 so that no id fails unless a test
         * chooses one.
         */
        static int missing;
        /**
         * The camera being shadowed, handed to the picture callback so it receives a Camera as it
         * would on a device.
         */
        @RealObject
        private Camera real;

        @Implementation
        protected static Camera open(int cameraId) {
            // Simulates a device without this camera; any other id goes to ShadowCamera, which
            // records the last opened id that the tests check.
            if (cameraId == missing) {
                throw new RuntimeException("no camera " + cameraId);
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback callback) {
            // Calls only the JPEG callback, synchronously; the shutter and raw callbacks are never
            // invoked.
            callback.onPictureTaken(jpeg, real);
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            // The override applies at each call, so sizes set just before a switch are seen by the
            // camera that the switch opens.
            Camera.Parameters parameters = super.getParameters();
            if (pictureSizes != null) {
                parameters.set("picture-size-values", pictureSizes);
            }
            return parameters;
        }
    }

    @Before
    public void setUp() throws Exception {
        database = new MyDatabase(RuntimeEnvironment.getApplication());
        dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Static fields outlive a test, so they are reset here before each one.
        ShotCamera.pictureSizes = null;
        ShotCamera.missing = -1;
        // A landscape shot: dark, with a white square.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 30 landscape source, re-encoded at quality 90, so a capture has to turn it to 30
        // by 40 portrait.
        BitmapFactory.decodeFile(TestUtil.jpeg(new File(dir, "shot.jpg"), 40, 30, 0xFF202020).getPath())
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
        ShotCamera.jpeg = out.toByteArray();
    }

    /**
     * Returns the controller so tests can pause, stop and destroy the activity and then relaunch
     * it to check which settings are kept.
     */
    private ActivityController<CamActivity> launch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CamActivity.class).putExtra("name", "Bump");
        final ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class, intent).setup();
        // The camera opens on a worker thread, then the flash icon is set.
        TestUtil.waitUntil(() -> ((ImageView) controller.get().findViewById(R.id.iv_flash)).getDrawable() != null);
        return controller;
    }

    private String[] capture(CamActivity activity) throws Exception {
        // Saving happens off the main thread, so the number column (index 2) is read before the
        // click and polled until it changes.
        final String number = column(2);
        activity.findViewById(R.id.iv_capture).performClick();
        TestUtil.waitUntil(() -> !number.equals(column(2)));
        // Returns the path, medium, low and date columns (indices 4, 8, 9 and 5), in that order.
        return new String[]{column(4), column(8), column(9), column(5)};
    }

    private String column(int index) {
        // Assumes the "Bump" active row exists; try-with-resources closes the cursor even if
        // getString throws.
        try (Cursor cursor = database.getData("Bump", "active")) {
            cursor.moveToFirst();
            return cursor.getString(index);
        }
    }

    private static String size(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void captureSavesThreeSizesTurnedToPortraitAndAppendsThem() throws Exception {
        database.insertData("Bump", "0", "1000", "", "", "active", "30:5:High", "", "");
        String[] saved = capture(launch().get());

        // Starting from empty lists, one capture takes the number from "0" to "1".
        assertEquals("1", column(2));
        assertTrue(saved[0].startsWith(ConST.PATH_FOLDER + "1000/high/"));
        assertTrue(saved[1].startsWith(ConST.PATH_FOLDER + "1000/medium/"));
        assertTrue(saved[2].startsWith(ConST.PATH_FOLDER + "1000/low/"));
        // The portrait shot is 30x40, medium is half of that at 15x20, and low is a third with
        // rounding down: 30/3 = 10 and 40/3 = 13.33, so 10x13.
        assertEquals("30x40 15x20 10x13", size(saved[0]) + " " + size(saved[1]) + " " + size(saved[2]));
        // A date entry such as "10:30_05-Jun-2016": hour and minute, an underscore, then day,
        // month name and four-digit year.
        assertTrue(saved[3].matches("\\d\\d:\\d\\d_\\d\\d-\\w+-\\d{4}"));
    }

    @Test
    public void aLaterShotIsJoinedToTheLists() throws Exception {
        // The row already holds one shot in every list, so the new files must be appended after a
        // "/#/" separator rather than replace the old ones.
        database.insertData("Bump", "1", "1000", "h.jpg", "10:30_05-Jun-2016", "active", "30:5:High", "m.jpg", "l.jpg");
        String[] saved = capture(launch().get());

        assertEquals("2", column(2));
        assertTrue(saved[0].matches("h\\.jpg/#/.+/1000/high/LL[_0-9]+\\.jpg"));
        assertTrue(saved[1].matches("m\\.jpg/#/.+/1000/medium/LL[_0-9]+\\.jpg"));
        assertTrue(saved[2].matches("l\\.jpg/#/.+/1000/low/LL[_0-9]+\\.jpg"));
        assertTrue(saved[3].startsWith("10:30_05-Jun-2016/#/"));
    }

    @Test
    public void latestShotLiesOverThePreviewAsAnOutlineWithAKeptOpacity() throws Exception {
        String last = TestUtil.jpeg(new File(dir, "last.jpg"), 30, 40, 0xFF202020).getPath();
        // The same file is used as the last entry in all three lists, so the overlay comes from
        // this known 30x40 image.
        database.insertData("Bump", "1", "1000", last, "10:30_05-Jun-2016", "active", "30:5:High", last, last);
        ActivityController<CamActivity> controller = launch();
        final ImageView overlay = controller.get().findViewById(R.id.iv_pre);
        TestUtil.waitUntil(() -> overlay.getDrawable() != null);

        // The outline keeps the source size; the flat dark area becomes black, and pixel (6, 20),
        // on the square's edge, is bright in both red and blue.
        Bitmap outline = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        assertEquals("30x40", outline.getWidth() + "x" + outline.getHeight());
        // Flat areas are dark, the square's edge glows white.
        assertEquals(Color.BLACK, outline.getPixel(2, 2));
        assertTrue(Color.red(outline.getPixel(6, 20)) > 200 && Color.blue(outline.getPixel(6, 20)) > 200);

        ((SeekBar) controller.get().findViewById(R.id.sb_alpha)).setProgress(40);
        // Seekbar progress 40 is applied as opacity 0.4.
        assertEquals(0.4f, overlay.getAlpha(), 0.001);
        controller.pause().stop().destroy();
        // After a full destroy and relaunch, both the progress and the overlay's opacity are still
        // 40 and 0.4.
        controller = launch();
        assertEquals(40, ((SeekBar) controller.get().findViewById(R.id.sb_alpha)).getProgress());
        assertEquals(0.4f, ((View) controller.get().findViewById(R.id.iv_pre)).getAlpha(), 0.001);
    }

    private static Camera camera() {
        // The CameraManager's static field "camera" is read by reflection, so the test gets
        // whichever camera is currently open.
        return ReflectionHelpers.getStaticField(CameraManager.class, "camera");
    }

    @Test
    public void flashCyclesSwitchChangesCameraBothKeptAndATouchFocuses() throws Exception {
        database.insertData("Bump", "0", "1000", "", "", "active", "30:5:High", "", "");
        ActivityController<CamActivity> controller = launch();
        ImageView flash = controller.get().findViewById(R.id.iv_flash);
        // Four clicks go on, off, auto and back to on, so the icon cycles through three states.
        int[] icons = {R.drawable.ic_flash_on, R.drawable.ic_flash_off, R.drawable.ic_flash_auto, R.drawable.ic_flash_on};
        for (int icon : icons) {
            flash.performClick();
            assertEquals(icon, shadowOf(flash.getDrawable()).getCreatedFromResId());
        }
        controller.get().findViewById(R.id.iv_switch).performClick();
        // Switching opens camera id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The camera opened by Switch, and again on resume, gets the icon's flash mode.
        assertEquals("on", camera().getParameters().getFlashMode());
        // A pause and resume reopens the camera, which still has to get the "on" mode.
        controller.pause().resume();
        assertEquals("on", camera().getParameters().getFlashMode());
        controller.pause().stop().destroy();

        controller = launch();
        flash = controller.get().findViewById(R.id.iv_flash);
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // A fresh launch keeps both the flash icon and the camera chosen before destroy.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        View preview = controller.get().findViewById(R.id.iv_pre);
        // A touch at the preview's centre maps to focus area coordinates near (0, 0), because
        // Camera focus areas span -1000 to 1000 on each axis.
        MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                preview.getWidth() / 2f, preview.getHeight() / 2f, 0);
        preview.dispatchTouchEvent(touch);
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        Rect area = camera().getParameters().getFocusAreas().get(0).rect;
        assertEquals(0, area.centerX(), 10);
        assertEquals(0, area.centerY(), 10);
    }

    @Test
    public void switchingToACameraTheDeviceLacksLeavesTheScreenWorkingAndRecordsNoShot() throws Exception {
        database.insertData("Bump", "0", "1000", "", "", "active", "30:5:High", "", "");
        // Camera 1 throws on open, so the switch fails; the flash, touch and capture that follow
        // must not crash the screen.
        ShotCamera.missing = 1;
        CamActivity activity = launch().get();
        activity.findViewById(R.id.iv_switch).performClick();
        activity.findViewById(R.id.iv_flash).performClick();
        View preview = activity.findViewById(R.id.iv_pre);
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.findViewById(R.id.iv_capture).performClick();
        // Waits until the latest dialog is no longer showing, then checks that the number is still
        // "0", meaning no shot was recorded.
        TestUtil.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", column(2));
    }

    @Test
    public void pictureSizeIsTheScreenSizeElseTheWidest16By9ElseTheFirstListed() throws Exception {
        database.insertData("Bump", "0", "1000", "", "", "active", "30:5:High", "", "");
        View switchButton = launch().get().findViewById(R.id.iv_switch);
        // Height comes first because camera sizes are listed in landscape order.
        String screen = ConST.HEIGHT_SCREEN + "x" + ConST.WIDTH_SCREEN;
        // First case: the screen size is listed, so it wins. Second: of the 16:9 sizes 1280x720,
        // 1920x1080 and 960x540, the widest, 1920x1080, wins. Third: 800x600 and 640x480 are both
        // 4:3, so the first listed, 800x600, wins.
        String[][] cases = {
                {"640x480,1280x720,1920x1080," + screen + ",960x540", screen},
                {"640x480,1280x720,1920x1080,960x540", "1920x1080"},
                {"800x600,640x480", "800x600"}};
        for (int i = 0; i < cases.length; i++) {
            ShotCamera.pictureSizes = cases[i][0];
            // Each switch opens the other camera, which reads the size list just set.
            switchButton.performClick();
            // Camera ids toggle 0, 1, 0, 1.
            assertEquals((i + 1) % 2, ShadowCamera.getLastOpenedCameraId());
            Camera.Size size = camera().getParameters().getPictureSize();
            assertEquals(cases[i][1], size.width + "x" + size.height);
        }
    }
}
