/*
 * Shows a warning screen after a scan with two buttons. One opens an external site built from the
 * scanned JAN code and a campaign URL template kept in SettingsV4. The other restarts
 * JanQrCampaignActivity to scan again. Each button finishes the current activity after starting
 * the next one.
 */
package jp.teldera.app_barcodereader.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.JanQrCampaignActivity;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class JanQrCampaignWarningFragment extends BaseFragment{

    ViewGroup baseLayout;
    Button jumpButton,cameraButton;
    String jancode; //JANコード
    String jumpUrl; //遷移先URL

    public JanQrCampaignWarningFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView( inflater, container, savedInstanceState );
        baseLayout = (ViewGroup) inflater.inflate( R.layout.fragment_janqrcampaign_warning, container, false );

        //JANコード取得
        Bundle args = getArguments();
        if (args != null) {
            jancode = args.getString("jancode");
        }

        //ボタンのセットアップ
        //「サイトにジャンプ」ボタン
        jumpButton = (Button) baseLayout.findViewById(R.id.jump_button);
        jumpUrl = SettingsV4.getInstance().getJanQrCampaignUrl(); //遷移先URL
        // The jump button is only shown when a JAN code was passed in and the stored template is
        // non-empty. Without arguments, jancode stays null and the button is hidden.
        if (jancode != null && jumpUrl != null && !"".equals(jumpUrl)) {
            jumpButton.setVisibility(View.VISIBLE);
            jumpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored URL acts as a format template. A template written as a prefix
                    // followed by %s, with jancode 4901234567894, becomes that prefix with the
                    // code appended.
                    String url = String.format(jumpUrl, jancode);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    getActivity().finish();
                };
            });
        } else {
            //非表示
            jumpButton.setVisibility(View.GONE);
        }

        //「もう一度読み取る」ボタン
        cameraButton = (Button) baseLayout.findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Starts a fresh scan activity and finishes this one, so the back button does not
                // return to the warning.
                intent.setClass(getActivity(), JanQrCampaignActivity.class);
                startActivity(intent);
                getActivity().finish();
            };
        });

        return baseLayout;
    }
}
