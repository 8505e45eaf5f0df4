/*
 * Edits a single text value inside a BaseFragmentActivity host and hands it back to the calling
 * activity. onCreateView turns the action bar function button into a confirm button wired to this
 * fragment's onClick. It then pre-fills the editor from the "text" and "hint" arguments, and
 * onResume uses the "rid" argument as the title. Pressing the button returns the edited text under
 * "text" with RESULT_OK and finishes the activity.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.basic.LocalEditText;

public class DataInputFragment extends BaseFragment implements View.OnClickListener{

	private ViewGroup baseLayout;
	private LocalEditText editor;
	private int rid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		FragmentActivity a = getActivity();

		if (a instanceof BaseFragmentActivity) {
			BaseFragmentActivity base = (BaseFragmentActivity) a;
			base.setActionBarMenuVisible(View.GONE);
			base.setActionBarFunctionButtonVisible(View.VISIBLE);
			base.getActionBarFunctionButton().setOnClickListener (this);
			base.getActionBarFunctionButton().setText(R.string.definition);
			base.getActionBarFunctionButton().setTextColor(Color.BLACK);
		}

		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_data_input,
				container, false);

		editor = baseLayout.findViewById(R.id.edit_input);
		// This is the default hint, and it is replaced below only when a positive hint resource ID
		// is passed.
		editor.setHint(R.string.not_entered);

		String text = null;
		int hint = 0;
		// 引数取得
		Bundle args = getArguments();
		// Bundle.getInt returns 0 for a missing key. A missing rid therefore leaves the title
		// unchanged in onResume, and a missing hint keeps the default. A null or empty text leaves
		// the editor empty.
		if (args != null) {
			// Fragmentのタイトル(キータイトル)
			rid = args.getInt("rid");
			// 編集テキスト
			text = args.getString("text");
			// Hint用リソースID
			hint = args.getInt("hint");
		}

		if (text != null && !text.isEmpty()) {
			editor.setText(text);
		}
		if (hint > 0) {
			editor.setHint(hint);
		}

		return baseLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Fragmentのタイトル表示
		if (getActivity() instanceof BaseFragmentActivity && rid > 0) {
			((BaseFragmentActivity) getActivity())
			.setActionBarCaption(MyApplication
					.getResourceString(rid));
		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.cleanupView(baseLayout);
    }

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// Only the action bar function button is registered with this listener, so any other
			// ID is ignored.
			if (id == R.id.actionbar_function_button) {
				Activity activity = getActivity();
				if (activity != null) {
					Intent data = new Intent();
					// The text is returned as typed, including an empty string when the user
					// cleared the field.
					data.putExtra("text", editor.getText().toString());
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
