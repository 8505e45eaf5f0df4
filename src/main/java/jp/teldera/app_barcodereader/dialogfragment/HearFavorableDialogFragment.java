/*
 * Shows a custom-layout dialog with four buttons that each close it after taking a different
 * follow-up action. Three of the buttons report a result to the hosting activity through a
 * one-shot pending result. Two buttons mark the review popup as done in SettingsV4 and save that
 * setting. Other buttons either open a review dialog or show an inquiry web page.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class HearFavorableDialogFragment extends BaseDialogFragment {

    private View popupLayout;
    private Button positiveBtn, naturalBtn, negativeBtn, neutralBtn;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        // The button lookups below depend on the popup layout holding all four button ids.
        popupLayout = layoutInflater.inflate(R.layout.dialog_review_appeal_popup, (ViewGroup)getActivity().findViewById( R.id.layout_reviewPopup ));
        positiveBtn = (Button)popupLayout.findViewById( R.id.positiveBtn );
        naturalBtn = (Button)popupLayout.findViewById( R.id.naturalBtn );
        negativeBtn = (Button)popupLayout.findViewById( R.id.negativeBtn );
        neutralBtn = (Button)popupLayout.findViewById( R.id.neutralBtn );

        AlertDialog.Builder reviewDialog = new AlertDialog.Builder(getActivity());
        reviewDialog.setView(popupLayout);
        final Intent data = new Intent();//結果返値用
        // The pending result goes to the host activity's onActivityResult with this fragment's
        // target request code. FLAG_ONE_SHOT lets it be sent only once, which is enough because
        // every send is followed by dismiss.
        final PendingIntent pi = getActivity().createPendingResult( getTargetRequestCode(), data, PendingIntent.FLAG_ONE_SHOT );

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reports acceptance first, then hands over to the review dialog; a send
                    // failure is only logged, so the follow-up still runs.
                    pi.send(Activity.RESULT_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new ReviewDialogFragment().show(getFragmentManager(), "");
                HearFavorableDialogFragment.this.dismiss();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pi.send(Activity.RESULT_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sets the flag before saving because save persists the current state; if save
                // fails the flag is still set in memory for this run.
                SettingsV4.getInstance().setReviewpopupDone(true);
                try {
                    SettingsV4.getInstance().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WebViewFragment testFragment = new WebViewFragment();
                Bundle urlBundle = new Bundle();
                // The inquiry request supplies both the page URL and a POST body, and the web
                // fragment receives them through its argument bundle.
                WebUIConnector.WebUIRequest webUIRequest = WebUIConnector.createInquiryRequest();
                urlBundle.putString( "url", webUIRequest.url );
                urlBundle.putBoolean( "nav", false );
                urlBundle.putBoolean( "fromTab", true );
                urlBundle.putString( "post", webUIRequest.post );
                // The fragment swap is only done when the host is a BaseFragmentActivity;
                // otherwise the dialog just closes after the setting is saved.
                if( getActivity() instanceof BaseFragmentActivity ){
                    ((BaseFragmentActivity)getActivity()).replaceFragment( testFragment, "test", true, urlBundle );
                }
                HearFavorableDialogFragment.this.dismiss();
            }
        });
        naturalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reports RESULT_CANCELED, leaves the review flag untouched and opens nothing
                    // else.
                    pi.send(Activity.RESULT_CANCELED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HearFavorableDialogFragment.this.dismiss();
            }
        });
        neutralBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without sending a result through the pending intent, but still
                // saves the setting so the popup is marked done.
                SettingsV4.getInstance().setReviewpopupDone(true);
                try {
                    SettingsV4.getInstance().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HearFavorableDialogFragment.this.dismiss();
            }
        });

        return reviewDialog.create();
    }
}
