/*
 * Static factories for reusable view pieces: rounded-rectangle backgrounds (with a touch colour
 * through a state list), LinearLayout parameters, and the popup window and button that
 * UIViewGenerator combines into menus. createBasicPopupWindow provides an empty menu whose
 * inflated layout holds the container for buttons. createPopupWindowButton styles each button, and
 * the caller then sets its id, text, icon and listener.
 */
package jp.teldera.app_barcodereader.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import jp.teldera.app_barcodereader.R;

public class UIPartsGenerator{
	public static Drawable createStateListDrawable(float[] radius, int orgColor, int touchColor){
		StateListDrawable targetDrawable = new StateListDrawable();

		targetDrawable.addState(new int[] {android.R.attr.state_pressed}, 			createRoundRectDrawable(radius, touchColor));
		targetDrawable.addState(new int[] {android.R.attr.state_focused}, 			createRoundRectDrawable(radius, touchColor));
		targetDrawable.addState(new int[] {android.R.attr.state_enabled}, 			createRoundRectDrawable(radius, orgColor));
		targetDrawable.addState(new int[] {-android.R.attr.state_enabled}, 			createRoundRectDrawable(radius, orgColor));

		return targetDrawable;
	}

	public static Drawable createRoundRectDrawable(float[] radius, int color){
		// radius becomes RoundRectShape's outer radii, given as x/y pairs for the four corners, so
		// it needs eight values. The clone stops later edits to the caller's array from reshaping
		// this drawable. Null inset and inner radii give a solid shape with no hole.
		RoundRectShape roundRectShape = new RoundRectShape(	radius.clone(),
																		null,
																		null);

		ShapeDrawable roundRectDrawable = new ShapeDrawable(roundRectShape);
		roundRectDrawable.getPaint().setColor(color);
		return roundRectDrawable;
	}

	public static LinearLayout.LayoutParams createLayoutParams(int width, int height){
		return new LinearLayout.LayoutParams(	width,
															height);
	}

	public static LinearLayout.LayoutParams createLLParams(int width, int height){
		return new LinearLayout.LayoutParams(	width,
															height);
	}

	public static LinearLayout.LayoutParams createLLParams(int width, int height, float weight){
		return new LinearLayout.LayoutParams(	width,
															height,
															weight);
	}

	public static PopupWindow createBasicPopupWindow(Context context){
		PopupWindow targetInstance = new PopupWindow(context);

		// The layout is inflated with no parent, so the root's own layout attributes are not
		// applied. Its menu_base group is where UIViewGenerator adds buttons.
		targetInstance.setContentView( LayoutInflater.from(context).inflate(R.layout.view_basic_popup_window, null));
		targetInstance.setWindowLayoutMode(	ViewGroup.LayoutParams.WRAP_CONTENT,
														ViewGroup.LayoutParams.WRAP_CONTENT);

		targetInstance.setOutsideTouchable(	true);
		targetInstance.setTouchable(			true);
		targetInstance.setFocusable(			true);

		// An empty BitmapDrawable draws nothing but still gives the window a background. Older
		// platform versions need a background before an outside touch or the back key will close
		// the popup.
		targetInstance.setBackgroundDrawable(	new BitmapDrawable(context.getResources()));
		return targetInstance;
	}

	public static Button createPopupWindowButton(Context context){
		Button targetInstance = new Button(context);

		targetInstance.setBackgroundResource(R.drawable.menu_button);
		targetInstance.setLayoutParams(	new LinearLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
																											ViewGroup.LayoutParams.WRAP_CONTENT));
		// The icon padding is 10 raw pixels, while the text size below is 20 density-independent
		// units.
		targetInstance.setCompoundDrawablePadding(10);
		targetInstance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		targetInstance.setTextColor(Color.WHITE);
		targetInstance.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		return targetInstance;
	}
}
