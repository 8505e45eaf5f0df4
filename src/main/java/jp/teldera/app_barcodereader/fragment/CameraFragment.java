/*
 * Drives the barcode-scanning camera screen: it binds the preview through CameraHandler, decodes
 * each preview frame or a picked gallery image with CameraUtil.decode, turns the raw bytes into an
 * icon through IconitParser and IconUtil, and then replaces itself with a detail or multi-result
 * fragment. The flag mDecAnalysisFlg is checked while synchronized on the fragment, and it stops
 * frame decoding once a result screen has been posted; onResume clears it again. Zoom is held as a
 * 0–100 seek bar value that setZoom maps to the camera's linear zoom, and it is fed by buttons,
 * the bar and pinch gestures. After the camera permission step, a chained tour runs news,
 * notification permission and the point guide in that order, and each step hands off to the
 * callback of whatever screen or dialog it opened. UI changes that come from camera callbacks are
 * posted to the handler created in onViewCreated.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.ZoomState;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.DialogLikeActivity;
import jp.teldera.app_barcodereader.activity.Ean128MenuActivity;
import jp.teldera.app_barcodereader.activity.LoupeActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.NewsActivity;
import jp.teldera.app_barcodereader.activity.OcrCameraActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.NotificationDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SolvvyPointGuideDialogFragment;
import jp.teldera.app_barcodereader.handler.CameraHandler;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.HyperThread;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.result.DecodeResult;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.ui.adapter.CameraMenuAdapter;
import jp.teldera.app_barcodereader.util.CameraUtil;
import jp.teldera.app_barcodereader.util.ConfigUtil;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.FirebaseUtil;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.NotificationUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;
import jp.teldera.app_barcodereader.util.SoundUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

/**
 * Acts as the click listener for the zoom buttons, the menu arrow buttons and the trouble area,
 * all registered in onViewCreated; onClick dispatches by view id.
 */
public class CameraFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Upper end of the zoom seek bar. setZoom divides by this value, so progress 25 becomes linear
     * zoom 0.25.
     */
    private static final int ZOOM_MAX = 100;
    /**
     * Progress step for the zoom buttons. Pinch moves use half of it, so a button press changes
     * progress by 2 and each pinch move event changes it by 1.
     */
    private static final int ZOOM_WEIGHT = 2;

    /**
     * Number of distinct codes at which continuous mode stops collecting and opens
     * ContinuousResultFragment.
     */
    public static final int CONTINUOUS_RESULT_MAX = 3;

    private ViewGroup baseLayout;

    private AdProduct ad_product;

    /**
     * True for two seconds after notifyException shows a toast; it is read and written only inside
     * runnables posted to the handler.
     */
    private boolean mToastShowing = false;
    /**
     * Set when a result screen has been posted, so onPreviewFrame drops further frames; it is
     * cleared in the bind step that onResume posts.
     */
    private boolean mDecAnalysisFlg = false;

    private CameraHandler cameraHandler;

    private PreviewView cameraPreview;

    private ToggleButton flashButton;

    private SeekBar zoomSeek;

    private ImageButton zoomDownButton;

    private ImageButton zoomUpButton;

    /**
     * True while continuous scanning collects several codes instead of opening the detail screen
     * at the first hit.
     */
    private boolean continuousModeFlag;
    /**
     * Collected icons keyed by the icon's source raw data, so the same code scanned twice counts
     * once.
     */
    private HashMap<String, BaseIconV4> continuousResult;
    private TextView continuousLabel;
    private ToggleButton continuousButton;
    private TextView continuousCount;

    private ViewGroup troubleButtonArea;

    private RecyclerView menuList;

    private ImageButton menuLeftButton;

    private ImageButton menuRightButton;

    private TextView mSizeText;

    private ToggleButton mCaptureButton;

    /**
     * Finger distance in pixels at the previous pinch event; 0 means no pinch is being tracked.
     */
    private double pinchDistance;

    /**
     * The launchers are registered in field initialisers so that registration happens before the
     * fragment is created, as the Activity Result API requires; each callback class below
     * continues the flow.
     */
    private final ActivityResultLauncher<String> mCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new CameraPermissionCallback());

    private final ActivityResultLauncher<String> mNotificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new NotificationPermissionCallback());

    private final ActivityResultLauncher<Intent> mNotificationAppInfoLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new NotificationAppInfoCallback());

    private final ActivityResultLauncher<Intent> mSystemGalleryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SystemGalleryCallback());

    private final ActivityResultLauncher<Intent> mNewsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new NewsCallback());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.s("CameraFragment::onCreateView");
        // Starts a remote-config fetch only when no camera config is stored yet; an empty string
        // counts as missing.
        String configCamera = SettingsV4.getInstance().getConfig_camera();
        if (configCamera == null || configCamera.length() <= 0) {
            FirebaseUtil.getRemoteConfig(getActivity());
        }
        // The inflated root is kept because onViewCreated looks up every view from it and
        // onDestroyView passes it to cleanupView.
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_camera, container, false);
        return baseLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.s("CameraFragment::onViewCreated");
        // Every camera-dependent control starts hidden; CameraListener.onBindSuccess reveals the
        // ones the device and settings support.
        try {
            FragmentActivity activity = getActivity();
            // Hides the host's action bar extras and registers this fragment as current, but only
            // when the host is a BaseFragmentActivity.
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).setActionBarMenuVisible(View.GONE);
                ((BaseFragmentActivity) activity).setActionBarFunctionButtonVisible(View.GONE);
                ((BaseFragmentActivity) activity).setActionBarRemoveAllTrashButtonVisible(View.GONE);
                ((BaseFragmentActivity) activity).setActionbarHelpButtonVisible(View.GONE);
                ((BaseFragmentActivity) activity).setActionBarIconClickable(false);
                ((BaseFragmentActivity) activity).setCurrentFragmentIfNecessary(this);
            }
            cameraPreview = baseLayout.findViewById(R.id.preview);
            cameraPreview.setOnTouchListener(new PreviewViewTouchListener());
            // The handler reports bind results, frames and focus events back through
            // CameraListener.
            cameraHandler = new CameraHandler(new CameraListener());
            flashButton = baseLayout.findViewById(R.id.flashButton);
            flashButton.setOnCheckedChangeListener(new FlashButtonChangeListener());
            flashButton.setVisibility(View.GONE);
            zoomSeek = baseLayout.findViewById(R.id.zoomSeek);
            zoomSeek.setMax(ZOOM_MAX);
            zoomSeek.setOnSeekBarChangeListener(new ZoombarChangeListener());
            zoomSeek.setVisibility(View.GONE);
            zoomDownButton = baseLayout.findViewById(R.id.zoomDownButton);
            zoomDownButton.setOnClickListener(this);
            zoomDownButton.setVisibility(View.GONE);
            zoomUpButton = baseLayout.findViewById(R.id.zoomUpButton);
            zoomUpButton.setOnClickListener(this);
            zoomUpButton.setVisibility(View.GONE);
            continuousResult = new HashMap<>();
            continuousLabel = baseLayout.findViewById(R.id.continuousLabel);
            continuousLabel.setVisibility(View.GONE);
            continuousButton = baseLayout.findViewById(R.id.continuousButton);
            continuousButton.setOnCheckedChangeListener(new ContinuousButtonChangeListener());
            continuousButton.setVisibility(View.GONE);
            continuousCount = baseLayout.findViewById(R.id.continuousCount);
            continuousCount.setVisibility(View.GONE);
            troubleButtonArea = baseLayout.findViewById(R.id.troubleButtonArea);
            troubleButtonArea.setOnClickListener(this);
            troubleButtonArea.setVisibility(View.GONE);
            // Horizontal menu strip; MenuScrollListener keeps each arrow button enabled only while
            // scrolling that way is still possible.
            menuList = baseLayout.findViewById(R.id.menuRecyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            menuList.setLayoutManager(layoutManager);
            menuList.addOnScrollListener(new MenuScrollListener());
            menuList.setAdapter(new CameraMenuAdapter(new MenuEventListener()));
            menuLeftButton = baseLayout.findViewById(R.id.leftButton);
            menuLeftButton.setOnClickListener(this);
            menuRightButton = baseLayout.findViewById(R.id.rightButton);
            menuRightButton.setOnClickListener(this);
            mSizeText = baseLayout.findViewById(R.id.size);
            mSizeText.setVisibility(View.GONE);
            mCaptureButton = baseLayout.findViewById(R.id.captureButton);
            mCaptureButton.setVisibility(View.GONE);
            mCaptureButton.setChecked(false);
            // Without permission, the explanation dialog comes first and the tour continues from
            // its callbacks. With permission, the tour starts at once, and the camera is bound
            // later in onResume.
            if (!checkCameraPermission()) {
                requestCameraPermission();
            } else {
                tourNews();
            }
            // The handler used by every posting method is created only here, so earlier calls such
            // as notifyException skip their work through their null checks.
            handler = new Handler();
            // Posting defers ad loading to a later pass of the main loop, after view setup has
            // finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadAdDelay();
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing when the application reports that its process is ending.
        if (MyApplication.getMyApplication().isProcessExit()) {
            LogUtil.s("process is end");
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity) activity).setActionBarCaption(MyApplication.getResourceString(R.string.reading));
        }
        LogUtil.s("CameraFragment#onResume");
        try {
            // Binding is posted so it runs after onResume returns. On a later resume with the
            // camera still bound, only the seek bar is resynced; for example, linear zoom 0.37
            // gives progress 37.
            if (checkCameraPermission() && handler != null) {
                handler.post(() -> {
                    if (cameraHandler != null) {
                        if (!cameraHandler.isBind()) {
                            cameraHandler.bindCamera(getActivity(), cameraPreview);
                        } else {
                            zoomSeek.setProgress((int) (cameraHandler.getLinearZoom() * ZOOM_MAX));
                        }
                        // Reopens frame decoding once the fragment is visible again after a result
                        // screen.
                        mDecAnalysisFlg = false;
                    }
                });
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
        LogUtil.s("CameraFragment#onPause");
        try {
            // Unchecking fires FlashButtonChangeListener, which turns the torch off through
            // cameraHandler and logs Camera_FlashOff; when the button is already unchecked, no
            // listener call happens.
            flashButton.setChecked(false);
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
        // Detaching the adapter drops its reference to MenuEventListener, which holds this
        // fragment.
        if (menuList != null) {
            menuList.setAdapter(null);
        }
        if (ad_product != null) {
            try {
                // The ad is destroyed and nulled so later onResume and onPause calls skip it; a
                // new view gets a new ad from loadAdDelay.
                ad_product.destroy();
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyApplication.cleanupView(baseLayout);
    }

    @Override
    public void onClick(View view) {
        // Zoom buttons move one ZOOM_WEIGHT step from the current bar value, for example 40 to 42
        // or 38, and setZoom clamps the result to 0–100.
        switch (view.getId()) {
            case R.id.galleryButton:
                LogManager.getInstance().addLogByViewCounts("Camera_Gallery", "");
                showSystemGallery();
                break;
            case R.id.zoomDownButton:
                setZoom(zoomSeek.getProgress() - ZOOM_WEIGHT, true);
                break;
            case R.id.zoomUpButton:
                setZoom(zoomSeek.getProgress() + ZOOM_WEIGHT, true);
                break;
            case R.id.leftButton:
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) menuList.getLayoutManager();
                    if (layoutManager != null) {
                        // Scrolls one item back from the first fully visible item; at position 0
                        // nothing moves.
                        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if (position > 0) {
                            menuList.smoothScrollToPosition(position - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rightButton:
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) menuList.getLayoutManager();
                    if (layoutManager != null) {
                        // Scrolls one item past the last fully visible item.
                        int position = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (position < layoutManager.getItemCount()) {
                            menuList.smoothScrollToPosition(position + 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.troubleButtonArea:
                try {
                    // The trouble hint dialog cannot be cancelled, and its negative button carries
                    // the R.string.ok id.
                    ConfirmationDialogFragment df = new ConfirmationDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", MyApplication.getResourceString(R.string.trouble_hint_title));
                    bundle.putString("message", MyApplication.getResourceString(R.string.trouble_hint_text));
                    bundle.putInt("positive", R.string.trouble_hint_btn);
                    bundle.putInt("negative", R.string.ok);
                    bundle.putBoolean("cancel", false);
                    df.setArguments(bundle);
                    df.setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens DialogLikeActivity with FromType 1 only when the dialog
                            // reports the R.string.ok id; any other button just closes the dialog.
                            if (which == R.string.ok) {
                                IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                                intent.setCallActivity(new ActivityInformation(DialogLikeActivity.class));
                                intent.putExtra("FromType", 1);
                                intent.startActivity();
                            }
                        }
                    });
                    df.show(getParentFragmentManager(), "CameraPermissionDialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    /**
     * Converts a decode result into an icon with three outcomes. It throws when nothing was
     * decoded (a null result, symbol type 0 or no raw bytes), returns null after queueing a toast
     * when data was decoded but rejected, and returns the icon otherwise. Callers treat the throw
     * differently: onPreviewFrame swallows it so frames without a code stay silent, while
     * SystemGalleryCallback turns it into the parse-error toast.
     */
    protected BaseIconV4 parseDecodeResult(DecodeResult result) throws Exception {
        if (result == null) {
            throw new Exception();
        }
        int type = result.getDecodedSymbolType();
        LogUtil.s("CameraFragment#parseDecodeResult: decodedSymbolType=" + type);
        if (type != 0 &&
                result.rawBytes != null && result.rawBytes.length > 0) {
            LogUtil.s("CameraFragment#parseDecodeResult: DecodeResult.rawBytes=" + new String(result.rawBytes));
            ParseResult parseResult = IconitParser.parse(result.rawBytes);
            parseResult.setSymbolType(type);
            // Parse errors and data type 5 are both reported as unsupported data.
            if (parseResult.isParseError() || parseResult.getDataType() == 5) {
                notifyException(R.string.data_not_support);
            } else if (parseResult.getItems().length > 0) {
                // Starts as true, so if TimeUtil.isExpired throws, the icon is treated as expired
                // and rejected.
                boolean isCheckValidTime = true;
                BaseIconV4 icon = IconUtil.createPlainIconFromBarcode(parseResult);
                // Only data type 1 goes through the expiry check and the comparison with the
                // current user's own iconit id.
                if (parseResult.getDataType() == 1) {
                    try {
                        isCheckValidTime = TimeUtil.isExpired(icon.getOpTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isCheckValidTime) {
                        LogUtil.s("有効期限切れです。 time " + icon.getOpTime());
                        notifyException(R.string.term_hint);
                        return null;
                    } else if (User.getInstance().getIconitId().equals(icon.getIconitId())) {
                        notifyException(R.string.exchange_hint);
                        return null;
                    }
                }
                return icon;
            } else {
                // Data that parsed but has no items gets the parse-error toast and a null result.
                notifyException(R.string.camera_parse_error);
            }
            return null;
        }
        throw new Exception();
    }

    /**
     * Opens IconDetailNewDecodeResultFragment for one icon, with from naming the source ("Camera"
     * or "Gallery"). mDecAnalysisFlg is set before the post so frames that arrive while the switch
     * is pending are skipped; a null icon does nothing.
     */
    private void postDetailResult(String from, final BaseIconV4 icon) {
        if (icon != null) {
            mDecAnalysisFlg = true;
            if (handler != null) {
                handler.post(() -> {
                    try {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).setupNewMark();
                        }
                        Fragment fragment = new IconDetailNewDecodeResultFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("icon", icon);
                        bundle.putBoolean("needIconRequest", true);
                        bundle.putString("from", from);
                        fragment.setArguments(bundle);
                        replaceFragment(fragment, "test", true, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Opens ContinuousResultFragment with the collected icons under the keys icon1, icon2 and so
     * on. The numbering follows HashMap iteration order, not scan order, and an empty map does
     * nothing.
     */
    private void postContinuousResult() {
        if (continuousResult != null && !continuousResult.isEmpty()) {
            // Set before posting so onPreviewFrame stops decoding while the fragment switch is
            // pending.
            mDecAnalysisFlg = true;
            if (handler != null) {
                handler.post(() -> {
                    FragmentActivity activity = this.getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).setupNewMark();
                    }
                    Fragment fragment = new ContinuousResultFragment();
                    Bundle bundle = new Bundle();
                    int i = 0;
                    for (BaseIconV4 icon : continuousResult.values()) {
                        i++;
                        bundle.putSerializable("icon" + i, icon);
                    }
                    fragment.setArguments(bundle);
                    replaceFragment(fragment, "test", true, bundle);
                });
            }
        }
    }

    /**
     * Feedback for an accepted code: a 300 ms one-shot vibration at default amplitude, then the
     * notify.wav asset played on HyperThread. Each part runs only if its setting is on, and a
     * failure in one does not stop the other.
     */
    public void soundVibration() {
        try {
            if (SettingsV4.getInstance().isVibration()) {
                Activity activity = getActivity();
                if (activity != null) {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (SettingsV4.getInstance().isSoundPlay()) {
                HyperThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        SoundUtil.playMusicfromAssets("notify.wav");
                        HyperThread.getInstance().quit();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkCameraPermission() {
        return PermissionUtil.havePermission(getActivity(), Manifest.permission.CAMERA);
    }

    /**
     * Shows the in-app explanation before the system prompt. R.string.ok launches the permission
     * request, which CameraPermissionCallback handles; any other choice goes without the camera
     * and continues with tourNews.
     */
    private void requestCameraPermission() {
        ConfirmationDialogFragment df = new ConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_camera));
        bundle.putBoolean("cancel", false);
        df.setArguments(bundle);
        df.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.string.ok) {
                    try {
                        mCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tourNews();
                }
            }
        });
        df.show(getParentFragmentManager(), "CameraPermissionDialog");
    }

    /**
     * Second tour step. It returns true when it showed NotificationDialogFragment, and the tour
     * then continues from that dialog's buttons or from the permission callbacks. It returns false
     * for non-Japanese settings, when notifications are already allowed, or when the last prompt
     * is too recent.
     */
    private boolean requestNotificationPermission() {

        if (LogicUtil.isJapaneseLang() && !NotificationUtil.checkNotificationPermission(getActivity())) {
            long timestamp = SettingsV4.getInstance().getPermissionNotificationTimestamp();
            // 30日
            if (System.currentTimeMillis() - timestamp > 2592000000L) {
                NotificationDialogFragment dialog = new NotificationDialogFragment();
                dialog.setPositiveBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogManager.getInstance().addLogByViewCounts("Show_Use_Notification", "", true);
                        try {
                            // POST_NOTIFICATIONS is a runtime permission only from API 33, so on
                            // older versions the positive button only logs.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                mNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The back button skips the permission and moves on to the point guide.
                dialog.setBackBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tourSolvvyPointGuide();
                    }
                });
                DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
                return true;
            }
        }
        return false;
    }

    /**
     * First tour step. When the news screen opens, NewsCallback continues the tour on return;
     * otherwise the tour goes straight to the notification step.
     */
    private void tourNews() {
        if (showNewsActivity()) {
            return;
        }
        tourNotificationPermission();
    }

    /**
     * Each step returns true when it opened UI whose callback carries the tour forward, so the
     * next step runs here only when nothing was shown.
     */
    private void tourNotificationPermission() {
        if (requestNotificationPermission()) {
            return;
        }
        tourSolvvyPointGuide();
    }

    /**
     * Final step; its result is ignored because nothing follows it.
     */
    private void tourSolvvyPointGuide() {
        showSolvvyPointGuide();
    }

    /**
     * API 33 and later use the system photo picker action, older versions the media-store pick
     * intent; the chosen image comes back in SystemGalleryCallback.
     */
    private void showSystemGallery() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        intent.setType("image/*");
        mSystemGalleryLauncher.launch(intent);
    }

    /**
     * Shows the news screen at most once per MainActivity instance, tracked by isNewsShowed. It
     * needs a Preinstall config of 0, the Japanese language, news enabled in settings and the
     * delete-ad flag off. The flag is set before launching, so a later call returns false at once.
     */
    private boolean showNewsActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity.isNewsShowed) {
                return false;
            }
            if (ConfigUtil.getInt("Preinstall", 0) == 0
                    && LogicUtil.isJapaneseLang() && SettingsV4.getInstance().isNewsVisible() && !SettingsV4.getInstance().getDeleteAdFlag()) {
                mainActivity.isNewsShowed = true;
                IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                intent.putExtra("check", true);
                intent.setCallActivity(new ActivityInformation(NewsActivity.class));
                intent.setupForCallActivity();
                // Launched through mNewsLauncher with fade animations so that its result reaches
                // NewsCallback.
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.fade_in, R.anim.fade_out);
                mNewsLauncher.launch(intent, optionsCompat);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the point guide to Japanese users who have the mission shown but not yet agreed, once
     * the configured interval in days has passed since the stored timestamp; an interval of 0 or
     * less disables it.
     */
    private boolean showSolvvyPointGuide() {
        if (LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getPointMissionShow() && !SettingsV4.getInstance().getPointMissionAgree()) {
            long delta = SettingsV4.getInstance().getPointMissionGuideInterval();
            if (delta > 0) {
                long timestamp = SettingsV4.getInstance().getPointMissionGuideTimestamp();
                // Converts days to milliseconds in long arithmetic; for example, an interval of 7
                // gives 7 × 86400000 = 604800000 ms.
                if (System.currentTimeMillis() - timestamp > delta * 24 * 60 * 60 * 1000) {
                    SolvvyPointGuideDialogFragment dialog = new SolvvyPointGuideDialogFragment();
                    // The positive button asks MainActivity to show the point terms and does
                    // nothing under any other host.
                    dialog.setPositiveBtnListener((v) -> {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).showSolvvyPointTos(true);
                        }
                    });
                    DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies a zoom level only when the zoom setting is on, clamping it to 0–100 and mapping it
     * linearly, so 120 becomes 100 (zoom 1.0) and -2 becomes 0. isSetProgress is false when the
     * call comes from the seek bar itself, which already shows the value.
     */
    private void setZoom(int level, boolean isSetProgress) {
        if (SettingsV4.getInstance().isZoomVisible()) {
            if (level > ZOOM_MAX) {
                level = ZOOM_MAX;
            }
            if (level < 0) {
                level = 0;
            }
            try {
                if (cameraHandler != null) {
                    cameraHandler.setLinearZoom((float) level / ZOOM_MAX);
                }
                if (isSetProgress && zoomSeek != null) {
                    zoomSeek.setProgress(level);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Straight-line distance between the first two pointers; for example, (10,10) and (40,50) give
     * 50. It returns 0 when reading the pointers fails, and the touch listener ignores a distance
     * of 0.
     */
    private double getPointerDistance(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    /**
     * Shows a short toast for a string resource from any thread by posting to the handler.
     * Messages that arrive during the suppression window below are dropped, not delayed.
     */
    protected void notifyException(final int stringId) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mToastShowing) {
                        try {
                            Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT).show();
                            mToastShowing = true;
                            // 2秒間はToastを重ねて出さない
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mToastShowing = false;
                                }
                            }, 2 * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the camera ad, inserts it into the ad_area view and starts it; exceptions are only
     * printed, so the screen keeps working without an ad.
     */
    private void loadAdDelay() {
        try {
            ad_product = AdProxy.adCreator_camera().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives CameraHandler events. The bind callbacks post their UI work to the handler, while
     * onPreviewFrame decodes on whatever thread delivers the frame.
     */
    private class CameraListener implements CameraHandler.CameraListener {

        @Override
        public void onBindSuccess(CameraInfo cameraInfo) {
            if (handler != null) {
                handler.post(() -> {
                    try {
                        // Zoom controls appear only when the camera reports a zoom state and the
                        // zoom setting is on; the bar starts at the camera's current linear zoom
                        // times 100.
                        ZoomState zoomState = cameraInfo.getZoomState().getValue();
                        if (zoomState != null && SettingsV4.getInstance().isZoomVisible()) {
                            zoomSeek.setProgress((int) (zoomState.getLinearZoom() * ZOOM_MAX));
                            zoomSeek.setVisibility(View.VISIBLE);
                            zoomDownButton.setVisibility(View.VISIBLE);
                            zoomUpButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The flash toggle is shown only on devices that report a flash unit.
                        if (cameraInfo.hasFlashUnit()) {
                            flashButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The trouble hint area is shown only for Japanese settings.
                        if (LogicUtil.isJapaneseLang()) {
                            troubleButtonArea.setVisibility(View.VISIBLE);
                        } else {
                            troubleButtonArea.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Each successful bind starts with continuous mode off and its toggle
                        // unchecked, then shows the toggle and its label.
                        continuousModeFlag = false;
                        continuousButton.setChecked(false);
                        continuousButton.setVisibility(View.VISIBLE);
                        continuousLabel.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        @Override
        public void onBindError() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A bind error shows a toast, and the camera controls stay hidden.
                            Toast.makeText(getActivity(), R.string.camera_starting_error, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onPreviewFrame(Bitmap bitmap, int degree) {
            if (bitmap != null) {
                LogUtil.s("CameraListener#onPreviewFrame: width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight() + ", degree=" + degree);
                try {
                    // A detached fragment has no context, so frames that arrive after detach are
                    // ignored.
                    if (CameraFragment.this.getContext() == null) {
                        return;
                    }
                    // Synchronizing on the fragment serialises frame handling, so the
                    // mDecAnalysisFlg check and the post that sets it cannot interleave with
                    // another frame.
                    synchronized (CameraFragment.this) {
                        if (mDecAnalysisFlg) {
                            // 解析した結果仕分け画面に遷移しようとしている
                            LogUtil.s("CameraListener#onPreviewFrame: skip");
                            return;
                        }

                        // Exceptions from frames with no code are caught below and only printed,
                        // so scanning continues silently.
                        DecodeResult result = CameraUtil.decode(9999, bitmap);
                        BaseIconV4 icon = parseDecodeResult(result);

                        if (icon != null) {
                            if (continuousModeFlag) {
                                // Codes with null raw data, or codes already collected, are
                                // ignored, so only new codes vibrate and count.
                                if (icon.source.rawData != null && !continuousResult.containsKey(icon.source.rawData)) {
                                    continuousResult.put(icon.source.rawData, icon);
                                    soundVibration();
                                    int n = continuousResult.size();
                                    // Reaching CONTINUOUS_RESULT_MAX (3) posts the results at
                                    // once; below it only the counter label changes. Counts 1 and
                                    // 2 use dedicated strings, and the formatted default applies
                                    // only if the maximum is raised above 3.
                                    if (n >= CONTINUOUS_RESULT_MAX) {
                                        postContinuousResult();
                                    } else if (handler != null) {
                                        // n is captured for the posted lambda, so the label shows
                                        // the count at the time of this scan even if the map grows
                                        // before the post runs.
                                        handler.post(() -> {
                                            switch (n) {
                                                case 1:
                                                    continuousCount.setText(R.string.continuous_count1);
                                                    break;
                                                case 2:
                                                    continuousCount.setText(R.string.continuous_count2);
                                                    break;
                                                default:
                                                    continuousCount.setText(getString(R.string.continuous_counts, n));
                                                    break;
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Single mode opens the detail screen at the first accepted code.
                                soundVibration();
                                postDetailResult("Camera", icon);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    bitmap.recycle();
                }
            }
        }

        private void updateSizeLabel(Bitmap bitmap) {
            if (mSizeText != null) {
                mSizeText.setText(String.format(Locale.getDefault(), "w:%d, h:%d", bitmap.getWidth(), bitmap.getHeight()));
                mSizeText.setVisibility(View.VISIBLE);
            }
            if (mCaptureButton != null) {
                mCaptureButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Focus results are only logged.
         */
        @Override
        public void onFocus(String message, boolean result) {
            LogUtil.s("CameraListener#onFocus: tag=" + message + ", result=" + result);
        }
    }

    /**
     * Only user drags reach setZoom. Progress set from code in setZoom, onResume and onBindSuccess
     * is ignored here, which keeps values from feeding back.
     */
    private class ZoombarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                try {
                    // Passing false avoids setting the progress again on the bar that is already
                    // reporting it.
                    setZoom(seekBar.getProgress(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Logs each switch and forwards it to the torch through cameraHandler; a failure shows the
     * flash-error toast.
     */
    private class FlashButtonChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                if (isChecked) {
                    LogManager.getInstance().addLogByViewCounts("Camera_FlashOn", "");
                } else {
                    LogManager.getInstance().addLogByViewCounts("Camera_FlashOff", "");
                }
                if (cameraHandler != null) {
                    cameraHandler.setFlash(isChecked);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.camera_flash_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turning the toggle on clears earlier results and shows the zero counter. Turning it off
     * flushes what was collected: more than one code opens the multi-result screen, exactly one
     * opens the normal detail screen, and none simply leaves continuous mode.
     */
    private class ContinuousButtonChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (continuousResult == null) {
                return;
            }
            if (isChecked) {
                continuousModeFlag = true;
                continuousResult.clear();
                continuousCount.setText(R.string.continuous_count0);
                continuousCount.setVisibility(View.VISIBLE);
            } else {
                int count = continuousResult.size();
                if (count > 1) {
                    postContinuousResult();
                } else if (count > 0) {
                    Iterator<BaseIconV4> iterator = continuousResult.values().iterator();
                    postDetailResult("Camera", iterator.next());
                } else {
                    continuousModeFlag = false;
                    continuousCount.setVisibility(View.GONE);
                }
            }
        }
    }

    private class MenuScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                // -1 checks whether the strip can still scroll toward its start, 1 toward its end.
                menuLeftButton.setEnabled(recyclerView.canScrollHorizontally(-1));
                menuRightButton.setEnabled(recyclerView.canScrollHorizontally(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value named position is matched against string resource ids, so each menu item is
     * identified by its label id.
     */
    private class MenuEventListener implements CameraMenuAdapter.CameraMenuEventListener {

        @Override
        public void onItemClick(int position) {
            switch (position) {
                case R.string.camera_menu_album:
                    LogManager.getInstance().addLogByViewCounts("Yoko_Photo", "", true);
                    showSystemGallery();
                    break;
                case R.string.camera_menu_fortune:
                    LogManager.getInstance().addLogByViewCounts("Yoko_Fortune", "", true);
                    try {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            Bundle bundle = new Bundle();
                            // Switches MainActivity to the home tab with the viewid home_fortune
                            // in the bundle.
                            bundle.putString("viewid", "home_fortune");
                            ((MainActivity) activity).updateFragment(R.id.tab_home, true, bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.string.camera_menu_loupe:
                    LogManager.getInstance().addLogByViewCounts("Yoko_Loupe", "", true);
                    try {
                        // Releases this fragment's camera binding before opening LoupeActivity;
                        // the OCR and EAN128 items below do the same before opening their
                        // activities.
                        cameraHandler.destroy();
                        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                        intent.setCallActivity(new ActivityInformation(LoupeActivity.class));
                        intent.startActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.string.camera_menu_ocr:
                    LogManager.getInstance().addLogByViewCounts("Yoko_OCR", "", true);
                    try {
                        cameraHandler.destroy();
                        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                        intent.setCallActivity(new ActivityInformation(OcrCameraActivity.class));
                        intent.startActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.string.camera_menu_ean128:
                    LogManager.getInstance().addLogByViewCounts("Yoko_EAN128", "", true);
                    try {
                        cameraHandler.destroy();
                        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                        intent.setCallActivity(new ActivityInformation(Ean128MenuActivity.class));
                        intent.startActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With one finger, a press starts autofocus at the touch point and consumes the event. With
     * two or more fingers, successive distances are compared for pinch zoom.
     */
    private class PreviewViewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (event != null) {
                    if (event.getPointerCount() > 1) {
                        double distance = getPointerDistance(event);
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_POINTER_DOWN:
                                // A second finger going down records the starting distance when it
                                // could be measured.
                                if (distance > 0.0f) {
                                    pinchDistance = distance;
                                }
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                // Lifting a finger ends tracking, so the next pinch needs a new
                                // pointer-down to set the reference.
                                pinchDistance = 0.0f;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (distance > 0.0f && pinchDistance > 0.0f) {
                                    int level = zoomSeek.getProgress();
                                    // Each move event changes zoom by at most one step, however
                                    // far the fingers moved; for example, distance 200 to 230 with
                                    // progress 40 gives 41, and 230 becomes the new reference.
                                    if (distance > pinchDistance) {
                                        setZoom(level + ZOOM_WEIGHT / 2, true);
                                    } else if (distance < pinchDistance) {
                                        setZoom(level - ZOOM_WEIGHT / 2, true);
                                    }
                                    pinchDistance = distance;
                                }
                                break;
                        }
                    } else {
                        float x = event.getX();
                        float y = event.getY();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (cameraHandler != null) {
                                    cameraHandler.startAutoFocus(cameraPreview, x, y, null);
                                    // Returning true on the press tells the view system this
                                    // listener handles the gesture, so it keeps getting the later
                                    // events.
                                    return true;
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Handles the system camera-permission result. Granted is logged. A denial with no rationale
     * expected offers app settings, and any other denial shows a toast. Every path except opening
     * settings continues with tourNews.
     */
    private class CameraPermissionCallback implements ActivityResultCallback<Boolean> {

        @Override
        public void onActivityResult(Boolean result) {
            if (result == Boolean.TRUE) {
                LogManager.getInstance().addLogByViewCounts("Allow_Use_Camera", "", true);
            } else {
                // A false rationale result after a denial is treated as the system no longer
                // prompting, so app settings is offered as the way to grant access.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ConfirmationDialogFragment df = new ConfirmationDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_camera_error_msg));
                    bundle.putBoolean("cancel", false);
                    df.setArguments(bundle);
                    df.setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == R.string.ok) {
                                try {
                                    // Opening app settings ends the tour on this path; tourNews is
                                    // not called.
                                    PermissionUtil.openSystemAppInfo(getActivity(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                tourNews();
                            }
                        }
                    });
                    df.show(getParentFragmentManager(), "CameraPermissionDialogError");
                    // Returns here so that tourNews runs only from the dialog listener, not a
                    // second time below.
                    return;
                } else {
                    Toast.makeText(getActivity(), MyApplication.getResourceString(R.string.permission_use_camera), Toast.LENGTH_SHORT).show();
                }
            }
            tourNews();
        }
    }

    /**
     * Acts on the result only when the host is MainActivity; otherwise it goes straight to the
     * point guide.
     */
    private class NotificationPermissionCallback implements ActivityResultCallback<Boolean> {

        @Override
        public void onActivityResult(Boolean result) {
            if (getActivity() instanceof MainActivity) {
                if (result == Boolean.TRUE) {
                    LogManager.getInstance().addLogByViewCounts("Allow_Use_Notification", "", true);
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        try {
                            // The return from the settings screen reaches
                            // NotificationAppInfoCallback, which finishes the tour, so this
                            // returns early; if opening fails, the guide is shown below instead.
                            PermissionUtil.openSystemAppInfo(getActivity(), mNotificationAppInfoLauncher);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogManager.getInstance().addLogByViewCounts("Deny_Use_Notification", "", true);
                    }
                }
            }
            tourSolvvyPointGuide();
        }
    }

    /**
     * Re-reads the actual notification permission after the settings screen, because its result
     * code says nothing about it, logs the state and continues to the point guide.
     */
    private class NotificationAppInfoCallback implements ActivityResultCallback<ActivityResult> {

        @Override
        public void onActivityResult(ActivityResult result) {
            if (NotificationUtil.checkNotificationPermission(getActivity())) {
                LogManager.getInstance().addLogByViewCounts("Allow_Use_Notification", "", true);
            } else {
                LogManager.getInstance().addLogByViewCounts("Deny_Use_Notification", "", true);
            }
            tourSolvvyPointGuide();
        }
    }

    /**
     * Handles the picked image: it reads the size, loads a reduced bitmap, decodes it with the
     * same pipeline as the preview and opens the detail screen tagged "Gallery". A cancelled pick
     * or missing data does nothing, and an unreadable image gets the failed_get_image toast.
     */
    private class SystemGalleryCallback implements ActivityResultCallback<ActivityResult> {

        @Override
        public void onActivityResult(ActivityResult result) {
            if (result != null) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            Bitmap bitmap = null;
                            try {
                                // Only the image bounds are read first; a width or height of 0
                                // leaves the bitmap null and leads to the failed_get_image toast.
                                BitmapFactory.Options options = ImageUtil.readBitmapOptions(uri);
                                int w = options.outWidth;
                                int h = options.outHeight;
                                if (w > 0 && h > 0) {
                                    // 長辺が960px程度になるよう縮小して読み込む
                                    float r = Math.min(960.0f / w, 960.0f / h);
                                    if (r > 0.0f && r < 1.0f) {
                                        bitmap = ImageUtil.readBitmap(uri, (int) (1.0f / r));
                                    } else {
                                        bitmap = ImageUtil.readBitmap(uri);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                                try {
                                    // Unlike the preview path, a thrown "nothing decoded" result
                                    // here becomes the parse-error toast.
                                    DecodeResult decodeResult = CameraUtil.decode(9999, bitmap);
                                    BaseIconV4 icon = parseDecodeResult(decodeResult);
                                    if (icon != null) {
                                        soundVibration();
                                        postDetailResult("Gallery", icon);
                                    }
                                } catch (Exception e) {
                                    notifyException(R.string.camera_parse_error);
                                } finally {
                                    // The bitmap is recycled on every path once decoding is done.
                                    bitmap.recycle();
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes the return from the news screen. A returned viewid selects a tab in MainActivity;
     * with no viewid, the tour continues with the notification step.
     */
    private class NewsCallback implements ActivityResultCallback<ActivityResult> {

        @Override
        public void onActivityResult(ActivityResult result) {
            String viewId = null;
            if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    viewId = intent.getStringExtra("viewid");
                }
            }
            if (viewId != null && !viewId.isEmpty()) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    // home_coderally opens the stamp rally tab and home_pointmission the point
                    // mission tab; any other id opens the home tab with the viewid passed along.
                    if ("home_coderally".equals(viewId)) {
                        ((MainActivity) activity).updateFragment(R.id.tab_stamprally, true);
                    } else if ("home_pointmission".equals(viewId)) {
                        ((MainActivity) activity).updateFragment(R.id.tab_pointmission, true);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("viewid", viewId);
                        ((MainActivity) activity).updateFragment(R.id.tab_home, true, bundle);
                    }
                }
            } else {
                tourNotificationPermission();
            }
        }
    }
}
