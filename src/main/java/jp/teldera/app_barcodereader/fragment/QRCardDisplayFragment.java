/*
 * Displays a QR code built as a vCard from the QRCard passed in the arguments under "data", and
 * offers save, share and two zoom actions. onCreateView draws the bitmap into the ImageView once,
 * and both save and share read that bitmap back from the ImageView's drawable. On API 28 and
 * below, save and share first check the storage write permission; when it is missing they show a
 * permission dialog with their own request code and stop. Zoom opens QRCardZoomFragment with a
 * width and the same card.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.qrcard.QRCard;
import jp.teldera.app_barcodereader.util.ImageDownloadUtil;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;
import jp.teldera.app_barcodereader.util.QREncodeUtil;

public class QRCardDisplayFragment extends BaseFragment implements View.OnClickListener {

    private ViewGroup baseLayout = null;
    private QRCard data = null;
    private ImageView qr = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
        ((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.GONE);
        ((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);

        this.baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_qrcard_display, container, false);

        Bundle bundle = this.getArguments();
        if(null != bundle){
            // data stays null when there are no arguments, and then no QR bitmap is set here.
            this.data = (QRCard) bundle.getSerializable("data");
        }

        this.qr = this.baseLayout.findViewById(R.id.qr);
        if(this.data !=null) {
            this.qr.setImageBitmap(QREncodeUtil.createQr(getActivity().getApplicationContext(), QRCard.encodeVCard(this.data)));
        }

        this.baseLayout.findViewById(R.id.save).setOnClickListener(this);
        this.baseLayout.findViewById(R.id.share).setOnClickListener(this);

        this.baseLayout.findViewById(R.id.zoom1).setOnClickListener(this);
        this.baseLayout.findViewById(R.id.zoom2).setOnClickListener(this);

        return this.baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseFragmentActivity) getActivity()).setTitleBarVisible(View.VISIBLE);
        ((BaseFragmentActivity) getActivity()).setActionBarCaption(MyApplication.getResourceString(R.string.qrcard_display_title));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.cleanupView(this.baseLayout);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.save:
                if(this.showPermissionDialogFileSave()) {
                    this.qrImageFileSave();
                }
                break;
            case R.id.share:
                if(this.showPermissionDialogFileShare()) {
                    this.startShareImage();
                }
                break;
            case R.id.zoom1:
                // zoom1 and zoom2 pass 1280 and 1920 as the width for the zoom screen.
                this.goQRCardZoomFragment(1280);
                break;
            case R.id.zoom2:
                this.goQRCardZoomFragment(1920);
                break;
        }
    }

    private void goQRCardZoomFragment(int size) {
        QRCardZoomFragment fragment = new QRCardZoomFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("width", size);
        // The zoom screen gets the width and the same card under the keys "width" and "data".
        bundle.putSerializable("data", this.data);
        replaceFragment(fragment, "test", true, bundle);
    }

    /**
     * 画像の保存
     */
    public void qrImageFileSave() {
        try {
            // The cast expects the ImageView to hold a BitmapDrawable; a missing or different
            // drawable throws inside the try and ends in the failure toast.
            BitmapDrawable qrDrawable = (BitmapDrawable) this.qr.getDrawable();
            ImageDownloadUtil.saveImage(getActivity(), qrDrawable.getBitmap());
        } catch(Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.failed_save_image, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean showPermissionDialogFileSave() {
        //q以上はパーミッションダイアログを表示させない
        if(Build.VERSION.SDK_INT > 28) {
            //許可済みの状態を返す
            return true;
        }

        // Below API 29 the write permission is required; when it is missing, the dialog is shown
        // with REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE and false is returned, so this tap saves
        // nothing.
        if(!PermissionUtil.havePermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.showPermissionDialog(getActivity(),
                    getParentFragmentManager(),
                    "",
                    MyApplication.getResourceString(R.string.permission_use_storage),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CommonType.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    private boolean showPermissionDialogFileShare() {
        //q以上はパーミッションダイアログを表示させない
        if(Build.VERSION.SDK_INT > 28) {
            //許可済みの状態を返す
            return true;
        }

        // Same check as for saving but with REQUEST_PERMISSION_SHARE_SAVE, so a permission result
        // can be told apart from a save request.
        if(!PermissionUtil.havePermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.showPermissionDialog(getActivity(),
                    getParentFragmentManager(),
                    "",
                    MyApplication.getResourceString(R.string.permission_use_storage),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CommonType.REQUEST_PERMISSION_SHARE_SAVE);
            return false;
        }

        return true;
    }

    /**
     * Public because ShareListener also calls it; any failure shows the share-failed toast.
     */
    public void startShareImage() {
        try {
            ImageUtil.shareImage(this, ((BitmapDrawable) this.qr.getDrawable()).getBitmap());
        } catch(Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.failed_share_image, Toast.LENGTH_SHORT).show();
        }
    }
}
