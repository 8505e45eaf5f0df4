/*
 * Offers three memo text sizes in an AlertDialog list and passes the picked index to the listener
 * set with setSelectTextSize. Index 0 is large, 1 is middle and 2 is small, the order in which
 * they are added.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;

@SuppressWarnings("deprecation")
public class MemopadSettingsTextSizeDialogFragment extends BaseDialogFragment {

    /**
     * Select text size.
     */
    private DialogInterface.OnClickListener selectTextSize;

    /**
     * Set this before the user picks a size. If it is null, a tap only closes the dialog.
     */
    public void setSelectTextSize(DialogInterface.OnClickListener selectTextSize) {
        this.selectTextSize = selectTextSize;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final ArrayList<CharSequence> arrayList = new ArrayList<>();

        arrayList.add(MyApplication.getResourceString(R.string.memopad_text_size_large));
        arrayList.add(MyApplication.getResourceString(R.string.memopad_text_size_middle));
        arrayList.add(MyApplication.getResourceString(R.string.memopad_text_size_small));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Wraps the stored listener so a missing listener is skipped instead of failing. The index
        // is passed through unchanged.
        builder.setItems(arrayList.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(selectTextSize != null){
                    selectTextSize.onClick(dialog, which);
                }
            }

        });
        builder.setTitle(R.string.memopad_text_size);
        return builder.create();
    }

}
