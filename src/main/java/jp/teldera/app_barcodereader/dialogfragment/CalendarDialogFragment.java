/*
 * Date-picker dialog. It reads the initial date, the title and the minimum year from the fragment
 * arguments, shows the date in year, month and day labels above an ExCalendarView, and reports the
 * chosen date to DoneClickListener. The fields year, month, day and cal hold the current
 * selection, and both calendar callbacks update them and rewrite the labels from them. The
 * selection is confirmed either by tapping the already-selected day again or by pressing Done.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.zlibary.calendar.Day;
import jp.teldera.app_barcodereader.zlibary.calendar.ExCalendarView;

public class CalendarDialogFragment extends DialogFragment {

	/**
	 * These hold the current selection; month is zero-based as in Calendar.MONTH, so 0 means
	 * January.
	 */
	private int year, month, day;

	/** ダイアログが表示されているアクティビティへの通知用リスナー */
	private DoneClickListener listener;

	/** 計算用カレンダー */
	private Calendar cal;

	/** レイアウト要素 */
	private TextView tvTitle;
	private TextView tvYear;
	private TextView tvMonth;
	private TextView tvDay;
	private ExCalendarView ecv;
	
	private static final int TEXT_YEAR = 0;
	private static final int TEXT_MONTH= 1;
	private static final int TEXT_DAY  = 2;
	/**
	 * currentView starts as TEXT_DAY, but changeSelectTextColor is not called at creation, so the
	 * initial label colors come from the layout.
	 */
	private int currentView = TEXT_DAY;
	private int SELECT_TEXT_COLOR = Color.rgb(176, 216, 11);

	public void setDoneClickListener(DoneClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Gives exactly one label SELECT_TEXT_COLOR and sets the other two to black; any other value
	 * changes nothing.
	 */
	private void changeSelectTextColor(int currentView){
		switch(currentView){
		case TEXT_YEAR:
			tvYear.setTextColor(SELECT_TEXT_COLOR);
			tvMonth.setTextColor(Color.BLACK);
			tvDay.setTextColor(Color.BLACK);
			break;
		case TEXT_MONTH:
			tvYear.setTextColor(Color.BLACK);
			tvMonth.setTextColor(SELECT_TEXT_COLOR);
			tvDay.setTextColor(Color.BLACK);
			break;
		case TEXT_DAY:
			tvYear.setTextColor(Color.BLACK);
			tvMonth.setTextColor(Color.BLACK);
			tvDay.setTextColor(SELECT_TEXT_COLOR);
			break;
		}
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Bundle args = getArguments();
		String title = null;
		// 2014 is the fallback when there are no arguments or when minYear is missing, cannot be
		// parsed or is not positive.
		int minYear = 2014;

		// cal starts at today's date. With arguments, year, month and day are each overwritten,
		// and a missing key reads as 0 from getInt. Under Calendar's default lenient mode, day 0
		// rolls back to the last day of the previous month.
		cal = Calendar.getInstance();
		if(args != null){
			title = args.getString("title");
			cal.set(Calendar.YEAR, args.getInt("year"));
			cal.set(Calendar.MONTH, args.getInt("month"));
			cal.set(Calendar.DAY_OF_MONTH, args.getInt("day"));
			
			// The value is read as a string and then parsed; a null string makes parseInt throw,
			// which ends in the catch.
			String minYearString = args.getString("minYear");
			try {
				minYear = Integer.parseInt(minYearString);
				if(minYear <= 0) {
					minYear = 2014;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				minYear = 2014;
			}
			
		}
		// These values are read back from cal so that lenient rollovers are normalized; for
		// example, month 12 becomes January of the following year.
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.view_calendar_dialog, null);

		tvTitle = (TextView) view.findViewById(R.id.title);
		// Without a title, the layout's own text stays.
		if(title != null) tvTitle.setText(title);
		
		tvYear = (TextView) view.findViewById(R.id.year);
		tvYear.setText(LogicUtil.getYear(year));
		// Each label handler sets currentView, recolors the labels and calls ecv.showViewSelect: 1
		// for year, 2 for month, 0 for day. ecv is assigned further down, but clicks only arrive
		// after onCreateDialog returns, so it is set by then.
		tvYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentView = TEXT_YEAR;
				changeSelectTextColor(currentView);
				ecv.showViewSelect(1);
			}
		});
		
		tvMonth= (TextView)view.findViewById(R.id.month);
		tvMonth.setText(LogicUtil.getMonth(month));
		tvMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentView = TEXT_MONTH;
				changeSelectTextColor(currentView);
				ecv.showViewSelect(2);
			}
		});
		
		tvDay  = (TextView)view.findViewById(R.id.day);
		tvDay.setText(LogicUtil.getDay(day));
		tvDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentView = TEXT_DAY;
				changeSelectTextColor(currentView);
				ecv.showViewSelect(0);
			}
		});
		
		ecv = (ExCalendarView) view.findViewById(R.id.calendarView1);
		// The minimum year is passed before init() and before setCalendar at the end.
		ecv.setMinSelectYear(minYear);
		ecv.init();
		ecv.setGesture(1);
		// When the calendar reports a date selection, the date is copied into cal and the fields,
		// all three labels are refreshed and the highlight moves back to the day label.
		ecv.setOnDateSelectListener(new ExCalendarView.OnDateSelectListener() {
			@Override
			public void onDateSelected(int dateSelectedYear, int dateSelectedMonth, int dateSelectedDay) {
				cal.set(Calendar.YEAR, dateSelectedYear);
				cal.set(Calendar.MONTH, dateSelectedMonth);
				cal.set(Calendar.DAY_OF_MONTH, dateSelectedDay);

				year = dateSelectedYear;
				month = dateSelectedMonth;
				day = dateSelectedDay;
				
				tvYear.setText(LogicUtil.getYear(year));
				tvMonth.setText(LogicUtil.getMonth(month));
				tvDay.setText(LogicUtil.getDay(day));
				
				currentView = TEXT_DAY;
				changeSelectTextColor(currentView);
			}
		});
		ecv.setOnDayClickListener(new ExCalendarView.OnDayClickListener() {
			@Override
			public void onDayClicked(AdapterView<?> adapter, View v, int position, long id, Day day) {
	
				// The parameter day shadows the field, so the field is reached as
				// CalendarDialogFragment.this.day. A second tap on the already-selected date
				// reports it and closes the dialog; a tap on any other day only makes that day the
				// new selection.
				if(year == day.getYear() && month == day.getMonth() && CalendarDialogFragment.this.day == day.getDay()) {
					if(listener != null) listener.onDoneClick(CalendarDialogFragment.this.year, CalendarDialogFragment.this.month, CalendarDialogFragment.this.day);
					dismiss();
				}else{
					CalendarDialogFragment.this.year 	= day.getYear();
					CalendarDialogFragment.this.month  	= day.getMonth();
					CalendarDialogFragment.this.day 	= day.getDay();
					// This keeps cal in step with the fields; the label highlight is left
					// unchanged on this path.
					cal.set(CalendarDialogFragment.this.year, CalendarDialogFragment.this.month, CalendarDialogFragment.this.day);
					
					tvYear.setText(LogicUtil.getYear(CalendarDialogFragment.this.year));
					tvMonth.setText(LogicUtil.getMonth(CalendarDialogFragment.this.month));
					tvDay.setText(LogicUtil.getDay(CalendarDialogFragment.this.day));
				}
					
			}
		});

		// The initial date is handed to the calendar only after both listeners are registered.
		ecv.setCalendar(cal);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		builder.setView(view);

		// Done reports the current fields; AlertDialog buttons also close the dialog by default.
		builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null) listener.onDoneClick(year, month, day);
			}
		});
		return builder.create();
	}

	/**
	 * month is zero-based, as in Calendar.
	 */
	public interface DoneClickListener {
		void onDoneClick(int year, int month, int day);
	}
}
