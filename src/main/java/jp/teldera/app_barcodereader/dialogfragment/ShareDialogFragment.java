package jp.teldera.app_barcodereader.dialogfragment;

/**
 * 共有前の確認ダイアログ
 * Its listener type is what the share screens' callbacks (ShareListener, ShareDialogCallback) implement.
 */
public class ShareDialogFragment extends BaseDialogFragment {

    public interface ShareDialogListener {
        void onClickPositivButton();
    }
}
