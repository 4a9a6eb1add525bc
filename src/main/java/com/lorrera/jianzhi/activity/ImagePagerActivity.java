/*
 * Full-screen viewer for a list of image URLs with a "current / total" label. onCreate reads the
 * URL list, builds a PagerAdapter that inflates one page per position and loads its image through
 * ImageDownUtils, then jumps to the requested start index. The label is refreshed both from the
 * page-change listener and directly after the jump.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.util.ImageDownUtils;

import java.util.ArrayList;

/**
 * 生活照大图: swipes through the "image_urls" list, starting at "image_index".
 */
public class ImagePagerActivity extends BaseActivity {

	/**
	 * Set once from the "image_urls" extra; its size drives both getCount and the indicator total.
	 */
	private ArrayList<String> urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		urls = getIntent().getStringArrayListExtra("image_urls");
		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Unlike a fixed-page pager, each position gets a freshly inflated view, which
				// destroyItem later drops.
				View view = View.inflate(ImagePagerActivity.this, R.layout.image_detail_fragment, null);
				// The yunyingjiazaishibaix2 drawable is passed as the placeholder resource for
				// this image view.
				ImageDownUtils.getImageDownInstance().getBitmapWithCache(urls.get(position),
						(ImageView) view.findViewById(R.id.image), R.drawable.yunyingjiazaishibaix2, false);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// Defaults to 0 when the caller sends no index.
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		// Called directly because setCurrentItem on a fresh pager at index 0 does not fire
		// onPageSelected, so the label would otherwise stay empty.
		showIndicator(index);
	}

	/**
	 * Position is zero-based, so index 2 of a 5-item list formats with arguments 3 and 5.
	 */
	private void showIndicator(int position) {
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.size()));
	}
}
