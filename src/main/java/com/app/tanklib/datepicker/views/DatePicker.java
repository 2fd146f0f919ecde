package com.app.tanklib.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.R;
import com.app.tanklib.datepicker.bizs.calendars.DPCManager;
import com.app.tanklib.datepicker.bizs.decors.DPDecor;
import com.app.tanklib.datepicker.bizs.languages.DPLManager;
import com.app.tanklib.datepicker.cons.DPMode;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month calendar: the month title with previous / next arrows, the week-day titles, the days in
 * six rows of seven and an ensure button. Days that DPCManager marks get the DPDecor background;
 * a tapped day of the shown month is reported as "yyyy-M-d" (e.g. "2017-3-5").
 */
public class DatePicker extends LinearLayout {
    private static final Map<String, String> FESTIVALS = new HashMap<String, String>();

    static {
        FESTIVALS.put("1-1", "元旦");
        FESTIVALS.put("2-14", "情人节");
        FESTIVALS.put("3-8", "妇女节");
        FESTIVALS.put("3-12", "植树节");
        FESTIVALS.put("5-1", "劳动节");
        FESTIVALS.put("5-4", "青年节");
        FESTIVALS.put("6-1", "儿童节");
        FESTIVALS.put("8-1", "建军节");
        FESTIVALS.put("9-10", "教师节");
        FESTIVALS.put("10-1", "国庆节");
        FESTIVALS.put("12-25", "圣诞节");
    }

    private final TextView titleView;
    private final LinearLayout weekLayout;
    private final LinearLayout daysLayout;
    private int year, month;
    private DPMode mode = DPMode.NONE;
    private DPDecor dpDecor;
    private List<String> circleMonths;
    private boolean festivalDisplay = true, holidayDisplay = true, todayDisplay = true, deferredDisplay = true;
    private OnDatePickedListener onDatePickedListener;
    private OnPickedCloseListener onPickedCloseListener;

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    public interface OnPickedCloseListener {
        void onPickedClose();
    }

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.date_picker, this, true);
        titleView = (TextView) findViewById(R.id.dp_title);
        weekLayout = (LinearLayout) findViewById(R.id.dp_week);
        daysLayout = (LinearLayout) findViewById(R.id.dp_days);
        findViewById(R.id.dp_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(-1);
            }
        });
        findViewById(R.id.dp_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });
        TextView ensure = (TextView) findViewById(R.id.dp_ensure);
        ensure.setText(DPLManager.getInstance().titleEnsure());
        ensure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPickedCloseListener != null) {
                    onPickedCloseListener.onPickedClose();
                }
            }
        });
        String[] weeks = DPLManager.getInstance().titleWeek();
        for (String w : weeks) {
            TextView tv = new TextView(context);
            tv.setText(w);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.GRAY);
            weekLayout.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        build();
    }

    /**
     * The months ("yyyy-M", as DPCManager.yearAndMonths) whose marked days show the decor; null
     * shows it in every month.
     */
    public void initCircle(List<String> yearAndMonths) {
        this.circleMonths = yearAndMonths;
        build();
    }

    /**
     * Shows the month (1 to 12) of year.
     */
    public void setDate(int year, int month) {
        if (month < 1 || month > 12) {
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) + 1;
        }
        this.year = year;
        this.month = month;
        build();
    }

    public void setDPDecor(DPDecor decor) {
        this.dpDecor = decor;
        build();
    }

    /**
     * SINGLE and MULTIPLE report each tapped day; NONE reports none.
     */
    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    /**
     * Shows the name of a fixed-date festival under its day.
     */
    public void setFestivalDisplay(boolean display) {
        this.festivalDisplay = display;
        build();
    }

    /**
     * Shows Saturdays and Sundays in red.
     */
    public void setHolidayDisplay(boolean display) {
        this.holidayDisplay = display;
        build();
    }

    /**
     * Shows today in bold, in the accent colour.
     */
    public void setTodayDisplay(boolean display) {
        this.todayDisplay = display;
        build();
    }

    /**
     * Fills the cells before and after the month with the neighbouring months' days, in grey.
     */
    public void setDeferredDisplay(boolean display) {
        this.deferredDisplay = display;
        build();
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.onDatePickedListener = listener;
    }

    public void setOnPickedCloseListener(OnPickedCloseListener listener) {
        this.onPickedCloseListener = listener;
    }

    private void showMonth(int delta) {
        month += delta;
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        build();
    }

    private void build() {
        titleView.setText(year + " " + DPLManager.getInstance().titleMonth()[month - 1]);
        daysLayout.removeAllViews();
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        int lead = cal.get(Calendar.DAY_OF_WEEK) - 1;
        cal.add(Calendar.DATE, -lead);
        Calendar today = Calendar.getInstance();
        boolean circled = circleMonths == null || circleMonths.contains(year + "-" + month);
        int height = (int) (44 * getResources().getDisplayMetrics().density);
        for (int row = 0; row < 6; row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            for (int col = 0; col < 7; col++) {
                int y = cal.get(Calendar.YEAR), m = cal.get(Calendar.MONTH) + 1, d = cal.get(Calendar.DATE);
                DayView cell = new DayView(getContext());
                cell.setGravity(Gravity.CENTER);
                if (m == month) {
                    String text = String.valueOf(d);
                    String festival = festivalDisplay ? FESTIVALS.get(m + "-" + d) : null;
                    if (festival != null) {
                        text = text + "\n" + festival;
                        cell.setTextSize(11);
                    }
                    cell.setText(text);
                    cell.setTextColor(holidayDisplay && (col == 0 || col == 6) ? Color.RED : Color.BLACK);
                    if (todayDisplay && y == today.get(Calendar.YEAR) && m == today.get(Calendar.MONTH) + 1
                            && d == today.get(Calendar.DATE)) {
                        cell.setTypeface(Typeface.DEFAULT_BOLD);
                        cell.setTextColor(0xFF1FAC8C);
                    }
                    cell.decor = circled && DPCManager.getInstance().isDecorBG(y, m, d);
                    final String date = y + "-" + m + "-" + d;
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mode != DPMode.NONE && onDatePickedListener != null) {
                                onDatePickedListener.onDatePicked(date);
                            }
                        }
                    });
                } else if (deferredDisplay) {
                    cell.setText(String.valueOf(d));
                    cell.setTextColor(Color.LTGRAY);
                }
                rowLayout.addView(cell, new LayoutParams(0, height, 1));
                cal.add(Calendar.DATE, 1);
            }
            daysLayout.addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * One day cell; a marked day gets the decor drawn under its text.
     */
    private class DayView extends TextView {
        boolean decor;
        private final Rect rect = new Rect();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (decor && dpDecor != null) {
                int size = Math.min(getWidth(), getHeight());
                int left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
                rect.set(left, top, left + size, top + size);
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                dpDecor.drawDecorBG(canvas, rect, paint);
            }
            super.onDraw(canvas);
        }
    }
}
