/*
 * An ImageView that fits a bitmap into a display area and lets the user drag it with one finger
 * and pinch-zoom it with two, keeping the whole transform in one Matrix. setImage records the
 * bitmap size and setImageSize the display size. initMatrix, run from onLayout and on double tap,
 * resets the scale, fits the image by the smaller of the width and height ratios and centres it.
 * onTouch turns DOWN, POINTER_DOWN and MOVE events into drag or zoom steps, and on finger up a
 * worker thread runs autoCentering, which slides the image toward a target over at most one second
 * and posts each matrix change through the Handler. The edge fields, matrixValue and setx/sety are
 * shared by the touch path and that thread, and touches are ignored while animationThread is
 * non-null.
 */
package jp.teldera.app_barcodereader.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * 拡大・縮小・移動が可能なImageViewの親クラス。
 */

public class ScalingView extends android.widget.ImageView implements View.OnTouchListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	/**
	 * Values of mode: ACTION_MOVE translates only in DRAG and scales only in ZOOM.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * Values kept in direction[] by autoCentering, where 0 means no direction yet or stopped; the
	 * horizontal and vertical pairs share the same numbers.
	 */
	private static final int LEFT = -1;
	private static final int RIGHT = 1;
	private static final int TOP = -1;
	private static final int BOTTOM = 1;

	private static final float MIN_RATE = 1.0f;
	private static final float MAX_RATE = 10.0f;




	private ImageView imgView;
	private int orientation;

	private int mode = NONE;
	/**
	 * Bitmap size in pixels, set by setImage; multiplied by the matrix scale to get the on-screen
	 * extent.
	 */
	public int imgW = 0;
	public int imgH = 0;

	/**
	 * Display area size; postScaleMatrix may swap the two values to match the current orientation.
	 */
	public int dispW = 0;
	public int dispH = 0;
	/**
	 * Minimum finger spacing in pixels before a second pointer switches to ZOOM.
	 */
	private float MIN_MOVE_SIZE = 10.0f;

	/**
	 * Pointer position at the previous drag event, so each move applies only the change since
	 * then.
	 */
	private PointF start = new PointF();

	/**
	 * oldDist is the finger spacing when the second pointer went down and is the baseline for zoom
	 * ratios; mid is the pivot of scaling.
	 */
	private float oldDist = 0f;
	private PointF mid = new PointF();

	private float zoomInitX;
	private float zoomInitY;
	/**
	 * curRatio is the accumulated zoom factor relative to the fitted scale, reset to 1 by
	 * initImageValue; oldScale is the spacing ratio of the previous move, 0 meaning none yet.
	 */
	private float curRatio = 1.0f;
	private float oldScale;

	/**
	 * matrix is the live transform shown by the view; savedMatrix is a copy taken when a drag or
	 * zoom starts.
	 */
	private Matrix matrix;
	private Matrix savedMatrix = new Matrix();

	/**
	 * operationXY holds the width and height fit ratios; matrixValue is the 9-value snapshot of
	 * matrix read and written by most methods.
	 */
	private float[] operationXY = new float[2];
	private float[] matrixValue = new float[9];
	/**
	 * Fitted translation and scale from postScaleMatrix, used as the restore point by
	 * checkGestureMatrix and isScaling.
	 */
	private int initX;
	private int initY;
	private float initScale;
	/**
	 * Non-null while autoCentering runs; the thread clears it when done.
	 */
	private Thread animationThread;

	/**
	 * Image edges in view coordinates, recomputed from the matrix on each touch and each animation
	 * step; isOver reads them.
	 */
	private float top;
	private float bottom;
	private float left;
	private float right;

	/**
	 * Posts setImageMatrix back to the thread that built the view, because autoCentering runs on a
	 * worker thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Translation for the current drag or animation step.
	 */
	private float setx;
	private float sety;
	private float[] work = new float[9];

	private GestureDetector gestureDetector;
	/**
	 * Extra pixels per animation step on top of BASE_SPEED; a horizontal move starts at 2 + 12 =
	 * 14 px per step.
	 */
	private final static int FIRST_SPEED_LEFTRIGHT = 12;
	private final static int FIRST_SPEED_TOPDOWN = 20;
	private final static int BASE_SPEED = 2;

	/**
	 * Every 100 ms the extra speed drops by 2, so 14 px per step falls to the base 2 after about
	 * 600 ms; each pass sleeps 10 ms, the animation stops after 1000 ms, and RANGE is the distance
	 * to the target at which extra speed is dropped.
	 */
	private static final int SPEED_DOWN = 2;
	private static final int UPDATE_TIME = 100;
	private static final int SLEEP_MILLIS = 10;
	private static int TIME_LIMIT = 1000;
	private static int RANGE = 70;

	public ScalingView(Context context) {
		super(context);
		// Because this class also implements OnDoubleTapListener, the detector reports double taps
		// to it as well.
		gestureDetector = new GestureDetector(context,this);
		matrix = new Matrix();
		// MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);

	}

	/**
	 * 表示サイズを指定します。
	 *
	 * @param w 幅
	 * @param h 高さ
	 */
	public void setImageSize(int w, int h) {
		// Stored as given; any swap for orientation happens later in postScaleMatrix.
		dispW = w;
		dispH = h;
	}

	/**
	 * 表示したい画像をセットします。
	 * 画像の幅・高さを記録します。<BR>
	 * サブクラス化をする場合は、superメソッドを忘れないように。画像をsuperクラスのsetImageBitmapに渡すことが目的ですけど、画像の幅と高さを覚えておく、といった働きもあります。<BR>
	 * @param bitmap 画像
	 * @see setImageMatrix
	 */
	public Bitmap setImage(Bitmap bitmap) {

		// A null bitmap clears the view and returns null, leaving imgW and imgH at their previous
		// values.
		if(bitmap == null) {
			try{
				setImageBitmap(null);
			}catch (Exception e) {
				LogUtil.out(e.toString());
			}

			return null;
		}
		// Size is recorded before the bitmap is shown so later fitting uses it.
		imgW = bitmap.getWidth();
		imgH = bitmap.getHeight();

		setImageBitmap(bitmap);
		return bitmap;
	}
	  @Override
	    protected void onLayout(boolean changed, int left, int top, int right,
	            int bottom)
	    {
	        super.onLayout(changed, left, top, right, bottom);
	        LogUtil.s("onLayout()"+"  left="+left+"  top="+top+"  right="+right+"  bottom="+bottom);
	        // Every layout pass refits the image, so any zoom or pan is lost on relayout.
	        initMatrix();
	    }
	/**
	 * 画像のフィッティングをします。
	 * 覚えておいた画像の幅・高さをもとに、表示エリアに合わせてフィットさせます。<BR>
	 * そのフィッティングさせた画像の位置を再調整。<BR>
	 * そのほか、画面のタッチイベントへの準備を行います。<BR>
	 */
	public void initMatrix() {

		// 画像の値を初期化
		initImageValue();

		// 表示サイズを基準に、表示画像を拡大縮小します。
		postScaleMatrix(matrixValue);
		// The scale is applied first, then its translation is replaced by initX/initY to centre
		// the image.
		setImageMatrix(matrix);
		matrix.getValues(matrixValue);
		matrixValue[Matrix.MTRANS_X] = initX;
		matrixValue[Matrix.MTRANS_Y] = initY;
		matrix.setValues(matrixValue);
		setImageMatrix(matrix);

		// The touch listener is registered only here, so touches are handled only after a first
		// fit.
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
	}

	/**
	 * initMatrixのサブルーチン。<BR>
	 * bitmapをもとに、表示エリアに合わせてフィットさせます。<BR>
	 *
	 * @param a
	 */
	private void postScaleMatrix(float[] a) {

		Configuration config = getResources().getConfiguration();
		// Stored for autoCentering's early-exit check.
		orientation = config.orientation;
		// In landscape the width is made the longer side and in portrait the height; for example
		// 1080x1920 in landscape becomes 1920x1080.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(dispW < dispH) {
				int temp = dispW;
				dispW = dispH;
				dispH = temp;
			}
		}else{
			if(dispH < dispW){
				int temp = dispH;
				dispH = dispW;
				dispW = temp;
			}
		}
		float x;
		float y;

		// Scale is 1 here because initImageValue reset it, so the ratios below are plain
		// display-to-image ratios.
		matrix.getValues(a);

		// 画像幅に対する表示領域の倍率
		operationXY[0] = (dispW / (imgW * a[Matrix.MSCALE_X]));
		// 画像高さに対する表示領域の倍率
		operationXY[1] = (dispH / (imgH * a[Matrix.MSCALE_Y]));

		// The smaller ratio wins so the whole image fits; for a 1080x1920 area and a 540x480 image
		// the ratios are 2.0 and 4.0, giving scale 2, a 1080x960 image, initX 0 and initY (1920 -
		// 960) / 2 = 480. Equal ratios take the width branch.
		if(operationXY[0] > operationXY[1]) {
			// 高さにフィットさせる
			matrix.postScale(operationXY[1], operationXY[1]);
			initScale = operationXY[1];
			// 位置補正
			x = (dispW - (imgW * operationXY[1]));
			y = (dispH - (imgH * operationXY[1]));
			// The int cast truncates half-margins toward zero.
			initX = (int)(x / 2);
			initY = (int)(y / 2);
		} else {
			// 幅にフィットさせる
			matrix.postScale(operationXY[0], operationXY[0]);
			initScale = operationXY[0];
			// 位置補正
			x = (dispW - (imgW * operationXY[0]));
			y = (dispH - (imgH * operationXY[0]));
			initX = (int)(x / 2);
			initY = (int)(y / 2);
		}
		matrix.getValues(a);
	}

	/**
	 * タッチイベントを受け取ります。<BR>
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {


		// During the animation every event returns false without touching the matrix.
		if(animationThread != null) { // アニメーションとの同期
			return false;
		}

		// Edges are computed before dispatch; dragEvent gets them as arguments and isOver reads
		// the fields.
		imgView = (ImageView)v;
		matrix.getValues(matrixValue);
		top = matrixValue[Matrix.MTRANS_Y];
		left = matrixValue[Matrix.MTRANS_X];
		right = left + imgW * matrixValue[Matrix.MSCALE_X];
		bottom = top +  imgH * matrixValue[Matrix.MSCALE_Y];
		if(gestureDetector == null) {
			return false;
		}
		// When the detector reports the event handled, only the scale check and matrix update run,
		// skipping the mode switch below.
		if(gestureDetector.onTouchEvent(event)) {//ジェスチャ取得
			checkGestureMatrix(imgView);
			imgView.setImageMatrix(matrix);
			return true;
		}

		// ACTION_MASK strips the pointer index so multi-touch actions match.
		switch(event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			try{
				setDragMode(event);
			}catch(Throwable t){
				t.printStackTrace();
			}
			break;

		// If the fingers are 10 px apart or less, mode stays as it was.
		case MotionEvent.ACTION_POINTER_DOWN:
			pointerDownEvent(event);
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers drops to NONE, so the remaining finger does not drag
			// until a new ACTION_DOWN.
			changeToNoneMode();
			return false;

		case MotionEvent.ACTION_MOVE:
			//DRAGだったらイベント生成
			if(mode == DRAG){
				// dragEvent returns false when isOver says the image is far off one side; the
				// matrix is then not re-applied.
				if(!dragEvent(matrixValue, event, left, right, top, bottom)){
					return false;
				}
			}

			//ZOOMかNONEだったらイベントを生成しない
			if(!(mode == DRAG)){
				if(!(mode == NONE)){
					zoomEvent(matrixValue, event, imgView);
				}
			}
			setImageMatrix(matrix);
			break;
		// The worker thread clears animationThread itself when autoCentering ends, which
		// re-enables touch handling.
		case MotionEvent.ACTION_UP:
			//移動リセット
			if(animationThread == null) { //アニメーション実装
				animationThread = new Thread(new Runnable() {
					@Override
					public void run() {
						autoCentering();
						animationThread = null;
					}
				});
				animationThread.start();
			}
			return false;
		default:
			setImageMatrix(matrix);
			break;
		}
		return true;
	}


	/**
	 *  ジェスチャー処理<BR>
	 *  拡大・縮小が最小表示倍率を下回っているときに、元の表示位置に戻すための処理。<BR>
	 */
	private void checkGestureMatrix(ImageView imgV) {

		// If the scale is at or below the fitted scale, only the translation snaps back to the
		// centred position; the scale is kept.
		setImageMatrix(matrix);
		matrix.getValues(matrixValue);

		if(matrixValue[Matrix.MSCALE_X] <= initScale){
			matrixValue[Matrix.MTRANS_X] = initX;
			matrixValue[Matrix.MTRANS_Y] = initY;
			matrix.setValues(matrixValue);

		}


	}
	/**
	 *
	 * 指定座標が端末いっぱいに表示されているかチェックします。<BR>
	 * ただし、指定座標はCanvasでの座標を前提にします。<BR>
	 *
	 * @param left 画像表示領域 左座標
	 * @param top  画像表示領域 上座標
	 * @param right 画像表示領域右座標
	 * @param bottom 画像表示領域 下座標
	 * @return true:いっぱいに表示　false:端末いっぱいに表示されていない
	 */
	private boolean checkImageInDisplay(float left,float top,float right,float bottom){
		// True only when the image covers the display on all four sides, for example left -10 and
		// right 1100 with dispW 1080, plus top <= 0 and bottom >= dispH.
		if(0 >= left && dispW <= right && top <= 0 && bottom >= dispH){
			return true;
		}
		return false;
	}

	private boolean checkOutsideTopBottom(float left,float top,float right,float bottom){
			// True when the image pokes out above or below while leaving a margin on both the left
			// and right.
			if(( top < 0 || dispH < bottom ) && 0 < left && right < dispW){
				return true;
			}
			return false;
	}
	private boolean isScaling(){
		// Exact float comparison, so any difference from the fitted scale counts as scaled.
		if(matrixValue[Matrix.MSCALE_X] != initScale || matrixValue[Matrix.MSCALE_Y] != initScale ){
			return true;
		}
		return false;
	}
	/**
	 *
	 * 指定座標の高さが表示領域に収まるかチェックします。<BR>
	 * ただし、指定座標はCanvasでの座標を前提にします。<BR>
	 *
	 * @param left 画像表示領域 左座標
	 * @param top  画像表示領域 上座標
	 * @param right 画像表示領域右座標
	 * @param bottom 画像表示領域 下座標
	 * @return true:高さが表示領域以下　false:高さが表示領域より大きい
	 */
	private boolean checkImageInDisplayTopBottom(float left,float top,float right,float bottom){
		// Only logged by autoCentering.
		if(bottom - top <= dispH){
			return true;
		}
		return false;
	}
	/**
	 *
	 * 指定座標の幅が表示領域に収まるかチェックします。<BR>
	 * ただし、指定座標はCanvasでの座標を前提にします。<BR>
	 *
	 * @param left 画像表示領域 左座標
	 * @param top  画像表示領域 上座標
	 * @param right 画像表示領域右座標
	 * @param bottom 画像表示領域 下座標
	 * @return true:幅が表示領域以下　false:幅が表示領域より大きい
	 */
	private boolean checkImageInDisplayLeftRight(float left,float top,float right,float bottom){
		if(right - left <= dispW){
			return true;
		}
		return false;
	}
	/**
	 *
	 * 上下方向で、画像の上下どちらか一方の側に余白があるかチェックします。<BR>
	 * ただし、指定座標はCanvasでの座標を前提にします。<BR>
	 *
	 * @param left 画像表示領域 左座標
	 * @param top  画像表示領域 上座標
	 * @param right 画像表示領域右座標
	 * @param bottom 画像表示領域 下座標
	 * @return true:上下どちらか一方に余白あり　false:それ以外
	 */
	private boolean checkImageOverDisplayPortrait_and_hasBlackness(float left,float top,float right,float bottom){
		// True when there is a gap above only or below only (flush counts); with dispH 1920, top
		// 100 and bottom 2500 gives true, top -100 and bottom 2000 gives false.
		if(top >= 0 && bottom >= dispH || top <= 0 && bottom <= dispH){
			return true;
		}

		return false;
	}
	/**
	 *
	 * 左右方向で、画像の左右どちらか一方の側に余白があるかチェックします。<BR>
	 * ただし、指定座標はCanvasでの座標を前提にします。<BR>
	 *
	 * @param left 画像表示領域 左座標
	 * @param top  画像表示領域 上座標
	 * @param right 画像表示領域右座標
	 * @param bottom 画像表示領域 下座標
	 * @return　true:左右どちらか一方に余白あり　false:それ以外
	 */
	private boolean checkImageOverDisplayLandscape_and_hasBlackness(float left,float top,float right,float bottom){
			// Horizontal counterpart of the check above, using dispW.
			if(left >= 0 && right >= dispW || left <= 0 && right <= dispW){
				return true;
			}
			return false;
	}


	private boolean isImageNearTop(float left,float top,float right,float bottom){
			float distance_top = Math.abs(top - 0);

			float distance_bottom = Math.abs(bottom - dispH);
			LogUtil.s(" distance_top="+distance_top + "  distance_bottom=" + distance_bottom);
			// Ties count as nearer the top.
			if(distance_top <= distance_bottom){
				return true;
			}
			return false;
	}
	private boolean isImageNearLeft(float left,float top,float right,float bottom){
		float distance_left = Math.abs(left - 0);

		float distance_right = Math.abs(right - dispW);
		LogUtil.s(" distance_left="+distance_left + "  distance_right=" + distance_right);
		// Ties count as nearer the left.
		if(distance_left <= distance_right){
			return true;
		}
		return false;
	}
	/**
	 * 画像を中央寄せします。<BR>
	 *<br>
	 */
	private void autoCentering() {

		// Extra speeds per axis: index 0 horizontal, 1 vertical.
		int[] speed = {FIRST_SPEED_LEFTRIGHT,FIRST_SPEED_TOPDOWN};
		long baseTime = System.currentTimeMillis();
		// Centred translation for the current scale, taken from matrixValue as onTouch left it; a
		// 1620 px wide image in 1080 px gives x = -270.
		int x = (int)((dispW - imgW * matrixValue[Matrix.MSCALE_X]) / 2);
		int y = (int)((dispH - imgH * matrixValue[Matrix.MSCALE_Y]) / 2);
		long startTime = System.currentTimeMillis();

		int[] direction = new int[2];//移動方向要素を0,1の順にLEFTRIGHT,TOPDOWN
		matrix.getValues(matrixValue);
		top = matrixValue[Matrix.MTRANS_Y];
		left = matrixValue[Matrix.MTRANS_X];
		right = left + imgW * matrixValue[Matrix.MSCALE_X];
		bottom = top + imgH * matrixValue[Matrix.MSCALE_Y];
		// Nothing moves if the image covers the display, or, in portrait, if a zoomed image spans
		// the full height while sitting inside both side edges.
		if(checkImageInDisplay(left, top, right, bottom) ||
				checkOutsideTopBottom(left, top, right, bottom) && isScaling() &&!checkImageOverDisplayPortrait_and_hasBlackness(left, top, right, bottom) && orientation == Configuration.ORIENTATION_PORTRAIT ){
			return;
		}

		// These hold the scaled width and height, not edge positions.
		float image_left = imgW * matrixValue[Matrix.MSCALE_X];
		float image_top = imgH * matrixValue[Matrix.MSCALE_Y];
		LogUtil.s("checkImageInDisplayTopBottom=" + checkImageInDisplayTopBottom(left,top,right,bottom));
		LogUtil.s("checkImageInDisplayLeftRight=" + checkImageInDisplayLeftRight(left,top,right,bottom));

		float targetX = x;
		float targetY = y;
		// A wider-than-display image with a gap on one side snaps its nearer edge flush; with
		// width 1620 and dispW 1080 the right-edge target is -540.
		if(image_left >= dispW && checkImageOverDisplayLandscape_and_hasBlackness(left,top,right,bottom)){
			if(isImageNearLeft(left,top,right,bottom)){
				targetX = 0;
			}else{
				targetX = -(image_left - dispW);
			}
		}
		if(image_top >= dispH && checkImageOverDisplayPortrait_and_hasBlackness(left,top,right,bottom)){
			if(isImageNearTop(left,top,right,bottom)){
				targetY = 0;
			}else{
				targetY = -(image_top - dispH);
			}
		}
		// Decides after the loop whether each axis is forced exactly onto its target.
		boolean leftValidOver = checkImageOverDisplayLandscape_and_hasBlackness(left,top,right,bottom);
		boolean topValidOver = checkImageOverDisplayPortrait_and_hasBlackness(left,top,right,bottom);

		// Trips longer than 800 px start at double vertical speed, 40 extra px per step.
		if(Math.abs(top - targetY) > 800){
			speed[1] *= 2;
		}

		LogUtil.s("targetX="+targetX + "  targetY="+targetY);

		// Despite the names, these flags are true while an axis is still moving.
		boolean setXfinished = true;
		boolean setYfinished = true;
		while(setXfinished || setYfinished){
			try {
				Thread.sleep(SLEEP_MILLIS);
			} catch (Exception e) {

			}
			matrix.getValues(matrixValue);
			top = matrixValue[Matrix.MTRANS_Y];
			left = matrixValue[Matrix.MTRANS_X];
			right = left + imgW * matrixValue[Matrix.MSCALE_X];
			bottom = top + imgH * matrixValue[Matrix.MSCALE_Y];

			// Hard stop once TIME_LIMIT has passed, even if the target is not reached.
			if(startTime +TIME_LIMIT<= System.currentTimeMillis()) {
				speed[0] = speed[1] = 0;
				break;
			}
			//X方向
			if(setXfinished){
				// Gap on the left with overhang on the right moves left; if the previous step
				// moved right, the reversal ends this axis.
				if(left > 0 && right > dispW){

					if(direction[0] != RIGHT){
						setx = 0 - (BASE_SPEED + speed[0]);
						// Within RANGE the extra speed is dropped, and a step that would pass the
						// target shrinks to BASE_SPEED; at targetX + 30 with extra 8 the step is
						// -10, then -2 after that.
						if(left <= targetX + RANGE ){
							if(left + setx < targetX ){
								setx+= speed[0];
							}
							speed[0] = 0;
						}

					}else{
						setXfinished = false;
					}
					direction[0] = LEFT;

				}else if(left > 0 && right < dispW){
					if(left > targetX){
						if(direction[0] == RIGHT){
							direction[0] = 0;
							setXfinished = false;
						}else{
							setx = 0 - (BASE_SPEED + speed[0]);
							if(left <= targetX + RANGE ){
								if(left + setx < targetX ){
									setx+= speed[0];
								}
								speed[0] = 0;
							}
							direction[0] = LEFT;
						}
					}else if(left < targetX ){
						if(direction[0] == LEFT){
							direction[0] = 0;
							setXfinished = false;
						}else{
							setx = BASE_SPEED + speed[0];
							if(left >= targetX - RANGE ){
								if(left + setx > targetX ){
									setx-= speed[0];
								}
								speed[0] = 0;
							}
							direction[0] = RIGHT;
						}
					}else{
						direction[0] = 0;
						setXfinished = false;
					}

				}else if(left < 0 && right < dispW){
					if(direction[0] != LEFT){
						setx = BASE_SPEED + speed[0];
						if(right >= dispW - RANGE){
							if(right + setx > dispW){
								setx-= speed[0];
							}
							speed[0] = 0;
						}
					}else{
						setXfinished = false;
					}
					direction[0] = RIGHT;
				}else{
					direction[0] = 0;
					setXfinished = false;
				}
				// A finished axis gets a zero step so it stays still while the other axis
				// continues.
				if(!setXfinished){
					setx = 0;
					LogUtil.s(">>to finish setX");
				}
			}
			//Y方向
			if(setYfinished){
				// Vertical cases mirror the horizontal ones, using TOP and BOTTOM and the vertical
				// speed.
				if(top > 0 && bottom > dispH){
					if(direction[1] != BOTTOM){
						sety = 0 - (BASE_SPEED + speed[1]);

						if(top <= targetY + RANGE ){
							if(top + sety < targetY ){
								sety+= speed[1];
							}
							speed[1] = 0;
						}
					}else{
						setYfinished = false;
					}
					direction[1] = TOP;
				}else if(top > 0 && bottom < dispH){
					if(top > targetY){
						if(direction[1] == BOTTOM){
							direction[1] = 0;
							setYfinished = false;
						}else{
							sety = 0 - (BASE_SPEED + speed[1]);
							if(top <= targetY + RANGE ){
								if(top + sety < targetY ){
									sety+= speed[1];
								}
								speed[1] = 0;
							}
							direction[1] = TOP;
						}
					}else if(top < targetY){
						if(direction[1] == TOP){
							direction[1] = 0;
							setYfinished = false;
						}else{
							sety = BASE_SPEED + speed[1];
							if(top >= targetY - RANGE ){
								if(top + sety > targetY ){
									sety-= speed[1];
								}
								speed[1] = 0;
							}
							direction[1] = BOTTOM;
						}
					}else{
						direction[1] = 0;
						setYfinished = false;
					}
				}else if(top < 0){
					if(bottom < dispH){
						if(direction[1] != TOP){
							sety = BASE_SPEED + speed[1];
							if(bottom >= dispH - RANGE){
								if(bottom + sety > dispH){
									sety-= speed[1];
								}
								speed[1] = 0;
							}
						}else{
							setYfinished = false;
						}
						direction[1] = BOTTOM;
					}else{
						direction[1] = 0;
						setYfinished = false;
					}
				}else{
					direction[1] = 0;
					setYfinished = false;
				}
				if(!setYfinished){
					sety = 0;
					LogUtil.s(">>to finish setY");
				}
			}

			// The matrix is changed on this worker thread; only applying it to the view is posted.
			matrix.postTranslate(setx, sety);
			matrix.getValues(matrixValue);
			top = matrixValue[Matrix.MTRANS_Y];
			left = matrixValue[Matrix.MTRANS_X];
			right = left + imgW * matrixValue[Matrix.MSCALE_X];
			bottom = top + imgH * matrixValue[Matrix.MSCALE_Y];
			handler.post(new Runnable() {

				@Override
				public void run() {
					setImageMatrix(matrix);
				}
			});
			// Decay runs once per UPDATE_TIME window; positive speeds floor at 0 and negative ones
			// rise by SPEED_DOWN.
			if(baseTime + UPDATE_TIME <= System.currentTimeMillis()){
				for(int j = 0;j < 2;j++){
					if(speed[j] > 0){
						speed[j]-= SPEED_DOWN;
						if(speed[j] < 0 ){
							speed[j] = 0;
						}
					}else if(speed[j] < 0){
						speed[j]+= SPEED_DOWN;
					}
				}
				baseTime = System.currentTimeMillis();
			}
		}
		// Axes that had a one-sided gap at the start are set exactly on their target, removing
		// leftover small-step error.
		if(leftValidOver){
			matrixValue[Matrix.MTRANS_X] = targetX;
		}
		if(topValidOver){
			matrixValue[Matrix.MTRANS_Y] = targetY;
		}
		matrix.setValues(matrixValue);
		handler.post(new Runnable() {
			@Override
			public void run() {
				setImageMatrix(matrix);
			}
		});
	}



	/**
	 *  指定された画像幅・画像高さが上下左右とも表示枠より大きいかを判定します。<BR>
	 *
	 * @return true:すべての面で縮小判定を行う false:縮小判定の必要なし
	 *
	 */
	private boolean isSizeOver() {
		// True only when both scaled width and height exceed the display.
		if(imgW * matrixValue[Matrix.MSCALE_X] > dispW
				&& imgH * matrixValue[Matrix.MSCALE_Y] > dispH) {
			return true;
		}
		return false;
	}

	/**
	 * 画像位置が一部のみ表示するようになっているのかを返します<BR>
	 * @return 0:全体が見えている 1:左側のみ 2:右側のみ
	 */
	public int isOver() {
		// This local RANGE hides the static one and is dispW / 3 in both orientations; with dispW
		// 1080 it returns 1 when left > 360 and 2 when right < 720.
		final int RANGE;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			RANGE = dispW / 3;
		}
		else {
			RANGE = dispW / 3;
		}

		int overW = dispW - RANGE;

		if (RANGE < left) return 1;
		if (right < overW) return 2;

		return 0;
	}
	/**
	 * Edges set to the display bounds make isOver return 0 until the next touch recomputes them.
	 */
	public void resetCordinate(){
		left = 0;
		right = dispW;
		top = 0;
		bottom = dispH;
	}

	/**
	 * Given proposed edges l and r, zeroes setx when the move would open a gap beside a wider
	 * image or push a narrower image past an edge.
	 */
	private void checkImageLR(float[] a, float l, float r) {

		// 画像横がディスプレイ幅を超える場合
		if (imgW * a[Matrix.MSCALE_X] > dispW) {
			// 余白ができる場合、移動を抑える
			if (l > 0) setx = 0;
			if (dispW > r) setx = 0;
		}
		else {
			if (l < 0) setx = 0;
			if (dispW < r) setx = 0;
		}
	}

	private void checkImageTB(float[] a, float t, float b) {

		// Clamps sety only when the image is not larger than the display in both directions.
		if (!isSizeOver()) {
			// 表示領域からはみ出す場合、移動を抑える
			if (t < 0) sety = 0;
			if (dispH < b) sety = 0;
		}
	}

	/**
	 * シングルタップイベントが発生したとき呼び出される<BR>
	 * <br>
	 *
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// Tap, press, scroll, fling and down callbacks do nothing and do not consume the event.
		return false;
	}
	/**
	 * タッチしているときに呼ばれる<BR>
	 *<br>
	 */
	@Override
	public void onShowPress(MotionEvent e) {
	}
	/**
	 * タップして一定時間後に呼ばれる<BR>
	 * <br>
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	/**
	 * スクロールが発生した<BR>
	 *<br>
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}
	/**
	 * ロングプレスが発生したときに呼び出される<BR>
	 *<br>
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}
	/**
	 * フリック発生<BR>
	 * <br>
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}
	/**
	 * 押されたことを伝える<BR>
	 * <br>
	 *
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {

		// The detector calls this for each event inside a double tap, so the refit, which discards
		// any zoom, may run more than once.
		initMatrix();

		return false;
	}

	/**
	 * ダブルタップ時に呼ばれる<BR>
	 *<br>
	 *
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {

		return false;
	}

	/**
	 * Empty body, so dragEvent's setx and sety reach postTranslate unchanged.
	 */
	private void checkImageSize(float[] a, float l, float r, float t, float b) {
		// 何もしない
	}
	/**
	 * 初期化。<BR>
	 *
	 */
	private void initImageValue() {

		// setScale replaces the whole matrix, so translation is cleared too.
		if(matrix != null) matrix.setScale(1.0f, 1.0f);
		if(savedMatrix != null) savedMatrix.setScale(1.0f, 1.0f);

		oldDist = 0f;
		curRatio = 1.0f;
	}


	/**
	 * 現在の操作をなにもしていない状態にする<BR>
	 * <br>
	 */
	private void changeToNoneMode() {
		// Clears zoom baselines so the next pinch starts fresh.
		mode = NONE;
		oldScale = 0f;
		oldDist = 0f;
	}
	/**
	 * イベント準備(2点タッチ) <br>
	 * <br>
	 *
	 * @param event
	 */
	private void setOldValue(MotionEvent event) {
		// oldScale 0 makes the first zoom move apply scale 1.
		oldScale = 0f;
		oldDist = spacing(event);
	}
	/**
	 * イベントポインタ間の距離を求める<br>
	 *
	 * @param event
	 * @return ポインタ間の距離
	 */
	private float spacing(MotionEvent event) {

		// Distance between pointers 0 and 1; returns 0 if reading the second pointer throws.
		double result = 0;

		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);

			result = Math.sqrt(x * x + y * y);

		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}

		return (float)result;
	}

	/**
	 * ポインタ間の中点を求める<br>
	 *画像の拡大・縮小の中心はtouchしたところを参照させる。<BR>
	 *
	 * @param point 結果を格納するためのオブジェクト
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		try{
			// On failure point keeps its previous value.
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);

			point.set(x / 2, y / 2);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * ドラッグ準備(1点タッチ)<BR>
	 *
	 * <br>
	 * @param event イベント
	 */
	private void setDragMode(MotionEvent event) {
		// Snapshot and start point taken on first contact.
		savedMatrix.set(matrix);
		start.set(event.getX(), event.getY());
		mode = DRAG;
	}

	/**
	 * 移動イベント <br>
	 *
	 * @param a 画像の位置を指定するマトリクス
	 * @param event イベント
	 * @param top 画像表示領域 上座標
	 * @param bottom 画像表示領域 下座標
	 * @param dispL 画像表示領域 左座標
	 * @param dispR 画像表示領域 右座標
	 * @return イベントが適用されたかのフラグ
	 */
	private boolean dragEvent(float[] a, MotionEvent event, float dispL,
			float dispR, float top, float bottom) {

		// Incremental delta; start at (100, 200) and event at (112, 195) gives a move of (12, -5),
		// then start becomes (112, 195).
		float x = event.getX() - start.x;
		float y = event.getY() - start.y;
		start.x = event.getX();
		start.y = event.getY();
		matrix.getValues(a);
		setx = x;
		sety = y;
		checkImageSize(a, dispL + x, dispR + x, top + y, bottom + y);

		// isOver uses the edges from before this move, so the step that crosses the limit is
		// applied and the following ones are refused.
		if(isOver() != 0){
			return false;
		}
		matrix.postTranslate(setx, sety);

		return true;
	}

	/**
	 * ポインタ２つの時のイベント <br>
	 * <br>
	 *
	 * @param event イベント
	 */
	private void pointerDownEvent(MotionEvent event) {
		setOldValue(event);
		// Below the spacing threshold the pinch is ignored.
		if (oldDist > MIN_MOVE_SIZE) {
				setZoomMode(event);
		}
	}

	/**
	 * ズームイベント準備(2点タッチ)<BR>
	 *  <br>
	 *
	 * @param event イベント
	 */
	private void setZoomMode(MotionEvent event) {
		savedMatrix.set(matrix);
		midPoint(mid, event);
		mode = ZOOM;
		//ズームの基準点を決める
		matrix.getValues(work);
		zoomInitX = work[Matrix.MTRANS_X];
		zoomInitY = work[Matrix.MTRANS_Y];

	}

	/**
	 * ズームイベント (2点タッチ)<BR>
	 *  <br>
	 *
	 * @param a 画像の位置を指定するマトリクス
	 * @param event イベント
	 * @param iv 処理対象ImageView
	 */
	private void zoomEvent(float[] a, MotionEvent event, ImageView iv) {

		// dis is spacing over the initial spacing and scale is dis over the previous dis; with
		// oldDist 200, spacings 220 then 242 give scale 1 and then 1.1.
		float dis = spacing(event) / oldDist;
		float scale = (oldScale != 0) ? dis / oldScale : 1f;
		oldScale = dis;

		float tmp = scale * curRatio;

		// Steps that would take curRatio to 1 or 10 or beyond are skipped, but oldScale has
		// already advanced, so the next step is measured from this one.
		if ((1.0f < tmp && tmp < 10.0f)) {

			curRatio = tmp;
			// Scaling pivots on the finger midpoint.
			matrix.postScale(scale, scale, mid.x, mid.y);
			setImageMatrix(matrix);
			matrix.getValues(a);

			float top = a[Matrix.MTRANS_Y];
			float left = a[Matrix.MTRANS_X];
			float right = left + imgW * a[Matrix.MSCALE_X];
			float bottom = top + imgH * a[Matrix.MSCALE_Y];

			// 補正＆移動
			coordinatesCorrection(top, left, right, bottom, 0, 0, a);

			matrix.getValues(work);
			zoomInitX = work[Matrix.MTRANS_X];
			zoomInitY = work[Matrix.MTRANS_Y];
		}
	}

	/**
	 * ズーム時の、画面からはみ出ないための補正処理 <br>
	 *
	 * <br>
	 * @param top 画像表示領域 上座標
	 * @param left 画像表示領域 左座標
	 * @param right 画像表示領域 右座標
	 * @param bottom 画像表示領域 下座標
	 * @param x X方向の初期移動量
	 * @param y Y方向の初期移動量
	 * @param a 画像の位置を指定するマトリクス
	 */
	private void coordinatesCorrection(float top, float left, float right, float bottom, float x, float y, float[] a) {
		// With dispW 1080, a scaled width of 1200 and left 30, x becomes -30, pulling the left
		// edge flush.
		if (imgW * a[Matrix.MSCALE_X] >= dispW) {
			// 横幅が表示領域より大きい
			if (left > 0) x = -left;
			if (right < dispW) x = dispW - right;
		}
		else {
			// 横幅が表示領域より小さい
			if (left < 0) x = -left;
			if (right > dispW) x = dispW - right;
		}

		if (imgH * a[Matrix.MSCALE_Y] >= dispH) {
			// 縦幅が表示領域より大きい
			if (top > 0) y = -top;
			if (bottom < dispH) y = dispH - bottom;
		}
		else {
			// 縦幅が表示領域より小さい
			if (top < 0) y = -top;
			if (bottom > dispH) y = dispH - bottom;
		}

		// One translation corrects both axes.
		matrix.postTranslate(x, y);
	}

}
