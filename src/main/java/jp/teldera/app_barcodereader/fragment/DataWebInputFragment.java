/*
 * Builds a text input screen from a WebDataInputParam read from the fragment arguments under
 * "param". onCreateView sets up the host activity's action bar (caption, submit button, back icon)
 * and adds one editor built by createInputEditor, which also stores the edit fields the later code
 * reads. Tapping submit runs the checks in a fixed order and shows an error dialog for the first
 * one that fails. If all pass, the entered text goes back as the activity result through an Intent
 * and the activity finishes. Any exception during setup is only logged, so the returned layout may
 * be partly configured.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.LocalEditText;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.web.WebDataInputParam;

// WebDataInputParam によるテキスト入力画面
public class DataWebInputFragment extends BaseFragment {
    // レイアウト(inflate)用
    private LayoutInflater inf;
    private ViewGroup baseLayout;
    // 入力エリア
    private ViewGroup inputArea;
    // 説明エリア
    private TextView desc;
    // 入力
    private LocalEditText edit;
    private LocalEditText edit2;
    /**
     * Set in onCreateView and read later by the submit listener and getEditDataIntent.
     */
    private WebDataInputParam param;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Kept in a field because createInputEditor inflates the editor with it after
            // onCreateView's inflater argument is out of scope.
            inf = LayoutInflater.from(getContext());
            // UIの作成
            baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_data_web_input, container, false);
            inputArea = (ViewGroup)baseLayout.findViewById(R.id.input_area);
            desc = (TextView)baseLayout.findViewById(R.id.desc);
            // If the arguments are missing or lack "param", the failure is caught below and
            // logged, and the input area is never built.
            param = (WebDataInputParam)getArguments().getSerializable("param");
            if (param == null) throw new Exception("WebDataInputParam null");

            // アクションバー設定
            final BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();
            // A null title or submit text stops setup here; everything after this point, including
            // the input area, is skipped, but baseLayout is still returned.
            if (param.title == null) throw new Exception("Title null");
            activity.setActionBarCaption(param.title);
            activity.setActionBarMenuVisible(View.GONE);
            // 決定ボタン設定
            if (param.submit == null) throw new Exception("Submit null");
            activity.setActionBarFunctionButtonVisible(View.VISIBLE);
            activity.getActionBarFunctionButton().setText(param.submit);
            activity.getActionBarFunctionButton().setTextColor(Color.BLACK);
            activity.getActionBarFunctionButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 必須検査
                    if (param.isRequired() && getInputLength() == 0) {
                        String mess = getString(R.string.enter_the_character);
                        showErrorDialog(mess);
                        return;
                    }
                    // 最小文字数検査
                    else if (param.hasMinLength() && getInputLength() < param.getMinLength()) {
                        String mess = getString(R.string.least_character, param.getMinLength());
                        showErrorDialog(mess);
                        return;
                    }
                    // 最大文字数検査
                    else if (param.hasMaxLength() && param.getMaxLength() < getInputLength()) {
                        String mess = getString(R.string.less_character, param.getMaxLength());
                        showErrorDialog(mess);
                        return;
                    }
                    // フォーマット検査
                    else if (param.hasFormat() && !LogicUtil.isMatchRegEx(edit.getText().toString(), param.format)) {
                        String mess =  param.hasFormatError() ? param.formatError : getString(R.string.invalid_input);
                        showErrorDialog(mess);
                        return;
                    }
                    // パスワード2つ対応
                    else if (param.type_is_password2() && checkMatchPassword() == false){
                        String mess = getString(R.string.password_do_not_match);
                        showErrorDialog(mess);
                        return;
                    }
                    // Reached only after every check above has passed.
                    Intent intent = getEditDataIntent();
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
            // 戻るボタン設定
            activity.setActionBarIconClickable(true);
            activity.getActionBarIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delegates to the back dispatcher so the icon acts like the system back key,
                    // without setting a result here.
                    activity.getOnBackPressedDispatcher().onBackPressed();
                }
            });

            // 入力エリアの作成
            ViewGroup edit = createInputEditor(param);
            if (edit == null) throw new Exception("createInputEditor null");
            inputArea.addView(edit);
            // 説明
            if (param.desc != null) desc.setText(param.desc);
        }
        catch (Exception e) {
            LogUtil.out("DWIF err:" + e.toString());
        }
        return baseLayout;
    }

    // 入力エリアの作成
    private ViewGroup createInputEditor(WebDataInputParam param) {
        LinearLayout editor = (LinearLayout)inf.inflate(R.layout.view_data_web_input, null);
        TextView caption = (TextView)editor.findViewById(R.id.caption);
        if (param.caption != null) caption.setText(param.caption);
        // Assigns the fields that the validation and result code read, so this must run before
        // submit can be used.
        edit = (LocalEditText)editor.findViewById(R.id.edit_input);
        if (param.hasPlaceholder()) edit.setHint(param.placeholder);
        if (param.hasValue()) edit.setText(param.value);
        edit2 = (LocalEditText)editor.findViewById(R.id.edit_input2);
        if (param.hasPlaceholder2()) edit2.setHint(param.placeholder2);
        // 入力の場合は1行に制限
        if (param.type_is_input()) {
            edit.setSingleLine(true);
            edit.setMaxLines(1);
        }
        if (param.type_is_textarea()) {
            // Converts 120 into pixels using the display's scaledDensity; for example, 2.0 gives
            // 240 px.
            int px = (int)(120 * MyApplication.getMyApplication().getDisplayInfo().scaledDensity);
            edit.setMinHeight(px);
        }
        if (param.type_is_password1()) {
            edit.setMaxLines(1);
            edit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // パスワード2つ対応
        if (param.type_is_password2()) {
            edit.setMaxLines(1);
            edit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The second field is made visible only for the two-password type.
            edit2.setVisibility(View.VISIBLE);
            edit2.setMaxLines(1);
            edit2.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (param.inputType_is_Mail()) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        if (param.inputType_is_Tel()) {
            edit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        if (param.inputType_is_URL()) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_URI);
        }
        return editor;
    }

    // エラーダイアログの表示
    private void showErrorDialog(String mess) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", MyApplication.getResourceString(R.string.error));
        args.putString("message", mess);
        dialog.setArguments(args);
        dialog.show(getParentFragmentManager(), null);
    }

    public Intent getEditDataIntent() {
        return getEditDataIntent(param);
    }

    // 編集データの作成
    private Intent getEditDataIntent(WebDataInputParam param) {
        Intent intent = new Intent();
        ArrayList<String> list = new ArrayList<String>();
        list.add(edit.getText().toString());
        if (param.type_is_password2()) {
            list.add(edit2.getText().toString());
        }
        // "array" holds one string, or two for the two-password type (the first entry, then the
        // confirmation); "callback" is copied from the param unchanged.
        intent.putExtra("array", list.toArray(new String[list.size()]));
        intent.putExtra("callback", param.callback);
        return intent;
    }

    // 入力文字数の取得
    private int getInputLength() {
        // The length is counted in UTF-16 code units, so a character outside the Basic
        // Multilingual Plane counts as 2 toward the limits.
        String str = edit.getText().toString();
        if (str == null) return 0;
        return str.length();
    }

    // パスワード2つ入力の場合のチェック
    private boolean checkMatchPassword() {
        String pass1 = edit.getText().toString();
        String pass2 = edit2.getText().toString();
        // Two empty fields count as a mismatch, so they are rejected even when the field is not
        // required.
        if (pass1 == null || pass1.length() == 0) return false;
        if (pass2 == null || pass2.length() == 0) return false;
        if (!pass1.equals(pass2)) return false;
        return true;
    }
}
