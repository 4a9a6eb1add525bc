/*
 * Hosts the four main tabs and swaps fragments among them. onClick and push handling go through
 * openTab, which sends the user to LoginActivity (request code 1) for tabs 2 and 3 when no token
 * is stored. onActivityResult then shows the remembered tab. showTab creates a tab's fragment on
 * first visit and afterwards only shows or hides it. A broadcast on "MAIN_ACTION" returns to tab
 * 0, and the static mainActivity points at the live instance.
 */
package com.lorrera.jianzhi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.jianzhi.JianZhiApplication;
import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.entry.IUpdate;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.util.UpdateUtils;

/**
 * 主界面: four tabs (home, jobs, messages, my center). A fragment is created on the first visit
 * of its tab and then only hidden/shown. Fragment results reach them through FragmentActivity.
 * The messages and my tabs need a login (their fragments read the logged-in user's records).
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** The running main screen, null once destroyed. */
	public static MainActivity mainActivity;
	/**
	 * Tab labels in the same order as fragments; index i in one array matches index i in the
	 * other.
	 */
	private TextView[] tabs;
	/**
	 * Null until that tab is first shown; each fragment is then kept for the activity's life.
	 */
	private Fragment[] fragments = new Fragment[4];
	/**
	 * Tab to open once login succeeds; it is only meaningful between openTab and onActivityResult.
	 */
	private int loginTab;

	/** LoginActivity left without logging in (after a logout or an expired account): back to home. */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra defaults to false, so a "MAIN_ACTION" broadcast without it leaves the
			// current tab alone.
			if (intent.getBooleanExtra("LOGIN_OUT_VALUE", false)) {
				showTab(0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_1), (TextView) findViewById(R.id.tab_2),
				(TextView) findViewById(R.id.tab_3), (TextView) findViewById(R.id.tab_4) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as this activity.
		registerReceiver(receiver, new IntentFilter("MAIN_ACTION"));
		showTab(0);
		// Handles a push that started the app; onNewIntent covers pushes that arrive while this
		// activity already exists.
		openPush();
		UpdateUtils.update(this, new IUpdate() {
			@Override
			public void updateResult(boolean b) {
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openPush();
	}

	/** Opens what a tapped push notification asked for (PushMessageActivity sets isPushAct). */
	private void openPush() {
		// Only the chat case resets isPushAct to empty; the two activity cases leave the value as
		// it is.
		String act = JianZhiApplication.isPushAct;
		if ("ChatMessageFragment".equals(act)) {
			JianZhiApplication.isPushAct = "";
			openTab(2);
		} else if ("EmployPartTimeActivity".equals(act)) {
			AndroidUtil.startActivity(this, EmployPartTimeActivity.class);
		} else if ("InterviewActivity".equals(act)) {
			AndroidUtil.startActivity(this, InterviewActivity.class);
		}
	}

	/** Without a token the tab opens only after LoginActivity returns RESULT_OK. */
	private void openTab(int index) {
		// Tabs 2 and 3 need a token. For example, tapping tab 3 while logged out stores loginTab =
		// 3 and starts LoginActivity with "which" = "MainActivity"; tab 3 shows only if RESULT_OK
		// comes back.
		if (index >= 2 && TextUtils.isEmpty(SharedPreferencesUtils.getAccountToken())) {
			loginTab = index;
			AndroidUtil.startActivity(this, LoginActivity.class, "which", "MainActivity", 1);
		} else {
			showTab(index);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login launch in openTab; any other result or code leaves the
		// current tab as it is.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			showTab(loginTab);
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// For each tab: create and add it on first selection, show it if it already exists, and
		// hide any other existing fragment; never-created tabs are skipped.
		for (int i = 0; i < 4; i++) {
			if (i == index && fragments[i] == null) {
				fragments[i] = i == 0 ? new HomePageFragment() : i == 1 ? new PartTimeJobFragment()
						: i == 2 ? new ChatMessageFragment() : new MyCenterFragment();
				ft.add(R.id.lv_fragment_container, fragments[i]);
			} else if (i == index) {
				ft.show(fragments[i]);
			} else if (fragments[i] != null) {
				ft.hide(fragments[i]);
			}
			// Selected tab text uses color_12b5ad and all the others color_999893.
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.color_12b5ad : R.color.color_999893));
		}
		// Allows state loss because showTab also runs from the broadcast receiver and
		// onActivityResult, which can come after the state is saved; a plain commit would throw
		// there.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Maps the clicked view back to its index; a click on the already shown tab simply
		// re-shows it.
		for (int i = 0; i < 4; i++) {
			if (v == tabs[i]) {
				openTab(i);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Clears ConstantCode.isGetAdv to empty when the main screen goes away.
		ConstantCode.isGetAdv = "";
		// Clears the static only if it still points at this instance, so a newer MainActivity
		// created before this one is destroyed keeps its reference.
		if (mainActivity == this) {
			mainActivity = null;
		}
		super.onDestroy();
	}
}
