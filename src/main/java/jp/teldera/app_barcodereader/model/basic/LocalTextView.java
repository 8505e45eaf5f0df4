/*
 * Provides a TextView whose touch handling shows a short toast when a tap finds no activity to
 * open, and swallows any other throwable.
 */
package jp.teldera.app_barcodereader.model.basic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import jp.teldera.app_barcodereader.R;

public class LocalTextView extends TextView {
	public LocalTextView(Context context) {
		super(context);
	}

	public LocalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
		} catch (Throwable e) {
		}
		// After any caught failure the touch is reported as not consumed, so the event can go to
		// other handlers.
		return false;
	}
}
