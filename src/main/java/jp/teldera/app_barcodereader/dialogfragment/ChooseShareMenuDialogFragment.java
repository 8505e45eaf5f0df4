/*
 * Share-menu dialog for a BaseIconV4 passed in the arguments under "icon". When isImage is true,
 * it shows the icon's URL and a cached bitmap and offers the reading button. Otherwise it shows
 * the optional title and the URL and offers the board button. Both variants also offer create-QR.
 * The pressed button's label resource ID is sent with the icon to CooseShareMenuListener, and a
 * cancel sends -1 with null.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;

public class ChooseShareMenuDialogFragment extends BaseDialogFragment {
	
	/** ダイアログが表示されているアクティビティへの通知用リスナー */
	private CooseShareMenuListener listener;
	
	public void setChooseShareMenuListener(CooseShareMenuListener listener){
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Bundle args = getArguments();
		// getArguments() is dereferenced without a check, so the fragment must be created with
		// arguments that include an icon, because both branches call its getters.
		boolean isImage = args.getBoolean("isImage", false);
		final BaseIconV4 icon = (BaseIconV4) args.getSerializable("icon");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(MyApplication.getResourceString(R.string.choose));
		
		if(isImage){
			LinearLayout ll = new LinearLayout(getActivity().getApplicationContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			
			TextView tv1 = new TextView(getActivity().getApplicationContext());
			tv1.setMaxLines(3);
			tv1.setEllipsize(TextUtils.TruncateAt.END);
			tv1.setTextSize(16);
			tv1.setGravity(Gravity.CENTER);
			tv1.setText(icon.getURL());
			ll.addView(tv1);
			
			ImageView iv = new ImageView(getActivity().getApplicationContext());
			// The bitmap is looked up in ImageConnectCacheManagerV4 by the icon's UUID.
			iv.setImageBitmap(ImageConnectCacheManagerV4.getInstance().getOutside(icon.getUUID()));
			iv.setPadding(2,2,2,2);
			ll.addView(iv);
			
			ll.setPadding(30, 30, 30, 30);
			builder.setView(ll);
			builder.setPositiveButton(R.string.reading, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A button is identified by the resource ID of its label, so the listener
					// compares the id against R.string.reading, R.string.board or
					// R.string.create_qr.
					if(listener != null) listener.onChooseShareMenu(R.string.reading, icon);
				}
			});
		}else{
			LinearLayout ll = new LinearLayout(getActivity().getApplicationContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			// The title row is added only for a non-null, non-empty title and is drawn in the
			// highlight color; the URL row follows in white.
			if(icon.getTitle() != null && icon.getTitle().length() > 0) {
				TextView tv0 = new TextView(getActivity().getApplicationContext());
				tv0.setMaxLines(3);
				tv0.setEllipsize(TextUtils.TruncateAt.END);
				tv0.setTextSize(16);
				tv0.setGravity(Gravity.CENTER);
				tv0.setTextColor(Color.rgb(200,231,60));
				tv0.setText(icon.getTitle());
				ll.addView(tv0);
			}
			
			TextView tv1 = new TextView(getActivity().getApplicationContext());
			tv1.setMaxLines(3);
			tv1.setEllipsize(TextUtils.TruncateAt.END);
			tv1.setTextSize(16);
			tv1.setGravity(Gravity.CENTER);
			tv1.setText(icon.getURL());
			tv1.setTextColor(Color.WHITE);
			ll.addView(tv1);
			
			ll.setPadding(30, 30, 30, 30);
			builder.setView(ll);
			builder.setPositiveButton(R.string.board, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(listener != null) listener.onChooseShareMenu(R.string.board, icon);
				}
			});
		}
		// The negative button carries create-QR in both variants.
		builder.setNegativeButton(R.string.create_qr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null) listener.onChooseShareMenu(R.string.create_qr, icon);
			}
		});
		
		return builder.create();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A back press or an outside touch reports id -1 with a null icon, so the listener has to
		// handle a null icon; button presses dismiss the dialog without reaching this method.
		if(listener != null) listener.onChooseShareMenu(-1,null);
	}
	
	/**
	 * id is the label resource ID of the pressed button, or -1 on cancel.
	 */
	public interface CooseShareMenuListener {
		void onChooseShareMenu(int id, BaseIconV4 icon);
	}
}
