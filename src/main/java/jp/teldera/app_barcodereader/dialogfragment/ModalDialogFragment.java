/*
 * Shows a non-cancelable modal dialog with a title, a message, a progress bar and a retry button.
 * setAction switches it between a progress mode and a retry mode. The title and message come from
 * the "title" and "message" arguments at creation and can be changed later with setters. The
 * listener gets onStart just after creation, onRetryClick from the button, and onEnd when the view
 * is destroyed. isCreated marks the span between creation and destruction.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.teldera.app_barcodereader.R;

public class ModalDialogFragment extends BaseDialogFragment {

    //region private variables

    private ModalDialogListener listener;

    /**
     * These views are assigned only in onCreateDialog. setTitle and setMessage check for null, but
     * the visibility setters do not, so setAction needs the dialog to be created first.
     */
    private TextView tvTitle;
    private TextView tvMsg;
    private Button retryButton;
    private ProgressBar progBar;

    /**
     * True from the end of onCreateDialog until onDestroyView.
     */
    private boolean isCreated = false;

    //endregion

    public static final int TYPE_RETRY = 0;
    public static final int TYPE_PROGRESS = 1;

    //region setter / getter

    public void setListener(ModalDialogListener listener) {
        this.listener = listener;
    }

    public ModalDialogListener getListener() {
        return this.listener;
    }

    /**
     * Each mode hides one control and shows the other. Any other type value leaves both controls
     * as they are.
     */
    public void setAction(int type) {
        switch (type) {
            case TYPE_RETRY:
                setProgressBarVisible(false);
                setRetryButtonVisible(true);
                break;
            case TYPE_PROGRESS:
                setRetryButtonVisible(false);
                setProgressBarVisible(true);
                break;
        }
    }

    /**
     * GONE also removes the button's space from the layout, not just its drawing.
     */
    public void setRetryButtonVisible(boolean flag) {
        if(flag) {
            retryButton.setVisibility(Button.VISIBLE);
        }
        else {
            retryButton.setVisibility(Button.GONE);
        }
    }

    public void setProgressBarVisible(boolean flag) {
        if(flag) {
            progBar.setVisibility(ProgressBar.VISIBLE);
        }
        else {
            progBar.setVisibility(ProgressBar.GONE);
        }
    }

    public boolean isCreated() {
        return isCreated;
    }

    /**
     * Calls made before creation are ignored. Pass the "title" argument to set the text at
     * creation instead.
     */
    public void setTitle(String title) {
        if(tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setMessage(String msg) {
        if(tvMsg != null) {
            tvMsg.setText(msg);
        }
    }

    //endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = null;
        String msg = null;

        // Arguments are optional. A missing key leaves the layout's own text in place.
        Bundle bundle =  this.getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            msg = bundle.getString("message");
        }

        AlertDialog progDialog =
                new AlertDialog.Builder(getActivity()).create();

        //region dialog settings

        progDialog.setCanceledOnTouchOutside(false);
        // With these two flags and the key listener below, no touch or key can close the dialog,
        // so only code can end it.
        progDialog.setCancelable(false);
        progDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;        // prevent back key
            }
        });

        // The view has no parent, so the dialog lays it out itself.
        View progView = getLayoutInflater().inflate(R.layout.view_modal_dialog, null);
        progDialog.setView(progView);

        tvTitle = (TextView) progView.findViewById(R.id.title);
        tvMsg = (TextView) progView.findViewById(R.id.message);
        if (title != null) setTitle(title);
        if (msg != null) setMessage(msg);

        progBar = (ProgressBar) progView.findViewById(R.id.progressBar);

        retryButton = (Button) progView.findViewById(R.id.retry_button);
        // The button only notifies the listener. Switching the mode back to progress is up to the
        // caller.
        retryButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(listener != null) listener.onRetryClick();
            }
        });

        //endregion

        if(listener != null) {
            // A zero delay still posts the call, so onStart runs after this method returns the
            // dialog. It is scheduled only if a listener was set before creation.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    listener.onStart();
                }
            }, 0);
        }

        isCreated = true;

        return progDialog;
    }

    @Override
    public void onDestroyView() {
        // onEnd is called before isCreated is cleared and before the view is torn down.
        if(listener != null){
            listener.onEnd();
        }
        isCreated = false;
        super.onDestroyView();
    }

    //region listener

    public interface ModalDialogListener {
        void onStart();
        void onEnd();
        void onRetryClick();
    }

    //endregion

}
