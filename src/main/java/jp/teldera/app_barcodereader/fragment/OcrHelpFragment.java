package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import jp.teldera.app_barcodereader.R;

/**
 * OCR（文字読み取り）のヘルプ
 * How to read a URL or mail address from printed text.
 */
public class OcrHelpFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_help_text, container, false);
        TextView contentText = baseLayout.findViewById(R.id.contentText);
        contentText.setText(HtmlCompat.fromHtml(getString(R.string.ocr_help_text), HtmlCompat.FROM_HTML_MODE_COMPACT));
        baseLayout.findViewById(R.id.footerBtn).setVisibility(View.GONE);
        return baseLayout;
    }
}
