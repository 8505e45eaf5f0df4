/*
 * Lets the user type free text. The action bar button records the text in the history and then
 * opens QRDisplayFragment with that text as both caption and content. The keyboard is opened each
 * time the screen resumes and closed when it pauses.
 */
package jp.teldera.app_barcodereader.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.basic.LocalEditText;
import jp.teldera.app_barcodereader.model.qr.QRHistoryData;
import jp.teldera.app_barcodereader.model.qr.QRHistoryManager;
import jp.teldera.app_barcodereader.util.TimeUtil;

/**
 * Takes over the shared action bar function button between onCreateView and onDestroyView.
 */
public class QREditForFreeTextFragment extends BaseFragment implements View.OnClickListener {
    protected ViewGroup baseLayout;
    protected LocalEditText edit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((BaseFragmentActivity)getActivity()).setActionBarIconClickable(true);
		((BaseFragmentActivity)getActivity()).setActionBarMenuVisible(View.GONE);

		((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.VISIBLE);
		((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setOnClickListener(this);
		((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setText(R.string.qr_display);
		((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setTextColor(Color.BLACK);

		baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_qr_edit_for_free_text, container, false);

		edit = (LocalEditText)baseLayout.findViewById(R.id.edit);

		return baseLayout;
	}

	@Override
	public void onResume() {
		super.onResume();

		((BaseFragmentActivity)getActivity()).setActionBarCaption(
			MyApplication.getResourceString(R.string.enter_text)
		);

		// The field gets focus first so that showSoftInput has a focused view to open the keyboard
		// for.
		edit.requestFocus();
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
			showSoftInput(edit, 0);
	}

	/**
	 * Hides the keyboard, then blocks the calling thread for 200 ms while it closes.
	 */
	@Override
	public void onPause() {
		super.onPause();

		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
			hideSoftInputFromWindow(edit.getWindowToken(), 0);
		
		// キーボードを閉じる間、少し待つ
		try { Thread.sleep(200); } catch(Exception e) {}
	}

	@Override
	public void onDestroyView() {
		// Releases the shared button so it no longer calls onClick here, and hides it for the next
		// screen.
		super.onDestroyView();

		((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setOnClickListener(null);
		((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.GONE);

		MyApplication.cleanupView(baseLayout);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.actionbar_function_button:
			String text = edit.getText().toString();
			// Empty text does nothing, so no empty entry reaches the history or the QR screen.
			if (text == null || text.length() <= 0)
				break;

			QRDisplayFragment fragment = new QRDisplayFragment();
			Bundle args = new Bundle();
			args.putString("caption", text);
			args.putString("freetext", text);

			// The history entry is saved before navigation; a failed save is ignored.
			QRHistoryManager.getInstance().addData(new QRHistoryData(3,
					TimeUtil.getGMT(), text, text));

			try {
				QRHistoryManager.getInstance().save();
			} catch (Exception e) {}

			replaceFragment(fragment, "test", true, args);

			break;
		}
	}
}
