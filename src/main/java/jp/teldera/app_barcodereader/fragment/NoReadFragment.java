package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.HelpActivity;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;

/**
 * 「読み取れない場合」のヒント
 * Tips for codes the camera cannot read; the button opens the how-to section of the help.
 */
public class NoReadFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_help_text, container, false);
        TextView contentText = baseLayout.findViewById(R.id.contentText);
        contentText.setText(HtmlCompat.fromHtml(getString(R.string.notread_text), HtmlCompat.FROM_HTML_MODE_COMPACT));
        Button footerBtn = baseLayout.findViewById(R.id.footerBtn);
        footerBtn.setText(R.string.notread_btn);
        footerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                intent.setCallActivity(new ActivityInformation(HelpActivity.class));
                intent.putExtra("howtoHelp", true);
                intent.startActivity();
            }
        });
        return baseLayout;
    }
}
