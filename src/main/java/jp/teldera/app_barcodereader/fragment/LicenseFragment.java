/*
 * Shows one of two texts in a single TextView, picked by the "display" string argument. onCreate
 * reads that argument, and onCreateView fills the view from it. The "license" choice formats a
 * body with the decoding library version, appends a second body and turns web URLs into links.
 * onDestroyView hands the inflated layout to MyApplication.cleanupView.
 */
package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.util.CameraUtil;

public class LicenseFragment extends BaseFragment {
    String display;
    ViewGroup baseLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be set before the fragment is created; a missing bundle or missing
        // "display" key fails here or at the equals check in onCreateView.
        Bundle arguments = getArguments();
        display = arguments.getString("display");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_license, container, false);

        // Any value other than "license" or "commerciallaw" leaves the TextView with whatever the
        // layout inflated.
        if (display.equals("license")) {
            TextView licenseTextView = baseLayout.findViewById(R.id.license_display);
            // The link mask is set before setText, so URLs in the text set below are turned into
            // links.
            licenseTextView.setAutoLinkMask(Linkify.WEB_URLS);

            // license_body is a format string that receives the library version as its argument.
            String licenseText = getString(R.string.license_body, CameraUtil.getMsQrDecLibVersion());
            licenseText += "\n\n" + MyApplication.getResourceString(R.string.license_body2);

            // This is the same view as licenseTextView, looked up a second time.
            TextView licenseDisplay = baseLayout.findViewById(R.id.license_display);
            licenseDisplay.setText(licenseText);
        } else if (display.equals("commerciallaw")) {
            TextView licenseDisplay = baseLayout.findViewById(R.id.license_display);
            licenseDisplay.setText(MyApplication.getResourceString(R.string.sctl_content));
        }

        return baseLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.cleanupView(baseLayout);
    }
}
