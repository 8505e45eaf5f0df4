/*
 * Forwards the share dialog's positive button to the given QRCardDisplayFragment, which then
 * shares its QR image.
 */
package jp.teldera.app_barcodereader.fragment;

import jp.teldera.app_barcodereader.dialogfragment.ShareDialogFragment;

class ShareListener implements ShareDialogFragment.ShareDialogListener {
    final QRCardDisplayFragment fragment;
    ShareListener(final QRCardDisplayFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClickPositivButton() {
        this.fragment.startShareImage();
    }
}
