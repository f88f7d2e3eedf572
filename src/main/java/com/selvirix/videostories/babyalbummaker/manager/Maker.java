package com.selvirix.videostories.babyalbummaker.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import com.selvirix.videostories.babyalbummaker.constant.ConST;
import com.selvirix.videostories.babyalbummaker.database.MyDatabase;
import com.selvirix.videostories.babyalbummaker.model.Lapse;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Makes a lapse's MP4 video from its photos of the configured quality, and records it as the
 * lapse's finished ("completed") row, one video per quality.
 */
public class Maker {
    private Context context;
    private MyDatabase database;
    private Handler handler = new Handler();
    private ProgressDialog progressDialog;
    private OnMakeCompleted onMakeCompleted;

    public Maker(Context context) {
        this.context = context;
        database = new MyDatabase(context);
    }

    public interface OnMakeCompleted {
        void onCompleted();
    }

    public void setOnMakeVideoListener(OnMakeCompleted onMakeCompleted) {
        this.onMakeCompleted = onMakeCompleted;
    }

    /**
     * config is "fps:time:quality" as LapseFragment writes it. A missing or non-numeric fps or
     * time falls back to 30 and 3, as LapseFragment's preview does, and an unknown quality to High.
     */
    public void makeVideo(final Lapse lapse) {
        String[] config = lapse.getConfig().split(":");
        final int fps = parse(config, 0, 30);
        final int time = parse(config, 1, 3);
        final String quality = config.length > 2 && (config[2].equals("Medium") || config[2].equals("Low")) ? config[2] : "High";
        String list = quality.equals("Medium") ? lapse.getMedium() : quality.equals("Low") ? lapse.getLow() : lapse.getPath();
        if (list.length() == 0) {
            Toast.makeText(context, "No photos to make a video", Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] photos = list.split("/#/");
        final File file = new File(ConST.PATH_FOLDER + lapse.getTime(), quality.toLowerCase() + ".mp4");

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    encode(photos, file, fps, fps * time);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                save(lapse, quality, file.getAbsolutePath());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        onMakeCompleted.onCompleted();
                    }
                });
            }
        }).start();
    }

    private static int parse(String[] config, int index, int fallback) {
        try {
            return Integer.parseInt(config[index]);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return fallback;
        }
    }

    /**
     * Encodes frames frames of the photos in stored order, starting over from the first when they
     * run out, each brought to the first photo's size with even sides.
     */
    private static void encode(String[] photos, File file, int fps, int frames) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap first = BitmapFactory.decodeFile(photos[0]);
        int width = first.getWidth() & ~1;
        int height = first.getHeight() & ~1;
        int[] pixels = new int[width * height];
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, fps);
        for (int i = 0; i < frames; i++) {
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photos[i % photos.length]), width, height, true);
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // jcodec keeps each 8-bit sample less 128 in a signed byte.
            for (int p = 0; p < pixels.length; p++) {
                rgb[3 * p] = (byte) (((pixels[p] >> 16) & 0xff) - 128);
                rgb[3 * p + 1] = (byte) (((pixels[p] >> 8) & 0xff) - 128);
                rgb[3 * p + 2] = (byte) ((pixels[p] & 0xff) - 128);
            }
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
    }

    /**
     * The finished video is the row of the lapse's name with type "completed"; the file goes in the
     * column of its quality (path for High) and the row's other columns stay.
     */
    private void save(Lapse lapse, String quality, String video) {
        Cursor cursor = database.getData(lapse.getName(), "completed");
        if (cursor.moveToFirst()) {
            database.updateData(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    quality.equals("High") ? video : cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), quality.equals("Medium") ? video : cursor.getString(8),
                    quality.equals("Low") ? video : cursor.getString(9));
        } else {
            database.insertData(lapse.getName(), lapse.getNumber(), lapse.getTime(), quality.equals("High") ? video : "",
                    lapse.getDate(), "completed", lapse.getConfig(), quality.equals("Medium") ? video : "",
                    quality.equals("Low") ? video : "");
        }
        cursor.close();
    }
}
