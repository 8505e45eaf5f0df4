/*
 * Base for a displayed ad: it holds the container view and listener, offers visibility helpers,
 * and runs the destroy-then-rebuild cycle used by restart and by timed rotation. Subclasses supply
 * view building, the lifecycle calls and the network and format ids. restart and the rotate task
 * call destroy, ask the AdProductListener whether to rebuild, and if it agrees call intoView()
 * with the stored adArea and then start().
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * 広告基底クラス
 */
public abstract class AdProduct {
    /**
     * Network ids returned by getAdNetwork and compared in AdProxy when a format is excluded; the
     * values are not consecutive.
     */
    public static final int ADNET_ADMOB = 1; //AdMob
    public static final int ADNET_LINEAD = 4; //LINE広告
    public static final int ADNET_RAKUTEN = 5; //楽天広告
    public static final int ADNET_UNITYADS = 7; //unity広告

    /**
     * Format names double as keys in the weighted config strings read by
     * AdCreator.getDistributeFormat, so they must stay lowercase.
     */
    public static final String FORMAT_BANNER = "banner";
    public static final String FORMAT_BANNER_ADMOB = "admob_banner";
    public static final String FORMAT_BANNER_PANGLE = "pangle_banner";
    public static final String FORMAT_BANNER_UNITYADS = "unityads_banner";
    public static final String FORMAT_BANNER_RAKUTEN = "rakuten_banner";
    public static final String FORMAT_LINEAD = "line_ad";

    private AdProductListener listainer;
    private Handler handler;
    /**
     * 0 means unset; rotate subtracts the time already elapsed since this moment and then resets
     * it to 0.
     */
    private long rotateTime; //ローテーション基準時刻
    /**
     * Counts restart calls made while a listener was set, whether or not the ad was rebuilt.
     */
    private int recreateCount = 0; //再生成回数
    /**
     * Container switched by show, hide and invisible and passed to intoView() on rebuild; the
     * visibility helpers do nothing while it is null.
     */
    protected ViewGroup adArea;
    protected int intoHeight;
    /**
     * The delayed rotate task reads this and skips the rebuild when it is false.
     */
    protected boolean isSrarted = false; //開始済みかどうか
    protected boolean showImmediately = false; //次の表示タイミングですぐに表示するか

    public abstract void intoView(View view);

    /**
     * Rebuild entry point for restart and rotate; it relies on adArea already being set.
     */
    public void intoView() {
        this.intoView(adArea);
    }

    public abstract void start();

    abstract public void pause();

    abstract public void resume();
    abstract public void stop();
    abstract public void destroy();

    //view操作
    public void show() {
        if (adArea != null) adArea.setVisibility(View.VISIBLE);
    }
    public void hide() {
        // GONE removes the container from layout, while invisible keeps its space.
        if (adArea != null) adArea.setVisibility(View.GONE);
    }
    public void invisible() {
        if (adArea != null) adArea.setVisibility(View.INVISIBLE);
    }

    //インタースティシャル・リワードの表示（対応する広告のみ）
    public void showInterstitial(Activity activity) {
    }
    /**
     * Empty defaults, so callers may invoke these on any product.
     */
    public void showReward() {
    }
    protected void setShowImmediately(boolean showImmediately) {
        this.showImmediately = showImmediately;
    }

    public abstract int getAdNetwork();
    public abstract String getAdFormat(); //広告形式
    public int getRecreateCount() {
        return recreateCount;
    }

    //リスナ
    public void setListener(AdProductListener listainer) {
        this.listainer = listainer;
    }

    public void restart() {
        // destroy runs even without a listener, so a product with no listener stays torn down.
        this.destroy(); //広告を破棄
        if (this.listainer != null) {
            boolean recreate = this.listainer.recreate();
            if (recreate) {
                this.intoView(); //子クラスの広告生成
                this.start();
            }
            // Incremented whenever a listener exists, so the count includes calls where recreate
            // returned false.
            recreateCount += 1;
        }
    }

    //ローテーション
    public void rotate(long rotateSec) {
        if (rotateSec <= 0) return;
        // Seconds to milliseconds; a rotateSec of 0 or less leaves the ad as it is.
        long delayMillis = rotateSec * 1000;
        // rotateTime があれば差し引く（残り時間で再起動）
        if (this.rotateTime > 0) {
            // Example: rotateSec 30 with rotateTime stamped 10 s ago gives rotateTime + 30000 -
            // (rotateTime + 10000) = 20000 ms; stamped 45 s ago gives -15000, clamped to 0 so the
            // rebuild is posted at once.
            delayMillis = this.rotateTime + delayMillis - System.currentTimeMillis();
            if (delayMillis < 0) delayMillis = 0;
            this.rotateTime = 0; // 使ったらクリア
        }

        if (handler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the first rotate
            // call must come from a thread that has one; later calls reuse it.
            handler = new Handler();
        }

        // One delayed run per call; the task does not post itself again, so each further rotation
        // needs another rotate call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 既に停止中なら何もしない
                if (!isSrarted) return;

                // 破棄 -> 再構築
                AdProduct.this.destroy();
                if (listainer != null) {
                    // The default AdProductListener.rotate returns false, so unless the listener
                    // overrides it the ad stays destroyed.
                    boolean rotate = listainer.rotate();
                    if (rotate) {
                        AdProduct.this.intoView();
                        AdProduct.this.start();
                    }
                }
            }
        }, delayMillis);
    }
    public void setRotateTime() {
        // Stamps the base time that the next rotate call measures its remaining delay from.
        this.rotateTime = System.currentTimeMillis();
    }
    public long getRotateTime() {
        return this.rotateTime;
    }

    protected void setIntoHeight(int height) {
        intoHeight = height;
    }

    //動的広告の高さ設定
    protected void updateHeight(int height) {
        if (adArea != null) {
            ViewGroup.LayoutParams params = adArea.getLayoutParams();
            // Needs adArea to already have layout params, since getLayoutParams returns null for a
            // view without them; the height is in pixels.
            params.height = height;
            adArea.setLayoutParams(params);
        }
    }

}
