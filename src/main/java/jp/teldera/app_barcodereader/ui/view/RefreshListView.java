/*
 * Adds pull-to-refresh to a ListView through a header row whose height follows the finger.
 * dispatchTouchEvent tracks the drag while the list sits at its top, and setHeaderHeight resizes
 * the header and flips the arrow when the height crosses headerHeight. On release the Handler
 * animates the header back to either headerHeight (refreshing) or zero. Releasing past the
 * threshold calls startRefreshing, which notifies the OnRefreshListener and blocks every touch
 * until completeRefreshing is called. startAutoRefreshing fakes the same drag, deferring until the
 * view is attached.
 */
package jp.teldera.app_barcodereader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.util.LogUtil;

public class RefreshListView extends ListView {
    protected ProgressBar headerProgressBar;
    protected ImageView headerArrow;
    protected TextView headerMsg;
    protected View headerView;
    protected int headerHeight;
    protected boolean isRefreshing;//Refresh状態
    protected boolean isArrowUp;
    protected View headerContainer;
    protected Animation anim;
    /**
     * Y of the previous event, used to tell whether the latest move went down or up.
     */
    protected float historicalY;
    /**
     * Y at ACTION_DOWN; half the distance from here sets the header height.
     */
    protected float startY;
    protected int HEADER_HEIGHT_DP = 62;
    /**
     * Cached arrow bitmaps, indexed 1 while isArrowUp is true and 0 otherwise.
     */
    protected Bitmap[] bmp = new Bitmap[2];
    private static final int REFRESH = 0;//Refreshing
    private static final int NORMAL = 1;//Normal
    private OnRefreshListener mListener = null;
    /**
     * Set when an auto refresh was requested while detached, so onAttachedToWindow replays it.
     */
    protected boolean isAutoUpdate;
    protected boolean isForcus;

    public RefreshListView(Context context) {
        super(context);
        initialize(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * completeRefreshingコールの必要の判定
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    private void initialize(Context context) {
        anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Trigger height in pixels: 62 times scaledDensity, e.g. 124 at a scaledDensity of 2.
        headerHeight = (int)(HEADER_HEIGHT_DP * getContext().getResources().getDisplayMetrics().scaledDensity);
        headerContainer = inflater.inflate(R.layout.view_refresh_listview_header, null);
        //スクロールしている時に出てくるもの
        headerView = headerContainer.findViewById(R.id.refresh_msg_layout);
        headerArrow = (ImageView) headerContainer.findViewById(R.id.arrow);
        headerProgressBar = (ProgressBar) headerContainer.findViewById(R.id.progress_bar);
        headerProgressBar.setVisibility(View.GONE);
        headerMsg = (TextView) headerContainer.findViewById(R.id.msg);

        //アダプターの前にHeaderを追加できる
        this.addHeaderView(headerContainer);

        // Starts fully collapsed so nothing shows until the user pulls.
        this.setHeaderHeight(0);
    }

    //headerの高さ調整
    private void setHeaderHeight(int arg1) {
        //スクロールした距離によっての全体の枠の部分
        //自作の位置調整UI
        if (arg1 <= 1) {
            //スクロールしていない状態の場合は非表示にする
            headerView.setVisibility(View.GONE);
        } else {
            //スクロールしはじめの場合は表示状態にする
            headerView.setVisibility(View.VISIBLE);
        }

        //headerContainerの高さ調整
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerContainer.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        params.height = arg1;
        headerContainer.setLayoutParams(params);

        //移動まかせの部分
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
        if (marginParams == null) {
            marginParams = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // The message block slides down with the pull: at height 0 it sits a full headerHeight
        // above the container, and at headerHeight it rests at margin 0.
        marginParams.topMargin = -headerHeight + arg1;
        headerView.setLayoutParams(marginParams);

        // The arrow flips only on the transition across headerHeight; isArrowUp keeps repeated
        // moves on the same side from replaying the animation, and a height exactly equal to
        // headerHeight changes nothing.
        if (arg1 > headerHeight && !this.isArrowUp) {
            headerArrow.startAnimation(anim);
            headerMsg.setText(R.string.refresh_release_finger);
            this.isArrowUp = true;
            rotateArrow();
        } else if (arg1 < headerHeight && this.isArrowUp) {
            headerArrow.startAnimation(anim);
            headerMsg.setText(R.string.refresh_pull_down);
            this.isArrowUp = false;
            rotateArrow();
        }

    }

    /**
     * 矢印UIの向きを変える
     */
    private void rotateArrow() {
        Drawable drawable = headerArrow.getDrawable();

        // Each bitmap is drawn from the arrow's current drawable turned 180 degrees, so the first
        // flip caches the reversed arrow and the second caches a reversal of that, the original
        // orientation; later flips reuse the cache.
        if (bmp[isArrowUp ? 1 : 0] == null) {
            Bitmap bmpOriginal = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpOriginal);
            canvas.save();
            //回転させる
            canvas.rotate(180, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
            //描画領域を決める
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            //キャンバスに描画する
            drawable.draw(canvas);
            //スタックを復元する
            canvas.restore();
            bmp[isArrowUp ? 1 : 0] = bmpOriginal;
        }

        headerArrow.setImageBitmap(bmp[isArrowUp ? 1 : 0]);
    }


    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    private void startRefreshing() {
        // While this is true dispatchTouchEvent drops every event, so the list stays frozen until
        // completeRefreshing runs.
        isRefreshing = true;
        anim.cancel();
        headerArrow.setVisibility(View.GONE);
        headerMsg.setText(R.string.loading);
        headerProgressBar.setVisibility(View.VISIBLE);

        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    /**
     * データ更新完了時に、このメソッドを呼ぶ。
     */
    public void completeRefreshing() {
        headerProgressBar.setVisibility(View.GONE);
        // Queued on the handler, the reset restores the arrow and text, starts a NORMAL collapse
        // from headerHeight to zero, and clears isRefreshing so touches work again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                headerMsg.setText(R.string.refresh_pull_down);
                headerArrow.setVisibility(View.VISIBLE);
                handler.sendMessage(handler.obtainMessage(NORMAL, headerHeight, 0));
                invalidateViews();
                isRefreshing = false;
            }
        });
    }

    /**
     * 自動更新
     */
    public void startAutoRefreshing() {
        // Not attached: remember the request and let onAttachedToWindow run it.
        if(!isForcus) {
            LogUtil.s("遅延更新: ");
            isAutoUpdate = true;
            return;
        }

        isAutoUpdate = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                float y = 0;
                //アクションタップ用
                MotionEvent[] events = new MotionEvent[]{
                        MotionEvent.obtain(5, 0, MotionEvent.ACTION_DOWN, 0f, y, 0),
                        MotionEvent.obtain(5, 0, MotionEvent.ACTION_MOVE, 0.0f, y + (headerHeight * 4), 0),
                        MotionEvent.obtain(5, 0, MotionEvent.ACTION_UP, 0.0f, y + (headerHeight * 4), 0)
                };

                for (MotionEvent event : events) {
                    dispatchTouchEvent(event);
                    // These events were obtained here, so they are recycled after dispatch.
                    event.recycle();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // Returning before super means taps and scrolls do nothing during a refresh.
        if (isRefreshing) {
            //更新中は無視する
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running header animation so the new drag starts from the current
                // height.
                handler.removeMessages(REFRESH);
                handler.removeMessages(NORMAL);
                startY = ev.getY();
                historicalY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (this.isRefreshing) {
                    //マイナス値だと（初期表示に戻す）
                    handler.sendMessage(handler.obtainMessage(REFRESH, (int) (ev.getY() - startY) / 2, 0));
                } else {
                    if (this.isArrowUp) {
                        startRefreshing();
                        //マイナス値だと（初期表示に戻す）
                        handler.sendMessage(handler.obtainMessage(REFRESH, (int) (ev.getY() - startY) / 2, 0));
                    } else {
                        // Otherwise the header is animated back to zero, but only when the first
                        // visible child sits at the top padding.
                        if (this.getChildAt(0) != null) {
                            if (this.getChildAt(0).getTop() == getPaddingTop()) {
                                handler.sendMessage(handler.obtainMessage(NORMAL, (int) (ev.getY() - startY) / 2, 0));
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.getFirstVisiblePosition() == 0) {
                    float historicalDiff = ev.getY() - historicalY;
                    int diffDivide2 = (int) (ev.getY() - startY) / 2;
                    // Example: dragging 300 pixels down sets the header to 150; dragging above the
                    // start point clamps to 0.
                    diffDivide2 = diffDivide2 < 0 ? 0 : diffDivide2;

                    if (historicalDiff > 0) {
                        //アイテム描画部分の外まで（直接現在位置を離した時に更新になる）
                        if (this.getChildAt(0) != null && this.getChildAt(0).getTop() == getPaddingTop()) {
                            setHeaderHeight(diffDivide2);
                            // Turned into a cancel so the list itself does not scroll or press an
                            // item while the header grows.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    } else if (historicalDiff < 0) {
                        //アイテム描画部分の外まで（直接現在位置を離した時に更新になる）
                        if (this.getChildAt(0) != null && this.getChildAt(0).getTop() == getPaddingTop()) {
                            setHeaderHeight(diffDivide2);
                        }
                    }
                }
                historicalY = ev.getY();
                break;
        }

        try {
            // Exceptions thrown by the list's own dispatch are swallowed and reported as
            // unhandled.
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 矢印のビットマップとメッセージを解放する
     */
    public void onDestroy() {
        headerArrow.setImageBitmap(null);
        handler.removeMessages(REFRESH);
        handler.removeMessages(NORMAL);

        // Each cached arrow is recycled at most once; the image is cleared first so the view no
        // longer draws a recycled bitmap.
        for (int i = 0; i < 2; i++) {
            if (bmp[i] != null && !bmp[i].isRecycled()) {
                bmp[i].recycle();
                bmp[i] = null;
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.isForcus = true;
        if(isAutoUpdate) {
            this.startAutoRefreshing();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.isForcus = false;
    }

    /**
     * Each message sets the header to arg1 and at once queues the next step, moving a fifth of the
     * way to the target, or one pixel when that fifth rounds to zero. REFRESH targets headerHeight
     * and NORMAL targets zero; a value below the target ends the chain. Example with headerHeight
     * 124: REFRESH at 200 goes 185, 173 and so on down to 124, then 123 stops, leaving the header
     * at 124.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                //headerHeightはドラッグor離した後に戻す位置
                int threshholdHeight = 0;
                if (msg.what == REFRESH) {
                    threshholdHeight = headerHeight;
                }

                if (msg.arg1 < threshholdHeight)
                    return;

                setHeaderHeight(msg.arg1);

                int offset = (msg.arg1 - threshholdHeight) / 5;
                if (offset == 0) {
                    handler.sendMessage(handler.obtainMessage(msg.what, msg.arg1 - 1, 0));
                } else {
                    handler.sendMessage(handler.obtainMessage(msg.what, msg.arg1 - offset, 0));
                }
            } catch (Throwable t) {

            }
        }
    };

    public interface OnRefreshListener {
        void onRefresh(RefreshListView list);
    }
}
