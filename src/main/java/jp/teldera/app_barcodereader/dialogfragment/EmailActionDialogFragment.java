/*
 * Offers two actions for a scanned mail item passed as the serializable mail argument: composing a
 * message through a mailto intent, or opening the contacts insert-or-edit screen prefilled with an
 * email address. onCreateDialog picks the title from the item's params and returns a simple error
 * dialog instead when params are null or hold no address, subject or body. The click listener
 * reads the same captured params object. A failure to start either intent is caught and shown as a
 * toast rather than ending the app.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import androidx.annotation.NonNull;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.Params;

public class EmailActionDialogFragment extends BaseDialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle data = getArguments();
        // The caller must supply a non-null mail argument, since getParams is called on it at
        // once.
        final BaseAction mail = (BaseAction) data.getSerializable("mail");
        final Params params = mail.getParams();
        if(params == null){
            // alert（成功しないかもしれない）のエラー表示
            return createFailedDialog();
        } else {
            String address;
            // The title falls back from address to subject to body; an item with only a subject
            // therefore shows the subject as its title.
            if( params.getAddress() != null){
                address = params.getAddress();
            } else if( params.getSubject() != null){
                address = params.getSubject();
            } else if( params.getBody() != null){
                address = params.getBody();
            } else {
                // alert（成功しないかもしれない）のエラー表示
                return createFailedDialog();
            }

            // Item order fixes the which values handled below: index 0 sends mail and index 1 adds
            // to contacts.
            final CharSequence[] items = {
                    MyApplication.getResourceString(R.string.send_mail),
                    MyApplication.getResourceString(R.string.reg_address_book)
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            /* アラートダイアログのアイテムを設定 */
            builder.setItems(items, new DialogInterface.OnClickListener() {
                // アイテムが選択された時に呼ばれるコールバックリスナーを登録します
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == 0 ) // メールを送信
                    {
                        try {

                            // Each null field becomes an empty string so the mailto URI never
                            // contains the word null; for example, an address with no subject
                            // gives mailto:address?subject=&body=text.
                            String subject = "";
                            if (params.getSubject() != null) {
                                subject = params.getSubject();
                            }

                            String body = "";
                            if (params.getBody() != null) {
                                body = params.getBody();
                            }

                            String address = "";
                            if (params.getAddress() != null) {
                                address = params.getAddress();
                            }

                            // メールの新規作成画面を開く
                            Uri uri = Uri.parse("mailto:" + address + "?subject=" + subject + "&body=" + body);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        }catch(Exception e){
                            // Any exception, such as no app handling ACTION_SENDTO, ends in this
                            // toast.
                            Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(which == 1) // 連絡帳に追加
                    {
                        try {
                            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, Uri.parse("content://contacts/people/1")); // 連絡先登録
                            String emailAddress = "";

                            // For the MailTo type the address field holds the email; for other
                            // types data is tried first, and address is used only when data is
                            // null or empty.
                            if(mail.getType().equals("MailTo")) {
                                emailAddress = params.getAddress();
                            } else {
                                emailAddress = params.getData();
                                if(emailAddress == null || emailAddress.length() == 0){
                                    // その他の部分に記載されている
                                    emailAddress = params.getAddress();
                                }
                            }

                            // The extra is always a non-null string, empty when no address was
                            // found.
                            if (emailAddress == null) {
                                emailAddress = "";
                            }
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAddress);
                            getActivity().startActivity(intent);
                        } catch(Exception e){
                            Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            builder.setTitle(address);
            return builder.create();
        }
    }

    /**
     * Error dialog with a message and an OK button whose null listener only dismisses it.
     */
    private AlertDialog createFailedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.activity_not_found_error);
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
