/*
 * Plays a video whose address comes from the serialized action in the launching intent, and can
 * send an auth header built from the current user's profile. onCreate reads the action and
 * finishes at once when the action or its video data is missing; it then calls setupVideo, which
 * attaches the listeners, a media controller and the URI. onResume starts playback and onPause
 * pauses it. When the player is prepared, the loading layout is hidden; a playback error shows a
 * toast and finishes. Both the end of the video and the back key go through showRelatedInfoDialog,
 * which either shows the related-info dialog or stops playback and finishes.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import java.util.HashMap;
import java.util.Map;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.dialogfragment.RelatedInfoDialogFragment;
import jp.teldera.app_barcodereader.model.basic.VideoViewV4;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.util.LocaleUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

public class VideoActivity extends BaseFragmentActivity {

    // 変数定義
    private VideoViewV4 video;
    private LinearLayout progLayout;
    private String videoData;
    private String url;
    private boolean auth;
    /**
     * Hides the loading overlay once the player reports it is prepared; the error listener is the
     * only other place that hides it.
     */
    private MediaPlayer.OnPreparedListener videoPrepare = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // 準備完了したらローディング非表示
            progLayout.setVisibility(View.GONE);
        }
    };
    private MediaPlayer.OnCompletionListener videoCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            showRelatedInfoDialog();
        }
    };
    /**
     * Ignores both error codes: any playback error hides the overlay, shows the failure toast and
     * closes the screen.
     */
    private MediaPlayer.OnErrorListener videoError = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            progLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), R.string.failed_play_movie, Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // XMLにlayoutを反映
        setContentView(R.layout.activity_video);

        // Back is routed through onBack, so pressing back behaves like reaching the end of the
        // video instead of simply closing the screen.
        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        //findViewById
        video = (VideoViewV4) findViewById(R.id.video);
        progLayout = (LinearLayout) findViewById(R.id.progLayout);

        //Intent値取得
        Intent intent = getIntent();
        BaseAction action = (BaseAction) intent.getSerializableExtra("action");

        // A missing action ends the activity; the return stops onCreate from reading params of a
        // null action.
        if (action == null) {
            finish();
            return;
        }

        videoData = action.getParams().getData();
        url = action.getParams().getUrl();
        // auth decides in setupVideo whether the request carries the profile header; url is used
        // only to decide on and fill the related-info dialog.
        auth = action.getParams().getAuth();
        LogUtil.s("videoData: " + videoData);
        LogUtil.s("url: " + url);

        //動画ないときは終了
        if (videoData == null || videoData.length() == 0) {
            finish();
            return;
        }

        //再生
        setupVideo(videoData);
    }

    /**
     * Called from onCreate and again from onResume's recovery path. It reads the auth field, so
     * onCreate must have filled that field first.
     */
    public void setupVideo(String videoData) {
        //認証情報
        Map<String, String> headers = new HashMap<String, String>();
        if (auth) {
            // The header value encodes the user's id, the locale and the current GMT time, with
            // the two profile fields between them left empty.
            headers.put("x-iconit-auth", IconitParser.encodeProfile(User.getInstance().getIconitId(), LocaleUtil.getLocale(), new String(), new String(), TimeUtil.getGMT()));
        }

        // ビデオ設定
        video.setOnPreparedListener(videoPrepare);
        video.setOnCompletionListener(videoCompletion);
        video.setOnErrorListener(videoError);

        // コントローラーの作成
        MediaController mediaController = new MediaController(this);
        video.setMediaController(mediaController);
        // The listeners are set before the URI, so the prepare and error callbacks are in place
        // when loading starts.
        video.setVideoURI(Uri.parse(videoData), headers);
        video.requestFocus();
    }

    public void playVideo(){
        video.start();
    }

    @Override
    protected void onResume() {
        // Starts playback each time the screen comes to the front, which also resumes after
        // onPause. If start throws, the player is stopped, set up again with the same video and
        // started once more; a second failure shows a toast and finishes.
        super.onResume();
        // 表示したときに、再生開始
        try {
            // 再生開始
            playVideo();
        } catch(Exception e){
            // 失敗したら再生停止
            try {
                video.stopPlayback();
            } catch (Exception e2){
            }
            // 再設定
            try {
                setupVideo(videoData);
                // 再生開始
                playVideo();
            } catch(Exception e2){
                Toast.makeText(getApplicationContext(), R.string.failed_play_movie, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 表示しないときは停止(pause)する
        try {
            // Exceptions from pause are swallowed, so leaving the screen never fails because of
            // the player's state.
            video.pause();
        } catch (Exception e2){
        }
    }

    private void onBack() {
        showRelatedInfoDialog();
    }

    // 関連情報URLの存在チェック
    protected boolean hasRelatedInfoUrl() {
        // The literal "undefined" counts as no URL. For example, url "undefined" gives false, and
        // the screen closes instead of showing a dialog.
        return (url != null && !url.equals("undefined"));
    }

    private void showRelatedInfoDialog() {
        // 関連情報のURLがあればダイアログ表示、なければ再生停止して終了
        if (hasRelatedInfoUrl()) {
            // ダイアログを出す
            RelatedInfoDialogFragment relatedInfoDialogFragment = new RelatedInfoDialogFragment();
            Bundle arg = new Bundle();
            arg.putString("url", url);
            arg.putBoolean("isFinish", true);
            relatedInfoDialogFragment.setArguments(arg);
            // The activity stays open behind the dialog, and playback is not stopped on this path.
            relatedInfoDialogFragment.show(getSupportFragmentManager(), null);

        } else {
            // pause and stopPlayback share one try, so an exception from either is ignored and
            // finish still runs.
            try {
                // 再生停止
                video.pause();
                video.stopPlayback();
            } catch (Exception e2){
            }
            // このActivityは終了
            finish();
        }
    }
}
