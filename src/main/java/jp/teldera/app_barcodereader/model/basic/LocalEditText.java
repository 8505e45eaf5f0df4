/*
 * Provides an EditText that turns off ellipsizing when DeviceUtil.isUIDependOnDevice() is true: at
 * construction only if a hint is set, and after every setError call.
 */
package jp.teldera.app_barcodereader.model.basic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import jp.teldera.app_barcodereader.util.DeviceUtil;

public class LocalEditText extends EditText {

	public LocalEditText(Context context) {
		this(context, null);
	}

	public LocalEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The hint condition applies only here; the setError overrides clear ellipsize whether or
		// not a hint exists.
		if (getHint() != null && DeviceUtil.isUIDependOnDevice()) {
			super.setEllipsize(null);
		}
	}

	public LocalEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getHint() != null && DeviceUtil.isUIDependOnDevice()) {
			super.setEllipsize(null);
		}
	}

	@Override
	public void setError(CharSequence error) {
		super.setError(error);
		if (DeviceUtil.isUIDependOnDevice()) {
			super.setEllipsize(null);
		}
	}

	@Override
	public void setError(CharSequence error, Drawable icon) {
		super.setError(error, icon);
		if (DeviceUtil.isUIDependOnDevice()) {
			super.setEllipsize(null);
		}
	}
}
