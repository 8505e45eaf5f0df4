/*
 * Reads FeliCa (NfcF) IC cards while the screen is in front and shows the cards read in an
 * ICCardFragment, or an error dialog. onCreate checks the NFC adapter: if it is missing or off, a
 * dialog leads to the NFC settings and the activity finishes. Otherwise it builds a PendingIntent
 * that sends tag intents back to this same activity. onResume and onPause turn foreground dispatch
 * on and off, so tags reach onNewIntent only while the activity is resumed. A card list can also
 * arrive in the launch intent, and an ad loads one main-loop turn after onCreate and follows
 * resume, pause and destroy.
 */
package jp.teldera.app_barcodereader.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Objects;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.fragment.ICCardFragment;
import jp.teldera.app_barcodereader.model.iccard.ICCardNfcF;

public class ICCardActivity extends BaseFragmentActivity {

    /**
     * Null when the device has no NFC adapter; pendingIntent stays null when NFC is off, so both
     * are checked before dispatch is enabled or disabled.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    /**
     * Filters and tech lists handed to enableForegroundDispatch in onResume.
     */
    private IntentFilter[] filters;
    private String techLists[][];

    private Handler handler;
    /**
     * Created by loadAdDelay and stays null if creation throws; each lifecycle method checks it
     * before use.
     */
    private AdProduct ad_product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resumes the process-wide WebView timers through a throwaway WebView; failures are only
        // logged.
        try { (new WebView(this)).resumeTimers(); } catch (Exception e) { e.printStackTrace(); }

        setContentView(R.layout.activity_iccard);

        createTitleBarImpl(this);
        this.setActionBarIconClickable(true);
        this.getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        this.filters = new IntentFilter[] { techDetected };

        // 対象の通信方式 (今回は FeliCa のみ)
        this.techLists = new String[][] { new String[] {
            NfcF.class.getName()
        } };

        // requireNonNull throws if there is no NFC service at all, so only a null or disabled
        // adapter is handled below.
        NfcManager nfcManager = (NfcManager) Objects.requireNonNull(this.getSystemService(Context.NFC_SERVICE));
        this.nfcAdapter = nfcManager.getDefaultAdapter();

        // NFCアダプタが無い、もしくはオフなら設定画面への案内を表示する
        if (this.nfcAdapter == null || !this.nfcAdapter.isEnabled()) {
            ConfirmationDialogFragment dialogFragment = new ConfirmationDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", MyApplication.getResourceString(R.string.iccard_off));
            args.putInt("positive", R.string.settings);
            dialogFragment.setArguments(args);
            dialogFragment.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == R.string.ok) {
                        startActivity(new android.content.Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
                        finish(); // 一回消す
                    } else finish();
                }
            });
            dialogFragment.show(this.getSupportFragmentManager(), null);

        } else {
            // SINGLE_TOP makes the tag intent come back into this running instance through
            // onNewIntent rather than starting a new one, and FLAG_MUTABLE lets the system add the
            // tag extra to it.
            Intent intent = new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);

            // NDEF検出用のフィルタ (text/plain)
            try {
                IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
                tech.addDataType("text/plain");

            } catch (IntentFilter.MalformedMimeTypeException e) {
                e.printStackTrace();
            }
        }

        // 起動方法チェック
        Intent intent = this.getIntent();
        // With a card list from the launch intent, a successful result returns early and skips the
        // ad; on failure the error dialog shows and the ad still loads.
        boolean launch = intent.getBooleanExtra("launch", false);
        if (launch) {
            // ICカード読み取り
            ArrayList<ICCardNfcF> cardList = intent.getParcelableArrayListExtra("list");
            boolean result = this.showResult(cardList, true);
            if (result) return;
        }

        // 広告の読み込みは次のメインループで行う
        this.handler = new Handler();
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                loadAdDelay();
            }
        });
    }

    private void loadAdDelay() {
        try {
            // Any exception while creating, attaching or starting the ad is logged, and the screen
            // keeps working without it.
            this.ad_product = AdProxy.adCreator_iccardRead().create(this);
            this.ad_product.intoView(this.findViewById(R.id.ad_area));
            this.ad_product.start();
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the tag delivered by foreground dispatch and passes false, so when read yields
        // null the iccard_error message is shown rather than the iccard_error_detail one used for
        // a launch list.
        this.showResult(ICCardNfcF.read((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setActionBarCaption(MyApplication.getResourceString(R.string.home_iccard));

        // Dispatch is enabled on every resume and disabled in onPause under the same checks, so it
        // is active only while this activity is in front.
        if (this.pendingIntent != null && this.nfcAdapter != null) this.nfcAdapter.enableForegroundDispatch(this, this.pendingIntent, this.filters, this.techLists);

        if (this.ad_product != null) {
            try { this.ad_product.resume(); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.pendingIntent != null && this.nfcAdapter != null) this.nfcAdapter.disableForegroundDispatch(this);

        if (this.ad_product != null) {
            try { this.ad_product.pause(); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only after destroy returns without throwing.
        if (this.ad_product != null) {
            try {
                this.ad_product.destroy();
                this.ad_product = null;
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * When cardList is non-null, even if empty, this replaces the container with an ICCardFragment
     * holding the list and returns true. When it is null, it shows an error dialog and returns
     * false. minimalInfo only chooses which error message the dialog shows.
     */
    private boolean showResult(ArrayList<ICCardNfcF> cardList, boolean minimalInfo) {
        if (cardList != null) {
            ICCardFragment fragment = new ICCardFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", cardList);
            fragment.setArguments(bundle);

            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(R.id.container, fragment);
            trans.commit();

            // IC読み取りに成功した
            return true;
        } else {
            SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
            Bundle args = new Bundle();
            if (minimalInfo) args.putString("message", MyApplication.getResourceString(R.string.iccard_error_detail));
            else args.putString("message", MyApplication.getResourceString(R.string.iccard_error));
            dialogFragment.setArguments(args);
            dialogFragment.show(this.getSupportFragmentManager(), null);

            // IC読み取りに失敗した
            return false;
        }
    }
}
