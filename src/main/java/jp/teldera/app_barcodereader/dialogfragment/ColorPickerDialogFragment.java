/*
 * RGB color-picker dialog. Each of three SeekBars sets one channel, updates its R/G/B label and
 * repaints the preview ImageView from the shared red, green and blue fields. The OK view inside
 * the layout sends Color.rgb of the three fields to ColorPickerListener and dismisses the dialog,
 * while Cancel only dismisses it. Because these buttons belong to the layout rather than to the
 * AlertDialog, the created dialog is kept in a local variable so that the handlers can close it.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;

public class ColorPickerDialogFragment extends BaseDialogFragment {

	/** ダイアログが表示されているアクティビティへの通知用リスナー */
	private ColorPickerListener listener;
	public interface ColorPickerListener {
		void onSetColor(int colorCode);
	}

	private ImageView colorImage;
	private TextView redValue;
	private TextView greenValue;
	private TextView blueValue;
	private SeekBar seekRed;
	private SeekBar seekGreen;
	private SeekBar seekBlue;
	
	/**
	 * Color.rgb expects 0–255 for each channel. Each onCreateDialog resets all three fields to
	 * 255, so pressing OK without moving any bar reports Color.rgb(255, 255, 255), which is white.
	 */
	private int red,green,blue;

	public void setColorPickerListener(ColorPickerListener listener){
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				
		red = 255; green = 255; blue = 255;

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.view_color_picker, null);
		
		seekRed = (SeekBar) view.findViewById(R.id.seek_red);
		// These listeners use redValue and colorImage, which are looked up further down; the
		// listeners only run once a bar changes, after those lookups are done.
		seekRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each change rewrites the label and repaints the preview from all three fields;
				// for example, red 128 with green and blue still at 255 gives Color.rgb(128, 255,
				// 255).
				redValue.setText("R:" + progress);
				red  = progress;
				colorImage.setBackgroundColor(Color.rgb(red, green, blue));
			}
		});
		
		seekGreen = (SeekBar) view.findViewById(R.id.seek_green);
		seekGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				greenValue.setText("G:" + progress);
				green = progress;
				colorImage.setBackgroundColor(Color.rgb(red, green, blue));
			}
		});
		
		seekBlue = (SeekBar) view.findViewById(R.id.seek_blue);
		seekBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				blueValue.setText("B:" + progress);
				blue = progress;
				colorImage.setBackgroundColor(Color.rgb(red, green, blue));
			}
		});
		
		colorImage = (ImageView) view.findViewById(R.id.colorImage);
		redValue = (TextView) view.findViewById(R.id.redValue);
		greenValue = (TextView) view.findViewById(R.id.greenValue);
		blueValue = (TextView) view.findViewById(R.id.blueValue);
		
		builder.setView(view);
		builder.setTitle(MyApplication.getResourceString(R.string.select_background_color));
		
		// The dialog is created before OK and Cancel are wired so that their handlers can dismiss
		// it.
		final AlertDialog dlg = builder.create();
		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) listener.onSetColor(Color.rgb(red,green,blue));
				dlg.dismiss();
			}
		});
		
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();	
			}
		});
		
		view.setPadding(30, 30, 30, 30);
		return dlg;
	}

}
