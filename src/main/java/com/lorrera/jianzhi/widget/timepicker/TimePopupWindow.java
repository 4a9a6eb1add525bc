/*
 * Builds the date or year-span wheels on one shared layout and hides the wheels the type does not
 * use. Call setRange before showing, because it gives the year wheels their bounds. The show
 * overload loads the current label into the wheels, and onClick formats them back. setUp is the
 * sheet that OptionsPopupWindow also uses.
 */
package com.lorrera.jianzhi.widget.timepicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.jianzhi.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Bottom popup picking a date ("yyyy-MM-dd", YEAR_MONTH_DAY) or a span of years ("yyyy-yyyy",
 * YEAR_TO_YEAR); the resume code slices both formats by position.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

	public enum Type {
		YEAR_MONTH_DAY, YEAR_TO_YEAR
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(String date);
	}

	private Type type;
	private NumberPicker year, month, day, toYear;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type, String title) {
		super(context);
		this.type = type;
		View view = setUp(this, context, R.layout.pw_time, title);
		year = picker(view, R.id.year);
		month = picker(view, R.id.month);
		day = picker(view, R.id.day);
		toYear = picker(view, R.id.toYear);
		// Day runs to 31 in every month; onClick trims it when the date is submitted.
		month.setMinValue(1);
		month.setMaxValue(12);
		day.setMinValue(1);
		day.setMaxValue(31);
		boolean ymd = type == Type.YEAR_MONTH_DAY;
		month.setVisibility(ymd ? View.VISIBLE : View.GONE);
		day.setVisibility(ymd ? View.VISIBLE : View.GONE);
		toYear.setVisibility(ymd ? View.GONE : View.VISIBLE);
	}

	private NumberPicker picker(View view, int id) {
		NumberPicker picker = (NumberPicker) view.findViewById(id);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return picker;
	}

	public void setRange(int startYear, int endYear) {
		// The later setValue calls in showAtLocation are bounded by these limits.
		year.setMinValue(startYear);
		year.setMaxValue(endYear);
		toYear.setMinValue(startYear);
		toYear.setMaxValue(endYear);
	}

	/**
	 * current is the label text in this picker's format; when empty or unreadable the wheels
	 * start on today (the year kept within the range).
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, String current) {
		// Today's values go in first, so a parse that fails part way keeps the parts already read
		// and today's values for the rest. Example: "2019-x" in YEAR_TO_YEAR gives year 2019 and
		// today's year for toYear.
		Calendar today = Calendar.getInstance();
		year.setValue(today.get(Calendar.YEAR));
		toYear.setValue(today.get(Calendar.YEAR));
		month.setValue(today.get(Calendar.MONTH) + 1);
		day.setValue(today.get(Calendar.DAY_OF_MONTH));
		try {
			// A null or short current throws inside this try and is caught, so the remaining
			// wheels keep today's values.
			String[] parts = current.split("-");
			year.setValue(Integer.parseInt(parts[0]));
			if (type == Type.YEAR_MONTH_DAY) {
				month.setValue(Integer.parseInt(parts[1]));
				day.setValue(Integer.parseInt(parts[2]));
			} else {
				toYear.setValue(Integer.parseInt(parts[1]));
			}
		} catch (Exception e) {
			// keep today's values
		}
		// Has four arguments, so this calls the inherited PopupWindow method rather than itself.
		showAtLocation(parent, gravity, x, y);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		timeSelectListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit && timeSelectListener != null) {
			String date;
			if (type == Type.YEAR_MONTH_DAY) {
				// A day past the month's end (e.g. 02-31) becomes its last day.
				int maxDay = new GregorianCalendar(year.getValue(), month.getValue() - 1, 1)
						.getActualMaximum(Calendar.DAY_OF_MONTH);
				// Locale.US keeps the digits ASCII, and %02d pads month and day to two places.
				date = String.format(Locale.US, "%d-%02d-%02d", year.getValue(), month.getValue(),
						Math.min(day.getValue(), maxDay));
			} else {
				// The two years are reported as picked, with no ordering between them.
				date = year.getValue() + "-" + toYear.getValue();
			}
			timeSelectListener.onTimeSelect(date);
		}
		dismiss();
	}

	/** The bottom sheet both pickers share: its layout, title and submit/cancel buttons. */
	static <W extends PopupWindow & View.OnClickListener> View setUp(W window, Context context, int layout, String title) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		window.setContentView(view);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// A background, even a transparent one, together with focus lets a touch outside or the
		// back key dismiss the popup.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setAnimationStyle(R.style.timepopwindow_anim_style);
		((TextView) view.findViewById(R.id.title)).setText(title);
		view.findViewById(R.id.btnSubmit).setOnClickListener(window);
		view.findViewById(R.id.btnCancel).setOnClickListener(window);
		return view;
	}
}
