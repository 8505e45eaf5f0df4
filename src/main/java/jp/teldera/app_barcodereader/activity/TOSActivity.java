/*
 * Shows the terms-of-service screen and, once the user agrees, carries the app through its first
 * server exchange to the next screen. Agreeing waits for the ad consent step, then either opens
 * the main screen at once (when the intent's showTosFlag extra is true) or saves the agreement and
 * asks the server for an id through the connect controller. Server replies come back through
 * onPostExecuteImpl, which runs a per-request callback if one is attached, then handles a quit
 * reply, the id reply or a failure. After an id arrives, Firebase messaging either gets a token
 * and registers it with the server, or deletes it, depending on the DefaultNotification config
 * value. Most of these paths end in launchMain, whose mainLaunched guard makes the move to the
 * next screen happen once.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.FCMProxy;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdInitializeListener;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectType;
import jp.teldera.app_barcodereader.connect.IConnectResponseIconitId;
import jp.teldera.app_barcodereader.connect.IConnectSimpleResponse;
import jp.teldera.app_barcodereader.connect.RequestParam;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.WebViewDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.basic.Notification;
import jp.teldera.app_barcodereader.model.json.request.BaseRequest;
import jp.teldera.app_barcodereader.model.json.request.NotificationSetRequest;
import jp.teldera.app_barcodereader.model.json.response.BaseResponse;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.ConfigUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.UserSetting;

import net.arnx.jsonic.JSON;

/**
 * TOS画面
 */
public class TOSActivity extends BaseFragmentActivity implements IConnectResponseIconitId {
  /**
   * Root container of the layout; every button on this screen is looked up inside it.
   */
  private ViewGroup baseLayout;

  /**
   * Read from the intent extra in showAgainTos (false when absent); when true, agreement skips the
   * server request and opens the main screen directly.
   */
  private boolean showTosFlag;
  /**
   * When the intent extra is true, a dialog with the update_tos message is shown as the screen
   * opens.
   */
  private boolean showDialogFlag;

  private boolean isQuit;

  /**
   * Set once launchMain has started the next screen, so later calls do nothing.
   */
  private boolean mainLaunched;

  /**
   * Gate for runPreinstallIfNecessary; the carrier handlers run only while it is true.
   */
  private boolean needNotify;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tos);
    baseLayout = findViewById(R.id.container);

    // Must be set before runPreinstallIfNecessary is called further down, or the preinstall branch
    // would be skipped.
    needNotify = true;


    final Button agreeBtn = baseLayout.findViewById(R.id.agreeBtn);

    // 同意ボタン
    agreeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // アクション実行後、agreeBtnを無効化
        agreeBtn.setEnabled(false);

        // [Admob同意ダイアログ]
        MyApplication.getMyApplication().checkAdConsentAndInitialize(TOSActivity.this, new AdInitializeListener() {
          @Override
          public void onComplete() {
            agreement();
          }
        });
      }
    });


    final Button cancelButton = baseLayout.findViewById(R.id.cancelBtn);

    // Only a Preinstall value of 4 keeps the decline button and makes it end the app; any other
    // value, including the default 0, hides it.
    int preInstall = ConfigUtil.getInt("Preinstall", 0);
    if(preInstall == 4){
      // 同意しない 処理
      cancelButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          MyApplication.terminate();
        }
      });
    }
    else{
      cancelButton.setVisibility(View.GONE);
    }

    Button tos1Button = baseLayout.findViewById(R.id.tos1);
    tos1Button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Each of the three document buttons chooses the Japanese or the English URL by
        // LogicUtil.isJapaneseLang and opens it with the matching title.
        if (LogicUtil.isJapaneseLang()) {
          showWebView(R.string.tos1, ConnectConfig.URL_TOS_JP);
        } else {
          showWebView(R.string.tos1, ConnectConfig.URL_TOS_EN);
        }
      }
    });
    Button tos2Button = baseLayout.findViewById(R.id.tos2);
    tos2Button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (LogicUtil.isJapaneseLang()) {
          showWebView(R.string.tos2, ConnectConfig.URL_PRIVACY_KOJIN_JP);
        } else {
          showWebView(R.string.tos2, ConnectConfig.URL_PRIVACY_KOJIN_EN);
        }
      }
    });
    Button tos3Button = baseLayout.findViewById(R.id.tos3);
    tos3Button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (LogicUtil.isJapaneseLang()) {
          showWebView(R.string.tos3, ConnectConfig.URL_PRIVACY_APP_JP);
        } else {
          showWebView(R.string.tos3, ConnectConfig.URL_PRIVACY_APP_EN);
        }
      }
    });

    baseLayout.findViewById(R.id.agreeBtn).setVisibility(View.VISIBLE);
    baseLayout.findViewById(R.id.agreeBtn).setEnabled(true);

    // Registering this activity as observer routes connect replies to onPostExecuteImpl; onResume
    // and onPause switch it on and off afterwards.
    getConnectController().setObserver(this);
    getConnectController().enableObserver();

    // 共有データがある場合に警告する
    sharedIntentAlert();

    // Runs after needNotify has been set; the Preinstall value picks the carrier handler.
    runPreinstallIfNecessary();

    // 再度 表示 する。
    showAgainTos();

    LogManager.getInstance().addLogByViewCounts("Show_TOS", "", true);
  }

  /**
   * ハンドラ
   */
  private Handler handler = new Handler();


  /**
   * WebViewダイアログ表示
   */
  private void showWebView(int titleResourceId, String url) {
    // Shows a dialog with the given title resource that loads the given URL; no fragment tag is
    // used.
    WebViewDialogFragment fragment = new WebViewDialogFragment();
    fragment.setTitle(titleResourceId);
    fragment.setUrl(url);
    fragment.show(getSupportFragmentManager(), null);
  }

  /**
   * 再度 TOS を 表示
   */
  private void showAgainTos() {
    this.showTosFlag = this.getIntent().getBooleanExtra("showTosFlag", false);
    this.showDialogFlag = this.getIntent().getBooleanExtra("showDialogFlag", false);
    if (this.showDialogFlag) {
      showAlertDialog(MyApplication.getResourceString(R.string.update_tos));
    }
  }

  private void sharedIntentAlert() {
    String sharedError = this.getIntent().getStringExtra("sharedError");
    // Only the exact extra value "hasUri" raises the sharing alert; a missing extra or any other
    // value shows nothing.
    if ((sharedError != null) && ("hasUri".equals(sharedError))) {
      showAlertDialog(MyApplication.getResourceString(R.string.tos_share_alert));
    }
  }

  private void showAlertDialog(String message) {
    // The dialog receives its title and message through the "title" and "message" argument keys.
    SimpleDialogFragment fragment = new SimpleDialogFragment();
    Bundle args = new Bundle();
    args.putString("title", MyApplication.getResourceString(R.string.confirm));
    args.putString("message", message);
    fragment.setArguments(args);
    fragment.show(getSupportFragmentManager(), null);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Turns the observer back on after onPause switched it off with disableObserverWait.
    getConnectController().enableObserver();
  }

  @Override
  public void onPause() {
    super.onPause();
    getConnectController().disableObserverWait();
  }

  /**
   * Sends the FCM token to the server and attaches a callback that onPostExecuteImpl invokes
   * through param_simple_callback. On a successful CommonResponse the notification settings are
   * updated with retry off, messages on and this token, then saved; on failure they are left as
   * they were. Either way the callback ends in launchMain, and if building the request throws,
   * launchMain is called directly.
   */
  protected void requestSetToken(final String token) {
    try {
      RequestParam param = ConnectClient.getDefaultRequestParam();
      param.param_simple_callback = new IConnectSimpleResponse() {
        public void onPostExecuteImpl(ConnectClient connectClient, Throwable e) {
          boolean success = false;
          try {
            LogUtil.s(connectClient.getResponse());
            CommonResponse res = connectClient.getResponseWithJsonic(CommonResponse.class);
            // Success needs a parsed, non-null response whose isSuccess is true; a parse exception
            // counts as failure.
            if ((res != null) && res.isSuccess()) {
              success = true;
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }

          LogUtil.s(">>通知の結果: " + (success ? "成功" : "失敗"));
          if (success) {
            try {
              SettingsV4.getInstance().getNotification().setRetry(false);
              SettingsV4.getInstance().getNotification().setMessageState(true);
              SettingsV4.getInstance().getNotification().setToken(token);
              SettingsV4.getInstance().save();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }

          // Called on both success and failure; a second launchMain from onPostExecuteImpl's error
          // branch for the same reply returns at the mainLaunched guard.
          launchMain();
        }
      };
      String request = JSON.encode(new NotificationSetRequest(token));
      param.param_work_str = token;
      getConnectController().connect(ConnectType.API4_SET_NOTIFICATION, request, param);
    } catch (Exception e) {
      e.printStackTrace();
      launchMain();// 失敗時もここへ
    }
  }

  private void agreement() {
    // The progress dialog is closed later, in launchMain's posted runnable or, on a connection
    // error, in onPostExecuteImpl.
    showProgressDialog(R.string.connect_msg, false);

    // Re-shown terms: log the touch with the current id, clear the activity stack with
    // finishAll(null), open the main screen, finish this one, then store the agreement flags.
    if (showTosFlag) {
      LogManager.getInstance().addLogByTouchTos(User.getInstance().getIconitId());

      IconitStackIntent.finishAll(null);
      IconitStackIntent i = IconitStackIntent.createIntent(TOSActivity.this);
      i.setCallActivity(new ActivityInformation(MainActivity.class));
      i.startActivity();
      TOSActivity.this.finish();

      try {
        SettingsV4.getInstance().setAgree(true);
        SettingsV4.getInstance().setEula_showflag_onlyonce(true);
        SettingsV4.getInstance().save();
      } catch (Exception e) {
        // A failed save is only printed; the main screen has already been started.
        e.printStackTrace();
      }

    } else {
      // First agreement: mark the terms as agreed and recorded, then request an id from the
      // server.
      SettingsV4.getInstance().setAgree(true);
      SettingsV4.getInstance().setEula_showflag_onlyonce(true);
      UserSetting.registAgreementWithStorage();

      LogManager.getInstance().addLogByViewCounts("TOS_Agreement", "", true);
      // Posting defers the request to a later turn of the message loop.
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          // 認証処理
          JSON json = new JSON();
          // Null fields of BaseRequest are left out of the JSON body; the reply arrives in
          // onPostExecuteImpl as type API4_ICONITID.
          json.setSuppressNull(true);
          String str = json.format(new BaseRequest());
          LogUtil.s(str);
          TOSActivity.this.getConnectController().connect(ConnectType.API4_ICONITID, str);
        }
      });
    }
  }

  /**
   * Moves to the next screen once. The first call unsets the FCM receiver, saves the current id
   * and posts the screen change; later calls return at the guard. The posted step closes the
   * progress dialog, then either forwards a callBootAction request to BootActivity or opens
   * MainActivity and finishes this activity.
   */
  protected void launchMain() {
    LogUtil.s("launchmain");
    if (mainLaunched) {
      return;
    }
    // Set before any other work, so a call arriving while the first one is still running also
    // returns at the guard.
    mainLaunched = true;

    FCMProxy.unsetReceiver();
    try {
      User.getInstance().saveIconitId();
    } catch (Exception e) {
      e.printStackTrace();
    }

    handler.post(new Runnable() {
      @Override
      public void run() {
        LogManager.getInstance().addLogByTouchTos(User.getInstance().getIconitId());
        TOSActivity.this.closeProgressDialog();
        Intent tsrc = TOSActivity.this.getIntent();
        if (tsrc != null && tsrc.hasExtra("callBootAction")) {
          // getExtras is non-null here, since hasExtra just found the key.
          String actionStr = tsrc.getExtras().getString("callBootAction");
          LogUtil.s("#######################################");
          LogUtil.s("ToBootAction: " + actionStr);
          LogUtil.s("internal_scheme: " + tsrc.getStringExtra("internal_scheme"));
          LogUtil.s("internal_scheme_data: " + tsrc.getStringExtra("internal_scheme_data"));
          LogUtil.s("#######################################");

          IconitStackIntent i = IconitStackIntent.createIntent(TOSActivity.this);
          i.setAction(actionStr);
          i.setData(tsrc.getData());
          i.setCallActivity(new ActivityInformation(BootActivity.class));
          // The action, the data URI and all extras of the incoming intent are passed on, so
          // BootActivity receives the request as it reached this screen.
          i.putExtras(tsrc.getExtras());
          i.startActivity();
        } else { 
          // 通常起動
          IconitStackIntent i = IconitStackIntent.createIntent(TOSActivity.this);
          i.setCallActivity(new ActivityInformation(MainActivity.class));
          i.startActivity();

          TOSActivity.this.finish();
        }
      }
    });
  }

  // サーバーから quit を受信した場合の処理
  public void responseQuit(ConnectClient connectClient, final BaseResponse response) {
    isQuit = true;
    LogUtil.s("quit 受信");
    LogUtil.s("  iconitId: " + response.client.iconitId);
    connectClient.setQuit(true);

    // The notification settings are read before removeUserSettings and put back afterwards, so the
    // stored token and message state survive the reset.
    Notification notification = SettingsV4.getInstance().getNotification();
    UserSetting.removeUserSettings();
    // The revision is taken from the client part of the quit reply before saveQuit stores the quit
    // state.
    SettingsV4.getInstance().setRevision(response.client);
    SettingsV4.getInstance().setNotification(notification);
    UserSetting.saveQuit();
    launchMain();
  }

  // call responseXX
  public void onPostExecuteImpl(ConnectClient connectClient, Throwable e) throws Exception {
    // Handles every connect reply. The request's own callback runs first, so token registration is
    // handled by requestSetToken's callback, and a Throwable from it is only printed. A reply
    // marked quit goes to responseQuit and stops here; an id reply goes to responseIconitIdImpl; a
    // connection error goes straight to launchMain.
    super.onPostExecuteImpl(connectClient, e);

    LogUtil.st("onPostExecuteImpl: " + e);

    IConnectSimpleResponse simpleResponse = connectClient.getRequestParam().param_simple_callback;
    if (simpleResponse != null) {
      try {
        simpleResponse.onPostExecuteImpl(connectClient, e);
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }

    // 1 when the connection failed, 0 otherwise; it is used only to close the progress dialog on
    // failure.
    final int connect_error = (e != null) ? 1 : 0;

    if (e == null) {
      try {
        BaseResponse res = connectClient.getResponseWithJsonic(BaseResponse.class);
        // A response that cannot be parsed, or parses to null, throws here; the exception is
        // ignored and handling continues with the type check.
        if (res.isQuit()) {
          responseQuit(connectClient, res);
          return;
        }
      } catch (Exception ignored) {
      }

      if (connectClient.getType() == ConnectType.API4_ICONITID) {
        responseIconitIdImpl(connectClient);
      }
    } else {
      launchMain();// 失敗時もここへ
    }

    // ダイアログクローズ
    if ((connect_error != 0) && (isShowingProgressDialog())) {
      this.runOnUiThread(new Runnable() {
        public void run() {
          closeProgressDialog();
        }
      });
    }
  }

  // iconitIdの取得結果を受信
  public void responseIconitIdImpl(ConnectClient connectClient) {
    // Accepts the id only when the parsed reply has a client with a non-empty id; otherwise the
    // app moves on through launchMain without one. After saving the id, a DefaultNotification
    // value of 0 (also the default when unset) fetches a token and registers it, and any other
    // value deletes the token and turns notifications off.
    BaseResponse response = connectClient.getResponseWithJsonic(BaseResponse.class);
    if ((response != null) && (response.client != null) && (response.client.iconitId != null) && (response.client.iconitId.length() > 0)) {
      User.getInstance().setIconitId(response.client.iconitId);
      try {
        User.getInstance().saveIconitId();

        //DefaultNotificationが0の場合はトークンを取得して登録し、それ以外は通知を無効化してメインに飛ぶ
        if (ConfigUtil.getInt("DefaultNotification", 0) == 0) {
          // FCM のトークン再取得
          FirebaseMessaging.getInstance().getToken()
              .addOnCompleteListener(new OnCompleteListener<String>() {
                                       @Override
                                       public void onComplete(@androidx.annotation.NonNull Task<String> task) {
                                         String newToken = null;
                                         // When getting the token fails, newToken stays null and
                                         // the null branch below handles it.
                                         if (task.isSuccessful()) {
                                           newToken = task.getResult();
                                           /**
                                            * トークンの取得成功とともに autoInitを有効にする
                                            */
                                           FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                                         }
                                         // Without a token, notifications are stored as off with
                                         // no token, and the main screen opens without any server
                                         // registration.
                                         if (newToken == null) {
                                           // tokenがnullの場合は通知を有効化しない

                                           try {
                                             SettingsV4.getInstance().getNotification().setMessageState(false);
                                             SettingsV4.getInstance().getNotification().setToken(null);
                                             SettingsV4.getInstance().save();
                                           } catch (Exception ex) {
                                             ex.printStackTrace();
                                           }
                                           launchMain();
                                         } else {
                                           // tokenをサーバーに登録する
                                           requestSetToken(newToken);
                                         }
                                       }
                                     }
              );
        } else {
          // autoInit is turned off only when deletion succeeds, but the local notification state
          // is cleared and launchMain is called in both cases.
          FirebaseMessaging.getInstance().deleteToken()
              .addOnCompleteListener(new OnCompleteListener<Void>() {
                                       @Override
                                       public void onComplete(@androidx.annotation.NonNull Task<Void> task) {
                                         /**
                                          * トークンの削除成功とともに autoInitを無効にする
                                          */
                                         if (task.isSuccessful()) {
                                           FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                                         }
                                         try {
                                           SettingsV4.getInstance().getNotification().setMessageState(false);
                                           SettingsV4.getInstance().getNotification().setToken(null);
                                           SettingsV4.getInstance().save();
                                         } catch (Exception ex) {
                                           ex.printStackTrace();
                                         }
                                         launchMain();
                                       }
                                     }
              );
        }
      } catch (Exception e) {
        LogUtil.e("", e.toString());
      }
    } else {
      launchMain();// 失敗時もここへ
    }
  }

  /**
   *  PREINSTALLごとの処理
   */

  //事前インストール
  protected void runPreinstallIfNecessary() {
    // Values 1, 2 and 3 select the carrier handlers; 0 and any other value, 4 included, do nothing
    // here.
    int preinstall = ConfigUtil.getInt("Preinstall", 0);

    if (preinstall != 0 && needNotify) { //プリインストール時のみ行う処理
      switch (preinstall) { //キャリアごとの処理
        case 1:
          runPreinstallDocomo();
          break;
        case 2:
          runPreinstallAU();
          break;
        case 3:
          runPreinstallSoftbank();
          break;
      }
    }
  }

  public void runPreinstallDocomo(){

  }

  public void runPreinstallAU(){

  }

  public void runPreinstallSoftbank(){

  }
}
