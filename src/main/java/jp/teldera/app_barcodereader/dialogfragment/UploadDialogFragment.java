/*
 * Shows an upload dialog with a title, a message, close and upload buttons and a progress bar,
 * driven entirely by an UploadDialogListener. After the dialog is built, onCreate is posted so the
 * owner can adjust it. Taps on close or upload call onClose or onUpload, and neither button
 * dismisses the dialog itself. setAction switches between the upload-button state and the progress
 * state. The view setters use fields assigned in onCreateDialog, so they work only after it has
 * run, for example from the onCreate callback.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.teldera.app_barcodereader.R;

public class UploadDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final int TYPE_UPLOAD = 0;
    public static final int TYPE_PROGRESS = 1;

    private TextView title;
    private TextView message;
    private Button closeBtn;
    private Button uploadBtn;
    private ProgressBar progressBar;

    /**
     * Progress is on a 0 to 100 scale; ProgressBar clamps values outside 0 to max.
     */
    private static final int PROGRESS_MAX = 100;

    public interface UploadDialogListener {
        void onCreate(UploadDialogFragment dialog);
        void onClose(UploadDialogFragment dialog);
        void onUpload(UploadDialogFragment dialog);
    }

    private UploadDialogListener listener;

    public UploadDialogListener getUploadDialogListener() {
        return listener;
    }

    public void setUploadDialogListener(UploadDialogListener listener) {
        this.listener = listener;
    }

    /**
     * A null title leaves the current text unchanged; setMessage works the same way.
     */
    public void setTitle(String title) {
        if (title != null) {
            this.title.setText(title);
        }
    }

    public void setMessage(String message) {
        if (message != null) {
            this.message.setText(message);
        }
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Any value other than the two TYPE constants leaves both views as they are.
     */
    public void setAction(int action) {
        switch (action) {
            case TYPE_UPLOAD:
                setProgressBarVisible(false);
                setUploadButtonVisible(true);
                break;
            case TYPE_PROGRESS:
                setUploadButtonVisible(false);
                setProgressBarVisible(true);
                break;
            default:
                break;
        }
    }

    public void setUploadButtonVisible(boolean isVisible) {
        if (isVisible) {
            uploadBtn.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's layout space, so swapping it with the progress bar does
            // not shift the other views.
            uploadBtn.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgressBarVisible(boolean isVisible) {
        if (isVisible){
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before showing, since a null bundle throws here; missing keys just
        // leave the layout's text.
        Bundle args = getArguments();
        String title = args.getString("title");
        String message = args.getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getLayoutInflater().inflate(R.layout.view_upload_dialog, null);
        this.title = view.findViewById(R.id.title);
        setTitle(title);
        this.message = view.findViewById(R.id.message);
        setMessage(message);
        closeBtn = view.findViewById(R.id.quit);
        closeBtn.setOnClickListener(this);
        uploadBtn = view.findViewById(R.id.upload);
        uploadBtn.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setMax(PROGRESS_MAX);
        setProgress(0);
        setAction(TYPE_UPLOAD);

        builder.setView(view);

        // Posting defers onCreate to a later pass of the looper, after onCreateDialog has returned
        // and every view field has been assigned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCreate(UploadDialogFragment.this);
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this fragment as their click listener, so the view id decides which
        // callback runs.
        int id = v.getId();
        if (id == R.id.quit) {
            if (listener != null) {
                listener.onClose(this);
            }
        } else if (id == R.id.upload) {
            if (listener != null) {
                listener.onUpload(this);
            }
        }
    }
}
