/*
 * Shows the photos of one lapse record, looked up by the intent's "name" extra, and lets the user
 * preview them, delete them, play them as a looping frame animation and pick video settings.
 * onResume reads the record, splits its "/#/"-joined path, date, medium and low columns into Photo
 * objects in reverse order, and posts a handler message that has Glide decode each photo into the
 * bitmaps list. The handler runs on the UI thread and ties the pieces together: it marks playback
 * ready once every bitmap has arrived, hides the play icon when the long-lived timer thread asks,
 * and stops playback when a per-play countdown thread ends. Spinner changes and deletions write
 * the whole record back to the database. onViewCreated must build the views and lists before
 * onResume fills them.
 */
package com.selvirix.videostories.babyalbummaker.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selvirix.videostories.babyalbummaker.R;
import com.selvirix.videostories.babyalbummaker.activity.CamActivity;
import com.selvirix.videostories.babyalbummaker.adapter.PhotoAdapter;
import com.selvirix.videostories.babyalbummaker.database.MyDatabase;
import com.selvirix.videostories.babyalbummaker.manager.Maker;
import com.selvirix.videostories.babyalbummaker.model.Lapse;
import com.selvirix.videostories.babyalbummaker.model.Photo;
import com.selvirix.videostories.babyalbummaker.swipeback.SwipeBackLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.LockSupport;

import uk.co.senab.photoview.PhotoView;

/**
 * The fragment is its own listener for adapter clicks, button clicks, touches on the preview image
 * and the three spinners, so each callback below switches on the view or spinner id.
 */
public class LapseFragment extends Fragment implements PhotoAdapter.OnClickLapse, View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Distinct message codes for the handler; worker threads and Glide callbacks post these
     * instead of touching views directly.
     */
    private static final int SCANNER_PATH_COMPLETE = 1;
    private static final int LOAD_BITMAP_COMPLETE = 2;
    private static final int HIDE_ICON_PLAY = 3;
    private static final int PAUSE_ANIMATION = 4;

    private Context context;
    private RecyclerView rvPhoto;
    private ArrayList<Photo> photos;
    /**
     * Kept index-aligned with photos: slot i holds the decoded bitmap for photos.get(i), or null
     * until Glide delivers it.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private PhotoAdapter adapter;
    private PhotoView ivPreview;
    private SwipeBackLayout sblPreview;
    private Animation animLeft, animRight, animHide;
    private MyDatabase database;
    private String name;
    private Lapse lapse;
    private FloatingActionButton fabCreate, fabCamera;
    private Maker maker;
    private ImageView ivVideo, ivPlay;
    private AnimationDrawable animation;
    private boolean isPlay;

    /**
     * Set true only when LOAD_BITMAP_COMPLETE is handled, that is once every photo of the current
     * list has a bitmap; the play button refuses to start before that.
     */
    private boolean isReady;

    private Spinner spFps, spTime, spQuality;
    private ArrayAdapter<String> fpsAdapter, timeAdapter, qualityAdapter;
    private ArrayList<String> fpsOptions, times, qualitys;
    /**
     * Positions chosen in the spinners, used to index fpsOptions, times and qualitys; they start
     * at 0, meaning "30", "5" and "High".
     */
    private int fpsIndex, timeIndex, qualityIndex;

    /**
     * A Handler built with no Looper argument binds to the looper of the constructing thread, so
     * messages from the timer and countdown threads are handled there and can safely change views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SCANNER_PATH_COMPLETE:
                    // One-element array so the anonymous Glide target can increment it; it counts
                    // how many bitmaps have arrived for this load.
                    final int[] count = {0};
                    bitmaps.clear();
                    for (int i = 0; i < photos.size(); i++) {
                        final Photo p = photos.get(i);
                        // A null placeholder at every index lets set(finalI, ...) below work
                        // whatever order the loads finish in.
                        bitmaps.add(i, null);
                        final int finalI = i;
                        Glide.with(context).load(p.getPath()).asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        // Example with three photos finishing in the order 2, 0,
                                        // 1: each result lands at its own index, and the third
                                        // arrival makes count 3 equal to photos.size(), so
                                        // LOAD_BITMAP_COMPLETE is posted once.
                                        count[0]++;
                                        bitmaps.set(finalI, resource);
                                        if (count[0] == photos.size()) {
                                            Message m = new Message();
                                            m.what = LOAD_BITMAP_COMPLETE;
                                            handler.sendMessage(m);
                                        }
                                        // The bitmap at the last list position, which is the first
                                        // entry of the stored path column, becomes the still
                                        // background of the video view before playback.
                                        if (finalI == photos.size() - 1) {
                                            Drawable d = new BitmapDrawable(getResources(), resource);
                                            // View.setBackground exists from API 16; older devices
                                            // fall back to the deprecated setBackgroundDrawable.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                ivVideo.setBackground(d);
                                            } else {
                                                ivVideo.setBackgroundDrawable(d);
                                            }
                                        }

                                    }
                                });
                    }
                    break;
                case LOAD_BITMAP_COMPLETE:
                    isReady = true;
                    break;
                case HIDE_ICON_PLAY:
                    // animHide's end listener sets the icon GONE and isHide true, which lets the
                    // timer thread park again.
                    ivPlay.startAnimation(animHide);
                    break;
                case PAUSE_ANIMATION:
                    // Posted by the countdown thread when its time runs out; the icon goes back to
                    // "play" and the next tap starts a new run.
                    animation.stop();
                    ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    isPlay = false;
                    break;
            }
            // Returning true tells the Handler the message was consumed.
            return true;
        }
    });

    /**
     * Both fields are volatile so the timer thread sees the UI thread's writes. isHide starts
     * true, so the thread parks right after it starts.
     */
    private volatile boolean isHide = true;
    private volatile int time = 3;
    /**
     * Timer for hiding the play icon. While the icon is shown it counts time down in 500 ms steps,
     * so time = 3 hides it about 1.5 s after the last touch or click. Otherwise it is parked until
     * a touch or click unparks it. The UI thread writes time and isHide, and this thread reads them.
     */
    private Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                // It only counts while the icon is shown and time is above zero; otherwise it
                // falls through to park.
                if (!isHide && time != 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    time--;
                    // Only the step that reaches zero posts HIDE_ICON_PLAY; on the next pass time
                    // is 0, so the thread parks until a touch or click resets time to 3 and
                    // unparks it.
                    if (time == 0) {
                        Message m = new Message();
                        m.what = HIDE_ICON_PLAY;
                        handler.sendMessage(m);
                    }
                } else {
                    // park can return without an unpark, and an unpark before park is remembered
                    // as a permit; the loop rechecks the condition either way.
                    LockSupport.park();
                }
            }
        }
    });

    /**
     * Length in seconds of one preview run; each play sets it from the time spinner, with 3 as the
     * fallback.
     */
    private int timePause = 3;
    /**
     * Countdown of the current run; a pause interrupts it.
     */
    private Thread countdown;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frm_lapse, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity is kept as context; initComponents casts it back to Activity to read
        // its intent.
        context = getActivity();

        // Views must be found before listeners are set and components use them.
        initViews(view);
        initListeners();
        initComponents();
    }

    /**
     * Method to initialize the object View
     *
     * @param view initialize view object
     */
    private void initViews(View view) {
        rvPhoto = view.findViewById(R.id.rv_photo);
        ivPreview = view.findViewById(R.id.iv_preview);
        sblPreview = view.findViewById(R.id.sbl_preview);
        ivVideo = view.findViewById(R.id.iv_pre_video);
        spFps = view.findViewById(R.id.sp_fps);
        spTime = view.findViewById(R.id.sp_time);
        spQuality = view.findViewById(R.id.sp_quality);
        fabCamera = view.findViewById(R.id.fab_camera);
        fabCreate = view.findViewById(R.id.fab_create);
        ivPlay = view.findViewById(R.id.iv_play);
    }

    /**
     * Method to set listeners for objects
     */
    private void initListeners() {
        fabCreate.setOnClickListener(this);
        fabCamera.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivVideo.setOnTouchListener(this);
        spQuality.setOnItemSelectedListener(this);
        spFps.setOnItemSelectedListener(this);
        spTime.setOnItemSelectedListener(this);
    }

    /**
     * Method to initialize the necessary components default
     */
    private void initComponents() {
        // The preview panel stays hidden until a photo is clicked.
        sblPreview.setVisibility(View.GONE);
        sblPreview.setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        ivPlay.setVisibility(View.GONE);
        // A Thread can be started only once, so running initComponents a second time on the same
        // fragment would throw IllegalThreadStateException.
        thread.start();

        // The adapter holds this same list instance; onResume clears and refills it rather than
        // replacing it, so notifyDataSetChanged shows the new contents.
        photos = new ArrayList<>();
        adapter = new PhotoAdapter(context, photos);
        adapter.setOnClickLapse(this);
        rvPhoto.setAdapter(adapter);
        rvPhoto.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        database = new MyDatabase(context);
        // The name extra is the database key for the lapse and is passed on to CamActivity.
        name = ((Activity) context).getIntent().getStringExtra("name");
        loadAnim();
        initSpinner();
        maker = new Maker(context);
        maker.setOnMakeVideoListener(new Maker.OnMakeCompleted() {
            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Method to initialize the Spinner
     */
    private void initSpinner() {
        // Options are stored as strings and their order defines the spinner index; a saved config
        // value must match one of these texts exactly to be restored in onResume.
        fpsOptions = new ArrayList<>();
        fpsOptions.add("30");
        fpsOptions.add("24");
        fpsOptions.add("20");
        fpsOptions.add("16");
        fpsOptions.add("12");
        fpsOptions.add("8");
        fpsOptions.add("4");
        fpsOptions.add("2");
        fpsOptions.add("1");
        fpsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, fpsOptions);
        spFps.setAdapter(fpsAdapter);

        times = new ArrayList<>();
        times.add("5");
        times.add("4");
        times.add("3");
        times.add("2");
        times.add("1");
        timeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, times);
        spTime.setAdapter(timeAdapter);

        qualitys = new ArrayList<>();
        qualitys.add("High");
        qualitys.add("Medium");
        qualitys.add("Low");
        qualityAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, qualitys);
        spQuality.setAdapter(qualityAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Cursor cursor = database.getData(name, "active");
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String config = cursor.getString(cursor.getColumnIndex("config"));
            String medium = cursor.getString(cursor.getColumnIndex("medium"));
            String low = cursor.getString(cursor.getColumnIndex("low"));
            lapse = new Lapse(id, name, number, time, path, date, type, config, medium, low);
            // With an empty path or date column, photos and bitmaps are left as they are.
            if (path.length() > 0 && date.length() > 0) {
                // The four columns are parallel "/#/"-joined lists; index i of each belongs to the
                // same photo, so dates, mediums and lows must have at least as many entries as
                // paths.
                String[] paths = path.split("/#/");
                String[] dates = date.split("/#/");
                String[] mediums = medium.split("/#/");
                String[] lows = low.split("/#/");
                photos.clear();
                // Walking backwards puts the last stored photo first in the list.
                for (int i = paths.length - 1; i >= 0; i--) {
                    // Each stored date has the form time_day-month-year; the time part becomes tm
                    // and the date part is split on "-" below.
                    String[] timeAndDate = dates[i].split("_");
                    String tm = timeAndDate[0];
                    String dt = timeAndDate[1];
                    char[] order = DateFormat.getDateFormatOrder(context);
                    String year, day, month;
                    String[] dayMonthYear = dt.split("-");
                    day = "";
                    month = "";
                    year = "";
                    // With fewer than three date parts all fields stay empty; the empty year then
                    // differs from the current year, so the label becomes ", " with no time.
                    if (dayMonthYear.length > 2) {
                        day = dayMonthYear[0];
                        month = dayMonthYear[1];
                        year = dayMonthYear[2];
                    }
                    String year1 = "";

                    // append the year and drop the time if the photo isn't from the current year
                    if (!year.equals(DateFormat.format("yyyy", new Date()))) {
                        year1 = ", " + year;
                        tm = "";
                    }

                    // getDateFormatOrder gives the locale's order of 'd', 'M' and 'y';
                    // day-before-month locales get "day month", all others "month day".
                    if (String.valueOf(order[0]).contains("d") && String.valueOf(order[1]).contains("M")) {
                        dt = day + " " + month + year1;
                    } else {
                        dt = month + " " + day + year1;
                    }
                    // The raw dates[i] string is kept on the Photo so deletePhoto can write it
                    // back unchanged.
                    Photo photo = new Photo(paths[i], tm, dt, mediums[i], lows[i], dates[i]);
                    photos.add(photo);
                }
                adapter.notifyDataSetChanged();
                // Bitmap loading starts from the handler, after this method and the adapter update
                // have finished.
                Message message = new Message();
                message.what = SCANNER_PATH_COMPLETE;
                handler.sendMessage(message);

                // config has the form fps:time:quality, for example "24:3:Medium"; a value not
                // found in its list selects index 0.
                String[] p = config.split(":");
                if (p.length > 2) {
                    int index = 0;
                    if (fpsOptions.indexOf(p[0]) > -1) {
                        index = fpsOptions.indexOf(p[0]);
                    }
                    spFps.setSelection(index);
                    index = 0;
                    if (times.indexOf(p[1]) > -1) {
                        index = times.indexOf(p[1]);
                    }
                    spTime.setSelection(index);
                    index = 0;
                    if (qualitys.indexOf(p[2]) > -1) {
                        index = qualitys.indexOf(p[2]);
                    }
                    spQuality.setSelection(index);
                }
            }
        } else {
            // No matching row: an empty Lapse is used so later setters and updates have an object
            // to work on.
            lapse = new Lapse();
        }
        cursor.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // animation is non-null only after a first play, and that same branch also creates
        // countdown. Interrupting it makes the countdown return without posting PAUSE_ANIMATION.
        if (animation != null) {
            animation.stop();
            countdown.interrupt();
        }
        ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        isPlay = false;
    }

    /**
     * Method to load the animations at the beginning
     */
    private void loadAnim() {
        // animLeft is played when closing the preview in back(), and its end hides the panel;
        // animRight slides it in from onClickLapse.
        animLeft = AnimationUtils.loadAnimation(context, R.anim.translate_right);
        animRight = AnimationUtils.loadAnimation(context, R.anim.translate_left);

        animLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sblPreview.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // animHide fades out the play icon; only when it ends is the icon marked hidden.
        animHide = AnimationUtils.loadAnimation(context, R.anim.alpha_text_view);
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivPlay.setVisibility(View.GONE);
                isHide = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Method to play the animation video preview
     *
     * @param listBm frames to play, in reverse order
     * @param fps    frames per second
     */
    private void playAnimation(ArrayList<Bitmap> listBm, int fps) {
        // Frames are added from the last bitmap to the first, each shown for 1000 / fps ms in
        // integer division: 30 fps gives 33 ms, 24 gives 41 ms, 1 gives 1000 ms.
        for (int i = listBm.size() - 1; i >= 0; i--) {
            Bitmap bitmap = listBm.get(i);
            BitmapDrawable frame = new BitmapDrawable(context.getResources(), bitmap);
            animation.addFrame(frame, 1000 / fps);
        }

        // The image is cleared so the animated background is visible.
        ivVideo.setImageBitmap(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ivVideo.setBackgroundDrawable(animation);
        } else {
            ivVideo.setBackground(animation);
        }
        // Not one-shot: the frames loop until the countdown or a tap stops them.
        animation.setOneShot(false);
        animation.start();
    }

    /**
     * Method to close the photo preview if it is shown
     *
     * @return true if the preview was visible and is being closed,
     * false otherwise
     */
    public boolean back() {
        // Returns true when it starts closing the preview, so the caller can treat the back press
        // as handled.
        boolean closing = false;
        if (sblPreview.getVisibility() == View.VISIBLE) {
            sblPreview.startAnimation(animLeft);
            closing = true;
        }
        return closing;
    }

    @Override
    public void onClickLapse(int position) {
        // thumbnail(0.1f) shows a tenth-size version while the full image loads.
        Glide.with(context).load(photos.get(position).getPath()).thumbnail(0.1f).into(ivPreview);
        sblPreview.setVisibility(View.VISIBLE);
        sblPreview.startAnimation(animRight);
    }

    @Override
    public void onLongClickLapse(final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("Delete photo")
                .setMessage("Do you want delete this photo?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deletePhoto(position);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Method to delete photos from the list and update the database
     *
     * @param position index of the photo to delete
     */
    private void deletePhoto(int position) {
        // The photo is removed first so the rebuild loop below sees only the remaining ones; the
        // full, medium and low files are deleted when present, and the result of delete is not
        // checked.
        Photo photo = photos.remove(position);
        File f1 = new File(photo.getPath());
        if (f1.exists()) {
            f1.delete();
        }
        File f2 = new File(photo.getMedium());
        if (f2.exists()) {
            f2.delete();
        }
        File f3 = new File(photo.getLow());
        if (f3.exists()) {
            f3.delete();
        }

        // Removing the same index keeps bitmaps aligned with photos.
        bitmaps.remove(position);
        StringBuilder path = new StringBuilder();
        StringBuilder date = new StringBuilder();
        StringBuilder medium = new StringBuilder();
        StringBuilder low = new StringBuilder();
        // The reverse walk restores the stored order. Example: stored "a/#/b/#/c" gives photos [c,
        // b, a]; deleting position 1 leaves [c, a], and the loop writes "a" and then "/#/c",
        // giving "a/#/c".
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (i == photos.size() - 1) {
                path.append(photos.get(i).getPath());
                date.append(photos.get(i).getStoredDate());
                medium.append(photos.get(i).getMedium());
                low.append(photos.get(i).getLow());
            } else {
                path.append("/#/").append(photos.get(i).getPath());
                date.append("/#/").append(photos.get(i).getStoredDate());
                medium.append("/#/").append(photos.get(i).getMedium());
                low.append("/#/").append(photos.get(i).getLow());
            }
        }

        // The number column holds the remaining photo count as text.
        lapse.setNumber(photos.size() + "");
        lapse.setPath(path.toString());
        lapse.setDate(date.toString());
        lapse.setMedium(medium.toString());
        lapse.setLow(low.toString());

        // The whole row is rewritten with the updated columns; the other fields come unchanged
        // from lapse.
        database.updateData(lapse.getId(), lapse.getName(), lapse.getNumber(), lapse.getTime(), lapse.getPath(), lapse.getDate(),
                lapse.getType(), lapse.getConfig(), lapse.getMedium(), lapse.getLow());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_camera:
                // The camera opens for the same name, and onResume reloads the list when this
                // fragment is shown again.
                Intent activity = new Intent(context, CamActivity.class);
                activity.putExtra("name", name);
                startActivity(activity);
                break;
            case R.id.fab_create:
                // Hands the current lapse record to the Maker.
                maker.makeVideo(lapse);
                break;
            case R.id.iv_play:
                // Play and pause work only after every bitmap has loaded.
                if (isReady) {
                    isPlay = !isPlay;
                    if (isPlay) {
                        // 30 is the fallback if the selected text does not parse; every listed
                        // option is numeric.
                        int fps = 30;
                        try {
                            fps = Integer.parseInt(fpsOptions.get(fpsIndex));
                        } catch (NumberFormatException e) {
                        }

                        // Each run gets a new AnimationDrawable, which playAnimation fills with
                        // frames.
                        animation = new AnimationDrawable();
                        playAnimation(bitmaps, fps);
                        Toast.makeText(context, "Video preview quality default HIGH", Toast.LENGTH_SHORT).show();
                        ivPlay.setImageResource(R.drawable.ic_pause_black_24dp);

                        try {
                            // The time spinner sets the run length in seconds, for example "5"
                            // runs about 5 s.
                            timePause = Integer.parseInt(times.get(timeIndex));
                        } catch (NumberFormatException e) {
                            timePause = 3;
                        }
                        // Counts its own copy of timePause down once per second, then asks the
                        // handler to stop playback. For example "3" stops it after about 3 s.
                        countdown = new Thread(new Runnable() {
                            // The countdown copies timePause when it is created, so later changes
                            // do not affect a run already going; the listed values are 1 to 5 and
                            // the fallback is 3, all of which reach zero.
                            private int left = timePause;

                            @Override
                            public void run() {
                                do {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        // An interrupt ends the thread without posting, so a
                                        // manual pause or onPause does not also send a stop
                                        // message.
                                        return;
                                    }
                                    left--;
                                } while (left != 0);

                                Message message = new Message();
                                message.what = PAUSE_ANIMATION;
                                handler.sendMessage(message);
                            }
                        });
                        countdown.start();
                    } else {
                        // Manual pause: stop the countdown before stopping the animation and
                        // restoring the play icon.
                        countdown.interrupt();
                        animation.stop();
                        ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    }
                    // Both branches restart the hide timer, so the icon stays about 1.5 s after
                    // the tap.
                    time = 3;
                    isHide = false;
                    LockSupport.unpark(thread);
                } else {
                    Toast.makeText(context, "Please wait a moment ...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ivPlay.setVisibility(View.VISIBLE);
                time = 3;
                isHide = false;
                LockSupport.unpark(thread);
                break;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the index of the spinner that fired changes; the other two keep their last values.
        switch (parent.getId()) {
            case R.id.sp_fps:
                fpsIndex = position;
                break;
            case R.id.sp_quality:
                qualityIndex = position;
                break;
            case R.id.sp_time:
                timeIndex = position;
                break;
        }

        // The saved config is rebuilt from all three current choices, for example positions 1, 2
        // and 1 give "24:3:Medium".
        String fps = fpsOptions.get(fpsIndex);
        String time = times.get(timeIndex);
        String quality = qualitys.get(qualityIndex);
        String config = fps + ":" + time + ":" + quality;
        lapse.setConfig(config);
        // Each selection is written to the database at once, together with the rest of the record.
        database.updateData(lapse.getId(), lapse.getName(), lapse.getNumber(), lapse.getTime(), lapse.getPath(), lapse.getDate(),
                lapse.getType(), lapse.getConfig(), lapse.getMedium(), lapse.getLow());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
