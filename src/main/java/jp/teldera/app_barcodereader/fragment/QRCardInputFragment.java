/*
 * Edit form for one QR card with nine text fields, filled from a QRCard passed in the arguments
 * when editing and left empty when creating. The OK button collects the trimmed field values into
 * a new QRCard and rejects it if the name is empty. Otherwise it adds the card to
 * QRCardHistoryManager or replaces the entry at the given position, saves the history and opens
 * QRCardDisplayFragment with the new card. position and data are read once in onCreateView and
 * used again in onClick to choose between add and set.
 */
package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.LocalEditText;
import jp.teldera.app_barcodereader.model.qrcard.QRCard;
import jp.teldera.app_barcodereader.model.qrcard.QRCardHistoryManager;

public class QRCardInputFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup baseLayout;
    private QRCard data;
    /**
     * Index into the history list, meaningful only when data is non-null; getInt gives 0 when the
     * key is absent.
     */
    private int position;
    private LocalEditText nameEditText;
    private LocalEditText companyEditText;
    private LocalEditText organizationEditText;
    private LocalEditText positionEditText;
    private LocalEditText emailEditText;
    private LocalEditText urlEditText;
    private LocalEditText postalEditText;
    private LocalEditText addressEditText;
    private LocalEditText telEditText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
        ((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.GONE);
        ((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_qrcard_input, container, false);

        // get from arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
            // An absent data key gives null, which selects create mode.
            data = (QRCard)bundle.getSerializable("data");
        }

        nameEditText = baseLayout.findViewById(R.id.name);
        companyEditText = baseLayout.findViewById(R.id.company);
        organizationEditText = baseLayout.findViewById(R.id.organization);
        positionEditText = baseLayout.findViewById(R.id.position);
        emailEditText = baseLayout.findViewById(R.id.email);
        urlEditText = baseLayout.findViewById(R.id.url);
        postalEditText = baseLayout.findViewById(R.id.postal);
        addressEditText = baseLayout.findViewById(R.id.address);
        telEditText = baseLayout.findViewById(R.id.tel);

        // Fields are pre-filled only in edit mode; the form's position field maps to the card's
        // role.
        if(data != null) {
            nameEditText.setText(data.name);
            companyEditText.setText(data.company);
            organizationEditText.setText(data.organization);
            positionEditText.setText(data.role);
            emailEditText.setText(data.email);
            urlEditText.setText(data.url);
            postalEditText.setText(data.postal);
            addressEditText.setText(data.address);
            telEditText.setText(data.tel);
        }

        baseLayout.findViewById(R.id.ok).setOnClickListener(this);
        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseFragmentActivity) getActivity()).setTitleBarVisible(View.VISIBLE);
        ((BaseFragmentActivity) getActivity()).setActionBarCaption(MyApplication.getResourceString(R.string.qrcard_input_title));
    }

    @Override
    public void onClick(View v) {
        if(!canClick()) return;

        int id = v.getId();

        try {
            if(id == R.id.ok) {
                // A fresh card is built on each tap, so the object held in data is never changed;
                // in edit mode set puts this new card at position.
                QRCard card = new QRCard();
                card.name = nameEditText.getText().toString().trim();
                card.company = companyEditText.getText().toString().trim();
                card.organization = organizationEditText.getText().toString().trim();
                card.role = positionEditText.getText().toString().trim();
                card.email = emailEditText.getText().toString().trim();
                card.url = urlEditText.getText().toString().trim();
                card.postal = postalEditText.getText().toString().trim();
                card.address = addressEditText.getText().toString().trim();
                card.tel = telEditText.getText().toString().trim();

                // Values are trimmed first, so a name of only spaces becomes "" and is rejected:
                // the dialog is shown and nothing is added or saved.
                if(card.name == null || "".equals(card.name)) {
                    // the name is required
                    SimpleDialogFragment dialog = new SimpleDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", MyApplication.getResourceString(R.string.qrcard_input_error));
                    dialog.setArguments(bundle);
                    dialog.show(getParentFragmentManager(), null);
                    return;
                }

                // data, not position, decides the mode: an edit replaces the entry at position,
                // while a new card is appended.
                if(data == null) {
                    QRCardHistoryManager.getInstance().add(card);
                }else {
                    QRCardHistoryManager.getInstance().set(position, card);
                }

                // Runs after every accepted add or set; if it throws, the catch shows the create
                // error dialog and no navigation happens, although the manager already holds the
                // change.
                QRCardHistoryManager.getInstance().save();

                Bundle bundle = new Bundle();
                bundle.putSerializable("data", card);

                // The bundle is passed to replaceFragment only; setArguments is not called on the
                // display fragment here.
                replaceFragment(new QRCardDisplayFragment(), "test", true, bundle);
            }
        }catch (Exception e) {
            // Any exception from reading fields, updating the manager or saving is reported as the
            // generic create error dialog.
            e.printStackTrace();
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message", MyApplication.getResourceString(R.string.qrcard_create_error));
            dialog.setArguments(bundle);
            dialog.show(getParentFragmentManager(), null);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.cleanupView(baseLayout);
    }
}
