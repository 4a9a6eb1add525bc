/*
 * Bottom sheet with a single NumberPicker wheel. The caller fills it through
 * wheelOptions.setPicker and gets the chosen index back when submit is pressed.
 * TimePopupWindow.setUp supplies the shared layout and title and routes both buttons to onClick.
 */
package com.lorrera.jianzhi.widget.timepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.lorrera.jianzhi.R;

import java.util.ArrayList;

/**
 * Bottom popup with one wheel of options; submit reports the chosen index as options1.
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

	public WheelOptions wheelOptions;
	private OnOptionsSelectListener optionsSelectListener;

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	/** selected is applied by wheelOptions.setPicker. */
	public OptionsPopupWindow(Context context, int selected, String title) {
		super(context);
		View view = TimePopupWindow.setUp(this, context, R.layout.pw_options, title);
		wheelOptions = new WheelOptions((NumberPicker) view.findViewById(R.id.options1));
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		optionsSelectListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit && optionsSelectListener != null) {
			// options2 and options3 are always reported as 0.
			optionsSelectListener.onOptionsSelect(wheelOptions.picker.getValue(), 0, 0);
		}
		// Both submit and cancel close the window.
		dismiss();
	}

	public static class WheelOptions {
		private NumberPicker picker;

		WheelOptions(NumberPicker picker) {
			this.picker = picker;
			picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}

		public void setPicker(ArrayList<String> items, int selected) {
			// Clears the old labels first so they are never paired with a new, larger range.
			picker.setDisplayedValues(null);
			picker.setMinValue(0);
			// An empty list would pass -1 here, which NumberPicker rejects.
			picker.setMaxValue(items.size() - 1);
			picker.setDisplayedValues(items.toArray(new String[items.size()]));
			picker.setWrapSelectorWheel(false);
			picker.setValue(selected);
		}
	}
}
