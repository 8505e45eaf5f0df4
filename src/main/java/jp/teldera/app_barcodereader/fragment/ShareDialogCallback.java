/*
 * Forwards the share dialog's positive-button click to the QRDisplayFragment it was built with,
 * which then shares its current QR image.
 */
package jp.teldera.app_barcodereader.fragment;

import jp.teldera.app_barcodereader.dialogfragment.ShareDialogFragment;

class ShareDialogCallback implements ShareDialogFragment.ShareDialogListener {

    final QRDisplayFragment owner;

    ShareDialogCallback(final QRDisplayFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    public void onClickPositivButton() {
        owner.startShareImage();
    }
}
