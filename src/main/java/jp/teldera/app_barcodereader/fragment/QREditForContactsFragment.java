/*
 * Shows the fields of one device contact as checkable rows and turns the checked ones into a QR
 * code. When the view is created, the contact URI from the arguments is resolved to its vCard
 * export URI. The vCard text and the contact photo are then read, and the text is parsed into a
 * single VCardData whose items drive the rows. Each checkbox writes straight into the used flag of
 * its VCardItem, and onResume copies those flags back into the checkboxes. The action bar button
 * sends the caption and the VCardData to QRDisplayFragment and records a history entry.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.qr.QRHistoryData;
import jp.teldera.app_barcodereader.model.qr.QRHistoryManager;
import jp.teldera.app_barcodereader.model.qr.VCardData;
import jp.teldera.app_barcodereader.model.qr.VCardItem;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;
import jp.teldera.app_barcodereader.util.VCardUtil;

/**
 * Acts as its own click listener for the shared action bar function button, which it takes over in
 * onCreateView and releases in onDestroyView.
 */
public class QREditForContactsFragment extends BaseFragment implements View.OnClickListener {
	
    private ViewGroup baseLayout;
    /**
     * Parsed contact; null until onCreateView parses successfully, and checkUsedItem does nothing
     * while it is null. The index of each item in itemList doubles as the id of its checkbox.
     */
    private VCardData vCardData;
    /**
     * Contact URI passed in under "contactsDataUri"; it is queried once for the lookup key and
     * once for the photo id.
     */
    private Uri uri;
    private Bitmap icon;
    /**
     * Label for the QR screen and the history entry: the contact name when there is one, otherwise
     * whichever of the reading or the first displayed row text comes first in item order.
     */
    private String caption;

	/**
	 * Containers that receive one row per item of the matching type; their parent sections start
	 * hidden and are shown when the first row arrives.
	 */
	private LinearLayout phoneNumberItemArea;
	private LinearLayout emailAddressItemArea;
	private LinearLayout addressItemArea;
	private LinearLayout urlItemArea;
	private LinearLayout memoItemArea;

	/**
	 * Holds the photo, name and reading; it stays hidden unless createEditItemArea runs, so it
	 * stays hidden when loading fails.
	 */
	private LinearLayout nameArea;

	
    /**
     * Sets up the action bar button first, then hides every section so that only sections that
     * later receive rows appear.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((BaseFragmentActivity)getActivity()).setActionBarIconClickable(true);
		((BaseFragmentActivity)getActivity()).setActionBarMenuVisible(View.GONE);

		((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.VISIBLE);
		((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setOnClickListener(this);
		((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setText(R.string.qr_display);
		((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setTextColor(Color.BLACK);

		
		baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_qr_edit_for_contacts, container, false);

		nameArea = (LinearLayout)baseLayout.findViewById(R.id.name_area);
		nameArea.setVisibility(View.GONE);

		((LinearLayout)baseLayout.findViewById(R.id.phone_number_area)).setVisibility(View.GONE);
		this.phoneNumberItemArea = (LinearLayout)baseLayout.findViewById(R.id.phone_number_item_area);
		
		
		((LinearLayout)baseLayout.findViewById(R.id.email_address_area)).setVisibility(View.GONE);
		this.emailAddressItemArea = (LinearLayout)baseLayout.findViewById(R.id.email_address_item_area);
		
		((LinearLayout)baseLayout.findViewById(R.id.address_area)).setVisibility(View.GONE);
		this.addressItemArea = (LinearLayout)baseLayout.findViewById(R.id.address_item_area);
		
		((LinearLayout)baseLayout.findViewById(R.id.url_area)).setVisibility(View.GONE);
		this.urlItemArea = (LinearLayout)baseLayout.findViewById(R.id.url_item_area);
		
		((LinearLayout)baseLayout.findViewById(R.id.memo_area)).setVisibility(View.GONE);
		this.memoItemArea = (LinearLayout)baseLayout.findViewById(R.id.memo_item_area);
		
		

		// 連絡帳の中身を読み込み、各項目をチェックボックス付きで表示する

		try {

			// A missing arguments bundle throws here and ends in the catch below like any other
			// failure.
			Bundle args = getArguments();
			uri = (Uri)args.getParcelable("contactsDataUri");

			Uri vCardUri = getContactsDataUri(uri);

			icon = getContactIcon(uri);

			ArrayList<String> vCardDataList = readContactsData(vCardUri);

			vCardData = createVCardData(vCardDataList);

			// An empty parse counts as a failure, so a contact with no items shows the toast
			// instead of an empty screen.
			if (vCardData == null || vCardData.itemList.size() == 0)
				throw new Exception();

			createEditItemArea();

		}
		catch (Throwable e) {

			// Every failure, including Errors, lands here; the layout is still returned and
			// leaving the screen is deferred to a runnable handed to setOnceRunnable.
			LogUtil.out(e.toString());

			// 失敗
			setOnceRunnable(new Runnable() {
				public void run() {
					try {
						// The activity may already be gone when the runnable runs, hence the null
						// check; onBackPressed then leaves this screen.
						Activity activity = getActivity();
						if (activity != null) {
							Toast.makeText(activity,
								R.string.failed_reference_address_book, Toast.LENGTH_SHORT
								).show();
							activity.onBackPressed();
						}
					}
					catch (Exception e) {}
				}
			});

		}

		return baseLayout;
	}

	/**
	 * Reads the display name and number from the first row behind the returned data URI and only
	 * writes them to the verbose log.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (intent != null) {

			Uri resultUri = intent.getData();
			if (resultUri != null) {
				String[] projection = new String[] {
					ContactsContract.Data.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER
				};
				Cursor cursor = getActivity().getContentResolver().query(
					resultUri, projection, null, null, null
				);

				if (cursor != null) {
					cursor.moveToFirst();
					String displayName = cursor.getString(0);
					String number = cursor.getString(1);

					Log.v("--------", "displayName=" + displayName);
					Log.v("--------", "number=" + number);
				}
			}

		}
	}
	
	
	/**
	 * Releases the shared action bar button so it no longer calls onClick on this fragment, and
	 * hides it for the next screen.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setOnClickListener(null);
		((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.GONE);

		MyApplication.cleanupView(baseLayout);
	}

	@Override
	public void onResume() {
		super.onResume();

		((BaseFragmentActivity)getActivity()).setActionBarCaption(
			MyApplication.getResourceString(R.string.phone_book)
		);
		
		// Re-syncs the checkboxes with the used flags each time the fragment resumes, for example
		// after coming back from the QR display.
		checkUsedItem();
	}

	/**
	 * Reads the contact's lookup key and appends it to the vCard content URI, giving a stream URI
	 * for the whole contact as vCard text. When the query returns no row, it closes the cursor and
	 * throws.
	 */
	private Uri getContactsDataUri(Uri uri) throws Throwable {
		Cursor cursor = getActivity().getContentResolver().query(
			uri, new String[] { ContactsContract.Contacts.LOOKUP_KEY }, null, null, null
		);
		if (! cursor.moveToFirst()) {
			cursor.close();
			throw new Exception();
		}
		String loopupKey = cursor.getString(0);
		Uri contactID = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, loopupKey);
		cursor.close();
		return contactID;
	}
	/**
	 * Follows PHOTO_ID from the contact row to the Data row holding the photo blob and decodes it.
	 * Returns null when the contact row, the photo id or the blob is missing, or when decoding
	 * fails.
	 */
	private Bitmap getContactIcon(Uri uri) throws Throwable {
		Bitmap bitmap = null;
		ContentResolver contentResolver = getActivity().getContentResolver();
		Cursor cursorID = contentResolver.query(
				uri, null, null, null, null);

		if(cursorID.moveToFirst()) {
			String photoId = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
			if(photoId != null) {
				Uri iconUri = ContentUris.withAppendedId(
						ContactsContract.Data.CONTENT_URI,
						Integer.parseInt(photoId));

				Cursor cursorIcon = contentResolver.query(
						iconUri,
						new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
				if (cursorIcon.moveToFirst()) {
					byte[] imageBytes = cursorIcon.getBlob(0);
					if (imageBytes != null) {
						bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					}
				}
				cursorIcon.close();
			}
		}
		cursorID.close();
		return bitmap;
	}
	/**
	 * Reads the vCard stream in two passes. The first pass keeps every line as decoded with the
	 * platform default charset. The second pass decodes the same stream as Shift_JIS and swaps in
	 * only those lines.
	 */
	private ArrayList<String> readContactsData(Uri uri) throws Throwable {
		ArrayList<String> vCardDataList = new ArrayList<String>();

		{
			InputStream inputStream = null;
			try {
				inputStream = getActivity().getContentResolver().openInputStream(uri);
				InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream, Charset.defaultCharset()
				);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

				String line;
				while ((line = bufferedReader.readLine()) != null) {
					vCardDataList.add(line);
				}

				inputStreamReader.close();
			}
			finally {
				try {
					inputStream.close();
				}
				catch (Exception e) {}
			}
		}

		// Shift_JISで読み直し、charsetにShiftJISが指定された行だけ置き換える
		{
			InputStream inputStream = null;
			try {
				inputStream = getActivity().getContentResolver().openInputStream(uri);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "Shift_JIS");
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

				// i tracks the line index so that a Shift_JIS line replaces the default-charset
				// line at the same position; this relies on both passes yielding the same number
				// of lines.
				int i = 0;
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					// For a line such as N;CHARSET=SHIFT_JIS:..., split gives [N;CHARSET,
					// SHIFT_JIS:...]. The key part is tested for "charset" ignoring case, and the
					// next part is passed to LogicUtil.containShiftJIS_charset.
					String[] vCardCharSplit = line.split("=");
					if (vCardCharSplit != null && vCardCharSplit.length > 1) {
						// チャーセットが設定されているかどうか
						if (vCardCharSplit[0].toLowerCase().contains("charset")) {
							// shiftJISかどうか
							if (LogicUtil.containShiftJIS_charset(vCardCharSplit[1])) {
								// Inserting at i pushes the old line to i + 1, which is then
								// removed, so the net effect is an in-place replacement.
								vCardDataList.add(i, line);
								vCardDataList.remove(i + 1);
							}
						}
					}
					i++;
				}

				bufferedReader.close();
			}
			finally {
				try {
					inputStream.close();
				}
				catch (Exception e) {}
			}
		}

		return vCardDataList;
	}
	/**
	 * Rejects input holding zero or several vCards, since the screen edits exactly one contact.
	 */
	private VCardData createVCardData(ArrayList<String> vCardDataList) throws Throwable {

		int vCardDataNum = VCardData.getVCardNum(vCardDataList);
		
		if (vCardDataNum != 1)
			throw new Throwable("VCardDataNum != 1");

		return VCardData.putVCardData(vCardDataList);
	}

	/**
	 * Walks itemList once, in order. Name items and reading items fill the name area, only the
	 * first of each kind. The first address gets one row, and every other item gets its own
	 * checkbox row in the section for its type.
	 */
	private void createEditItemArea() {
		
		LayoutInflater infrater = getActivity().getLayoutInflater();

		
		nameArea.setVisibility(View.VISIBLE);
		if (icon != null)
			((ImageView)nameArea.findViewById(R.id.icon)).setImageBitmap(icon);
		
		
		// Each flag makes later items of the same kind skip processing after the first one.
		boolean isUsedItemProcessName = false;
		boolean isUsedItemProcessSound = false;
		boolean isUsedItemProcessAddress = false;

		// Set only while related items are temporarily marked used, so they can be restored right
		// after.
		boolean isOtherItemCheckSafer = false;
		
		
		// テキスト・URL・メアド・電話番号のアイテムを処理する
		for (int i = 0; i < vCardData.itemList.size(); i++) {
			VCardItem vCardItem = vCardData.itemList.get(i);
			int type = vCardItem.itemType;
			String text = vCardItem.itemData;
			if (type == 1 || type == 2) {
				// 名前は１つだけ名前欄へ入れる
				if (!isUsedItemProcessName) {
					// If this item is not yet used, items of types 2 and 1 are marked used just
					// long enough for getName to be computed, then set back to unused. Building
					// the label therefore leaves the user's selection unchanged; when the item is
					// already used, no flags are touched.
					if (!vCardItem.isUsed()) {
						VCardUtil.setRelationItemUsed(vCardData, new int[] {2, 1}, true);
						isOtherItemCheckSafer = true;
					}
					String name = vCardData.getName();
					if (isOtherItemCheckSafer) {
						VCardUtil.setRelationItemUsed(vCardData, new int[] {2, 1}, false);
						isOtherItemCheckSafer = false;
					}
					((TextView)nameArea.findViewById(R.id.name)).setText(name);
					// The name overwrites any caption set by earlier items, so it always wins.
					caption = name;
					isUsedItemProcessName = true;
				}
				continue;
			}
			else if (type == 3 || type == 4 || type == 10) {
				// 読みは１つだけ名前欄へ入れる
				if (!isUsedItemProcessSound) {
					// Same temporary marking as for the name, over types 3 and 4, around getSound.
					if (!vCardItem.isUsed()) {
						VCardUtil.setRelationItemUsed(vCardData, new int[] {3, 4}, true);
						isOtherItemCheckSafer = true;
					}
					String sound = vCardData.getSound();
					if (isOtherItemCheckSafer) {
						VCardUtil.setRelationItemUsed(vCardData, new int[] {3, 4}, false);
						isOtherItemCheckSafer = false;
					}
					((TextView)nameArea.findViewById(R.id.sound)).setText(sound);
					// The reading fills the caption only when neither a name nor an earlier row
					// has set it.
					if (caption == null)
						caption = sound;
					isUsedItemProcessSound = true;
				}
				continue;
			}
			else if (type == 7) {
				// 住所は１つだけ枠へ入れる
				if (!isUsedItemProcessAddress) {
					// Builds the address text with the same temporary marking over all type 7
					// items. Later type 7 items get no row of their own and are covered by this
					// one checkbox.
					if (!vCardItem.isUsed()) {
						VCardUtil.setRelationItemUsed(vCardData, new int[] {7}, true);
						isOtherItemCheckSafer = true;
					}
					text = vCardItem.parseAdr();
					if (isOtherItemCheckSafer) {
						VCardUtil.setRelationItemUsed(vCardData, new int[] {7}, false);
						isOtherItemCheckSafer = false;
					}
					isUsedItemProcessAddress = true;
				}
				else continue;
			}

			// Inflated for every item that reaches here; types outside 5 to 9 have no case in the
			// switch below, so their row is never attached.
			ViewGroup cellItem = (ViewGroup)infrater.inflate(R.layout.view_cell_edit_qr, null);


			CheckBox cellCheckBox = (CheckBox)cellItem.findViewById(R.id.cell_check_box);
			// The checkbox id is the item index, which the click listener and checkUsedItem use to
			// find the item; rows in different sections never share an index.
			cellCheckBox.setId(i);

			if(vCardItem.isUsed())
				cellCheckBox.setChecked(true);
			else
				cellCheckBox.setChecked(false);

			
			// Clicks write through to the model: an address checkbox sets all type 7 items at
			// once, and any other checkbox sets only its own item.
			cellCheckBox.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox)v;
					int cellItemType = QREditForContactsFragment.this.vCardData.itemList.get(v.getId()).itemType;
					boolean isChecked = checkBox.isChecked();
					if (cellItemType == 7) {
						VCardUtil.setRelationItemUsed(vCardData, new int[] {7}, isChecked);
					}
					else
						QREditForContactsFragment.this.vCardData.itemList.get(v.getId()).setUsed(isChecked);
				}
			});


			((TextView)cellItem.findViewById(R.id.cell_caption)).setText(text);

			LinearLayout divider;
			switch(type) {
			case 5: // 電話番号
				// Every row after the first in a section is preceded by a dark divider whose
				// height is scaledDensity pixels truncated to int, for example 2 px at 2.0. The
				// first row instead makes the section visible.
				if(phoneNumberItemArea.getChildCount() > 0) {
					divider = new LinearLayout(getActivity().getApplicationContext());
					divider.setBackgroundColor(Color.rgb(10, 10, 10));
					phoneNumberItemArea.addView(divider, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int)(1.0f * MyApplication.getMyApplication().getDisplayInfo().scaledDensity))
					);
				}
				else {
					((LinearLayout)baseLayout.findViewById(R.id.phone_number_area)).setVisibility(View.VISIBLE);
				}
				phoneNumberItemArea.addView(cellItem);
				
				// The first displayed row sets the caption when no name or reading has.
				if (caption == null)
					caption = text;
				break;
				
			case 6: // メールアドレス
				if(emailAddressItemArea.getChildCount() > 0) {
					divider = new LinearLayout(getActivity().getApplicationContext());
					divider.setBackgroundColor(Color.rgb(10, 10, 10));
					emailAddressItemArea.addView(divider, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
							(int)(1.0f * MyApplication.getMyApplication().getDisplayInfo().scaledDensity))
					);
				}
				else {
					((LinearLayout)baseLayout.findViewById(R.id.email_address_area)).setVisibility(View.VISIBLE);
				}
				emailAddressItemArea.addView(cellItem);
				
				if (caption == null)
					caption = text;
				break;
				
			case 8: // URL
				if(urlItemArea.getChildCount() > 0) {
					divider = new LinearLayout(getActivity().getApplicationContext());
					divider.setBackgroundColor(Color.rgb(10, 10, 10));
					urlItemArea.addView(divider, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
							(int)(1.0f * MyApplication.getMyApplication().getDisplayInfo().scaledDensity))
					);
				}
				else {
					((LinearLayout)baseLayout.findViewById(R.id.url_area)).setVisibility(View.VISIBLE);
				}
				urlItemArea.addView(cellItem);
				
				if (caption == null)
					caption = text;
				break;

			case 7: // 住所
				if(addressItemArea.getChildCount() > 0) {
					divider = new LinearLayout(getActivity().getApplicationContext());
					divider.setBackgroundColor(Color.rgb(10, 10, 10));
					addressItemArea.addView(divider, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int)(1.0f * MyApplication.getMyApplication().getDisplayInfo().scaledDensity))
					);
				}
				else {
					((LinearLayout)baseLayout.findViewById(R.id.address_area)).setVisibility(View.VISIBLE);
				}
				addressItemArea.addView(cellItem);
				
				if (caption == null)
					caption = text;
				break;

			case 9: // メモ
				if(memoItemArea.getChildCount() > 0) {
					divider = new LinearLayout(getActivity().getApplicationContext());
					divider.setBackgroundColor(Color.rgb(10, 10, 10));
					memoItemArea.addView(divider, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
							(int)(1.0f * MyApplication.getMyApplication().getDisplayInfo().scaledDensity))
					);
				}
				else {
					((LinearLayout)baseLayout.findViewById(R.id.memo_area)).setVisibility(View.VISIBLE);
				}
				memoItemArea.addView(cellItem);
				
				if (caption == null)
					caption = text;
				break;
			}

		}
	}
	
	/**
	 * Looks up each item's checkbox by its index inside the section for its type and copies the
	 * used flag into it. Name and reading types have no row and are skipped, and type 7 items
	 * after the first find no checkbox and are left alone.
	 */
	private void checkUsedItem() {
		if (vCardData == null)
			return;

		for (int i = 0; i < vCardData.itemList.size(); i++) {
			VCardItem vCardItem = vCardData.itemList.get(i);
			int type = vCardItem.itemType;
			
			CheckBox checkBox = null;
			switch(type) {
			case 5:
				checkBox = (CheckBox)phoneNumberItemArea.findViewById(i);
				break;				
			case 6:
				checkBox = (CheckBox)emailAddressItemArea.findViewById(i);
					break;				
			case 8:
				checkBox = (CheckBox)urlItemArea.findViewById(i);
				break;				
			case 7:
				checkBox = (CheckBox)addressItemArea.findViewById(i);
				break;				
			case 9:
				checkBox = (CheckBox)memoItemArea.findViewById(i);
				break;				
			default:
				continue;
			}

			if (checkBox != null) {
				if(vCardItem.isUsed())
					checkBox.setChecked(true);
				else
					checkBox.setChecked(false);
			}
		}
	}

	/**
	 * Only the action bar button is handled. The history entry is added and saved before
	 * navigating, and a failed save is ignored so the QR screen still opens.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.actionbar_function_button:

			Fragment fragment = new QRDisplayFragment();
			Bundle args = new Bundle();
			args.putString("caption", caption);
			args.putSerializable("vCardData", vCardData);
			
			QRHistoryManager.getInstance().addData(new QRHistoryData(1,
					TimeUtil.getGMT(), caption, vCardData));

			try {
				QRHistoryManager.getInstance().save();
			} catch (Exception e) {}
			
			fragment.setArguments(args);
			// The same bundle is both set on the fragment and passed to replaceFragment.
			replaceFragment(fragment, "test", true, args);

			break;
		}
	}
}
