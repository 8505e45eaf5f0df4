/*
 * Runs a camera screen that takes one still image, cuts a horizontal strip from its middle,
 * JPEG-encodes that strip and opens OcrDecodeResultFragment with the bytes. onViewCreated wires
 * the views and creates a CaptureCameraHandler that reports back through CameraListener. The zoom
 * and flash controls stay hidden until onBindSuccess shows them. onResume binds the camera once
 * permission is held, or reapplies zoom and flash to a binding that already exists. Zoom buttons,
 * pinch gestures and the seek bar all go through setZoom, which clamps to 0..ZOOM_MAX. UI work
 * from the camera callbacks is posted to the fragment's handler.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.ZoomState;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.DialogLikeActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.handler.CaptureCameraHandler;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;

public class OcrCameraFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Seek-bar units added or removed per zoom button tap; with ZOOM_MAX at 100, one tap moves
     * linear zoom by 0.02.
     */
    private static final int ZOOM_WEIGHT = 2;
    /**
     * Range of the seek bar and divisor that turns its progress into CameraX linear zoom 0..1,
     * e.g. progress 50 becomes 0.5.
     */
    private static final int ZOOM_MAX = 100;

    /**
     * Root view: used for every view lookup, for finding the ad area, and passed to
     * MyApplication.cleanupView in onDestroyView.
     */
    private ViewGroup baseLayout;

    private PreviewView cameraPreview;
    private CaptureCameraHandler cameraHandler;
    private SeekBar zoomSeek;
    private ImageButton zoomDownButton;
    private ImageButton zoomUpButton;
    private ImageView flashButton;
    private ImageButton captureButton;
    /**
     * Current flash mode, 1, 2 or 3. It is cycled by the flash button, sent to
     * cameraHandler.setFlash and also used as the image level of the flash button's drawable.
     */
    private int flashLevel = 1;
    private MediaActionSound shutterSound;
    /**
     * Distance between the first two pointers at the last pinch event; 0 means no pinch is under
     * way, so move events do not change zoom.
     */
    private double pinchDistance;
    /**
     * Shown while a capture runs. It is cleared in onPause, before opening the result screen, or
     * in onCaptureError.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Stays null until loadAdDelay runs, which is why every lifecycle call on it checks for null
     * first.
     */
    private AdProduct ad_product;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.s("OcrCameraFragment::onCreateView");
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_ocrcamera, container, false);
        return baseLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogUtil.s("OcrCameraFragment::onViewCreated");
        try {
            FragmentActivity activity = getActivity();
            // Action bar changes apply only when the host is a BaseFragmentActivity: the help
            // button is shown and routed to onClick, and the other buttons are hidden.
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).setActionBarMenuVisible(View.GONE);
                ((BaseFragmentActivity) activity).setActionBarFunctionButtonVisible(View.GONE);
                ((BaseFragmentActivity) activity).setActionBarRemoveAllTrashButtonVisible(View.GONE);
                ((BaseFragmentActivity) activity).setActionbarHelpButtonVisible(View.VISIBLE);
                ((BaseFragmentActivity) activity).getActionbarHelpButton().setOnClickListener(this);
                ((BaseFragmentActivity) activity).setCurrentFragmentIfNecessary(this);
            }

            cameraPreview = baseLayout.findViewById(R.id.preview);
            cameraPreview.setOnTouchListener(new PreviewViewTouchListener());

            // CameraListener receives bind, capture and focus results from this handler.
            cameraHandler = new CaptureCameraHandler(new CameraListener());

            flashButton = baseLayout.findViewById(R.id.flashButton);
            flashButton.setOnClickListener(this);
            // Stays hidden until onBindSuccess confirms that the camera has a flash unit.
            flashButton.setVisibility(View.GONE);

            zoomSeek = baseLayout.findViewById(R.id.zoomSeek);
            zoomSeek.setMax(ZOOM_MAX);
            zoomSeek.setOnSeekBarChangeListener(new ZoombarChangeListener());
            // The seek bar and both zoom buttons stay hidden until onBindSuccess gets a zoom
            // state.
            zoomSeek.setVisibility(View.GONE);

            zoomDownButton = baseLayout.findViewById(R.id.zoomDownButton);
            zoomDownButton.setOnClickListener(this);
            zoomDownButton.setVisibility(View.GONE);

            zoomUpButton = baseLayout.findViewById(R.id.zoomUpButton);
            zoomUpButton.setOnClickListener(this);
            zoomUpButton.setVisibility(View.GONE);

            captureButton = baseLayout.findViewById(R.id.captureButton);
            captureButton.setOnClickListener(this);

            shutterSound = new MediaActionSound();
            // Loading the shutter sound here means play() at capture time does not have to load it
            // first.
            shutterSound.load(MediaActionSound.SHUTTER_CLICK);

            // First-run help is shown here only when permission is already held; otherwise
            // CameraPermissionCallback shows it after a grant. The flag is saved before the dialog
            // opens, so it appears once, and a save failure does not stop it from showing.
            if (!checkCameraPermission()) {
                requestCameraPermission();
            } else if (!SettingsV4.getInstance().getOcrHelpFlag()) {
                try {
                    SettingsV4.getInstance().setOcrHelpFlag(true);
                    SettingsV4.getInstance().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showHelpDialog();
            }

            // onResume and the camera callbacks use this handler. Posting loadAdDelay defers ad
            // creation until the current message has finished setting up the view.
            handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadAdDelay();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the title, camera and ad work while the application reports that its process is
        // exiting.
        if (MyApplication.getMyApplication().isProcessExit()) {
            LogUtil.s("process is end");
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity) activity).setActionBarCaption(MyApplication.getResourceString(R.string.reading));
        }

        LogUtil.s("OcrCameraFragment#onResume");
        try {
            // The bind is posted to the handler. With no binding yet, the camera is bound to the
            // preview. With one, the seek bar's zoom and the current flash level are reapplied;
            // false keeps the seek bar as it is, since it already shows that value.
            if (checkCameraPermission()) {
                if (handler != null) {
                    handler.post(() -> {
                        if (cameraHandler != null) {
                            if (!cameraHandler.isBind()) {
                                cameraHandler.bindCamera(getActivity(), cameraPreview);
                            } else {
                                setZoom(zoomSeek.getProgress(), false);
                                cameraHandler.setFlash(flashLevel);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ad_product != null) {
            try {
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.s("OcrCameraFragment#onPause");
        try {
            // Drops a progress dialog that is still open when the screen pauses mid-capture.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }
        if (ad_product != null) {
            try {
                ad_product.destroy();
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_help_button:
                LogManager.getInstance().addLogByViewCounts("OCR_Help", "");
                showHelpDialog();
                break;
            case R.id.zoomDownButton:
                // Both buttons step from the seek bar position, and setZoom clamps the result,
                // e.g. progress 99 plus 2 gives 101, stored as 100.
                setZoom(zoomSeek.getProgress() - ZOOM_WEIGHT, true);
                break;
            case R.id.zoomUpButton:
                setZoom(zoomSeek.getProgress() + ZOOM_WEIGHT, true);
                break;
            case R.id.flashButton:
                // Any level outside 1..3 is left unchanged. The button image and the camera flash
                // are updated together so they always show the same level.
                if (cameraHandler != null) {
                    // cycle flash level 1 -> 2 -> 3 -> 1
                    switch (flashLevel) {
                        case 1:
                            flashLevel = 2;
                            break;
                        case 2:
                            flashLevel = 3;
                            break;
                        case 3:
                            flashLevel = 1;
                            break;
                        default:
                            break;
                    }
                    flashButton.setImageLevel(flashLevel);
                    cameraHandler.setFlash(flashLevel);
                }
                break;
            case R.id.captureButton:
                // The progress dialog opens before the capture request. onCaptureSuccess or
                // onCaptureError later removes it.
                progressDialog = new ProgressDialogFragment();
                Bundle args = new Bundle();
                args.putInt("messageId", R.string.processing);
                progressDialog.setArguments(args);
                progressDialog.show(getParentFragmentManager(), null);
                if (cameraHandler != null) {
                    LogManager.getInstance().addLogByViewCounts("OCR_Scan_Portrait", "");
                    // The shutter sound plays right after the capture is requested, not when the
                    // image arrives.
                    cameraHandler.capture();
                    if (shutterSound != null) {
                        shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean checkCameraPermission() {
        return PermissionUtil.havePermission(getActivity(), Manifest.permission.CAMERA);
    }

    /**
     * Shows a non-cancelable explanation dialog. OK starts the system permission request through
     * mCameraPermissionLauncher, and any other button closes the activity.
     */
    private void requestCameraPermission() {
        ConfirmationDialogFragment cameraDialog = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", MyApplication.getResourceString(R.string.permission_use_camera));
        args.putBoolean("cancel", false);
        cameraDialog.setArguments(args);

        cameraDialog.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The dialog reports which button was pressed by its string resource id, so OK is
                // matched against R.string.ok.
                if (id == R.string.ok) {
                    try {
                        mCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });

        cameraDialog.show(getParentFragmentManager(), "CameraPermissionDialog");
    }

    /**
     * Registered in a field initializer so it exists before the fragment is created, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> mCameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new CameraPermissionCallback());

    private class CameraPermissionCallback implements ActivityResultCallback<Boolean> {
        @Override
        public void onActivityResult(Boolean isGranted) {
            // On grant, shows the first-run help the same way onViewCreated does. The camera
            // itself is bound in onResume.
            if (isGranted == Boolean.TRUE) {
                if (!SettingsV4.getInstance().getOcrHelpFlag()) {
                    try {
                        SettingsV4.getInstance().setOcrHelpFlag(true);
                        SettingsV4.getInstance().save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showHelpDialog();
                }
            } else {
                // shouldShowRequestPermissionRationale is true after a plain denial: a toast is
                // shown and the activity closes after 2000 ms. It is false once the user has
                // blocked the request, so a dialog offers the app's system settings instead.
                if (OcrCameraFragment.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Toast.makeText(getActivity(), MyApplication.getResourceString(R.string.permission_use_camera), Toast.LENGTH_SHORT).show();
                    if (handler != null) {
                        handler.postDelayed(() -> {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }, 2000);
                    }
                } else {
                    ConfirmationDialogFragment cameraDialogError = new ConfirmationDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("message", MyApplication.getResourceString(R.string.permission_use_camera_error_msg));
                    args.putBoolean("cancel", false);
                    cameraDialogError.setArguments(args);

                    cameraDialogError.setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (id == R.string.ok) {
                                try {
                                    PermissionUtil.openSystemAppInfo(getActivity(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }
                    });

                    cameraDialogError.show(getParentFragmentManager(), "CameraPermissionDialogError");
                }
            }
        }
    }

    /**
     * Opens DialogLikeActivity with FromType 3 through IconitStackIntent. The help button and both
     * first-run paths use this.
     */
    private void showHelpDialog() {
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(DialogLikeActivity.class));
        intent.putExtra("FromType", 3);
        intent.startActivity();
    }

    /**
     * A one-finger touch-down starts autofocus at the touch point and consumes the event. Events
     * with two or more pointers drive pinch zoom, and those are not consumed.
     */
    private class PreviewViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event != null) {
                try {
                    if (event.getPointerCount() <= 1) {
                        float newX = event.getX();
                        float newY = event.getY();
                        if (event.getAction() == MotionEvent.ACTION_DOWN && cameraHandler != null) {
                            cameraHandler.startAutoFocus(cameraPreview, newX, newY, null);
                            return true;
                        }
                    } else {
                        // Measures only between pointers 0 and 1; a third finger is ignored.
                        double distance = getPointerDistance(event);
                        switch (event.getActionMasked()) {
                            // A pointer-down event records the starting distance. A zero distance,
                            // which is what getPointerDistance returns on error, is not recorded.
                            case MotionEvent.ACTION_POINTER_DOWN:
                                if (distance > 0) {
                                    pinchDistance = distance;
                                }
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                // Resets to 0 on any pointer-up, so zooming stops until another
                                // pointer goes down.
                                pinchDistance = 0;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Each move event changes zoom by exactly one seek unit, whatever
                                // the size of the movement. For example, 210 px against 200 px
                                // gives +1, and 210 then becomes the new baseline.
                                if ((distance > 0) && pinchDistance > 0) {
                                    int currentZoom = zoomSeek.getProgress();
                                    if (distance > pinchDistance) {
                                        setZoom(currentZoom + 1, true);
                                    } else if (distance < pinchDistance) {
                                        setZoom(currentZoom - 1, true);
                                    }
                                    pinchDistance = distance;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Everything that is not a one-finger touch-down, pinch events included, returns
            // false.
            return false;
        }
    }

    /**
     * Clamps the value to 0..ZOOM_MAX and sends value/ZOOM_MAX as linear zoom, e.g. -2 becomes 0
     * and 30 becomes 0.3. changeZoombar moves the seek bar as well; callers whose value came from
     * the seek bar pass false.
     */
    private void setZoom(int value, boolean changeZoombar) {
        int zoom = value;
        if (zoom > ZOOM_MAX) {
            zoom = ZOOM_MAX;
        }
        if (zoom < 0) {
            zoom = 0;
        }
        try {
            if (cameraHandler != null) {
                cameraHandler.setLinearZoom(((float) zoom) / ((float) ZOOM_MAX));
            }
            if (changeZoombar && (zoomSeek != null)) {
                zoomSeek.setProgress(zoom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1, e.g. dx 30 and dy 40 give 50. On any exception
     * it returns 0, and the pinch code treats 0 as no valid distance.
     */
    private double getPointerDistance(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private class ZoombarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are handled. setProgress calls from setZoom report fromUser false,
            // so they do not apply the zoom a second time.
            if (fromUser) {
                try {
                    int zoom = seekBar.getProgress();
                    setZoom(zoom, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // nop
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // nop
        }
    }

    private class CameraListener implements CaptureCameraHandler.CaptureCameraListener {
        @Override
        public void onBindSuccess(CameraInfo current) {
            // Both callbacks post to the handler, which was created on the thread that ran
            // onViewCreated, so the view changes run on that thread.
            if (handler != null) {
                handler.post(() -> {
                    try {
                        // The seek bar starts at the camera's current linear zoom, e.g. 0.25
                        // becomes progress 25. The zoom controls are shown only when a zoom state
                        // is available.
                        ZoomState state = current.getZoomState().getValue();
                        if (state != null) {
                            zoomSeek.setProgress((int) (state.getLinearZoom() * ZOOM_MAX));
                            zoomSeek.setVisibility(View.VISIBLE);
                            zoomDownButton.setVisibility(View.VISIBLE);
                            zoomUpButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Flash controls appear only on cameras that have a flash unit; the stored
                        // level is applied as they appear.
                        if (current.hasFlashUnit()) {
                            cameraHandler.setFlash(flashLevel);
                            flashButton.setImageLevel(flashLevel);
                            flashButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        @Override
        public void onBindError() {
            // A failed bind shows a toast and closes the activity 2000 ms later.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(getActivity(), R.string.camera_starting_error, Toast.LENGTH_SHORT).show();
                            handler.postDelayed(() -> {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }, 2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onCaptureSuccess(Bitmap bitmap) {
            // A null bitmap takes the error path, so the progress dialog is still dismissed.
            if (bitmap == null) {
                onCaptureError();
                return;
            }

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            LogUtil.s("CameraListener#onCaptureSuccess: width=" + bitmapWidth + ", height=" + bitmapHeight);
            Bitmap cropedBitmap = null;
            try {
                // crop the horizontal band (1/7 of the preview height) centred in the image
                int filterWidth = cameraPreview.getWidth();
                int filterHeight = cameraPreview.getHeight() / 7;
                // The band is scaled from preview to bitmap by the width ratio. For example, a
                // 1080x1920 preview gives filterHeight 274. A 3000x4000 bitmap then gives
                // cropHeight 3000*274/1080 = 761 and cropTop (4000-761)/2 = 1619.
                int cropHeight = bitmapWidth * filterHeight / filterWidth;
                int cropTop = (bitmapHeight - cropHeight) / 2;
                LogUtil.s("CameraListener#onCaptureSuccess: filterWidth=" + filterWidth + ", filterHeight=" + filterHeight + ", cropHeight=" + cropHeight + ", cropTop=" + cropTop);
                cropedBitmap = Bitmap.createBitmap(bitmap, 0, cropTop, bitmapWidth, cropHeight);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The full bitmap is recycled whether or not cropping worked. A failed crop leaves
                // cropedBitmap null, which then goes to onCaptureError.
                bitmap.recycle();
            }
            if (cropedBitmap == null) {
                onCaptureError();
                return;
            }

            byte[] data = null;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The crop is encoded as JPEG at quality 100. It is recycled in finally, and if
                // encoding fails, data stays null.
                cropedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                data = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cropedBitmap.recycle();
            }
            if (data == null) {
                onCaptureError();
                return;
            }

            // The progress dialog is dismissed before the screen switches to the result fragment.
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Bundle args = new Bundle();
            // The result fragment receives the JPEG bytes under the key "data".
            args.putByteArray("data", data);
            replaceFragment(new OcrDecodeResultFragment(), null, true, args);
        }

        @Override
        public void onCaptureError() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            Toast.makeText(getActivity(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onFocus(String text, boolean success) {
            LogUtil.s("CameraListener#onFocus: tag=" + text + ", result=" + success);
        }
    }

    /**
     * Creates the ad for this screen, attaches it to the ad_area view and starts it. Any exception
     * is caught, so a failed ad leaves the camera screen working.
     */
    private void loadAdDelay() {
        try {
            ad_product = AdProxy.adCreator_ocrCamera().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
