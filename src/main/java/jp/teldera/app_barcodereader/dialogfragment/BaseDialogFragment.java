/*
 * Empty DialogFragment subclass; the share-menu, color-picker and confirmation dialogs extend it.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
}
