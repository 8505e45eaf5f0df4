package jp.teldera.app_barcodereader.zlibary.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.teldera.app_barcodereader.R;

/**
 * 日付選択ビュー: 月の日付一覧 (0)、年の一覧 (1)、月の一覧 (2) を切り替えて表示する。
 * 月は 0 始まり。setGesture(1) で日付一覧の左右フリックで月を移動する
 */
public class ExCalendarView extends FrameLayout {

    public interface OnDateSelectListener {
        void onDateSelected(int year, int month, int day);
    }

    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View v, int position, long id, Day day);
    }

    private int minSelectYear = 1900;
    private int year;
    private int month;
    private int day;

    private GridView dayGrid;
    private ListView yearList;
    private ListView monthList;
    private DateSelectAdapter yearAdapter;
    private DateSelectAdapter monthAdapter;
    private final ArrayList<Day> days = new ArrayList<Day>();
    private final DayAdapter dayAdapter = new DayAdapter();

    private OnDateSelectListener dateSelectListener;
    private OnDayClickListener dayClickListener;
    private GestureDetector gestureDetector;

    public ExCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

    public void setMinSelectYear(int minSelectYear) {
        this.minSelectYear = minSelectYear;
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        dateSelectListener = listener;
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        dayClickListener = listener;
    }

    /**
     * 子ビューを作る (setMinSelectYear の後に呼ぶ)
     */
    public void init() {
        removeAllViews();
        Context context = getContext();

        dayGrid = new GridView(context);
        dayGrid.setNumColumns(7);
        dayGrid.setAdapter(dayAdapter);
        dayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Day d = days.get(position);
                if (d == null) {
                    return;
                }
                if (dayClickListener != null) {
                    dayClickListener.onDayClicked(parent, view, position, id, d);
                }
                day = d.getDay();
                dayAdapter.notifyDataSetChanged();
            }
        });

        int maxYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), year) + 10;
        Integer[] years = new Integer[Math.max(maxYear - minSelectYear + 1, 1)];
        for (int i = 0; i < years.length; i++) {
            years[i] = minSelectYear + i;
        }
        yearAdapter = new DateSelectAdapter(context, 0, years);
        yearList = new ListView(context);
        yearList.setAdapter(yearAdapter);
        yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(yearAdapter.getItem(position), month);
            }
        });

        Integer[] months = new Integer[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = i;
        }
        monthAdapter = new DateSelectAdapter(context, 1, months);
        monthList = new ListView(context);
        monthList.setAdapter(monthAdapter);
        monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(year, monthAdapter.getItem(position));
            }
        });

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(dayGrid, lp);
        addView(yearList, lp);
        addView(monthList, lp);
        updateDays();
        showViewSelect(0);
    }

    /**
     * 1 で日付一覧の左右フリックによる月移動を有効にする
     */
    public void setGesture(int gesture) {
        if (gesture == 0) {
            gestureDetector = null;
            return;
        }
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                int next = month + (velocityX < 0 ? 1 : -1);
                select(year + Math.floorDiv(next, 12), Math.floorMod(next, 12));
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector != null && dayGrid != null && dayGrid.getVisibility() == VISIBLE
                && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 選択中の日付を設定して日付一覧を表示する
     */
    public void setCalendar(Calendar cal) {
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        updateDays();
        showViewSelect(0);
    }

    /**
     * 0: 日付一覧、1: 年の一覧、2: 月の一覧
     */
    public void showViewSelect(int which) {
        if (dayGrid == null) {
            return;
        }
        dayGrid.setVisibility(which == 0 ? VISIBLE : GONE);
        yearList.setVisibility(which == 1 ? VISIBLE : GONE);
        monthList.setVisibility(which == 2 ? VISIBLE : GONE);
        yearAdapter.selectYear = year;
        monthAdapter.selectMonth = month;
        yearAdapter.notifyDataSetChanged();
        monthAdapter.notifyDataSetChanged();
        if (which == 1) {
            yearList.setSelection(Math.max(year - minSelectYear, 0));
        } else if (which == 2) {
            monthList.setSelection(month);
        }
    }

    /** 年・月を変えて (日は月末までに収める) 日付一覧に戻る */
    private void select(int newYear, int newMonth) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(newYear, newMonth, 1);
        year = newYear;
        month = newMonth;
        day = Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        updateDays();
        showViewSelect(0);
        if (dateSelectListener != null) {
            dateSelectListener.onDateSelected(year, month, day);
        }
    }

    /** 表示月の日付一覧 (先頭は曜日に合わせた空欄 null) */
    private void updateDays() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        days.clear();
        for (int i = cal.getFirstDayOfWeek(); i != cal.get(Calendar.DAY_OF_WEEK); i = i % 7 + 1) {
            days.add(null);
        }
        int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= max; d++) {
            days.add(new Day(year, month, d));
        }
        dayAdapter.notifyDataSetChanged();
    }

    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Day getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return days.get(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 16, 0, 16);
            Day d = days.get(position);
            text.setText(d == null ? "" : String.valueOf(d.getDay()));
            if (d != null && d.getDay() == day) {
                text.setBackgroundResource(R.drawable.year_selected);
                text.setTextColor(Color.WHITE);
            } else {
                text.setBackgroundColor(Color.TRANSPARENT);
                text.setTextColor(Color.BLACK);
            }
            return text;
        }
    }
}
