/*
 * Runs a one-time, three-page swipe guide with a row of dots showing the current page. All three
 * pages are inflated once in onCreate and handed out by a fixed PagerAdapter. The activity listens
 * for page changes to move the highlighted dot. The button on the third page saves the guide flag,
 * opens MainActivity and closes this screen.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;

/**
 * 引导页: three pages; the button on the last one marks the guide as seen and opens the main
 * screen.
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Prebuilt page views, indexed by pager position; the adapter reuses these same objects rather
	 * than inflating new ones.
	 */
	private View[] pages;
	/**
	 * One dot per page; it must be the same length as pages, or onPageSelected would index past
	 * one array or leave dots unset.
	 */
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		pages = new View[] { View.inflate(this, R.layout.guide_item1, null), View.inflate(this, R.layout.guide_item2, null),
				View.inflate(this, R.layout.guide_item3, null) };
		dots = new ImageView[] { (ImageView) findViewById(R.id.dot1Iv), (ImageView) findViewById(R.id.dot2Iv),
				(ImageView) findViewById(R.id.dot3Iv) };
		// Only the third layout has goMainBtn. The flag is stored before MainActivity starts, and
		// finish removes the guide from the back stack.
		pages[2].findViewById(R.id.goMainBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesUtils.setGuideFlag(true);
				AndroidUtil.startActivity(GuideActivity.this, MainActivity.class);
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The prebuilt view is both added and returned as the page key, so
				// isViewFromObject can match by identity.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view; pages still holds it, so swiping back re-adds the same
				// instance.
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageSelected(int position) {
		// Lights dot i only when i equals position; for example, page 1 gives dots normal,
		// focused, normal.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.guide_dot_focused : R.drawable.guide_dot_normal);
		}
	}

	/**
	 * Scroll progress and state are not needed; only the settled page drives the dots.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
