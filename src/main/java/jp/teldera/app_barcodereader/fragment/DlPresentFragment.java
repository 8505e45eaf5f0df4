/*
 * Shows five missions, each with an icon, a clear mark set from a stored settings flag, and a
 * description dialog on tap. An intro button opens DlPresentIntroActivity. An entry button opens
 * DlPresentEntryActivity and is enabled only when all five flags are true. Settings are read once
 * per onCreateView, so the clear marks and the button state change only when the view is created
 * again.
 */
package jp.teldera.app_barcodereader.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.DlPresentEntryActivity;
import jp.teldera.app_barcodereader.activity.DlPresentIntroActivity;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class DlPresentFragment extends BaseFragment {
    ViewGroup baseLayout;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseFragmentActivity)getActivity()).setActionBarMenuVisible(View.GONE);
        ((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.GONE);

        baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_dl_present, container, false);

        // Read once here; flag changes made while this view exists are not reflected until it is
        // recreated.
        SettingsV4 settings = SettingsV4.getInstance();

        // QRのミッション
        setMissionIcon(R.id.icon_dl_present_qr, R.id.icon_dl_present_qr_clear, settings.getDlPresentCleared_QR(), R.string.dl_present_qr_description);
        // 口コミのミッション
        setMissionIcon(R.id.icon_dl_present_kuchikomi, R.id.icon_dl_present_kuchikomi_clear, settings.getDlPresentCleared_Kuchikomi(), R.string.dl_present_kuchikomi_description);
        // OCRのミッション
        setMissionIcon(R.id.icon_dl_present_ocr, R.id.icon_dl_present_ocr_clear, settings.getDlPresentCleared_OCR(), R.string.dl_present_ocr_description);
        // 楽天リワードのミッション
        setMissionIcon(R.id.icon_dl_present_reward, R.id.icon_dl_present_reward_clear, settings.getDlPresentCleared_RakutenReward(), R.string.dl_present_rakuten_reward_description);
        // 拡大鏡のミッション
        setMissionIcon(R.id.icon_dl_present_loupe, R.id.icon_dl_present_loupe_clear, settings.getDlPresentCleared_Loupe(), R.string.dl_present_loupe_description);

        // 説明ボタン
        baseLayout.findViewById(R.id.button_dl_present_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                intent.setCallActivity(new ActivityInformation(DlPresentIntroActivity.class));
                intent.startActivity();
            }
        });

        View entryButton = baseLayout.findViewById(R.id.button_dl_present_entry);

        // 全部クリアしていたら、エントリーボタンを押せるようにする
        entryButton.setEnabled(false);
        if (settings.getDlPresentCleared_QR() && settings.getDlPresentCleared_Kuchikomi() && settings.getDlPresentCleared_OCR()
                && settings.getDlPresentCleared_RakutenReward() && settings.getDlPresentCleared_Loupe()) {
            entryButton.setEnabled(true);
        }

        // エントリーボタン
        entryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                intent.setCallActivity(new ActivityInformation(DlPresentEntryActivity.class));
                intent.startActivity();
            }
        });

        return baseLayout;
    }

    /**
     * INVISIBLE rather than GONE keeps the clear mark's space, so icons do not shift between
     * cleared and uncleared states. The description string is resolved when the icon is tapped.
     */
    protected void setMissionIcon(int iconId, int clearIconId, boolean isCleared, int descriptionId){
        baseLayout.findViewById(clearIconId).setVisibility(isCleared ? View.VISIBLE : View.INVISIBLE);
        baseLayout.findViewById(iconId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The OK button has no listener, so it only dismisses the dialog; each tap builds
                // a new dialog from the current activity.
                builder.setMessage(getResources().getString(descriptionId))
                        .setPositiveButton("OK", null).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }
    };
}
