/*
 * Offers a one-item list that opens the given URL in an external app through ACTION_VIEW. It can
 * also finish the host activity whenever the dialog closes. Both values come from the fragment
 * arguments "url" and "isFinish".
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;

public class RelatedInfoDialogFragment extends BaseDialogFragment {
    /**
     * Read from the arguments in onCreateDialog and checked in onDismiss; a missing key gives
     * false.
     */
    protected boolean isFinish;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final String url = getArguments().getString("url");
        isFinish = getArguments().getBoolean("isFinish");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.related_info);
        builder.setItems(new CharSequence[]{MyApplication.getResourceString(R.string.open_browser)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0) {
                    try {
                        String _url = url;
                        if(_url.toLowerCase().startsWith("http://"))
                            _url = "http://" + _url.substring(7);
                        else if(_url.toLowerCase().startsWith("https://"))
                            _url = "https://" + _url.substring(8);
                        else if(_url.toLowerCase().startsWith("http\\://"))
                            _url = "http://" + _url.substring(8);
                        else if(_url.toLowerCase().startsWith("https\\://"))
                            _url = "https://" + _url.substring(9);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                        getActivity().startActivity(i);
                    } catch(Exception e) {
                        try {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {

                        }
                    }
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            if(isFinish) {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
