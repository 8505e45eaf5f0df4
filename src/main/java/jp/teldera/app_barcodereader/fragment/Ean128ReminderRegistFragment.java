/*
 * Lets the user register a reminder for a scanned EAN barcode, whose raw data is split by EanUtil
 * into a price and a payment deadline that are shown read-only. onCreateView reads the icon from
 * the arguments, fills the views and seeds the reminder date from the icon's saved day or from
 * today. Tapping register first checks, by reflection on AppOpsManager, whether notifications are
 * allowed; if not, a dialog offers the app's settings page. registReminder then validates the
 * input, writes the updated icon back into the history, schedules the alarm and finishes the host
 * activity. The date picker and onCreateView both write the reminderYear/Month/Day fields that
 * registReminder reads.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.DatePickerDialogFragment;
import jp.teldera.app_barcodereader.model.history.EanHistoryManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.util.AlarmUtil;
import jp.teldera.app_barcodereader.util.EanUtil;
import jp.teldera.app_barcodereader.util.LocalStorageV4;

/**
 * The host activity must be a BaseFragmentActivity, because onCreateView casts getActivity() to
 * it.
 */
public class Ean128ReminderRegistFragment extends BaseFragment {

	private TextView eanCodeTitle;
	private RelativeLayout priceLayout;
	private TextView priceTitle;
	private TextView priceText;
	private RelativeLayout deadlineLayout;
	private TextView deadlineTitle;
	private TextView deadlineText;

	private TextView infoText;
	private RelativeLayout titlelayout;
	private TextView titleText;
	private EditText titleEdit;

	private RelativeLayout dateLayout;
	private TextView dateText;
	private TextView dateEdit;

	private TextView cautionText;
	private Button registButton;

	private BaseIconV4 icon;
	private String eancode;
	private String price;
	private String deadline;
	private String deadlineYear;
	private String deadlineMonth;
	private String deadlineDay;

	ViewGroup baseLayout;

	private AlarmManager am;
	private Boolean isCamera = false;
	private Boolean isHistory = false;
	private Boolean isReminder = false;
	/**
	 * Alarm request code: the icon's stored code when it is nonzero, otherwise one built from the
	 * clock by getRequestCode.
	 */
	private int requestCode = 0;

	/**
	 * Reminder date with a 1-based month. A year of 0 means no date was set, and registReminder
	 * refuses to register in that case.
	 */
	private int reminderYear;
	private int reminderMonth;
	private int reminderDay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();	
		// When arguments exist, displayType must be present, because equals is called on it
		// directly.
		if(bundle != null){
			icon = (BaseIconV4)bundle.getSerializable("icon");
			String displayType = bundle.getString("displayType");
			if(displayType.equals("Camera")){
				isCamera = true;
			}else if(displayType.equals("History")){
				isHistory = true;
			}else if(displayType.equals("Reminder")){
				isReminder = true;
			}
		}
		((BaseFragmentActivity)getActivity()).setActionBarMenuVisible(View.GONE);
		((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.GONE);
		baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_ean128reminder_regist, container, false);
		eanCodeTitle = (TextView) baseLayout.findViewById(R.id.eanCode_title);

		priceLayout = (RelativeLayout) baseLayout.findViewById(R.id.price_layout);
		priceTitle = (TextView) baseLayout.findViewById(R.id.price_title);
		priceText = (TextView) baseLayout.findViewById(R.id.price_text);

		deadlineLayout = (RelativeLayout) baseLayout.findViewById(R.id.paymentDeadline_layout);
		deadlineTitle = (TextView) baseLayout.findViewById(R.id.paymentDeadline_title);
		deadlineText = (TextView) baseLayout.findViewById(R.id.paymentDeadline_text);

		infoText = (TextView) baseLayout.findViewById(R.id.reminderInfo_text);

		titlelayout = (RelativeLayout) baseLayout.findViewById(R.id.reminderTitle_layout);
		titleText = (TextView) baseLayout.findViewById(R.id.reminderTitle_text);
		titleEdit = (EditText) baseLayout.findViewById(R.id.reminderTitle_edit);

		dateLayout = (RelativeLayout) baseLayout.findViewById(R.id.reminderDate_layout);
		dateText = (TextView) baseLayout.findViewById(R.id.reminderDate_text);
		dateEdit = (TextView) baseLayout.findViewById(R.id.reminderDate_edit);
		
		cautionText = (TextView) baseLayout.findViewById(R.id.caution);

		registButton = (Button) baseLayout.findViewById(R.id.reminder_regist_button);


		// Only sources of type "EAN" are parsed. For any other icon the fields stay blank and
		// reminderYear stays 0.
		if(icon != null){
			if(icon.getSource().getType().equals("EAN")){
				eancode = icon.getSource().getRawData();
				Map<String, String> map = new HashMap<String,String>();
				map = jp.teldera.app_barcodereader.util.EanUtil.splitEancode(eancode);
				// A null map is treated as an unreadable code: an error toast shows and the host
				// activity is finished.
				if(map != null){
					price = map.get(jp.teldera.app_barcodereader.util.EanUtil.PRICE);
					deadline = map.get(jp.teldera.app_barcodereader.util.EanUtil.DEADLINE);
					deadlineYear = map.get(jp.teldera.app_barcodereader.util.EanUtil.DEADLINE_YEAR);
					deadlineMonth = map.get(jp.teldera.app_barcodereader.util.EanUtil.DEADLINE_MONTH);
					deadlineDay = map.get(jp.teldera.app_barcodereader.util.EanUtil.DEADLINE_DAY);
					// A price or deadline of "0" leaves every field blank and the reminder date at
					// zero. Registering then is refused until a day is picked.
					if(map.get(jp.teldera.app_barcodereader.util.EanUtil.PRICE).equals("0") || 
							map.get(jp.teldera.app_barcodereader.util.EanUtil.DEADLINE).equals("0")){
					}else{
						priceText.setText(EanUtil.changeCurrencyFormat(map.get(EanUtil.PRICE)));
						deadlineText.setText(EanUtil.changeDateFormat(deadlineYear, deadlineMonth, deadlineDay, true));		

						titleEdit.setText(icon.getReminderTitle());

						// A previously saved remind day is split back into year, month and day,
						// read from list indices 0, 1 and 2, so re-registering without touching
						// the picker keeps that date.
						if(icon.getRemindDay() != null){
							dateEdit.setText(EanUtil.changeDateFormat(icon.getRemindDay(), true) + " AM10:00");
							ArrayList<String> list = EanUtil.splitDate(icon.getRemindDay());
							reminderYear = Integer.parseInt(list.get(0));
							reminderMonth = Integer.parseInt(list.get(1));
							reminderDay = Integer.parseInt(list.get(2));
						}else{
							// With no saved day the default is today. Calendar.MONTH is 0-based,
							// hence the + 1.
							Calendar calendar = Calendar.getInstance();
							int year = calendar.get(Calendar.YEAR);
							int month = calendar.get(Calendar.MONTH) + 1;
							int day = calendar.get(Calendar.DAY_OF_MONTH);
							reminderYear = year;
							reminderMonth = month;
							reminderDay = day;
							dateEdit.setText(EanUtil.changeDateFormat(String.valueOf(year), String.valueOf(month), String.valueOf(day),true) + " AM10:00");
						}
					}
				}else{
					Toast.makeText(getActivity(),"エラーが発生しました。" , Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}
		}

		// Notification permission is checked again on every tap, so changing it in settings takes
		// effect without reopening the screen.
		registButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isNotificationEnabled(getActivity())) {
					registReminder();
				} else {
					showNoticeSettingDialog();
				}
			}
		});
		dateLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});

		return baseLayout;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passes the inflated view tree to MyApplication.cleanupView once the view is destroyed.
		MyApplication.cleanupView(baseLayout);
	}
	
	/**
	 * Checks run in this order: an empty title, a title over 50 characters, and then a missing
	 * date. Each one shows a toast and returns before anything is saved.
	 */
	private void registReminder(){
		String title = String.valueOf(titleEdit.getText());
		if(title.isEmpty()){
			Toast.makeText(getActivity(), R.string.enter_thread_title, Toast.LENGTH_SHORT).show();
			return;
		}else if(title.length() > 50){
			Toast.makeText(getActivity(), R.string.ean128_reminder_max_length, Toast.LENGTH_SHORT).show();
			return;
		}
		if(reminderYear == 0){
			Toast.makeText(getActivity(),"エラーが発生しました。" , Toast.LENGTH_SHORT).show();
			return;
		}

		// Reusing the icon's existing code means a re-registered reminder keeps the request code
		// it had before.
		requestCode = icon.getReminderRequestCode();
		if(requestCode == 0){
			requestCode = getRequestCode();
		}

		// temp is the same object as icon, not a copy, so these setters change icon itself, and
		// that updated icon is later passed to AlarmUtil.
		BaseIconV4 temp = icon;
		temp.setImageType(10);
		temp.setReminderTitle(title);	
		temp.setRemindDay(EanUtil.changeDateFormat(String.valueOf(reminderYear), String.valueOf(reminderMonth), String.valueOf(reminderDay),false));
		temp.setReminderRequestCode(requestCode);
		int index_id = temp.getIndexId();
		// Rebuilds the history in its displayed order: every entry is cleared, then each one is
		// re-added, with the entry whose index id matches replaced by the updated icon. If no
		// entry matches, the icon is not added.
		ArrayList<BaseIconV4> iconList = EanHistoryManager.getInstance().getDispHistory();
		EanHistoryManager.getInstance().deleteAll();
		for(int i=0; i<iconList.size();i++){
			if(iconList.get(i).getIndexId() == index_id){
				EanHistoryManager.getInstance().saveadd(temp);
			}else{
				EanHistoryManager.getInstance().saveadd(iconList.get(i));
			}
		}

		try{
		// The save runs between startWriteMode and endWriteMode. An exception is only printed, and
		// the flow goes on to set the alarm.
		LocalStorageV4.startWriteMode();
		EanHistoryManager.getInstance().saveIfNecessary();
		LocalStorageV4.endWriteMode();
		}catch(Exception e){
			e.printStackTrace();
		}

			try{
				// A failure to schedule is printed and then ignored, so the success toast and
				// RESULT_OK still follow.
				AlarmUtil.settingEan128Reminder(getActivity(), reminderYear, reminderMonth, reminderDay, icon, requestCode);
			}catch(Exception e){
				e.printStackTrace();
			}
			LogManager.getInstance().addLogByViewCounts("Reg_Code128_Reminder", "", true);
			Toast.makeText(getActivity(), R.string.ean128_reminder_regist_success, Toast.LENGTH_SHORT).show();

			// RESULT_OK tells the calling activity that a reminder was registered.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
		

	/**
	 * The picker opens on today's date with a 1-based month, and the current time is passed as
	 * minTime. The listener stores the month it receives as is.
	 */
	private void showDatePickerDialog(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", month + 1);
		args.putInt("day", day);
		args.putLong("minTime", calendar.getTimeInMillis());
		dialogFragment.setArguments(args);
		dialogFragment.setListener( new DatePickerDialogFragment.DatePickerListener() {
			@Override
			public void onResult(int year, int month, int day) {
				dateEdit.setText(EanUtil.changeDateFormat(String.valueOf(year),String.valueOf(month),String.valueOf(day), true) + " AM10:00");
				reminderYear = year;
				reminderMonth = month;
				reminderDay = day;
			}
		});
		dialogFragment.show(getParentFragmentManager(), null);
	}

	/**
	 * Joins month, day, hour, minute and second as unpadded decimal text. For example, March 5 at
	 * 14:07:09 gives "3"+"5"+"14"+"7"+"9" = 351479. The largest possible result, 1231235959 (Dec
	 * 31 23:59:59), still fits in an int.
	 */
	private int getRequestCode(){
		String number = "";
		Calendar calendar = Calendar.getInstance();
		number += String.valueOf(calendar.get(Calendar.MONTH) + 1);
		number += String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		number += String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		number += String.valueOf(calendar.get(Calendar.MINUTE));
		number += String.valueOf(calendar.get(Calendar.SECOND));
		return Integer.parseInt(number);
	}
	
	/**
	 * Names of the AppOpsManager method and field that are looked up by reflection in
	 * isNotificationEnabled.
	 */
	private String CHECK_OP_NO_THROW = "checkOpNoThrow";
	private String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

	/**
	 * Looks up checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION op number, then asks
	 * whether this app's uid and package are allowed that op. Any of the listed reflection
	 * failures is printed and yields false, which sends the user to the settings dialog.
	 */
	public boolean isNotificationEnabled(Context context) {

	    AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
	    ApplicationInfo appInfo = context.getApplicationInfo();
	    String pkg = context.getApplicationContext().getPackageName();
	    int uid = appInfo.uid;

	    Class appOpsClass = null;
	    try {
	        appOpsClass = Class.forName(AppOpsManager.class.getName());
	        Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
	        Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

	        // For a static field, the object passed to Field.get is ignored.
	        int value = (Integer)opPostNotificationValue.get(Integer.class);
	        // Only MODE_ALLOWED counts as enabled. Any other mode returns false.
	        return ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

	    } catch (ClassNotFoundException e) {
	    	e.printStackTrace();
	    } catch (NoSuchMethodException e) {
	    	e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	    	e.printStackTrace();
	    } catch (InvocationTargetException e) {
	    	e.printStackTrace();
	    } catch (IllegalAccessException e) {
	    	e.printStackTrace();
	    }

	    return false;
	}

	/**
	 * The positive button is labelled with R.string.settings, while the listener acts only when
	 * which equals R.string.ok; every other value does nothing.
	 */
	private void showNoticeSettingDialog(){
		ConfirmationDialogFragment dialogFragment = new ConfirmationDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", MyApplication.getResourceString(R.string.notice_use_message_title));
		bundle.putString("message", MyApplication.getResourceString(R.string.notice_use_message_tosetting));
		bundle.putInt("positive", R.string.settings);
		dialogFragment.setArguments(bundle);
		dialogFragment.setListener( new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				// 設定ボタンを選択
				case R.string.ok:
					// Returns early if the fragment is no longer attached, because the package
					// name and startActivity both need the activity.
					if(getActivity()==null) return;
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
					// The app is terminated right after the settings page is launched, so the user
					// comes back to a fresh start.
					MyApplication.terminate();
					break;
				default:
					break;
				}
			}
		});
		dialogFragment.show(getParentFragmentManager(), null);
	}

}
