/*
 * start() must run before the carousel is used: it stores the inputs, builds the dot row, sets the
 * adapter and listeners, and schedules the first advance. The view is itself the Runnable that is
 * posted for each step; every run posts the next one. Item selection, whether automatic or by
 * swipe, moves the highlighted dot. Clicks are passed on by position.
 */
package com.lorrera.jianzhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrera.jianzhi.util.ImageDownUtils;

import java.util.List;

/**
 * Advert carousel: one page per image URL ("default" shows adsId[0]), a dot per
 * page in ovalLayout, and an automatic advance every switchTime ms while attached.
 */
@SuppressWarnings("deprecation")
public class AdvertGallery extends Gallery implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, Runnable {

	/**
	 * The adapter, the dot count and run() all read this list. The caller's list is held, not
	 * copied.
	 */
	private List<String> mUris;
	/**
	 * Only adsId[0] is used. It is the image for "default" entries and the placeholder while a
	 * remote image loads.
	 */
	private int[] mAdsId;
	private int mSwitchTime;
	private LinearLayout mOvalLayout;
	private int mFocusedId, mNormalId;
	private MyOnItemClickListener mMyOnItemClickListener;

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	public AdvertGallery(Context context) {
		super(context);
	}

	public AdvertGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(final Context context, List<String> uris, int[] adsId, int switchTime,
			LinearLayout ovalLayout, int focusedId, int normalId) {
		mUris = uris;
		mAdsId = adsId;
		mSwitchTime = switchTime;
		mOvalLayout = ovalLayout;
		mFocusedId = focusedId;
		mNormalId = normalId;
		// Clears the old dots so that calling start() again does not add a second row.
		mOvalLayout.removeAllViews();
		for (int i = 0; i < mUris.size(); i++) {
			ImageView dot = new ImageView(context);
			dot.setPadding(5, 0, 5, 0);
			mOvalLayout.addView(dot);
		}
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mUris.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new ImageView is made on every call; convertView is never reused.
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				String uri = mUris.get(position);
				// equals is called on each entry, so the list must not contain null.
				if (uri.equals("default")) {
					imageView.setImageResource(mAdsId[0]);
				} else {
					ImageDownUtils.getImageDownInstance().getBitmapWithCache(uri, imageView, mAdsId[0], false);
				}
				return imageView;
			}
		});
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
		// Marks the first dot before any selection callback arrives.
		setDots(0);
		// Drops any advance still pending from an earlier start(), so only one chain of posts
		// runs.
		removeCallbacks(this);
		// No timer runs for a single page or for a switchTime of 0 or less.
		if (mSwitchTime > 0 && mUris.size() > 1) {
			postDelayed(this, mSwitchTime);
		}
	}

	private void setDots(int index) {
		for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
			((ImageView) mOvalLayout.getChildAt(i)).setImageResource(i == index ? mFocusedId : mNormalId);
		}
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mMyOnItemClickListener = listener;
	}

	@Override
	public void run() {
		// Wraps from the last page to the first. With 3 pages at position 2, the next is (2+1)%3 =
		// 0. Passing true animates the change.
		setSelection((getSelectedItemPosition() + 1) % mUris.size(), true);
		postDelayed(this, mSwitchTime);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending post here ends the self-reposting chain when the view leaves the
		// window.
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mMyOnItemClickListener != null) {
			mMyOnItemClickListener.onItemClick(position);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Keeps the dots in step for both timed and user-driven selection.
		setDots(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
