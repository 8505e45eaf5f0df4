/*
 * Confirmation screen shown before opening a scanned icon's link. It reads the icon and an
 * optional title from the intent, shows the title shortened, and on OK opens Play Store links in
 * the market app, .pdf links through ACTION_VIEW, and anything else through LogicUtil.takeAction
 * as a URL action. Checking the box saves a setting so the screen is skipped next time. An ad is
 * loaded right after onCreate and follows the activity's resume, pause and destroy. The hardware
 * back key is ignored, so only backBtn or a finished jump closes the screen.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

public class JumpPageActivity extends BaseFragmentActivity {
		
	private TextView mainText; 
	private Button okBtn;
	private Button backBtn;
	private CheckBox checkBox;
	/**
	 * Required: the title fallback and every jump read it without a null check, except
	 * clickActionWebview.
	 */
	private BaseIconV4 icon;
	private Handler handler;			// ハンドラ
	private AdProduct ad_product;
	/**
	 * Set by OK so the screen closes in onResume when the user comes back from the opened page or
	 * app, not when the button is tapped.
	 */
	private boolean finishFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jumppage);

		try{
			WebView wv = new WebView(this);
			wv.resumeTimers();
		}catch(Exception e){}
		
		Intent intent = getIntent();
		
		icon = (BaseIconV4) intent.getSerializableExtra("icon");
		String title = intent.getStringExtra("title");
		
        mainText = (TextView) findViewById(R.id.jump_text);
        okBtn = (Button)findViewById(R.id.jump_button);
        backBtn = (Button)findViewById(R.id.backBtn);
        checkBox = ((CheckBox)findViewById(R.id.jump_check));
        
        // A missing or empty title falls back to the raw URL, which needs a non-null icon.
        if(title==null || title.length()<=0)    //タイトルが取得できなければURLそのまま表示
        {
            title = icon.getURL();
        }
        //Webアクセス開始の確認ダイアログ
        //長いURLは省略する
        final int max_length = 32;
        // Example: a 40-character URL becomes its first 32 characters plus "...", 35 characters in
        // all.
        if(title!=null && title.length() > max_length )
            title = title.substring(0, max_length).concat("...");

        mainText.setText(getString(R.string.jumppage_main, title));

        okBtn.setOnClickListener(new okBtnOnclickListener());
        backBtn.setOnClickListener(new backBtnOnclickListener());

        handler = new Handler();
        // Posting defers the ad load until after onCreate returns and the layout is set up.
        handler.post(new Runnable() {
            public void run() {
                loadAdDelay();
            }
        });
	}

	@Override
    protected void onResume() {
        super.onResume();

        // Runs when the user returns after OK: the flag is cleared and the screen closes.
        if(finishFlag) {
        	finishFlag = false;
        	finish();
        }

        if(ad_product != null)
			try{ ad_product.resume(); }catch(Exception e){ e.printStackTrace(); }
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if(ad_product != null)
			try{ ad_product.pause(); }catch(Exception e){ e.printStackTrace(); }
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(ad_product != null)
			try{ ad_product.destroy(); ad_product = null; }catch(Exception e){ e.printStackTrace(); }
	}
	
	
	private class okBtnOnclickListener implements View.OnClickListener{
		
			@Override
			public void onClick(View v){
				clickActionWebview();
				
				//ボタンクリック後チェックボックスがチェックされていたら、次回から確認画面を出さない。
				if(checkBox.isChecked()){
					// The flag is saved only when OK is tapped; Back leaves the setting unchanged
					// even if the box is checked.
					try {
						SettingsV4.getInstance().setJumpNotShowFlag(true);
						SettingsV4.getInstance().save();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// finishFlag is set even when nothing was opened because icon is null.
				finishFlag = true;
			}
		}
	
	
	private class backBtnOnclickListener implements View.OnClickListener{
		
			@Override
			public void onClick(View v){
				finish();
			}
		}
	
	
	private void clickActionWebview()
    {
        // With no icon nothing opens, but OK still marks the screen to close.
        if(icon == null) return;

        String mURL = icon.getURL();
        //Marketアプリのリンクの場合は、アプリ起動処理に変更
        String url_prefix = "https://play.google.com/store/apps/details?id=";
        
        if (mURL.startsWith(url_prefix)) {
            String tempCode = mURL.split("id=")[1];
            String marketURL = "market://details?id="+tempCode;
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(marketURL));
            try {
                // If no app handles the market link, the error is only logged and no fallback is
                // tried.
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                LogUtil.e("JumpPageActivity.clickActionWebview", e.toString());
            }
        }
        //pdfの場合は、アプリ起動処理に変更
        else if (mURL.endsWith(".pdf")) {
        	// The endsWith check is case-sensitive, so ".PDF" links take the generic branch.
        	Uri uri = Uri.parse(mURL);
            Intent actionView = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(actionView);
            } catch (ActivityNotFoundException e) {
                LogUtil.e("JumpPageActivity.clickActionWebview", e.toString());
            }
        }
        else {
            // [タイプ別処理]:Action
            Action action = new Action();
            Params params = new Params();
            action.setType("URL");

            if (this.icon.getType().equals("PlainMail")) {
                // All three type branches set the same data: the first URL found in the icon
                // source's raw data, not icon.getURL().
                params.setData(LogicUtil.findFirstUrl(this.icon.getSource().getRawData()));
            } else if (this.icon.getType().equals("PlainText")) {
                params.setData(LogicUtil.findFirstUrl(this.icon.getSource().getRawData()));
            } else {
                params.setData(LogicUtil.findFirstUrl(this.icon.getSource().getRawData()));
            }

            params.setFrom("Result");
            action.setParams(params);

            if(SettingsV4.getInstance().getBrowserSettings() == 0) {
            	// A Web_View view count is logged only when the browser setting is 0, before the
            	// action runs.
            	LogManager.getInstance().addLogByViewCounts("Web_View","",true);
            }
            LogicUtil.takeAction(this, action, null);
        }
    }

	private void loadAdDelay(){

		try{
			// Any failure creating, attaching or starting the ad is logged and the page works
			// without it.
			ad_product = AdProxy.adCreator_jumppage().create(getApplicationContext());
			ad_product.intoView(findViewById(R.id.ad_area));
			ad_product.start();
		}catch(Exception e){
			LogUtil.e("JumpPageActivity.loadAdDelay", e.toString());
		}
	}


	//戻るボタンで動かないようにする
	@Override
	public void onBackPressed() {
	}
	
}
