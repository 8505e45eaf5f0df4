/*
 * Shows the result of on-device text recognition over a captured image and offers actions on what
 * was found. onCreateView decodes the "data" byte array from the arguments into a bitmap, shows a
 * wait dialog and hands the bitmap to ML Kit. The success callback runs each recognized line
 * through OcrUtil.getOCRParsing and validationCheck, which also sets the shared actionType field.
 * selectDisplay then posts the matching URL, mail or error layout to the handler and closes the
 * dialog. The action, contact, copy and share buttons read the possibly edited text back from
 * resultText, and actionType decides what the action button launches. An ad is created in a posted
 * task and follows the fragment's resume, pause and destroy-view callbacks.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.OcrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrDecodeResultFragment extends BaseFragment {
    /**
     * actionType always holds one of these three values: validationCheck writes it for every
     * parsed line, and selectDisplay and startAction branch on it.
     */
    private final int ACTION_TYPE_URL = 0;
    private final int ACTION_TYPE_MAIL = 1;
    private final int ACTION_TYPE_NONE = 2;
    ViewGroup baseLayout;
    private ImageView resultImage;
    private EditText resultText;
    private Button actionBtn;
    private Button registAddressBtn;
    private Button shareBtn;
    private Button copyBtn;
    private int actionType;
    private AdProduct ad_product;
    private ProgressDialogFragment mWaitDialog;
    /**
     * Created in onCreateView; the recognition callbacks post every UI update through it, and the
     * ad load is posted through it too, so onDestroyView can clear them all in one call.
     */
    private Handler handler;
    /**
     * Full recognized text from ML Kit, kept only so urlDisplay can log it next to the extracted
     * URL.
     */
    private String mklitTexts;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, or no "data" entry, bytes stays null, bitmap stays null and the
        // screen goes straight to the error layout.
        Bundle args = getArguments();
        byte[] bytes = null;
        if (args != null) {
            bytes = args.getByteArray("data");
        }
        Bitmap bitmap = null;
        if (bytes != null) {
            // decodeByteArray returns null for bytes it cannot decode, which also leads to the
            // error layout.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) fragmentActivity;
            baseFragmentActivity.setActionBarMenuVisible(View.GONE);
            baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
            baseFragmentActivity.setActionbarHelpButtonVisible(View.GONE);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_ocrdecoderesult, container, false);
        resultImage = baseLayout.findViewById(R.id.resultImage);
        resultText = baseLayout.findViewById(R.id.resultText);
        actionBtn = baseLayout.findViewById(R.id.actionBtn);
        registAddressBtn = baseLayout.findViewById(R.id.registAddressBtn);
        copyBtn = baseLayout.findViewById(R.id.copyBtn);
        shareBtn = baseLayout.findViewById(R.id.shareBtn);

        // The wait dialog is shown only when recognition actually starts, so the error branch has
        // no dialog to close.
        if (bitmap != null) {
            startWaitDialog();
            runTextRecognition(bitmap);
        } else {
            actionType = ACTION_TYPE_NONE;
            errorDisplay();
        }
        // When bitmap is null this simply leaves the image view empty.
        resultImage.setImageBitmap(bitmap);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAction();
            }
        });

        registAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRegistAddress();
            }
        });

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCopy();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShare();
            }
        });

        handler = new Handler();
        // The ad is loaded in a posted task rather than inline, so it runs in a later main-thread
        // turn, after onCreateView has returned baseLayout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadAdDelay();
            }
        });
        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) fragmentActivity;
            baseFragmentActivity.setTitleBarVisible(View.VISIBLE);
            baseFragmentActivity.setActionBarCaption(MyApplication.getResourceString(R.string.ocr_result_title));
        }
        // ad_product stays null until loadAdDelay gets past create, so these checks cover an ad
        // that has not loaded or failed to load.
        if (ad_product != null) {
            try {
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ad_product != null) {
            try {
                ad_product.destroy();
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Dropping pending callbacks stops queued display, error and ad-loading tasks from
        // touching views after they are destroyed.
        handler.removeCallbacksAndMessages(null);
        MyApplication.cleanupView(baseLayout);
    }


    /**
     * urlが見つかった場合
     * @param url url文字列
     */
    private void urlDisplay(String url) {
        LogManager.getInstance().addLogByViewCounts("OCR_ScanSucc_Portrait", "");
        // The log payload pairs the whole OCR text with the chosen URL; a JSONException only
        // leaves a key out, and the log call still runs.
        JSONObject jsonObject = new JSONObject();    //json配列型
        try {
            // jsonに値をセット
            jsonObject.put("urlOCRB", mklitTexts);   // OCR認識結果の全文
            jsonObject.put("urlOCRA", url);    // 解析後のURL
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogManager.getInstance().addLogByTouchOCR( jsonObject.toString());

        resultText.setText(url);
        // The input type is reset to plain single-line text so the user can correct the recognized
        // value before acting on it.
        resultText.setInputType(InputType.TYPE_CLASS_TEXT);
        actionType = ACTION_TYPE_URL;
        actionBtn.setText(getString(R.string.action_url_2));
        // The contact button is hidden for URLs because startRegistAddress always inserts the text
        // as an email address.
        registAddressBtn.setVisibility(View.GONE);
    }

    /**
     * メールアドレスが見つかった場合
     * @param mailText メールアドレス文字列
     */
    private void mailDisplay(String mailText) {
        LogManager.getInstance().addLogByViewCounts("OCR_ScanSucc_Portrait", "");
        // Any non-empty parse result that is not an http or https URL arrives here, and the
        // contact button stays visible.
        resultText.setText(mailText);
        resultText.setInputType(InputType.TYPE_CLASS_TEXT);
        actionType = ACTION_TYPE_MAIL;
        actionBtn.setText(getString(R.string.send_mail));
    }

    /**
     * urlもメールアドレスも見つからなかった場合
     */
    private void errorDisplay() {
        LogManager.getInstance().addLogByViewCounts("OCR_ScanFail_Portrait", "");
        resultText.setText(getString(R.string.ocr_no_url_and_mail));
        // The text field is disabled and all four buttons are hidden, so the UI never calls
        // startAction while actionType is ACTION_TYPE_NONE.
        resultText.setEnabled(false);
        actionBtn.setVisibility(View.GONE);
        registAddressBtn.setVisibility(View.GONE);
        copyBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
    }

    /**
     * 広告読み込み
     */
    private void loadAdDelay() {
        try {
            // If create succeeds but a later step throws, ad_product is left non-null and the
            // lifecycle methods still resume, pause and destroy it.
            ad_product = AdProxy.adCreator_ocrResult().create(getActivity());
            View adView = baseLayout.findViewById(R.id.ad_area);
            ad_product.intoView(adView);
            ad_product.start();
        } catch (Exception e) {
            LogUtil.e("OcrDecodeResultFragment#loadAdDelay", e.toString());
        }
    }

    /**
     * 待機ダイアログ表示
     */
    private void startWaitDialog() {
        Activity activity = getActivity();
        // Without an activity the method returns and mWaitDialog stays null, which makes
        // stopWaitDialog a no-op.
        if (activity == null) {
            return;
        }

        try {
            mWaitDialog = new ProgressDialogFragment();
            mWaitDialog.show(getParentFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 待機ダイアログ非表示
     */
    private void stopWaitDialog() {
        try {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                // Clearing the field after dismiss makes any second call do nothing.
                mWaitDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 実行ボタン押下時処理
     */
    private void startAction() {
        Activity activity = getActivity();
        if (activity != null) {
            // The current field contents are read, so edits made after recognition are what gets
            // opened or mailed.
            String text = String.valueOf(resultText.getText());
            if (actionType == ACTION_TYPE_URL) {
                try {
                    Uri uri = Uri.parse(text);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // When no installed app handles the intent, startActivity throws and the toast
                    // is shown instead.
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                }
            } else if (actionType == ACTION_TYPE_MAIL) {
                try {
                    Uri uri = Uri.parse("mailto:" + text);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * アドレス帳登録ボタン押下時処理
     */
    private void startRegistAddress() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String data = resultText.getText().toString();
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, Uri.parse("content://contacts/people/1"));
            // The field text goes into the EMAIL extra, so the contact editor opens with it
            // prefilled as an email address.
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, data);
            startActivity(intent);
        } catch (Exception e) {
            // この端末にはアドレス帳は登録されていません。
            Toast.makeText(activity, R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * クリップボードコピー押下時処理
     */
    private void startCopy() {
        Activity activity = getActivity();
        if (activity != null) {
            String data = resultText.getText().toString();
            try {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries the label "text_data", the plain-text MIME type and the field
                // contents as of the tap.
                ClipData clip = new ClipData(
                        new ClipDescription(
                                "text_data",
                                new String[]{
                                        ClipDescription.MIMETYPE_TEXT_PLAIN
                                }
                        ),
                        new ClipData.Item(data)
                );
                clipboard.setPrimaryClip(clip);
                // SDK32以上ではトーストを表示しない
                if (Build.VERSION.SDK_INT < 32) {
                    // 通知バーを表示(コピーしました)
                    Toast.makeText(activity, R.string.success_copy, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(activity, R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 共有ボタン押下時処理
     */
    private void startShare() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String data = resultText.getText().toString();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, data);
            // A null chooser title leaves the system's default chooser title in place.
            startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            Toast.makeText(activity, MyApplication.getResourceString(R.string.activity_not_found_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OCR認識実行
     * @param bitmap イメージ
     */
    private void runTextRecognition(Bitmap bitmap) {
        // Rotation 0 tells ML Kit the bitmap is already upright.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        recognizer.process(image)
                .addOnSuccessListener(
                        new OnSuccessListener<Text>() {
                            @Override
                            public void onSuccess(Text texts) {
                                // Results that arrive after the fragment is detached are dropped,
                                // so no views or resources are touched.
                                if (!isAdded()) return;
                                // The full text is stored before parsing so urlDisplay can log it.
                                mklitTexts = texts.getText();
                                processTextRecognitionResult(texts);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // The failure is logged even when detached; the error layout is
                                // posted through the handler like every other UI update.
                                LogUtil.e("OcrDecodeResultFragment#runTextRecognition", e.toString());
                                if (!isAdded()) return;
                                handler.post(new Runnable() {
                                    @Override public void run() {
                                        stopWaitDialog();
                                        actionType = ACTION_TYPE_NONE;
                                        errorDisplay();
                                    }
                                });
                            }
                        });
    }

    /**
     * OCR認識解析
     * @param texts OCR認識結果
     */
    private void processTextRecognitionResult(Text texts) {
        // Lines are checked in block order and then line order, and the first line that passes
        // validationCheck wins; later lines are never looked at.
        List<Text.TextBlock> blocks = texts.getTextBlocks();
        if (blocks.size() == 0) {
            LogUtil.e("OcrDecodeResultFragment#runTextRecognition", "文字を認識出来ませんでした");
            handler.post(new Runnable() {
                @Override public void run() {
                    stopWaitDialog();
                    actionType = ACTION_TYPE_NONE;
                    errorDisplay();
                }
            });
            return;
        }

        String parseResult = "";
        for (int i = 0; i < blocks.size(); i++) {
            List<Text.Line> lines = blocks.get(i).getLines();
            for (int j = 0; j < lines.size(); j++) {
                StringBuilder lineWhole = new StringBuilder();
                List<Text.Element> elements = lines.get(j).getElements();
                for (int k = 0; k < elements.size(); k++) {
                    lineWhole.append(elements.get(k).getText());
                }

                String lineWholeString = lineWhole.toString();
                // parseResult is overwritten for every line, and each failed check resets
                // actionType to ACTION_TYPE_NONE. So when no line passes, the final selectDisplay
                // call gets the last line's result and shows the error layout.
                parseResult = OcrUtil.getOCRParsing(lineWholeString);

                // text内容のバリデーションチェック
                if (validationCheck(parseResult)) {
                    // 解析成功
                    this.selectDisplay(parseResult);
                    return;
                }
            }
        }

        // ループ終了後、バリデーション結果NGの場合はエラーメッセージを表示。
        this.selectDisplay(parseResult);
    }

    /**
     * バリデーションチェック
     *
     * @param validationWord チェック対象文字
     * @return true：解析成功　false：解析失敗
     */
    private boolean validationCheck(String validationWord) {
        // textが空の場合は解析失敗
        if (validationWord == null || validationWord.equals("")) {
            // Setting ACTION_TYPE_NONE here is what makes selectDisplay show the error layout when
            // no line matched.
            actionType = ACTION_TYPE_NONE;
            return false;
        }

        if (validationWord.startsWith("http://") || validationWord.startsWith("https://")) {
            actionType = ACTION_TYPE_URL;
        } else {
            actionType = ACTION_TYPE_MAIL;
        }
        return true;
    }

    /**
     * 画面表示
     * @param parseResult 解析結果文字列
     */
    private void selectDisplay(final String parseResult) {
        // The handler was created on the main thread, so layout changes run there, queued behind
        // earlier posts; actionType is read when the runnable runs, not when it is posted.
        handler.post(new Runnable() {
            @Override public void run() {
                if (actionType == ACTION_TYPE_NONE) {
                    //1つも画像内にURLが見つからなかった場合
                    errorDisplay();
                } else if (actionType == ACTION_TYPE_URL) {
                    //解析結果がURLの場合
                    urlDisplay(parseResult);
                } else {
                    //解析結果がメールアドレスの場合
                    mailDisplay(parseResult);
                }
                // The dialog is closed after the chosen layout is applied, on every branch.
                stopWaitDialog();
            }
        });
    }
}
