/*
 * Builds a list dialog from a title resource, item texts and optional icon resources, all supplied
 * through setters before the dialog is shown. Without icons the items go to the AlertDialog's
 * plain list. With icons, WithIconAdapter inflates one row per item. The same
 * DialogInterface.OnClickListener gets the chosen index on a tap and -1 on cancel. All references
 * are dropped in onDestroyView.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import jp.teldera.app_barcodereader.R;

public class ListDialogFragment extends DialogFragment {

    /**
     * String resource id for the title. It stays 0 if setTitle is never called.
     */
    private int mTitle;
    private List<CharSequence> mItems;
    private List<Integer> mIcons;
    private DialogInterface.OnClickListener mListener;

    /**
     * Pairs the item text and the icon at the same position into one row.
     */
    private static class WithIconAdapter extends ArrayAdapter<CharSequence> {

        private List<Integer> mIcons;

        WithIconAdapter(Context context, List<CharSequence> items, List<Integer> icons) {
            super(context, 0, items);
            mIcons = icons;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            // Inflates a row only when no recycled view is passed in.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_list, parent, false);
            }

            try {
                // The holder is built on each call and never stored on the view, so both lookups
                // run every time.
                ViewHolder viewer = new ViewHolder();
                viewer.icon = (ImageView) view.findViewById(R.id.icon);
                viewer.text = (TextView) view.findViewById(R.id.text);

                viewer.text.setText(getItem(position));
                // When there are fewer icons than items, the extra rows keep their existing image.
                // For example, with 3 items and 2 icons, row 2 gets no setImageResource call.
                if (mIcons != null && mIcons.size() > position) {
                    viewer.icon.setImageResource(mIcons.get(position));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return view;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            // After the list stops observing, later getView calls set only text and no icons.
            mIcons = null;
        }

        private static class ViewHolder {
            ImageView icon;
            TextView text;
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        try {
            builder.setTitle(mTitle);
            // A null icon list chooses the plain list. If mItems is null the exception is printed
            // and the dialog is built with only what was set before the failure.
            if (mIcons == null) {
               builder.setItems(mItems.toArray(new CharSequence[0]), mListener);
            } else {
                builder.setAdapter(new WithIconAdapter(requireContext(), mItems, mIcons), mListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Dialog dialog = builder.create();
        try {
            // A tap outside cancels the dialog, which goes through onCancel and reports -1.
            dialog.setCanceledOnTouchOutside(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Real item indices start at 0, so a negative value marks the cancel path.
        if (mListener != null) {
            // -1: cancelled, no item chosen
            mListener.onClick(dialog, -1);
        }
    }

    @Override
    public void onDestroyView() {
        // A dialog recreated from this instance needs every setter called again, because the
        // fields are null after this.
        mItems = null;
        mIcons = null;
        mListener = null;
        super.onDestroyView();
    }

    public void setTitle(int title) {
        mTitle = title;
    }

    public void setItems(List<CharSequence> items) {
        mItems = items;
    }

    public void setIcons(List<Integer> icons) {
        mIcons = icons;
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

}
