/*
 * Edits a single memo: an existing one arrives as the serializable "data" extra with its list
 * index in "position", otherwise a new one is created on the first non-empty save. Text is stored
 * through MemopadManager on every pause and on back, and the back path returns RESULT_OK with the
 * position. The menu's delete item instead returns "delete" true with the position, after a
 * confirmation dialog. The title icon, the Done button and system back all reach onBack through
 * the back dispatcher.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.model.basic.LocalEditText;
import jp.teldera.app_barcodereader.model.memopad.Memopad;
import jp.teldera.app_barcodereader.model.memopad.MemopadManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.UIViewGenerator;
import jp.teldera.app_barcodereader.util.LocalStorageV4;

public class MemopadActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Built once in onCreate and shown from the menu button. onClick dismisses it after share or
	 * delete.
	 */
	protected PopupWindow menuPopupWindow;
	protected LocalEditText editText;
	
	/**
	 * Memo being edited. It is null until the first non-empty save when the screen opens without a
	 * "data" extra.
	 */
	private Memopad memopadData;
	/**
	 * List index from the "position" extra, -1 when absent. save uses it for MemopadManager.set,
	 * and it is sent back in both result intents.
	 */
	private int position;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			new WebView(this).resumeTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.activity_memopad);
		createTitleBarImpl(this);

		// Registered with this activity as lifecycle owner, so every back press goes through
		// onBack, including the ones the title icon and Done button dispatch.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				onBack();
			}
		});

		setActionBarMenuVisible(View.VISIBLE);
		getActionBarMenu().setOnClickListener(this);
		setActionBarFunctionButtonVisible(View.VISIBLE);
		getActionBarFunctionButton().setText(R.string.done);
		getActionBarFunctionButton().setTextColor(Color.BLACK);
		getActionBarFunctionButton().setOnClickListener(this);
		
		setActionBarIconClickable(true);
		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getOnBackPressedDispatcher().onBackPressed();
			}
		});

		editText = (LocalEditText)findViewById(R.id.text);
		editText.setTextSize(SettingsV4.getInstance().getMemopadTextSize());
		editText.requestFocus();
		
		Intent intent = getIntent();
		position = intent.getIntExtra("position", -1);
		memopadData = (Memopad)intent.getSerializableExtra("data");
		
		if (memopadData != null) {
			editText.setText(memopadData.text);
		}
		// The second argument tells the menu builder whether an existing memo is being edited.
		menuPopupWindow = UIViewGenerator.createMemopadMenu(this, memopadData != null);
	}
	
	public void onResume() {
		super.onResume();
		
		setActionBarCaption(MyApplication.getResourceString(R.string.home_memopad));
		
		if (editText != null) {
			editText.requestFocus();
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(editText, 0);
			}
		}
	}
	
	public void onPause() {
		super.onPause();
		
		// Saving here keeps edits when the activity leaves the foreground without a back press.
		save();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void onBack() {
		// If save fails, the screen stays open and a toast reports it instead of returning a
		// result.
		if (save()) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), R.string.memopad_save_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	// ----------------------------------------------------------------------
	// ヘッダ
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_function_button: // 完了
				getOnBackPressedDispatcher().onBackPressed();
				break;
			case R.id.actionbar_menu: // メニュー
				if (menuPopupWindow != null) {
					menuPopupWindow.showAsDropDown(findViewById(v.getId()));
				}
				break;
			case R.id.memopad_share: // 共有
				try {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString());
					startActivity(Intent.createChooser(intent, null));
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.failed_share, Toast.LENGTH_SHORT).show();
				}
				try {
					menuPopupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.memopad_delete: // 削除
				ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title", MyApplication.getResourceString(R.string.confirm));
				bundle.putString("message", MyApplication.getResourceString(R.string.memopad_delete_confirm));
				bundle.putBoolean("notes",false);
				dialog.setArguments(bundle);
				dialog.setListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Only the value R.string.ok from the dialog leads to the delete result.
						// Any other value leaves the memo open.
						if (i == R.string.ok) {
							Intent intent = new Intent();
							intent.putExtra("delete", true);
							intent.putExtra("position", position);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
				dialog.show(getSupportFragmentManager(), null);
				try {
					menuPopupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns false only when an exception is thrown, and empty text writes nothing but still
	 * counts as success. Example: a new memo saved at time t gets created = updated = t and is
	 * appended with add. An existing one keeps its created time, gets updated set to now, and
	 * replaces the entry at position.
	 */
	private boolean save() {
		try {
			String textString = editText.getText().toString();
			if (textString.length() > 0) {
				if (memopadData == null) {
					memopadData = new Memopad();
					memopadData.text = textString;
					memopadData.updated = System.currentTimeMillis();
					memopadData.created = memopadData.updated;
					MemopadManager.getInstance().add(memopadData);
				} else {
					memopadData.text = textString;
					memopadData.updated = System.currentTimeMillis();
					MemopadManager.getInstance().set(position, memopadData);
				}
				// The manager's write runs between startWriteMode and endWriteMode of
				// LocalStorageV4.
				LocalStorageV4.startWriteMode();
				MemopadManager.getInstance().saveIfNecessary();
				LocalStorageV4.endWriteMode();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
