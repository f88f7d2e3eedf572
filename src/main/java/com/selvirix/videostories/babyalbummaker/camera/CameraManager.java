/*
 * Drives one device camera through the old android.hardware.Camera API and shows its preview on a
 * TextureView. setupWithTextureView waits for the view's first layout, then attaches this object
 * as the surface listener and fires the ready listener. openCamera reads the view's surface
 * texture, so setupWithTextureView must have run first; it picks picture and preview sizes, sets
 * JPEG and focus options and starts the preview. The open camera sits in a static field, so every
 * instance shares it, and the switch, flash, capture and focus calls all act on that one camera.
 */
package com.selvirix.videostories.babyalbummaker.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.ViewTreeObserver;

import com.selvirix.videostories.babyalbummaker.constant.ConST;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraManager implements SurfaceTextureListener {
    /**
     * Static, so one instance's openCamera releases a camera another instance opened; null means
     * no camera is open.
     */
    private static android.hardware.Camera camera;
    private CameraInfo cameraInfo = new CameraInfo();
    private OnCameraReadyListener onCameraReadyListener;
    /**
     * Index passed to Camera.open; switchCamera flips it between 0 and 1.
     */
    private int cameraId;
    private int width, height;
    private TextureView textureView;
    /**
     * Lets the setup in onGlobalLayout run once, although the layout listener is never removed.
     */
    private boolean isSetup;

    public CameraManager() {
        cameraId = 0;
    }

    public CameraManager(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setupWithTextureView(TextureView textureCamera) {
        isSetup = false;
        textureView = textureCamera;
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener fires on every layout pass; only the first records the view
                        // size, attaches the surface listener and notifies the ready listener,
                        // which must already be set or this throws.
                        if (!isSetup) {
                            isSetup = true;
                            width = textureView.getWidth();
                            height = textureView.getHeight();
                            textureView.setSurfaceTextureListener(CameraManager.this);
                            onCameraReadyListener.onCameraReady();
                        }
                    }
                });
    }

    public void openCamera() {
        // Releasing first keeps the single shared camera from being opened twice, as when
        // switchCamera reopens with the other id.
        if (camera != null) {
            camera.release();
            camera = null;
        }

        // A failure to open, or a failing parameter call, lands in the catch below; when it comes
        // after open, the camera stays open with its previous parameters.
        try {
            camera = android.hardware.Camera.open(cameraId);

            android.hardware.Camera.Parameters parameters = camera.getParameters();

            List<Size> listSupportedPictureSizes = parameters.getSupportedPictureSizes();

            Size selectedPictureSize = getPictureSize(listSupportedPictureSizes);
            parameters.setPictureSize(selectedPictureSize.width, selectedPictureSize.height);

            List<Size> listSupportedPreviewSizes = parameters.getSupportedPreviewSizes();

            Size selectPreviewSize = getPreviewSize(listSupportedPreviewSizes);
            parameters.setPreviewSize(selectPreviewSize.width, selectPreviewSize.height);

            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);

            // Continuous picture focus is set only where the camera lists it.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(
                    android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            camera.setParameters(parameters);
        } catch (RuntimeException ex) {
            ex.printStackTrace();

        }
        // A camera that failed to open stays null, and the calls below are skipped.
        if (camera == null) {
            return;
        }

        // Rotate the camera preview to portrait

        camera.setDisplayOrientation(90);

        try {
            // textureView is read here, so setupWithTextureView must have run before openCamera.
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void setFlashMode(String mode) {
        // The preview is restarted only when the requested flash mode is supported; unsupported
        // modes change nothing, and so does a camera that is not open.
        if (camera == null) {
            return;
        }
        android.hardware.Camera.Parameters params = camera.getParameters();
        if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
            camera.startPreview();
        }
    }

    public int switchCamera() {
        // Pre-increment then modulo: 0 becomes 1 and 1 becomes 0, and openCamera releases the old
        // camera before opening the new id.
        cameraId = (++cameraId) % 2;
        openCamera();
        return cameraId;
    }

    // Uses the exact screen size if supported, otherwise the widest 16:9 size
    private Size getPictureSize(List<Size> listSupportedPictureSizes) {
        // Starting from the first entry means a list with no match keeps it, and an empty list
        // throws from get(0) into openCamera's catch.
        Size selectedPictureSize = listSupportedPictureSizes.get(0);
        for (int i = 0; i < listSupportedPictureSizes.size(); i++) {
            Size size = listSupportedPictureSizes.get(i);
            // Camera sizes are landscape, so screen width and height are swapped: a 1080x1920
            // portrait screen matches the 1920x1080 size and ends the search.
            if (size.width == ConST.HEIGHT_SCREEN && size.height == ConST.WIDTH_SCREEN) {
                selectedPictureSize = size;
                break;
            }

            float ratio = (float) size.height / size.width;
            // Takes a 9:16 size when it is wider than the current pick or the current pick is not
            // 9:16; e.g. 1280x720 (720/1280 = 0.5625) replaces a 4:3 first entry, then 1920x1080
            // replaces 1280x720.
            if (ratio == (float) 9 / 16 & (selectedPictureSize.width < size.width | (float) selectedPictureSize.height / selectedPictureSize.width != (float) 9 / 16)) {
                selectedPictureSize = size;
            }
        }
        return selectedPictureSize;
    }

    /**
     * Same rule as getPictureSize, applied to preview sizes.
     */
    private Size getPreviewSize(List<Size> listSupportedPreviewSizes) {
        Size selectedPreviewSize = listSupportedPreviewSizes.get(0);
        for (int i = 0; i < listSupportedPreviewSizes.size(); i++) {
            Size size = listSupportedPreviewSizes.get(i);
            if (size.width == ConST.HEIGHT_SCREEN && size.height == ConST.WIDTH_SCREEN) {
                selectedPreviewSize = size;
                break;
            }
            float ratio = (float) size.height / size.width;
            if (ratio == (float) 9 / 16 & (selectedPreviewSize.width < size.width | (float) selectedPreviewSize.height / selectedPreviewSize.width != (float) 9 / 16)) {
                selectedPreviewSize = size;
            }
        }
        return selectedPreviewSize;
    }

    public void closeCamera() {
        if (camera != null) {
            // Frames are stopped and any preview callback dropped before release; nulling the
            // field makes later calls see the camera as closed.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public boolean cameraFront() {
        // True only for id 1, the value switchCamera gives after one switch from the default 0.
        return cameraId == 1;
    }

    public void capturePhoto(final OnCapturePhotoListener listener) {
        // A camera that is not open gives the listener null, as an undecodable picture does.
        if (camera == null) {
            listener.onCapture(null);
            return;
        }
        // Only the JPEG callback is given; the bitmap is null if the bytes don't decode, and the
        // preview restarts after the listener returns, since taking a picture stops it.
        camera.takePicture(null, null,
                new android.hardware.Camera.PictureCallback() {

                    @Override
                    public void onPictureTaken(byte[] data,
                                               android.hardware.Camera camera) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                data, 0, data.length);
                        listener.onCapture(bitmap);
                        camera.startPreview();
                    }
                });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {

        try {
            // Moves the preview onto the new surface; with no camera open the NullPointerException
            // is swallowed and nothing changes.
            camera.stopPreview();
            camera.setPreviewTexture(surface);

            camera.startPreview();
        } catch (NullPointerException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                            int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface OnCapturePhotoListener {
        void onCapture(Bitmap bitmap);
    }

    public interface OnCameraReadyListener {
        void onCameraReady();
    }

    /**
     * Must be set before the first layout pass of the view given to setupWithTextureView.
     */
    public void setOnCameraReadyListener(OnCameraReadyListener listener) {
        onCameraReadyListener = listener;
    }

    public void touchFocusEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float touchMajor = event.getTouchMajor();
        float touchMinor = event.getTouchMinor();
        // The reported touch size is replaced by a square a fifth of the view width (int
        // division), centered on the touch; width 1000 and touch (500, 300) give Rect(400, 200,
        // 600, 400).
        touchMajor = textureView.getWidth()/5;
        touchMinor = textureView.getWidth()/5;
        Rect touchRect = new Rect(
                (int) (x - touchMajor / 2),
                (int) (y - touchMinor / 2),
                (int) (x + touchMajor / 2),
                (int) (y + touchMinor / 2));
        touchFocus(touchRect);
    }

    /**
     * Each side is scaled by 2000 over the view size in int arithmetic, then shifted by -1000; in
     * a 1000x1500 view, Rect(400, 200, 600, 400) becomes (-200, -734, 200, -467).
     */
    private void touchFocus(Rect tfocusRect) {
        // Map view coordinates to the camera's -1000..1000 area space
        final Rect targetFocusRect = new Rect(
                tfocusRect.left * 2000 / textureView.getWidth() - 1000,
                tfocusRect.top * 2000 / textureView.getHeight() - 1000,
                tfocusRect.right * 2000 / textureView.getWidth() - 1000,
                tfocusRect.bottom * 2000 / textureView.getHeight() - 1000);
        // A touch near an edge gives a box past that space, so it is cut to the space.
        targetFocusRect.intersect(-1000, -1000, 1000, 1000);
        final List<Area> focusList = new ArrayList<>();
        // One area at weight 1000, with the same list used for both focus and metering.
        Area focusArea = new Area(targetFocusRect, 1000);
        focusList.add(focusArea);

        // Parameter and autofocus errors are swallowed and the focus result is ignored, so the
        // call returns silently either way.
        if (camera != null && camera.getParameters() != null) {
            try {
                android.hardware.Camera.Parameters param = camera.getParameters();
                param.setFocusAreas(focusList);
                param.setMeteringAreas(focusList);
                camera.setParameters(param);
                camera.autoFocus(new android.hardware.Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, android.hardware.Camera camera) {
                    }
                });
            } catch (Exception e) {
            }
        }
    }
}
