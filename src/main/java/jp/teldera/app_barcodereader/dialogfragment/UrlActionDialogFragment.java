/*
 * Shows a list dialog titled with the action's data string and one "open in browser" item.
 * Choosing that item normalises the scheme prefix of the data and opens it with an ACTION_VIEW
 * intent. If that fails, a short toast appears instead.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.icon.BaseAction;

public class UrlActionDialogFragment extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get the action from the fragment arguments
        final BaseAction url = (BaseAction) getArguments().getSerializable("url");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] items = {MyApplication.getResourceString(R.string.open_browser)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        try {
                            String data = url.getParams().getData();
                            if (data.toLowerCase().startsWith("http://")) {
                                data = "http://" + data.substring(7);
                            } else if (data.toLowerCase().startsWith("https://")) {
                                data = "https://" + data.substring(8);
                            } else if (data.toLowerCase().startsWith("http\\://")) {
                                data = "http://" + data.substring(8);
                            } else if (data.toLowerCase().startsWith("https\\://")) {
                                data = "https://" + data.substring(9);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        builder.setTitle(url.getParams().getData());

        return builder.create();
    }
}
