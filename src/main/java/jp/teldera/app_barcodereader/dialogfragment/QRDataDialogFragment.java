/*
 * Shows the decoded contents of a QR code in an AlertDialog. When a parsed vCard is in the
 * arguments, its items are formatted into labelled lines; otherwise the free text is shown with a
 * copy-to-clipboard button, or the caption alone when there is no free text. The arguments are
 * required, since getArguments() is dereferenced without a check.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.qr.VCardData;
import jp.teldera.app_barcodereader.model.qr.VCardItem;
import jp.teldera.app_barcodereader.util.VCardUtil;

public class QRDataDialogFragment extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // caption, freetext and vCardData are alternatives; the branch below picks the first that
        // applies, in the order vCard, free text, caption.
        String caption = getArguments().getString("caption");
        final String freetext = getArguments().getString("freetext");

        VCardData vCardData = (VCardData) getArguments().getSerializable("vCardData");
        // Read but never used; the suppression keeps the warning quiet.
        @SuppressWarnings("unused")
        boolean isSelectIconitBtn = getArguments().getBoolean("isSelectIconitBtn");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // ダイアログタイトル設定

        builder.setTitle(R.string.qr_data_contents);

        // The vCard takes priority, so any free text passed alongside it is not shown.
        if ( vCardData != null ) {

            builder.setMessage ( createQRDataFromVCard ( vCardData ) );
            builder.setPositiveButton(R.string.ok, null);

        } else {

            if ( freetext == null ) {

                builder.setMessage(caption);
                builder.setPositiveButton(R.string.ok, null);

            } else {
                builder.setMessage ( freetext );
                builder.setPositiveButton(R.string.ok, null);
                // The copy button appears only when there is free text, and it copies exactly the
                // string that is displayed.
                builder.setNegativeButton(R.string.copy, new DialogInterface.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // クリップボードにテキストを設定

                        android.text.ClipboardManager cm = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                        cm.setText(freetext);

                        // The confirmation toast is shown only when SDK_INT is below 32.
                        if(android.os.Build.VERSION.SDK_INT < 32){
                            Toast.makeText(getActivity().getApplicationContext(),
                                    R.string.success_copy, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }

        return builder.create();
    }

    /**
     * Builds one "label：value" line per shown field, joined by newlines, in the order of itemList,
     * and returns an empty string for a null vCard or an empty list. Types 1/2, 3/4 and 7 are each
     * shown at most once, as a combined value, while types 5, 6, 8 and 9 yield one line per used
     * item. Any other type is skipped.
     */
    private String createQRDataFromVCard(VCardData vcardData) {

        StringBuffer sb = new StringBuffer();
        String data;

        if ( vcardData == null ) {
            return sb.toString ( );
        }

        boolean isName = false;
        boolean isSound = false;
        boolean isAdr = false;

        for ( int i = 0; i < vcardData.itemList.size(); i++ ) {

            VCardItem item = vcardData.itemList.get ( i );
            int type = item.itemType;
            data = item.itemData;

            // For example, items [type 1 used, type 2 used, type 5 used "0312"] give the name
            // label with getName(), then a newline and the tel label with 0312; the type 2 item is
            // skipped because the name flag is already set.
            switch ( type ) {
                // 名前
                case 1:

                case 2:

                    // The first item of the group sets the flag even when that item is unused, so
                    // any later item of the same group is then skipped as well. Here `continue`
                    // moves to the next loop iteration, not out of the switch.
                    if ( isName ) {

                        continue;

                    } else {

                        isName = true;
                    }

                    if ( item.isUsed() ) {

                        // Marks both name types as used before the combined name is read from the
                        // whole vCard.
                        VCardUtil.setRelationItemUsed ( vcardData, new int[]{2, 1}, true );

                        data = vcardData.getName ( );

                        setData ( sb, MyApplication.getResourceString( R.string.name ) +"：", data );
                    }
                    break;
                case 6:
                    if (item.isUsed()) {
                        setData(sb, MyApplication.getResourceString( R.string.email ) + "：", data);
                    }
                    break;

                case 5:
                    if (item.isUsed()) {
                        setData(sb, MyApplication.getResourceString( R.string.tel ) + "：", data);
                    }
                    break;

                case 8:
                    if (item.isUsed()) {
                        setData(sb, MyApplication.getResourceString( R.string.url ) + "：", data);
                    }
                    break;
                case 9:
                    if (item.isUsed()) {
                        setData(sb, MyApplication.getResourceString( R.string.memo ) + "：", data);
                    }
                    break;
                // 住所
                case 7:

                    // As with the name, only the first type 7 item is considered, and its own
                    // parseAdr result is shown.
                    if ( isAdr ) {

                        continue;

                    } else {

                        isAdr = true;
                    }

                    if ( item.isUsed() ) {

                        VCardUtil.setRelationItemUsed ( vcardData, new int[]{7}, true );

                        data = item.parseAdr ( );
                        setData ( sb, MyApplication.getResourceString( R.string.addr ) +"：", data );
                    }

                    break;

                // 読み
                case 3:
                case 4:

                    if ( isSound ) {
                        continue;
                    } else {

                        isSound = true;

                    }

                    if ( item.isUsed() ) {

                        // Marks both reading types as used, and the combined reading comes from
                        // getSound() on the whole vCard.
                        VCardUtil.setRelationItemUsed ( vcardData, new int[]{3, 4}, true );

                        data = vcardData.getSound ( );
                        setData ( sb, MyApplication.getResourceString( R.string.sound ) +"：", data );

                    }
                    break;

            }

        }

        return sb.toString();
    }

    private void setData(StringBuffer sb, String itemName, String data) {

        // The newline goes only between entries, so the result has no leading or trailing
        // separator.
        if ( sb.length() > 0 ) {
            sb.append("\n");
        }

        sb.append(itemName + data);
    }
}
