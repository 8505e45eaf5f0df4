/*
 * Displays the text carried by a serializable BaseAction in the "action" intent extra, with its
 * subject as the title bar caption, and offers a popup menu to copy the text to the clipboard or
 * share it through another app. The activity closes at once when that extra is missing. When the
 * "mode" extra is "2" and ads are not turned off in settings, an ad is created after onCreate
 * returns and then paused, resumed and destroyed along with the activity; otherwise the ad area is
 * hidden.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.UIViewGenerator;
import jp.teldera.app_barcodereader.util.FirebaseUtil;

public class TextActivity extends BaseFragmentActivity implements View.OnClickListener {

  /**
   * Copy and share both read the text currently shown in this view.
   */
  protected TextView text;

  /**
   * Built from UIViewGenerator.createTextMenu; onClick shows it under the title bar menu button
   * and dismisses it after copy or share.
   */
  protected PopupWindow menuPopupWindow;

  //ad
  private AdProduct ad_product;

  /**
   * Container the ad is placed into; hidden when no ad is shown.
   */
  private ViewGroup adArea;

  private Handler handler;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent tsrc = getIntent();
    final BaseAction iconModel = ((BaseAction) tsrc.getSerializableExtra("action"));

    // iconModelがない場合NGとする
    if (iconModel == null) {
      // The return is needed; without it the code below would dereference the null action.
      finish();
      return;
    }

    //FirebaseRemoteConfigインスタンスを作成
    String testData = SettingsV4.getInstance().getConfig_read_data();
    // Remote config is fetched only when no config data is stored yet (null or empty).
    if (testData == null || testData.length() == 0) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          FirebaseUtil.getRemoteConfig(TextActivity.this);
        }
      });
    }

    // WebViewのタイマーを再開
    try{
      // resumeTimers acts on all WebViews in the process, so a temporary WebView is enough to
      // restart timers paused elsewhere.
      new WebView(TextActivity.this).resumeTimers();
    }catch (Exception e){
      e.printStackTrace();
    }

    setContentView(R.layout.activity_text);
    this.createTitleBarImpl(this);

    String title = iconModel.getParams().subject;
    // A missing subject becomes an empty caption.
    if (title == null)
      title = "";
    this.setActionBarCaption(title);
    this.setActionBarFunctionButtonVisible(View.GONE);
    this.setActionBarMenuVisible(View.VISIBLE);
    this.getActionBarMenu().setOnClickListener(this);

    this.setActionBarIconClickable(true);
    this.getActionBarIcon().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Tapping the title bar icon acts the same as the back key.
          getOnBackPressedDispatcher().onBackPressed();
      }
    });

    this.text = this.findViewById(R.id.text);
    this.text.setText(iconModel.getParams().getData());

    // アクションポップアップウィンドウ
    this.menuPopupWindow = UIViewGenerator.createTextMenu(this);

    // ad
    handler = new Handler();
    adArea = this.findViewById(R.id.ad_area);
    // 広告表示
    if ("2".equals(tsrc.getStringExtra("mode")) && !SettingsV4.getInstance().getDeleteAdFlag()) {
      // 遅延実行
      handler.post(new Runnable() {
        @Override
        public void run() {
          // ad
          loadAdDelay();
        }
      });
    } else {
      adArea.setVisibility(View.GONE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Stays null when no ad was loaded or loading failed, so pause, resume and destroy are
    // skipped.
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

    if (ad_product != null) {
      try {
        ad_product.pause();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (ad_product != null) {
      try {
        // The field is cleared only when destroy does not throw.
        ad_product.destroy();
        ad_product = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.actionbar_menu:
        // The menu is anchored under the view with the clicked id, the title bar menu button.
        menuPopupWindow.showAsDropDown(findViewById(v.getId()));
        break;
      case R.id.text_copy:
        ClipboardManager cmanager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        String copyTxt = text.getText().toString();
        // Clip labelled "text_data" with MIME type text/plain holding the displayed text.
        ClipData cData = new ClipData(new ClipDescription("text_data", new String[]{"text/plain"}), new ClipData.Item(copyTxt));
        cmanager.setPrimaryClip(cData);
        // The copy toast is shown only on versions below S_V2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
          // API 32 未満のみ TOAST を表示する
          Toast.makeText(getApplicationContext(), R.string.success_copy, Toast.LENGTH_SHORT).show();
        }
        try {
          menuPopupWindow.dismiss();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case R.id.text_share:
        try {
          //テキストを共有する
          Intent i2 = new Intent(Intent.ACTION_SEND);
          i2.setType("text/plain");
          i2.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
          startActivity(i2);
        } catch (Exception e) {
          // If no app can take the share intent, startActivity throws and a failure toast is
          // shown.
          Toast.makeText(getApplicationContext(), R.string.failed_share, Toast.LENGTH_SHORT).show();
        }
        try {
          menuPopupWindow.dismiss();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
    }
  }

  /**
   * 広告をロードする(遅延実行)
   */
  private void loadAdDelay() {
    // Takes an ad from the result-screen creator, puts it into adArea and starts it; any failure
    // is only printed.
    try {
      ad_product = AdProxy.adCreator_readResultData().create(TextActivity.this);
      ad_product.intoView(adArea);
      ad_product.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
