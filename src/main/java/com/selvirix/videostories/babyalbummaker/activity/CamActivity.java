/*
 * Runs the camera screen for one time-lapse record. It shows a live preview on a TextureView and
 * lays a neon-filtered copy of the record's latest photo over it, with adjustable opacity, so the
 * next shot can be lined up. Capturing runs on worker threads, and results come back through the
 * fields changeBitmap, bmFilter and pathFile0 to pathFile2; each field is written before the
 * handler message that reads it is sent. A capture is turned to portrait, saved at full, half and
 * third size, added to the record's path lists in the database, then filtered to become the new
 * overlay. The camera is first opened only after onCameraReady, and the flash mode, camera id and
 * overlay opacity are saved on destroy and read back on create.
 */
package com.selvirix.videostories.babyalbummaker.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.Ragnarok.BitmapFilter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selvirix.videostories.babyalbummaker.R;
import com.selvirix.videostories.babyalbummaker.camera.CameraManager;
import com.selvirix.videostories.babyalbummaker.constant.ConST;
import com.selvirix.videostories.babyalbummaker.database.MyDatabase;
import com.selvirix.videostories.babyalbummaker.model.Lapse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CamActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,
        CameraManager.OnCameraReadyListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Message codes for the handler. FILTER_BITMAP shows the overlay and closes the progress
     * dialog, so every path that opens the dialog ends by sending it.
     */
    private static final int FILTER_BITMAP = 1;
    private static final int CAPTURE_BITMAP = 2;
    private static final int SETUP_FLASH = 3;
    private static final int SAVE_BITMAP = 4;

    private Context context;
    private ImageView ivFlash, ivSwitch, ivCapture;
    private TextureView ttvCam;
    private ImageView ivPre;
    private SeekBar sbAlpha;
    private CameraManager cameraManager;
    /**
     * Becomes true on the first onCameraReady and stays true; until then onResume and onPause
     * leave the camera alone.
     */
    private boolean isReady;
    private int cameraId;
    /**
     * Flash mode index: 0 is auto, 1 is on and 2 is off, as mapped in setupDefaultFlash.
     */
    private int flash;
    private Animation animTranslateDown;
    private Animation animTv;
    private TextView tvStyle;
    private ProgressDialog progressDialog;
    /**
     * Overlay opacity in percent, from 0 to 100; for example 80 gives an alpha of 0.8.
     */
    private int progress;
    private MyDatabase database;
    private Lapse lapse;
    private String name;
    /**
     * Portrait capture handed from the capture callback to the CAPTURE_BITMAP worker.
     */
    private Bitmap changeBitmap;
    /**
     * Absolute paths of the high, medium and low files of the latest shot. They are set on a
     * worker thread before SAVE_BITMAP is sent and read in its handler.
     */
    private String pathFile0, pathFile1, pathFile2;
    /**
     * Neon-filtered image for the overlay, written on a worker thread and shown by FILTER_BITMAP;
     * it stays null while no photo has been loaded.
     */
    private Bitmap bmFilter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam);
        context = this;
        initViews();
        initListeners();
        initComponents();
    }

    private void initViews() {
        ivFlash = findViewById(R.id.iv_flash);
        ivSwitch = findViewById(R.id.iv_switch);
        ivCapture = findViewById(R.id.iv_capture);
        tvStyle = findViewById(R.id.tv_style);
        ttvCam = findViewById(R.id.ttv_cam);

        ivPre = findViewById(R.id.iv_pre);
        sbAlpha = findViewById(R.id.sb_alpha);
    }

    private void initListeners() {
        ivCapture.setOnClickListener(this);
        ivFlash.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        ivPre.setOnTouchListener(this);
        sbAlpha.setOnSeekBarChangeListener(this);
    }

    private void initComponents() {
        // The field is still 0 at this point, so a first run with nothing saved asks for camera 0.
        cameraId = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).getInt("cameraId", cameraId);
        cameraManager = new CameraManager(cameraId);
        cameraManager.setupWithTextureView(ttvCam);
        cameraManager.setOnCameraReadyListener(this);

        // A missing key falls back to 0 in the same way, which setupDefaultFlash treats as auto.
        flash = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).getInt("flash", flash);

        tvStyle.setVisibility(View.GONE);
        loadAnim();

        database = new MyDatabase(this);
        name = getIntent().getStringExtra("name");
        // Only a record of type "active" is loaded. With no match, an empty Lapse is used and no
        // overlay is loaded.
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
            // The path column holds every full-size file joined by "/#/", newest last. For example
            // "a.jpg/#/b.jpg" splits to [a.jpg, b.jpg], so b.jpg becomes the overlay. An empty
            // column skips the load and its dialog.
            if (path.length() > 0) {
                String[] p = path.split("/#/");
                loadBitmapFilter(p[p.length - 1]);
            }
        } else {
            lapse = new Lapse();
        }
        cursor.close();

        // Defaults to 80 when nothing is saved. setProgress also fires onProgressChanged, which
        // sets the same alpha.
        progress = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).getInt("progress", 80);
        sbAlpha.setProgress(progress);
        sbAlpha.setMax(100);
        ivPre.setAlpha(progress / 100f);
    }

    private void loadBitmapFilter(String path) {
        // The non-cancelable dialog blocks input until FILTER_BITMAP dismisses it; that message is
        // sent both after filtering and when the load fails.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Glide.with(context)
                .load(path)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The neon filter runs off the main thread. Its result goes through
                        // bmFilter and is shown only when the handler gets FILTER_BITMAP on the
                        // main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                bmFilter = BitmapFilter.changeStyle(resource, BitmapFilter.NEON_STYLE, 255, 255, 255);
                                Message message = new Message();
                                message.what = FILTER_BITMAP;
                                handler.sendMessage(message);
                            }
                        }).start();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        Message message = new Message();
                        message.what = FILTER_BITMAP;
                        handler.sendMessage(message);
                    }
                });
    }

    private void loadAnim() {
        // tvStyle is hidden again when its fade animation ends.
        animTv = AnimationUtils.loadAnimation(this, R.anim.alpha_text_view);
        animTv.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvStyle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animTranslateDown = AnimationUtils.loadAnimation(this, R.anim.translate_down);
        animTranslateDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the camera is not ready yet, so onCameraReady opens it. Later
        // resumes reopen it and reapply the chosen flash mode.
        if (isReady) {
            cameraManager.openCamera();
            setupDefaultFlash();
        }
    }

    @Override
    protected void onPause() {
        // Closes the camera before the activity pauses, but only once isReady shows it was opened.
        if (isReady) {
            cameraManager.closeCamera();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These three values are read back in initComponents the next time the screen opens.
        getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit().putInt("flash", flash).apply();
        getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit().putInt("cameraId", cameraId).apply();
        getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit().putInt("progress", progress).apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_capture:
                // The dialog stays up across the whole capture chain. FILTER_BITMAP closes it
                // whether the capture fails, saving fails or the new overlay is ready.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait ...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback only sets changeBitmap and messages the handler, leaving
                        // the heavy work to CAPTURE_BITMAP.
                        cameraManager.capturePhoto(new CameraManager.OnCapturePhotoListener() {
                            @Override
                            public void onCapture(Bitmap bitmap) {
                                // No picture only closes the dialog.
                                if (bitmap == null) {
                                    Message message = new Message();
                                    message.what = FILTER_BITMAP;
                                    handler.sendMessage(message);
                                    return;
                                }

                                // Landscape frames are turned to portrait, so a 4000x3000 frame
                                // becomes 3000x4000. Square and portrait frames pass through
                                // unchanged.
                                if (bitmap.getWidth() > bitmap.getHeight()) {
                                    changeBitmap = rotateBitmap(bitmap, 90);
                                } else {
                                    changeBitmap = bitmap;
                                }
                                Message message = new Message();
                                message.what = CAPTURE_BITMAP;
                                handler.sendMessage(message);
                            }
                        });
                    }
                }).start();
                break;
            case R.id.iv_flash:
                // Cycles 0, 1, 2, 0, which is auto, on, off, auto.
                flash++;
                flash %= 3;
                setupDefaultFlash();
                break;
            case R.id.iv_switch:
                // switchCamera returns the new id, which is kept so that onDestroy stores it. The
                // flash mode is then reapplied for the new camera.
                cameraId = cameraManager.switchCamera();
                setupDefaultFlash();
                break;
        }
    }

    /**
     * Created in a field initializer, so the handler is bound to the main thread that builds the
     * activity. Worker threads use it to hand UI work back.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FILTER_BITMAP:
                    // With no overlay image (nothing loaded, or the load failed) the preview keeps
                    // its current overlay and only the dialog closes.
                    if (bmFilter != null) {
                        if (bmFilter.getWidth() > bmFilter.getHeight()) {
                            // A landscape overlay, which a stored file can be, is turned to
                            // portrait in the same way as a capture.
                            ivPre.setImageBitmap(rotateBitmap(bmFilter, 90));
                        } else {
                            ivPre.setImageBitmap(bmFilter);
                        }
                    }
                    progressDialog.dismiss();
                    break;
                case CAPTURE_BITMAP:
                    // Scaling, saving and filtering all run on this new worker so the main thread
                    // stays free.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // change the size of image if too big

                            int w = changeBitmap.getWidth();
                            int h = changeBitmap.getHeight();
                            Bitmap bm = changeBitmap;
                            if (w > h) {
                                if (w > ConST.WIDTH_SCREEN) {

                                    bm = Bitmap.createScaledBitmap(changeBitmap,
                                            ConST.WIDTH_SCREEN,
                                            (int) (ConST.WIDTH_SCREEN * (float) h / (float) w),
                                            true);
                                }
                            } else {
                                // The longer side is capped at the screen size and the ratio is
                                // kept. For example, with HEIGHT_SCREEN at 2000, a 3000x4000 shot
                                // becomes 1500x2000. Smaller shots are kept as they are.
                                if (h > ConST.HEIGHT_SCREEN) {
                                    bm = Bitmap.createScaledBitmap(changeBitmap,
                                            (int) (ConST.HEIGHT_SCREEN * (float) w / (float) h),
                                            ConST.HEIGHT_SCREEN,
                                            true);
                                }
                            }

                            // The half and third sizes use integer division, so 1500x2000 gives
                            // 750x1000 and 500x666.
                            Bitmap bm1 = Bitmap.createScaledBitmap(bm,
                                    bm.getWidth() / 2, bm.getHeight() / 2, true);
                            Bitmap bm2 = Bitmap.createScaledBitmap(bm,
                                    bm.getWidth() / 3, bm.getHeight() / 3, true);

                            // Each size goes to its own subfolder under the record's time, so the
                            // three files can share the same timestamped name.
                            File f0 = saveBitmap(bm, lapse.getTime() + "/high");
                            File f1 = saveBitmap(bm1, lapse.getTime() + "/medium");
                            File f2 = saveBitmap(bm2, lapse.getTime() + "/low");
                            // A shot whose files were not all written is not recorded, and the
                            // overlay stays.
                            if (f0 == null || f1 == null || f2 == null) {
                                Message message = new Message();
                                message.what = FILTER_BITMAP;
                                handler.sendMessage(message);
                                return;
                            }
                            // These must be set before SAVE_BITMAP is sent, because its handler
                            // reads them.
                            pathFile0 = f0.getAbsolutePath();
                            pathFile1 = f1.getAbsolutePath();
                            pathFile2 = f2.getAbsolutePath();

                            // The record is updated on the main thread while this worker is still
                            // filtering. FILTER_BITMAP is queued after it, so the dialog closes
                            // only after the database update.
                            Message msg = new Message();
                            msg.what = SAVE_BITMAP;
                            handler.sendMessage(msg);

                            // The saved, scaled portrait becomes the new overlay, so the next shot
                            // lines up with this one.
                            bmFilter = BitmapFilter.changeStyle(bm, BitmapFilter.NEON_STYLE, 255, 255, 255);
                            Message message = new Message();
                            message.what = FILTER_BITMAP;
                            handler.sendMessage(message);


                        }
                    }).start();
                    break;
                case SAVE_BITMAP:
                    // The shot count is the previous number plus one; a non-numeric stored count
                    // leaves it at "1".
                    String number = "1";
                    try {
                        number = (Integer.parseInt(lapse.getNumber()) + 1) + "";
                    } catch (NumberFormatException e) {
                    }
                    // The pattern is formatted in the device's default locale, so the month
                    // abbreviation follows its language.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm_dd-MMM-yyyy");
                    String dateFile = sdf.format(new Date());
                    String path, medium, low, date;
                    // The first shot is appended with no separator and later ones after "/#/". An
                    // empty path plus /x/a.jpg gives "/x/a.jpg"; adding /x/b.jpg then gives
                    // "/x/a.jpg/#//x/b.jpg", which splitting on "/#/" turns back into both paths.
                    // The four columns stay parallel lists, with entry i in each belonging to shot
                    // i.
                    if (number.equals("1")) {
                        path = lapse.getPath() + pathFile0;
                        medium = lapse.getMedium() + pathFile1;
                        low = lapse.getLow() + pathFile2;
                        date = lapse.getDate() + dateFile;
                    } else {
                        path = lapse.getPath() + "/#/" + pathFile0;
                        medium = lapse.getMedium() + "/#/" + pathFile1;
                        low = lapse.getLow() + "/#/" + pathFile2;
                        date = lapse.getDate() + "/#/" + dateFile;
                    }
                    lapse.setNumber(number);
                    lapse.setPath(path);
                    lapse.setDate(date);
                    // Setting the type to "active" keeps the record findable by the getData(name,
                    // "active") lookup in initComponents.
                    lapse.setType("active");
                    lapse.setMedium(medium);
                    lapse.setLow(low);
                    database.updateData(lapse.getId(), lapse.getName(), lapse.getNumber(),
                            lapse.getTime(), lapse.getPath(), lapse.getDate(), lapse.getType(),
                            lapse.getConfig(), lapse.getMedium(), lapse.getLow());
                    break;
                case SETUP_FLASH:
                    setupDefaultFlash();
                    break;
            }
            return true;
        }
    });

    /**
     * The rotation is applied first; for the front camera the result is then also flipped top to
     * bottom. This is used on both captures and overlays, so the flip depends on which camera is
     * active at the time.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        if (cameraManager.cameraFront()) {
            matrix.postScale(1, -1);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Sets both the icon and the camera's mode; a value outside 0 to 2 changes nothing.
     */
    private void setupDefaultFlash() {
        switch (flash) {
            case 0:
                ivFlash.setImageResource(R.drawable.ic_flash_auto);
                cameraManager.setFlashMode("auto");
                break;
            case 1:
                ivFlash.setImageResource(R.drawable.ic_flash_on);
                cameraManager.setFlashMode("on");
                break;
            case 2:
                ivFlash.setImageResource(R.drawable.ic_flash_off);
                cameraManager.setFlashMode("off");
                break;
        }
    }

    /**
     * Writes a JPEG at quality 80 to PATH_FOLDER/<time>/. Names only resolve to the second, so a
     * second save within the same second replaces the first. null is returned if writing failed.
     */
    private File saveBitmap(Bitmap bmp, String time) {
        String path = ConST.PATH_FOLDER + time + "/";
        File f = new File(path);
        // mkdirs creates the lapse folder and its size subfolder together.
        if (!f.exists()) {
            f.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("_HH_mm_ss_dd_MM_yyyy");
        String fileName = "LL" + sdf.format(new Date());
        File file = new File(path, fileName + ".jpg");
        if (file.exists()) {
            file.delete();
            file = new File(path, fileName + ".jpg");
        }
        // The try-with-resources block closes the stream on every path, including the early return
        // when compress fails.
        try (OutputStream outStream = new FileOutputStream(file)) {
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 80, outStream)) {
                return null;
            }
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // A press on the overlay is passed to cameraManager.touchFocusEvent, and a release reports
        // a click. Returning true consumes every event, so the overlay also receives the release
        // that follows a press.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cameraManager.touchFocusEvent(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                view.performClick();
                break;
        }
        return true;
    }

    @Override
    public void onCameraReady() {
        // Only the first ready call acts. Opening runs on a worker thread, and SETUP_FLASH brings
        // the flash setup back to the main thread after the open returns.
        if (!isReady) {
            isReady = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cameraManager.openCamera();
                    Message m = new Message();
                    m.what = SETUP_FLASH;
                    handler.sendMessage(m);
                }
            }).start();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeps the value for onDestroy and maps it to alpha, so 35 becomes 0.35.
        this.progress = progress;
        ivPre.setAlpha(progress / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
