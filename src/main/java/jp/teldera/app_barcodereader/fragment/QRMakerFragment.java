/*
 * Builds the QR creation menu from three RecyclerViews of SettingsItem rows that share one
 * listener, which dispatches on the item id to log a view count and push the matching screen with
 * replaceFragment. The bookmark row appears only when a browser bookmark provider returns rows,
 * and the QR card row only when LogicUtil reports Japanese. Picking a contact first checks
 * READ_CONTACTS, requests it through one result launcher when missing, then starts the contact
 * picker through a second launcher and forwards the picked URI to QREditForContactsFragment. An ad
 * product is created from a posted runnable after view creation and is then resumed, paused and
 * destroyed along with the fragment's lifecycle.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsItem;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.SettingsAdapter;
import jp.teldera.app_barcodereader.util.FirebaseUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;

public class QRMakerFragment extends BaseFragment {

    /**
     * Row ids given to the SettingsItem rows and matched by itemListener's switch to choose the
     * screen to open.
     */
    public static final int ITEM_PROFILE = 1; //自分のプロフィール
    public static final int ITEM_CONTACT = 2; //電話帳から
    public static final int ITEM_BOOKMARK = 3; //Webブックマークから
    public static final int ITEM_FREETEXT = 4; //フリーテキスト
    public static final int ITEM_HISTORY = 5; //作成履歴
    public static final int ITEM_QRCARD = 6; //QRメニューカード作成

    private ViewGroup baseLayout;

    /**
     * Created in onCreateView and used here only to post the ad loading.
     */
    private Handler handler;

    /**
     * The ad placed in ad_area; it is null until loadAdDelay creates it and again after
     * onDestroyView destroys it, so each lifecycle method checks for null first.
     */
    private AdProduct ad_product;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity){
            ((BaseFragmentActivity)activity).setActionBarMenuVisible(View.GONE);
            ((BaseFragmentActivity)activity).setActionBarFunctionButtonVisible(View.GONE);
            ((BaseFragmentActivity)activity).setActionBarIconClickable(true);
            ((BaseFragmentActivity)activity).setCurrentFragmentIfNecessary(this);
        }

        // A missing or empty config_qrmaker value triggers a remote-config fetch; the fetched
        // result is not read in this method.
        String config_qrmaker = SettingsV4.getInstance().getConfig_qrmaker();
        if (config_qrmaker == null || config_qrmaker.isEmpty())
        {
            FirebaseUtil.getRemoteConfig(activity);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_qr_maker, container, false);
        RecyclerView recyclerView1 = baseLayout.findViewById(R.id.menu_list);
        recyclerView1.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<SettingsItem> itemList = new ArrayList<>();
        itemList.add(new SettingsItem(ITEM_PROFILE, SettingsItem.LAYOUT_TYPE_LINK, R.mipmap.qr_myprf, R.string.my_profile));
        itemList.add(new SettingsItem(ITEM_CONTACT, SettingsItem.LAYOUT_TYPE_LINK, R.mipmap.qr_address, R.string.phone_book));
        // The bookmark row is added only if hasBrowser finds a bookmark, so this menu holds three
        // or four rows, with the free-text row always last.
        if (hasBrowser()){
            itemList.add(new SettingsItem(ITEM_BOOKMARK, SettingsItem.LAYOUT_TYPE_LINK, R.mipmap.qr_bookmark, R.string.bookmark));
        }
        itemList.add(new SettingsItem(ITEM_FREETEXT, SettingsItem.LAYOUT_TYPE_LINK, R.mipmap.qr_text, R.string.enter_text));
        recyclerView1.setAdapter(new SettingsAdapter(itemList, itemListener));

        RecyclerView recyclerView2 = baseLayout.findViewById(R.id.history_list);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new list for each RecyclerView, so the adapters never share one list object.
        itemList = new ArrayList<>();
        itemList.add(new SettingsItem(ITEM_HISTORY, SettingsItem.LAYOUT_TYPE_LINK, R.mipmap.qr_history, R.string.create_history));
        recyclerView2.setAdapter(new SettingsAdapter(itemList, itemListener));

        // 日本語かどうかでQRCardの作成の表示を切り替え
        RecyclerView recyclerView3 = baseLayout.findViewById(R.id.qrcard_list);
        // For other languages the QR card list is hidden and never gets a layout manager or
        // adapter.
        if (LogicUtil.isJapaneseLang()){
            recyclerView3.setLayoutManager(new LinearLayoutManager(getActivity()));
            itemList = new ArrayList<>();
            itemList.add(new SettingsItem(ITEM_QRCARD, SettingsItem.LAYOUT_TYPE_LINK, R.mipmap.qrcard_create, R.string.qrcard_link));
            recyclerView3.setAdapter(new SettingsAdapter(itemList, itemListener));
        }
        else{
            recyclerView3.setVisibility(View.GONE);
        }

        // The handler is bound to the thread running onCreateView; posting defers loadAdDelay to a
        // later turn of its message loop, after the inflated layout has been returned.
        handler = new Handler();
        handler.post(new Runnable(){
            @Override
            public void run(){
            loadAdDelay();
            }
        });

        return baseLayout;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Requests a redraw of the whole layout each time the fragment starts.
        baseLayout.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity){
            ((BaseFragmentActivity)activity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity)activity).setActionBarCaption(MyApplication.getResourceString(R.string.tab_create));
        }

        // Ad calls are wrapped so that an ad failure only prints a stack trace and the lifecycle
        // callback still completes.
        if(ad_product!=null){
            try
            {
                ad_product.resume();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        if(ad_product!=null){
            try
            {
                ad_product.pause();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        if(ad_product!=null){
            try
            {
                // The reference is cleared only when destroy succeeds; if destroy throws,
                // ad_product keeps pointing at the old ad.
                ad_product.destroy();
                ad_product = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        MyApplication.cleanupView(baseLayout);
    }

    private void loadAdDelay(){
        try{
            // Any failure in create, intoView or start is only logged; if it happens after create,
            // ad_product stays set and is still paused, resumed and destroyed by the lifecycle
            // methods.
            ad_product = AdProxy.adCreator_qrmaker().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        }
        catch (Exception e){
            LogUtil.e("QRMakerFragment.loadAdDelay", e.toString());
        }
    }

    /**
     * Shared by all three menu adapters; clicks are dropped while canClick() returns false.
     */
    private final SettingsAdapter.SettingsEventListener itemListener = new SettingsAdapter.SettingsEventListener() {
        @Override
        public void onItemClick(int itemId, boolean checked) {
            if (!canClick()){
                return;
            }

            try{
                switch(itemId) {
                case ITEM_PROFILE: {
                    // Opens the account profile web page through showMyProfileFragment after
                    // logging the view count.
                    LogManager.getInstance().addLogByViewCounts("QR_MyProfile", "");
                    showMyProfileFragment();
                    break;
                }
                case ITEM_CONTACT: {
                    // With READ_CONTACTS already granted, the system contact picker opens
                    // directly; otherwise the permission launcher runs and
                    // ContactPermissionCallback continues the flow.
                    if (PermissionUtil.havePermission(getActivity(), Manifest.permission.READ_CONTACTS)){
                        LogManager.getInstance().addLogByViewCounts("QR_Tel", "");
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        mContactSelectLauncher.launch(intent);
                    }
                    else{
                        mContactPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
                    }
                    break;
                }
                case ITEM_FREETEXT: {
                    LogManager.getInstance().addLogByViewCounts("QR_Text", "");
                    Fragment fragment = new QREditForFreeTextFragment();
                    replaceFragment(fragment, "test", true, null);
                    break;
                }
                case ITEM_BOOKMARK: {
                    LogManager.getInstance().addLogByViewCounts("QR_BookMark", "");
                    Fragment fragment = new QREditForBookMarkFragment();
                    replaceFragment(fragment, "test", true, null);
                    break;
                }
                case ITEM_HISTORY: {
                    LogManager.getInstance().addLogByViewCounts("QR_History", "");
                    Fragment fragment = new QRHistoryFragment();
                    replaceFragment(fragment, "test", true, null);
                    break;
                }
                // The QR card row opens its fragment without logging a view count.
                case ITEM_QRCARD: {
                    Fragment fragment = new QRCardFragment();
                    replaceFragment(fragment, "test", true, null);
                    break;
                }
                default:
                    break;
                }
            }
            catch (Exception e){
                // An exception from the chosen action is printed and the click still finishes
                // normally.
                e.printStackTrace();
            }

            // clickedDelay is moved 300 ms past the current time after every click that passed
            // canClick, including those whose action threw.
            clickedDelay = System.currentTimeMillis() + 300L;
        }
    };

    private boolean hasBrowser(){
        // Candidate bookmark providers, tried in order; the first one that yields rows decides.
        Uri[] uris = {
                Uri.parse("content://browser/bookmarks"),						// AOSP
                Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks"),	// Samsung
                Uri.parse("content://com.android.chrome.browser/bookmarks")				// Google Chrome
        };

        // Columns requested from each provider; only the row count of the result is used.
        String[] projection = new String[] { "bookmark", "created", "date", "favicon", "title", "url", "visits" };

        Activity activity = getActivity();
        if (activity == null){
            return false;
        }
        ContentResolver cr = activity.getContentResolver();

        // The bound of 3 matches the uris array. Each query selects bookmark=1 rows,
        // try-with-resources closes the cursor, and a query that throws is printed before the next
        // URI is tried. E.g. a null cursor from the first URI and 5 rows from the second returns
        // true without querying the third.
        for ( int i = 0; i < 3; i++ ) {
            try (Cursor cur = cr.query(uris[i], projection, "bookmark=1", null, null)) {
                if (cur != null && cur.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void showMyProfileFragment()
    {
        // Passes the request's URL and post body to WebViewFragment, with nav set to false and
        // fromTab set to true.
        Bundle bundle = new Bundle();
        // ポストデータを作る
        WebUIConnector.WebUIRequest request = WebUIConnector.createAccountQRRequest();
        bundle.putString("url", request.url);
        bundle.putBoolean("nav", false);
        bundle.putString("post", request.post);
        bundle.putBoolean("fromTab", true);

        Fragment fragment = new WebViewFragment();
        replaceFragment(fragment, "test", true, bundle);
    }

    private class ContactSelectCallback implements ActivityResultCallback<ActivityResult> {

        @Override
        public void onActivityResult(ActivityResult activityResult) {
            // Only RESULT_OK with a non-null intent and a non-null data URI opens the contact
            // editor; a cancel or missing data returns quietly to this menu.
            if (activityResult != null) {
                int resultCode = activityResult.getResultCode();
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent == null){
                        return;
                    }

                    Uri contactsDataUri = intent.getData();
                    if (contactsDataUri == null) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("contactsDataUri", contactsDataUri);
                    Fragment fragment = new QREditForContactsFragment();
                    replaceFragment(fragment, "test", true, bundle);
                }
            }
        }
    }

    private class ContactPermissionCallback implements ActivityResultCallback<Boolean> {

        @Override
        public void onActivityResult(Boolean isGranted) {
            // Boolean.TRUE.equals treats a null result like a denial; when granted, it logs and
            // starts the picker just as the already-granted path in itemListener does.
            if (Boolean.TRUE.equals(isGranted)) {
                LogManager.getInstance().addLogByViewCounts("QR_Tel", "");
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                mContactSelectLauncher.launch(intent);
                return;
            }

            // On denial, a confirmation dialog explains the phonebook permission.
            ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
            Bundle dialog_bundle = new Bundle();
            dialog_bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_phonebook_qrmake));
            fragment.setArguments(dialog_bundle);
            fragment.setListener(new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    FragmentActivity activity = getActivity();
                    // Nothing happens if the fragment has already been detached when the dialog
                    // button is pressed.
                    if (activity != null){
                        // Only the button reported as R.string.ok acts: if the rationale check is
                        // true, the permission is requested again, otherwise the app's system info
                        // screen opens so the user can grant it there.
                        if(which == R.string.ok){
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)){
                                mContactPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
                            }
                            else{
                                PermissionUtil.openSystemAppInfo(getActivity(), null);
                            }
                        }
                    }
                }
            });
            fragment.show(getParentFragmentManager(), null);
        }
    }

    /**
     * Both launchers are registered in field initializers, during construction, because
     * registerForActivityResult must be called before the fragment is created. They are read only
     * at click or result time, so it does not matter that they are declared after itemListener.
     */
    private final ActivityResultLauncher<String> mContactPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    new ContactPermissionCallback());

    private final ActivityResultLauncher<Intent> mContactSelectLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ContactSelectCallback());
}
