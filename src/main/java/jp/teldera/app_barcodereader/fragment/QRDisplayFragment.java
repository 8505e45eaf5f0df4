/*
 * Shows a QR code built from the fragment arguments and lets the user switch encodings, open the
 * raw data, and save or share the image. onCreateView checks four modes in order: an iconit id
 * (with tabs when vCard data is present, otherwise logged as a touch exchange), vCard data alone,
 * a locobo iconit id, or free text. The tab buttons call selectButton to repaint the segmented
 * control and then regenerate the bitmap in the shared qr view. isSelectIconitBtn records whether
 * the iconit tab is showing, so the data dialog can reflect it. Save and share read the bitmap
 * back from that same view, after a storage permission check on Android 9 and earlier.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.dialogfragment.QRDataDialogFragment;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.qr.VCardData;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.ui.UIViewGenerator;
import jp.teldera.app_barcodereader.util.ImageDownloadUtil;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;
import jp.teldera.app_barcodereader.util.QREncodeUtil;
import jp.teldera.app_barcodereader.util.VCardUtil;

public class QRDisplayFragment extends BaseFragment implements View.OnClickListener {

    private String iconitId;
    private String locoboIconitId;
    private VCardData vCardData;
    private String freetext;

    /**
     * True only in profile mode, where the iconit tab is visible. selectButton uses it to decide
     * whether the vCard tab draws as the left end or as a middle piece.
     */
    private boolean useIconitBtn;
    /**
     * This field, mecard and memory hold three text encodings of vCardData. They are computed once
     * in onCreateView, only when vCardData is non-null, and tab clicks pass them to the QR
     * encoder.
     */
    private String vcard;
    private String mecard;
    private String memory;
    private TextView caption;
    private ImageView qr;
    private String name;
    private ViewGroup baseLayout;
    /**
     * Drop-down menu anchored to the action bar menu button. onCreateView creates it, and the save
     * and share paths dismiss it.
     */
    private PopupWindow menuPopupWindow;
    /**
     * Passed to the data dialog. It starts true only in profile mode, and each tab click sets it.
     */
    private boolean isSelectIconitBtn;
    // single share by Android share function
    private String shareTitle;
    
    /**
     * Reads the arguments, inflates the layout and picks the display mode. The caption argument
     * sets the caption text in every branch. Example: with iconitId and vCardData both set, the
     * tab bar stays, iconit is highlighted, and the QR holds the id, a newline and a fixed URL.
     * With only freetext set, the tab bar is hidden and the QR holds the text as it is.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // set actionbar settings
        if (getActivity() instanceof BaseFragmentActivity) {
            // Action bar clicks reach this fragment's onClick only when the host is a
            // BaseFragmentActivity; any other host gets no menu wiring.
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
            activity.setActionBarIconClickable(true);
            activity.setActionBarMenuVisible(View.VISIBLE);
            activity.setActionBarFunctionButtonVisible(View.GONE);
            activity.getActionBarMenu().setOnClickListener(this);
        }
        
        
        // parse from arguments
        name = getArguments().getString("caption");
        // getArguments must be non-null here. A missing string or serializable key yields null and
        // a missing boolean yields false, and those nulls decide the branch taken below.
        vCardData = (jp.teldera.app_barcodereader.model.qr.VCardData) getArguments().getSerializable("vCardData");
        freetext = getArguments().getString("freetext");
        iconitId = getArguments().getString("iconitId");
        locoboIconitId = getArguments().getString("locoboIconitId");
        boolean topAreaGone = getArguments().getBoolean("topAreaGone");

        // create layout
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_qr_display, container, false);

		if (topAreaGone) {
			((LinearLayout) baseLayout.findViewById(R.id.top_area)).setVisibility(View.GONE);
		}
        
        caption = (TextView) baseLayout.findViewById(R.id.caption);
        qr = (ImageView) baseLayout.findViewById(R.id.qr);

        //iconitIdがある場合
        if (iconitId != null) {
            caption.setText(name);

            //プロフィールの場合
            if (vCardData != null) {
                User.getInstance().setUpdateTime(0); //最終更新時間を0にする
                useIconitBtn = true;
                // This start state matches the iconit tab highlighted just below and the iconit
                // image set after this branch.
                isSelectIconitBtn = true;
                ((Button) baseLayout.findViewById(R.id.iconit)).setOnClickListener(this);
                ((Button) baseLayout.findViewById(R.id.vcard)).setOnClickListener(this);
                ((Button) baseLayout.findViewById(R.id.memory)).setOnClickListener(this);
                ((Button) baseLayout.findViewById(R.id.mecard)).setOnClickListener(this);
                selectButton(R.id.iconit);
                // All three encodings are built up front, so a later tab switch only re-encodes
                // the QR and does not rebuild the strings.
                vcard = VCardData.encodeVCard(vCardData);
                mecard = VCardUtil.makeMECARDfromVCARD(vCardData);
                memory = VCardUtil.makeMEMORYfromVCARD(vCardData);

            } else { //vCardDataがない場合
                ((LinearLayout) baseLayout.findViewById(R.id.tab_bar)).setVisibility(View.GONE);

				//情報交換履歴に保存
                LogManager.getInstance().addLogByTouchExchange(iconitId);
            }
            // Both the profile and touch-exchange cases first show the iconit id. In profile mode
            // a tab click can replace this image later.
            qr.setImageBitmap(QREncodeUtil.createQr(getActivity().getApplicationContext(), iconitId + "\n" + "http://www.qrdownload.example/dl/"));
        }

        //iconitIdがない場合
        else {

        	//VCARDの場合
        	if (vCardData != null) {
                caption.setText(name);
                // With the iconit tab hidden, the vCard tab takes the left-end background in
                // selectButton.
                useIconitBtn = false;
                ((Button) baseLayout.findViewById(R.id.iconit)).setVisibility(View.GONE);
                ((Button) baseLayout.findViewById(R.id.vcard)).setOnClickListener(this);
                ((Button) baseLayout.findViewById(R.id.memory)).setOnClickListener(this);
                ((Button) baseLayout.findViewById(R.id.mecard)).setOnClickListener(this);
                selectButton(R.id.vcard);

                if (vCardData != null) {
                    vcard = VCardData.encodeVCard(vCardData);
                    mecard = VCardUtil.makeMECARDfromVCARD(vCardData);
                    memory = VCardUtil.makeMEMORYfromVCARD(vCardData);
                    // The first image is the vCard encoding, which matches the vcard tab
                    // highlighted above.
                    qr.setImageBitmap(QREncodeUtil.createQr(getActivity().getApplicationContext(), vcard));
                }
            }
        	
        	//VCARD以外の場合
        	else {
        		
        		//locoboIconitIdがある場合
        		if (locoboIconitId != null) {
        			caption.setText(name);
        			((LinearLayout) baseLayout.findViewById(R.id.tab_bar)).setVisibility(View.GONE);
        			// The QR holds the locobo id alone, with no URL appended.
        			qr.setImageBitmap(QREncodeUtil.createQr(getActivity().getApplicationContext(), locoboIconitId));
        		}
        		//それ以外の場合
        		else {
        			caption.setText(name);
        			((LinearLayout) baseLayout.findViewById(R.id.tab_bar)).setVisibility(View.GONE);
        			// This is the fallback branch. The bookmark screen reaches it by passing the
        			// bookmark URL as freetext with no ids or vCard data.
        			qr.setImageBitmap(QREncodeUtil.createQr(getActivity().getApplicationContext(), freetext));
        		}
        	}
        }

        // setup listener
        ((ImageView) baseLayout.findViewById(R.id.data)).setOnClickListener(this);
        // Created each time the view is created. onClick shows it from the action bar, and the
        // save and share paths dismiss it.
        menuPopupWindow = UIViewGenerator.createQRDisplayMenu(this);

        // 画面サイズに応じて保存共有エリアを切り替える
        int size = getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size bits of screenLayout choose which save/share row stays visible. Example: a
        // normal phone reports SIZE_NORMAL (2), which is below SIZE_LARGE (3), so the tablet row
        // is hidden and the phone row stays.
        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            ((LinearLayout) baseLayout.findViewById(R.id.save_and_share)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) baseLayout.findViewById(R.id.save_and_share_tablet)).setVisibility(View.GONE);
        }

        //日本語以外の場合は保存共有非表示　
        if (!LogicUtil.isJapaneseLang()) {
            ((LinearLayout) baseLayout.findViewById(R.id.save_and_share)).setVisibility(View.GONE);
            ((LinearLayout) baseLayout.findViewById(R.id.save_and_share_tablet)).setVisibility(View.GONE);
        }

        ((RelativeLayout) baseLayout.findViewById(R.id.save_image_new)).setOnClickListener(this);
        ((RelativeLayout) baseLayout.findViewById(R.id.share_image_new)).setOnClickListener(this);
        
        ((RelativeLayout) baseLayout.findViewById(R.id.save_image_new_tablet)).setOnClickListener(this);
        ((RelativeLayout) baseLayout.findViewById(R.id.share_image_new_tablet)).setOnClickListener(this);


        return baseLayout;
    }

    /**
     * Runs on every resume, so the caption is applied again each time this fragment returns to the
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
            activity.setActionBarCaption(MyApplication.getResourceString(R.string.qr));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleanup runs after the superclass has torn the view down.
        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Repaints the four-part control so that the chosen tab gets its _g background and the others
     * their _b one. The left, middle and right shapes follow position: with useIconitBtn the order
     * is iconit, vcard, memory, mecard, and without it vcard takes the left piece. Example:
     * selectButton(R.id.memory) without iconit sets vcard to btn_left_b, memory to btn_middle_g
     * and mecard to btn_right_b. Only backgrounds change, and an id outside the four does nothing.
     */
    private void selectButton(int buttonId) {

        switch (buttonId) {
            case R.id.iconit: {
                ((Button) baseLayout.findViewById(R.id.iconit)).setBackgroundResource(R.mipmap.btn_left_g);
                ((Button) baseLayout.findViewById(R.id.vcard)).setBackgroundResource(R.mipmap.btn_middle_b);
                ((Button) baseLayout.findViewById(R.id.memory)).setBackgroundResource(R.mipmap.btn_middle_b);

                ((Button) baseLayout.findViewById(R.id.mecard)).setBackgroundResource(R.mipmap.btn_right_b);
                break;
            }

            case R.id.vcard: {

                if (useIconitBtn) {

                    ((Button) baseLayout.findViewById(R.id.iconit)).setBackgroundResource(R.mipmap.btn_left_b);
                    ((Button) baseLayout.findViewById(R.id.vcard)).setBackgroundResource(R.mipmap.btn_middle_g);
                    ((Button) baseLayout.findViewById(R.id.memory)).setBackgroundResource(R.mipmap.btn_middle_b);

                    ((Button) baseLayout.findViewById(R.id.mecard)).setBackgroundResource(R.mipmap.btn_right_b);

                }
                else {
                    ((Button) baseLayout.findViewById(R.id.vcard)).setBackgroundResource(R.mipmap.btn_left_g);
                    ((Button) baseLayout.findViewById(R.id.memory)).setBackgroundResource(R.mipmap.btn_middle_b);

                    ((Button) baseLayout.findViewById(R.id.mecard)).setBackgroundResource(R.mipmap.btn_right_b);
                }

                break;
            }

            case R.id.memory: {

                if (useIconitBtn) {

                    ((Button) baseLayout.findViewById(R.id.iconit)).setBackgroundResource(R.mipmap.btn_left_b);
                    ((Button) baseLayout.findViewById(R.id.vcard)).setBackgroundResource(R.mipmap.btn_middle_b);
                    ((Button) baseLayout.findViewById(R.id.memory)).setBackgroundResource(R.mipmap.btn_middle_g);

                    ((Button) baseLayout.findViewById(R.id.mecard)).setBackgroundResource(R.mipmap.btn_right_b);

                }
                else {
                    ((Button) baseLayout.findViewById(R.id.vcard)).setBackgroundResource(R.mipmap.btn_left_b);
                    ((Button) baseLayout.findViewById(R.id.memory)).setBackgroundResource(R.mipmap.btn_middle_g);

                    ((Button) baseLayout.findViewById(R.id.mecard)).setBackgroundResource(R.mipmap.btn_right_b);
                }

                break;
            }

            case R.id.mecard: {

                if (useIconitBtn) {

                    ((Button) baseLayout.findViewById(R.id.iconit)).setBackgroundResource(R.mipmap.btn_left_b);
                    ((Button) baseLayout.findViewById(R.id.vcard)).setBackgroundResource(R.mipmap.btn_middle_b);
                    ((Button) baseLayout.findViewById(R.id.memory)).setBackgroundResource(R.mipmap.btn_middle_b);

                    ((Button) baseLayout.findViewById(R.id.mecard)).setBackgroundResource(R.mipmap.btn_right_g);
                    break;
                }
                else {
                    ((Button) baseLayout.findViewById(R.id.vcard)).setBackgroundResource(R.mipmap.btn_left_b);
                    ((Button) baseLayout.findViewById(R.id.memory)).setBackgroundResource(R.mipmap.btn_middle_b);

                    ((Button) baseLayout.findViewById(R.id.mecard)).setBackgroundResource(R.mipmap.btn_right_g);
                    break;
                }
            }
        }
    }
    
    /**
     * Dispatches clicks from the action bar menu, the data icon, the save and share controls
     * (phone row, tablet row and the unsuffixed ids) and the four tabs. Each tab case repaints the
     * tabs, re-encodes the QR and updates isSelectIconitBtn.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_menu:
            // The popup is anchored to the activity's view that has the clicked id.
            menuPopupWindow.showAsDropDown(getActivity().findViewById(v.getId()));
            break;
        case R.id.data:
            showQRDataDialog();
            break;
        case R.id.save_image:
        case R.id.save_image_new:
        case R.id.save_image_new_tablet: {
            // If permission is missing, a dialog is shown with the write-storage request code and
            // nothing is saved on this click.
            if (showPermissionDialogFileSave()) {
                qrImageFileSave();
            }
            break;
        }
        case R.id.share_image:
        case R.id.share_image_new:
        case R.id.share_image_new_tablet: {

            // Same gate as save, but with the share request code, so the permission result can
            // tell the two requests apart.
            if (showPermissionDialogFileShare()) {
                // storage permission is checked before share
                startShareImage();
            }

            // hide menu
            try {
                // Dismissed whether or not sharing started; a failure here is only printed.
                menuPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        }
        case R.id.iconit:
            selectButton(R.id.iconit);
            // Each tab click builds a new bitmap from the stored string; no bitmaps are cached.
            qr.setImageBitmap(QREncodeUtil.createQr(getActivity().getApplicationContext(), iconitId + "\n" + "http://www.qrdownload.example/dl/"));
            isSelectIconitBtn = true;
            break;
        case R.id.vcard:
            selectButton(R.id.vcard);
            qr.setImageBitmap(QREncodeUtil.createQr(getActivity().getApplicationContext(), vcard));
            // Every non-iconit tab clears the flag, telling the data dialog that the QR no longer
            // shows the id.
            isSelectIconitBtn = false;
            break;
        case R.id.memory:
            selectButton(R.id.memory);
            qr.setImageBitmap(QREncodeUtil.createQr(getActivity().getApplicationContext(), memory));
            isSelectIconitBtn = false;
            break;
            
        case R.id.mecard:
            selectButton(R.id.mecard);
            qr.setImageBitmap(QREncodeUtil.createQr(getActivity().getApplicationContext(), mecard));
            isSelectIconitBtn = false;
            break;
        }
    }

    /**
     * Saves whatever bitmap qr currently shows, whichever tab produced it. A cast or save failure
     * shows a short toast and does not propagate, and the menu is dismissed afterwards in both
     * cases.
     */
    public void qrImageFileSave() {
        try {
            BitmapDrawable drawable = (BitmapDrawable) qr.getDrawable();
            ImageDownloadUtil.saveImage(getActivity(), drawable.getBitmap());
        }catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.failed_save_image, Toast.LENGTH_SHORT).show();
        }
        try {
            menuPopupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when saving may go ahead. That is always the case above Android 9 (API 28),
     * where no storage permission is requested. On 9 and earlier it returns true only if
     * WRITE_EXTERNAL_STORAGE is granted; otherwise it shows the permission dialog and returns
     * false.
     */
    private boolean showPermissionDialogFileSave() {
        // if android version later Q does NOT use.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return true;
        }

        // WRITE_EXTERNAL_STORAGE permission check, when android version earlier than Q.
        if (!PermissionUtil.havePermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.showPermissionDialog(getActivity(), getParentFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_storage), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CommonType.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * Same rule as the save check, differing only in the request code passed to the permission
     * dialog.
     */
    private boolean showPermissionDialogFileShare() {
        // if android version later Q does NOT use.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return true;
        }

        // WRITE_EXTERNAL_STORAGE permission check, when android version earlier than Q.
        // if Q or later, does NOT use.
        if (!PermissionUtil.havePermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.showPermissionDialog(getActivity(), getParentFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_storage), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CommonType.REQUEST_PERMISSION_SHARE_SAVE);
            return false;
        }
        return true;
    }

    /**
     * Shares the bitmap qr currently shows through ImageUtil with this fragment, keeping the
     * returned title in shareTitle. Any failure shows a toast. ShareDialogCallback also calls
     * this.
     */
    public void startShareImage() {
        try {
            BitmapDrawable drawable = (BitmapDrawable) qr.getDrawable();
            shareTitle = ImageUtil.shareImage(this, drawable.getBitmap());
        }catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.failed_share_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the source data, not the shown bitmap: vCardData, freetext, caption and the iconit
     * flag. The iconit ids themselves are not passed. The dialog is shown on the activity's
     * support fragment manager with no tag.
     */
    private void showQRDataDialog() {
    	QRDataDialogFragment dialog = new QRDataDialogFragment();
    	Bundle args = new Bundle();
    	args.putSerializable("vCardData", vCardData);
    	args.putString("freetext", freetext);
    	args.putString("caption", name);
    	args.putBoolean("isSelectIconitBtn", isSelectIconitBtn);
    	dialog.setArguments(args);
    	dialog.show(getActivity().getSupportFragmentManager(), null);
    }


}
