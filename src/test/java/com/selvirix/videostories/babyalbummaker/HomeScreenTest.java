/*
 * Robolectric tests that drive MainActivity's home screen: each seeds rows through MyDatabase,
 * launches the activity and drains the main looper, then clicks rows, buttons, dialogs and menu
 * items and checks the lists, toasts, started intents, stored rows and files. lapse builds an
 * active row whose frame count follows from its path list, answer fills in and confirms the newest
 * dialog, nextStarted reduces the next started intent to one string, and column reads a single
 * stored value. Rows must be in the database before launch, since the lists are read when the
 * screen starts; rows added later show only after rescan.
 */
package com.selvirix.videostories.babyalbummaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvirix.videostories.babyalbummaker.activity.CamActivity;
import com.selvirix.videostories.babyalbummaker.activity.LapseActivity;
import com.selvirix.videostories.babyalbummaker.activity.MainActivity;
import com.selvirix.videostories.babyalbummaker.database.MyDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-10: the home screen as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    /**
     * Opened on the test application before each test; tests seed rows through it before launching
     * and read rows back through column to check what the screen wrote.
     */
    private MyDatabase database;
    /**
     * The app's files directory, where tests write the photo and video files whose existence and
     * deletion they check.
     */
    private File dir;

    @Before
    public void setUp() {
        database = new MyDatabase(RuntimeEnvironment.getApplication());
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible; draining the main
        // looper afterwards runs posted work so the lists are filled before any assertion.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void lapse(String name, String time, String path) {
        // Counts the paths joined by "/#/", so "a/#/b" gives 2; the empty check is needed because
        // splitting an empty string yields one empty element and would give 1.
        int number = path.isEmpty() ? 0 : path.split("/#/").length;
        // Writes an active row with the fixed config "30:5:High" and an empty label list; the same
        // path list goes into the path column and the last two columns, which the finished-video
        // test shows hold the medium and low files.
        database.insertData(name, number + "", time, path, "", "active", "30:5:High", path, path);
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the named column of the first row getData finds for that name and type, or null when
     * there is none, which tests use to show a row was removed or never made.
     */
    private String column(String name, String type, String column) {
        try (Cursor cursor = database.getData(name, type)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        }
    }

    /**
     * Acts on the latest dialog only: with text it types into the first EditText inside it, with
     * null it just confirms, as for a delete prompt; the looper is drained so the database write
     * and list refresh land before the caller checks them.
     */
    private static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            TestUtil.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Takes and consumes the next started intent, so each call sees a later one; an explicit
     * intent is summed up as short class name and "name" extra, e.g.
     * ".activity.LapseActivity:Bump", an implicit one as action and data.
     */
    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null
                ? intent.getComponent().getShortClassName() + ":" + intent.getStringExtra("name")
                : intent.getAction() + ":" + intent.getData();
    }

    @Test
    public void startShowsLapsesNewestFirstAndFinishedVideos() {
        lapse("Older", "1000", "");
        lapse("Newer", "2000", "");
        // Completed rows are written directly because lapse always stores the active type.
        database.insertData("Done", "0", "1500", "", "", "completed", "30:5:High", "", "");
        MainActivity activity = launch();

        // Rows come sorted by time, largest first, so time 2000 is at position 0; the completed
        // row, time 1500, stays out of this list and shows in rv_completed.
        RecyclerView lapses = list(activity, R.id.rv_lapse);
        assertEquals(2, lapses.getAdapter().getItemCount());
        assertEquals("Newer", text(TestUtil.row(lapses, 0), R.id.tv_name));
        assertEquals("Older", text(TestUtil.row(lapses, 1), R.id.tv_name));
        assertEquals("Done", text(TestUtil.row(list(activity, R.id.rv_completed), 0), R.id.tv_title));
    }

    @Test
    public void newLapseTakesAFreeNameAndRefusesAnEmptyOrTakenOne() {
        MainActivity activity = launch();
        // The add button opens a name dialog; a fresh lapse is stored with 0 frames and the
        // default config.
        activity.findViewById(R.id.fab_new).performClick();
        answer("Bump");
        assertEquals("0", column("Bump", "active", "number"));
        assertEquals("30:5:High", column("Bump", "active", "config"));
        assertEquals(1, list(activity, R.id.rv_lapse).getAdapter().getItemCount());

        // A second "Bump" and then an empty name are both refused with a toast, so the list still
        // has one row.
        activity.findViewById(R.id.fab_new).performClick();
        answer("Bump");
        assertEquals("This name already exists", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fab_new).performClick();
        answer("");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(activity, R.id.rv_lapse).getAdapter().getItemCount());
    }

    @Test
    public void tappingALapseOpensItsScreen() {
        lapse("Bump", "1000", "");
        MainActivity activity = launch();
        // The row click opens the lapse screen with the lapse name as the "name" extra.
        TestUtil.row(list(activity, R.id.rv_lapse), 0).performClick();
        assertEquals(".activity.LapseActivity:Bump", nextStarted(activity));
    }

    @Test
    public void rowButtonsAddDeleteCreateAndRename() throws Exception {
        // A real file under a subfolder, so the test can check that deleting the lapse removes it
        // from disk.
        File photo = TestUtil.jpeg(new File(dir, "bump/a.jpg"), 8, 8, 0xFF2196F3);
        lapse("Bump", "2000", photo.getPath());
        lapse("Empty", "1000", "");
        MainActivity activity = launch();
        RecyclerView lapses = list(activity, R.id.rv_lapse);

        // Bump has the larger time and sits at row 0, Empty at row 1.
        TestUtil.row(lapses, 0).findViewById(R.id.iv_add).performClick();
        assertEquals(".activity.CamActivity:Bump", nextStarted(activity));

        // With no photos, create only shows a toast and writes no completed row.
        TestUtil.row(lapses, 1).findViewById(R.id.iv_create).performClick();
        assertEquals("No photos to make a video", ShadowToast.getTextOfLatestToast());
        assertEquals(null, column("Empty", "completed", "id"));

        // Renaming keeps the row's time and leaves no row under the old name.
        TestUtil.row(lapses, 1).findViewById(R.id.iv_edit).performClick();
        answer("Belly");
        assertEquals("1000", column("Belly", "active", "time"));
        assertEquals(null, column("Empty", "active", "time"));

        // The delete asks for confirmation; once confirmed the row and its photo file are gone and
        // one row remains.
        TestUtil.row(lapses, 0).findViewById(R.id.iv_delete).performClick();
        answer(null);
        assertEquals(null, column("Bump", "active", "id"));
        assertFalse(photo.exists());
        assertEquals(1, lapses.getAdapter().getItemCount());
    }

    @Test
    public void longPressDialogRowsDoTheSameFourActions() {
        lapse("Bump", "1000", "");
        MainActivity activity = launch();
        RecyclerView lapses = list(activity, R.id.rv_lapse);
        // Dialog rows in the order clicked: take photos, create, rename, delete.
        int[] rows = {R.id.ll_all, R.id.ll_create, R.id.ll_rename, R.id.ll_contact};
        for (int id : rows) {
            // Long-pressed before each click so the dialog acted on is a fresh one; the rename and
            // delete dialogs opened by the last two clicks stay open for the answer below.
            TestUtil.row(lapses, 0).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(".activity.CamActivity:Bump", nextStarted(activity));
        assertEquals("No photos to make a video", ShadowToast.getTextOfLatestToast());
        // The rename dialog came before the delete one; the delete is confirmed first.
        answer(null);
        assertEquals(null, column("Bump", "active", "id"));
        assertEquals(0, lapses.getAdapter().getItemCount());
    }

    @Test
    public void rowShowsItsFramesAndResetsWhenAPreviewFrameIsGone() throws Exception {
        String a = TestUtil.jpeg(new File(dir, "a.jpg"), 8, 8, 0xFFFF0000).getPath();
        String b = TestUtil.jpeg(new File(dir, "b.jpg"), 8, 8, 0xFF00FF00).getPath();
        String c = TestUtil.jpeg(new File(dir, "c.jpg"), 8, 8, 0xFF0000FF).getPath();
        // Sorted by time the rows are Three, Gone, One, Two, None; gone.jpg is never written, so
        // Gone and Two each list one missing frame.
        lapse("Three", "5000", a + "/#/" + b + "/#/" + c);
        lapse("Gone", "4000", a + "/#/" + new File(dir, "gone.jpg").getPath());
        lapse("One", "3000", c);
        lapse("Two", "2000", new File(dir, "gone.jpg").getPath() + "/#/" + b);
        lapse("None", "1000", "");
        RecyclerView lapses = list(launch(), R.id.rv_lapse);

        View row = TestUtil.row(lapses, 0);
        assertEquals("Three", text(row, R.id.tv_name));
        assertEquals("3 frames", text(row, R.id.tv_number));
        assertTrue(text(row, R.id.tv_date).length() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_item).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll_null).getVisibility());

        // Only One keeps its preview: a single missing frame resets a whole lapse, so Gone, which
        // still has a.jpg, shows 0 frames like Two and None.
        for (int position = 1; position < 5; position++) {
            row = TestUtil.row(lapses, position);
            boolean shown = text(row, R.id.tv_name).equals("One");
            assertEquals(shown ? View.VISIBLE : View.GONE, row.findViewById(R.id.ll_item).getVisibility());
            assertEquals(shown ? "1 frames" : "0 frames", text(row, R.id.tv_number));
        }
        // The reset is also stored as number "0" and an empty path, while One keeps its path.
        assertEquals("0", column("Gone", "active", "number"));
        assertEquals("", column("Gone", "active", "path"));
        assertEquals("0", column("Two", "active", "number"));
        assertEquals(c, column("One", "active", "path"));
    }

    @Test
    public void rowDateDropsTheTimeAndAddsTheYearForAnotherYear() throws Exception {
        long now = System.currentTimeMillis();
        // The current time makes this the newest row, so it is row 0.
        lapse("ThisYear", now + "", "");
        // Parsed in the default time zone, giving a fixed moment in an earlier year.
        long june2016 = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse("05-06-2016 10:30").getTime();
        lapse("Old", june2016 + "", "");
        RecyclerView lapses = list(launch(), R.id.rv_lapse);

        // The locale here orders the month before the day.
        String today = new SimpleDateFormat("HH:mm MMM dd").format(new Date(now));
        assertEquals(today, text(TestUtil.row(lapses, 0), R.id.tv_date));
        // A date in another year drops the time and starts with a space before month, day and
        // year.
        assertEquals(" Jun 05, 2016", text(TestUtil.row(lapses, 1), R.id.tv_date));
    }

    @Test
    public void finishedVideoSlotsFallBackPlayAndDelete() throws Exception {
        // Written through TestUtil.jpeg so that real files exist at these paths for the delete
        // checks.
        File medium = TestUtil.jpeg(new File(dir, "m.mp4"), 8, 8, 0);
        File low = TestUtil.jpeg(new File(dir, "l.mp4"), 8, 8, 0);
        // Walk has no high file but medium and low; Run has a high file, no medium and a low one.
        database.insertData("Walk", "2", "2000", "", "", "completed", "30:5:Medium", medium.getPath(), low.getPath());
        database.insertData("Run", "2", "1000", "h.mp4", "", "completed", "30:5:High", "", "l2.mp4");
        MainActivity activity = launch();
        RecyclerView videos = list(activity, R.id.rv_completed);

        View row = TestUtil.row(videos, 0);
        // An empty slot shows the label of a filled neighbour: Walk's empty high slot reads
        // Medium, and Run's empty medium slot reads High.
        assertEquals("Medium Medium Low", text(row, R.id.tv_h) + " " + text(row, R.id.tv_m) + " " + text(row, R.id.tv_l));
        View other = TestUtil.row(videos, 1);
        assertEquals("High High Low", text(other, R.id.tv_h) + " " + text(other, R.id.tv_m) + " " + text(other, R.id.tv_l));

        // Walk's first slot plays the medium file, since its high one is empty, through an
        // ACTION_VIEW intent typed video/mp4.
        row.findViewById(R.id.iv_1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(Uri.fromFile(medium), play.getData());

        // Long-pressing a slot asks to delete it; after confirming, only the low file and column
        // are cleared.
        row.findViewById(R.id.iv_3).performLongClick();
        answer(null);
        assertFalse(low.exists());
        assertEquals("", column("Walk", "completed", "low"));
        assertEquals(medium.getPath(), column("Walk", "completed", "medium"));

        // The row is fetched again since the list may have been rebound; deleting Walk's last file
        // removes the whole row, leaving only Run.
        TestUtil.row(videos, 0).findViewById(R.id.iv_2).performLongClick();
        answer(null);
        assertFalse(medium.exists());
        assertEquals(null, column("Walk", "completed", "id"));
        assertEquals(1, videos.getAdapter().getItemCount());
    }

    @Test
    public void overflowMenuOpensPolicyAndStoreOrItsWebPage() {
        MainActivity activity = launch();
        // Expected summaries in order: the policy page, the store app, then the store's web page.
        String[] expected = {"android.intent.action.VIEW:https://privacy-policy.example/",
                "android.intent.action.VIEW:market://details?id=" + activity.getPackageName(),
                "android.intent.action.VIEW:https://play.google.com/store/apps/details?id=" + activity.getPackageName()};
        int[] items = {R.id.tv_policy, R.id.tv_rate, R.id.tv_rate};
        for (int i = 0; i < items.length; i++) {
            // On the last round intents are checked against resolvers and only the web page intent
            // has one, so the store app intent cannot start and the web page is expected instead.
            if (i == 2) {
                // No store app answers now, only a browser.
                shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
                ResolveInfo browser = new ResolveInfo();
                browser.activityInfo = new ActivityInfo();
                browser.activityInfo.packageName = "browser";
                browser.activityInfo.name = "Browser";
                shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(expected[2].substring(expected[2].indexOf(':') + 1))), browser);
            }
            activity.findViewById(R.id.iv_more).performClick();
            PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
            // Calls the popup's listener with the menu item directly rather than clicking a shown
            // menu.
            shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(items[i]));
            assertEquals(expected[i], nextStarted(activity));
        }
    }

    @Test
    public void backShowsTheRatingDialogUntilRated() {
        MainActivity activity = launch();
        // The first back press opens a rating dialog and does not finish the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This dialog is the framework AlertDialog, not the support one that answer casts to.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // A five-star rating confirmed with the positive button opens the store app.
        TestUtil.find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.intent.action.VIEW:market://details?id=" + activity.getPackageName(), nextStarted(activity));

        // Once rated, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rescanReloadsBothListsAlsoOnARecreatedScreen() {
        // Kept as a controller so the same screen can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Rows are added after the screen loaded, so only rescan can make them show.
        lapse("Bump", "1000", "");
        database.insertData("Bump", "0", "1000", "h.mp4", "", "completed", "30:5:High", "", "");
        activity.rescan();
        assertEquals(1, list(activity, R.id.rv_lapse).getAdapter().getItemCount());
        assertEquals(1, list(activity, R.id.rv_completed).getAdapter().getItemCount());

        // After recreation the content holder has one child, so the screen is not stacked twice,
        // and rescan on the new instance still reloads its list.
        activity = controller.recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ll_content)).getChildCount());
        lapse("Kick", "2000", "");
        activity.rescan();
        assertEquals(2, list(activity, R.id.rv_lapse).getAdapter().getItemCount());
    }
}
