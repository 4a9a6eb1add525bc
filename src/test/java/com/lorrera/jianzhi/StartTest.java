/*
 * Runs the app from its welcome screen: after the splash delay a first run opens the guide, whose
 * last page leads to the main screen with four tabs, and the second tab swaps in the part-time job
 * fragment. A second start of the welcome screen in the same test skips the guide and goes
 * straight to the main screen.
 */
package com.lorrera.jianzhi;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.lorrera.jianzhi.activity.GuideActivity;
import com.lorrera.jianzhi.activity.HomePageFragment;
import com.lorrera.jianzhi.activity.MainActivity;
import com.lorrera.jianzhi.activity.PartTimeJobFragment;
import com.lorrera.jianzhi.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start, which the README's start command runs: splash, the guide on the first run, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheGuideThenTheMainScreenAndLaterRunsGoStraightToIt() throws Exception {
        Host.server();
        Host.open(WelcomeActivity.class);
        // Waits out the splash delay so the guide has been started before openNext takes it.
        Host.idle(1600);
        GuideActivity guide = Host.openNext();
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(2);
        guide.findViewById(R.id.goMainBtn).performClick();
        MainActivity main = Host.openNext();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lv_fragment_container) instanceof HomePageFragment);
        for (int tab : new int[] {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4}) {
            assertTrue(main.findViewById(tab).isShown());
        }
        main.findViewById(R.id.tab_2).performClick();
        // The idle lets the fragment swap run before the container is checked.
        Host.idle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lv_fragment_container) instanceof PartTimeJobFragment);

        Host.open(WelcomeActivity.class);
        Host.idle(1600);
        assertTrue(Host.openNext() instanceof MainActivity);
    }
}
