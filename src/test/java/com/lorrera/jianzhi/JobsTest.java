/*
 * Walks the job-finding flows end to end on real screens: the home tab, search with its history,
 * the job lists with their sort, paging and filters, job details and applying. Each test resets
 * the API server through Host.server and often edits its JSON state to set up a case. It starts
 * the app through startApp or opens a screen directly, then reads the rows the lists show. The
 * private helpers at the bottom wrap the list mechanics: finding a laid-out list, counting and
 * indexing rows without headers and footers, tapping the load-more footer, pulling to refresh, and
 * collecting shown texts. Static app state that outlives a test is cleared before each one, and
 * the location system property after each one.
 */
package com.lorrera.jianzhi;

import static java.util.Arrays.asList;
import static com.lorrera.jianzhi.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.lorrera.jianzhi.activity.CreateNewAndEditResumeActivity;
import com.lorrera.jianzhi.activity.HomePageSearchActivity;
import com.lorrera.jianzhi.activity.MainActivity;
import com.lorrera.jianzhi.activity.NearAndInterestPartTimeJobActivity;
import com.lorrera.jianzhi.activity.PartTimeJobDetailsActivity;
import com.lorrera.jianzhi.activity.WelcomeActivity;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.widget.AdvertGallery;
import com.lorrera.jianzhi.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ApiServer;

/** Finding and applying for jobs: home tab, search, job lists and filters, details, apply. A tall screen lays out whole lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h5000dp")
public class JobsTest {

    /**
     * Latitude, longitude and address, comma separated, as the stub.location property is given to
     * the app.
     */
    private static final String PLACE = "29.5630,106.5516,重庆市渝中区解放碑步行街";
    /**
     * Text colour the rows take once their job has been opened.
     */
    private static final int GREY = 0xffb2b2ab;

    @Before
    public void freshProcess() {
        // Both are static, so they keep the previous test's values in the same JVM; clearing them
        // makes the run look like a fresh process.
        ConstantCode.isGetAdv = "";
        AndroidUtil.lookStateMap.clear();
    }

    @After
    public void noLocation() {
        // Tests that never set the property would otherwise inherit a location from an earlier
        // test.
        System.clearProperty("stub.location");
    }

    @Test
    public void homeTabShowsTheAdvertsAndOpensTheHotCategoriesAndTheJobLists() throws Exception {
        Host.server();
        MainActivity main = startApp();
        View home = main.getSupportFragmentManager().findFragmentById(R.id.lv_fragment_container).getView();
        AdvertGallery gallery = home.findViewById(R.id.adgallery);
        ViewGroup dots = home.findViewById(R.id.ovalLayout);
        // Four dots are the static banner plus one per advert.
        Host.await(() -> dots.getChildCount() == 4);
        // After just over 3 s of looper time the gallery has advanced by one, from 0 to 1.
        Host.idle(3100);
        assertEquals(1, gallery.getSelectedItemPosition());
        Host.await(() -> { // Volley hands loaded images on in batches, 100 ms apart
            Host.idle(10);
            return ((ImageView) gallery.getSelectedView()).getDrawable().getIntrinsicWidth() == 8;
        });
        // Tapping advert 1 starts a screen carrying that advert's url extra.
        gallery.performItemClick(gallery.getSelectedView(), 1, 1);
        Intent ad = Host.nextStarted();
        assertEquals("http://www.parttime.example/ad/1.html", ad.getStringExtra("url"));
        Host.open(ad);

        ((ViewGroup) home.findViewById(R.id.custormGridItem)).getChildAt(0).findViewById(R.id.area2).performClick();
        // The first grid item's area2 is the sales hot category, so the list shows only sales
        // jobs.
        View hot = root(Host.openNext());
        assertEquals(asList("手机销售专员", "课程顾问助理"), texts(list(hot), R.id.station_name_textView));
        assertEquals("兼职分类", text(hot, R.id.title_name));
        assertEquals("销售", text(hot, R.id.positionText));

        click(home, R.id.dailyPartTime);
        View day = root(Host.openNext());
        // All nine rows of the daily list carry the daily-pay label.
        assertEquals(Collections.nCopies(9, "日结"), texts(list(day), R.id.day));
        assertEquals("日结兼职", text(day, R.id.title_name));
        click(home, R.id.weekPartTime);
        List<String> weekJobs = texts(list(root(Host.openNext())), R.id.station_name_textView);
        assertEquals(9, weekJobs.size());
        // The weekly list holds a weekend job and leaves out the restaurant job, which is not
        // weekly.
        assertTrue(weekJobs.contains("周末外卖打包员") && !weekJobs.contains("餐厅服务员"));

        int[] lists = { R.id.newPartTime, R.id.interestPartTime, R.id.nearPartTime };
        String[] pages = { "最新兼职", "报名处理率较高的兼职", "附近的兼职" };
        for (int i = 0; i < 3; i++) {
            click(home, lists[i]);
            Intent near = Host.nextStarted();
            // Screen class and page extra are joined, so one assertion checks both for each of the
            // three buttons.
            assertEquals(NearAndInterestPartTimeJobActivity.class.getName() + pages[i], screen(near) + near.getStringExtra("page"));
        }
        click(home, R.id.search_area);
        assertEquals(HomePageSearchActivity.class.getName(), screen(Host.nextStarted()));
    }

    @Test
    public void aLaterStartInTheSameProcessShowsTheAdvertsAgain() throws Exception {
        Host.server();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The first launch skips WelcomeActivity. The adverts must appear there and again on the
        // later startApp launch.
        Host.await(() -> adverts(first.get()) == 4);
        first.pause().stop().destroy();
        MainActivity again = startApp();
        Host.await(() -> adverts(again) == 4);
    }

    @Test
    public void searchSuggestsKeepsFiveHistoryEntriesAndClearedHistoryStaysCleared() throws Exception {
        Host.server();
        startApp();
        ActivityController<HomePageSearchActivity> c = search();
        HomePageSearchActivity s = c.get();
        // With an empty field the hot category grid shows instead of suggestions.
        assertTrue(s.findViewById(R.id.custormGridItem).isShown());
        ListView tips = suggest(s, "促销");
        assertEquals("商场促销员", text(tips.getChildAt(0), R.id.historyDataText));
        tips.getChildAt(0).performClick();
        assertEquals(asList("商场促销员"), texts(list(root(Host.openNext())), R.id.station_name_textView));
        type(s, "家教");
        s.findViewById(R.id.search).performClick();
        // Search closes this screen and starts the result list, which gets the typed word.
        assertTrue(s.isFinishing());
        c.pause().stop().destroy();
        View result = root(Host.openNext());
        assertEquals(asList("初中数学家教", "小学英语家教"), texts(list(result), R.id.station_name_textView));
        assertEquals("家教", text(result, R.id.homePageSearchEdit));

        c = search();
        s = c.get();
        ViewGroup history = s.findViewById(R.id.historyDataArea);
        // History is newest first: the typed 家教 comes before the earlier tapped suggestion.
        assertEquals(asList("家教", "商场促销员"), texts(history, R.id.historyDataText));
        history.getChildAt(1).performClick();
        assertTrue(s.isFinishing());
        c.pause().stop().destroy();
        assertEquals("商场促销员", text(root(Host.openNext()), R.id.homePageSearchEdit));

        c = search();
        s = c.get();
        tips = suggest(s, "促销");
        // Taps suggestions 0, 1, 2, 0. Newest first this gives 商场促销员, 节日促销助理, 促销导购, 商场促销员,
        // followed by the old 家教 and 商场促销员. Duplicates are kept and only five stay, so the oldest
        // entry is dropped.
        for (int i = 0; i < 4; i++) {
            tips.getChildAt(i % 3).performClick();
        }
        type(s, "");
        assertEquals(asList("商场促销员", "节日促销助理", "促销导购", "商场促销员", "家教"),
                texts((ViewGroup) s.findViewById(R.id.historyDataArea), R.id.historyDataText));
        s.findViewById(R.id.clearHistory).performClick();
        // Typing and then clearing the field redraws the empty-field state, which now has no
        // history.
        type(s, "x");
        type(s, "");
        assertFalse(s.findViewById(R.id.historyArea).isShown());
        ViewGroup grid = s.findViewById(R.id.custormGridItem);
        assertTrue(grid.isShown());
        grid.getChildAt(1).findViewById(R.id.area1).performClick();
        c.pause().stop().destroy();
        assertEquals("客户服务", text(root(Host.openNext()), R.id.positionText));
        // A new search screen must still find the history empty.
        assertTrue(search().get().findViewById(R.id.custormGridItem).isShown());
    }

    @Test
    public void findJobsTabGroupsByCompanyPagesSortsAndGreysViewedJobs() throws Exception {
        // 201 has lost its latitude: its jobs still list, without a distance
        ApiServer server = Host.server();
        // The test edits state outside the server's lock before any request is sent.
        server.state.getJSONArray("companies").getJSONObject(0).put("map_y", "");
        View tab = jobsTab(startApp());
        XListView lv = list(tab);
        assertEquals("找兼职", text(tab, R.id.title_name));
        // Rows are grouped by company: the sixteen jobs come under six company headers.
        assertEquals(asList("商场促销员", "服装导购", "传单派发员", "数据录入员", "在线客服", "初中数学家教", "小学英语家教", "课程顾问助理",
                "餐厅服务员", "后厨帮工", "收银员", "街头问卷调查员", "市场调研访问员", "活动现场执行", "电话客服", "办公室文员"),
                texts(lv, R.id.station_name_textView));
        assertEquals(6, texts(lv, R.id.company_name).size());

        click(tab, R.id.timeAndDistanceBtnArea);
        click(tab, R.id.timeItem);
        XListView byTime = list(tab);
        // Sorting by time shows single jobs, 15 to a page.
        assertEquals(15, count(byTime));
        assertEquals("节日促销助理", text(row(byTime, 0), R.id.station_name_textView));
        // In the time sort the distance field shows the refresh time instead.
        assertEquals("12-05 09:00", text(row(byTime, 0), R.id.juliText));
        assertEquals("观音桥悦购商贸有限公司", text(row(byTime, 0), R.id.area_name_textview));
        failedLoadMore(byTime, server.state.getJSONArray("jobs")); // the failed page is asked for again
        loadMore(byTime);
        // 19 = the first page of 15 plus the 4 jobs left on page two.
        Host.await(() -> count(byTime) == 19);
        Host.idle(50);
        assertEquals("课程顾问助理", text(row(byTime, 18), R.id.station_name_textView));
        // A pull refresh drops the extra page and reloads page one.
        pull(byTime);
        Host.await(() -> count(byTime) == 15);
        View first = row(byTime, 0);
        first.performClick();
        // Opening a job greys its row at once, and the opened job is 309.
        assertEquals(GREY, ((TextView) first.findViewById(R.id.salary_range_textview)).getCurrentTextColor());
        assertEquals("309", Host.nextStarted().getStringExtra("job_id"));

        System.setProperty("stub.location", PLACE);
        click(tab, R.id.timeAndDistanceBtnArea);
        click(tab, R.id.distanceItem);
        XListView near = list(tab);
        TextView km = row(near, 0).findViewById(R.id.juliText);
        // The distance from PLACE is shown with a location icon that has real bounds.
        assertEquals("2 km", km.getText().toString());
        assertFalse(km.getCompoundDrawables()[0].getBounds().isEmpty());
        assertEquals("观音桥悦购商贸有限公司", text(row(near, 0), R.id.area_name_textview));
        TextView seen = row(near, 4).findViewById(R.id.station_name_textView);
        // The job viewed earlier stays grey in the distance sort; the row above it does not.
        assertEquals("节日促销助理" + GREY, seen.getText() + "" + seen.getCurrentTextColor());
        assertFalse(GREY == ((TextView) row(near, 3).findViewById(R.id.station_name_textView)).getCurrentTextColor());
    }

    @Test
    public void theMoreRowOpensTheCompanysOtherJobsAlsoAfterPageTwo() throws Exception {
        ApiServer server = Host.server();
        // Adds companies and jobs 910 to 924, each a long-term job refreshed at the year's end, so
        // they fill whole pages ahead of the seeded jobs.
        for (int i = 10; i < 25; i++) {
            server.state.getJSONArray("companies").put(new JSONObject().put("company_id", "9" + i).put("company_name", "公司" + i));
            server.state.getJSONArray("jobs").put(new JSONObject().put("job_id", "9" + i).put("company_id", "9" + i)
                    .put("station", "岗位" + i).put("long_recruit", "1").put("refresh_time", "2026-12-31 00:00:" + i));
        }
        XListView lv = list(jobsTab(startApp()));
        assertEquals(15, count(lv));
        loadMore(lv);
        // The second page has to load before the More row under test appears.
        Host.await(() -> count(lv) == 31);
        Host.idle(50);
        // The first shown More row opens that company's other jobs.
        moreRow(lv).performClick();
        ViewGroup more = Host.openNext().findViewById(R.id.area);
        Host.await(() -> more.getChildCount() > 0);
        assertEquals(asList("手机销售专员", "节日促销助理"), texts(more, R.id.station_name_textView));
    }

    @Test
    public void filtersPickAreasOnNestedLevelsAndAtMostFiveJobSorts() throws Exception {
        ApiServer server = Host.server();
        JSONObject tree = server.state.getJSONObject("common_areasimple");
        // Marking root entry 6 as having children, and adding a child list under code 500112,
        // gives the area picker a second level.
        tree.getJSONArray("").getJSONObject(6).put("is_child", "1");
        tree.put("500112", new JSONArray("[{'all':1,'name':'渝北全区','code':'500112','is_child':'0'},"
                + "{'all':0,'name':'两路','code':'500112001','is_child':'0'}]"));
        MainActivity main = startApp();
        View tab = jobsTab(main);
        list(tab);

        click(tab, R.id.wordAddressArea);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Activity area = Host.open(pick.intent);
        ViewGroup rows = area.findViewById(R.id.parentarea);
        // Seven root rows; row 1 is picked directly and row 6 opens the child level.
        Host.await(() -> rows.getChildCount() == 7);
        rows.getChildAt(1).performClick();
        rows.getChildAt(6).performClick();
        ShadowActivity.IntentForResult sub = shadowOf(area).getNextStartedActivityForResult();
        Activity child = Host.open(sub.intent);
        ViewGroup subRows = child.findViewById(R.id.parentarea);
        Host.await(() -> subRows.getChildCount() == 2);
        // The child level's first row is the whole-district entry.
        subRows.getChildAt(0).performClick();
        assertEquals(asList("渝中区", "渝北全区"), texts((ViewGroup) child.findViewById(R.id.delarea), R.id.del));
        child.findViewById(R.id.save_btn).performClick();
        // The child's result goes to the area picker, which must then finish and pass both picks
        // on to MainActivity.
        shadowOf(area).callOnActivityResult(sub.requestCode, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        assertTrue(area.isFinishing());
        shadowOf(main).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        // Only jobs in the two picked areas remain.
        assertEquals(asList("数据录入员", "在线客服", "餐厅服务员", "后厨帮工", "收银员"), texts(list(tab), R.id.station_name_textView));
        assertEquals("渝中区、渝北全区", text(tab, R.id.workAddressText));

        click(tab, R.id.positionArea);
        pick = shadowOf(main).getNextStartedActivityForResult();
        Activity sorts = Host.open(pick.intent);
        ViewGroup sortRows = sorts.findViewById(R.id.parentarea);
        assertEquals(9, sortRows.getChildCount()); // 全部职位 first
        // Rows 1 to 6 are six taps. The sixth is refused with the toast, so five chips remain.
        for (int i = 1; i < 7; i++) {
            sortRows.getChildAt(i).performClick();
        }
        assertEquals("求职意向最多选择五条", ShadowToast.getTextOfLatestToast());
        ViewGroup chips = sorts.findViewById(R.id.delarea);
        assertEquals(5, chips.getChildCount());
        Host.idle(50); // the chip area is as tall as its rows
        assertEquals(chips.getChildAt(4).getBottom(), chips.getHeight());
        // Five picks, minus one removed by its chip and two unchecked by taps on rows 2 and 3,
        // leave two.
        chips.getChildAt(0).findViewById(R.id.del).performClick(); // 销售: that row alone is unchecked
        assertFalse(sortRows.getChildAt(1).findViewById(R.id.selectbtn).isShown());
        assertTrue(sortRows.getChildAt(2).findViewById(R.id.selectbtn).isShown());
        sortRows.getChildAt(2).performClick();
        sortRows.getChildAt(3).performClick();
        assertEquals(asList("传单派发", "文员"), texts(chips, R.id.del));
        sorts.findViewById(R.id.save_btn).performClick();
        shadowOf(main).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, shadowOf(sorts).getResultIntent());
        // Area and sort filters together leave one job.
        assertEquals(asList("数据录入员"), texts(list(tab), R.id.station_name_textView));
        assertEquals("传单派发、文员", text(tab, R.id.positionText));

        // 全部职位 stands for every job sort
        click(tab, R.id.positionArea);
        pick = shadowOf(main).getNextStartedActivityForResult();
        Activity every = Host.open(pick.intent);
        ((ViewGroup) every.findViewById(R.id.parentarea)).getChildAt(0).performClick();
        // Picking 全部职位 replaces every other sort with that one chip.
        assertEquals(asList("全部职位"), texts((ViewGroup) every.findViewById(R.id.delarea), R.id.del));
        every.findViewById(R.id.save_btn).performClick();
        shadowOf(main).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, shadowOf(every).getResultIntent());
        // With all sorts the list matches the area-only filter again.
        assertEquals(asList("数据录入员", "在线客服", "餐厅服务员", "后厨帮工", "收银员"), texts(list(tab), R.id.station_name_textView));
    }

    @Test
    public void nearNewestAndBestAnsweredLists() throws Exception {
        ApiServer server = Host.server();
        System.setProperty("stub.location", PLACE);
        // The near list sorts by distance from the property's location.
        View near = root(Host.open(nearList("附近的兼职")));
        XListView lv = list(near);
        assertEquals(15, count(lv));
        assertEquals("商场促销员", text(row(lv, 0), R.id.station_name_textView));
        assertEquals("2 km", text(row(lv, 0), R.id.juliText));
        // In this list the district name stands where the company name shows in others.
        assertEquals("江北区", text(row(lv, 0), R.id.area_name_textview));
        failedLoadMore(lv, server.state.getJSONArray("jobs"));
        loadMore(lv);
        Host.await(() -> count(lv) > 15);
        View newest = root(Host.open(nearList("最新兼职")));
        View top = row(list(newest), 0);
        assertEquals("最新兼职", text(newest, R.id.title_name));
        assertEquals("节日促销助理", text(top, R.id.station_name_textView));
        assertEquals("12-05 09:00", text(top, R.id.juliText));
        top = row(list(root(Host.open(nearList("报名处理率较高的兼职")))), 0);
        assertEquals("数据录入员", text(top, R.id.station_name_textView));
        // The best-answered list shows each job's response rate.
        assertEquals("95%", text(top, R.id.right_rang_imageview));
        assertEquals("金开数据科技有限公司", text(top, R.id.area_name_textview));

        // Only the first job is kept, so the newest list opens with one row.
        server.state.put("jobs", new JSONArray().put(server.state.getJSONArray("jobs").get(0)));
        XListView one = list(root(Host.open(nearList("最新兼职"))));
        // The refresh below then gets an empty reply, which must clear the row instead of keeping
        // it.
        server.state.put("jobs", new JSONArray()); // a refresh that finds no jobs empties the list
        pull(one);
        Host.awaitReplies();
        Host.idle(50);
        assertEquals(asList(), texts(one, R.id.station_name_textView));
    }

    @Test
    public void jobDetailsShowTheJobAndOpenCallMapShareFeeNoteAndRelatedJobs() throws Exception {
        String address = "重庆市江北区观音桥步行街8号1#楼";
        // Company 1's address is set long, to check that it shows in full on details and as the
        // map title.
        Host.server().state.getJSONArray("companies").getJSONObject(1).put("address", address);
        PartTimeJobDetailsActivity det = details("305");
        View d = root(det);
        String[] shown = { "job_name=商场促销员", "company_name=观音桥悦购商贸有限公司", "salary=150元/天", "address=" + address, "count=20",
                "time=长期招聘", "time_tip=周末10:00-20:00", "charge_tv=免费", "enter_level=4级", "is_agency=直招", "response_rate=85%",
                "good_rate=25%", "jiufen_rate=1", "evaluation_num=(4条)", "station1=服装导购", "station2=传单派发员", "station3=手机销售专员",
                "baoming_btn=报名" };
        for (String s : shown) {
            String[] kv = s.split("=");
            // Each key is an id name, resolved at runtime so a single loop checks every field.
            assertEquals(kv[1], text(d, det.getResources().getIdentifier(kv[0], "id", det.getPackageName())));
        }
        assertTrue(det.findViewById(R.id.good_enter).isShown() && det.findViewById(R.id.m6).isShown());
        assertFalse(det.findViewById(R.id.m1).isShown());

        click(d, R.id.zixun);
        assertEquals("企业提供电话咨询，是否需要拨打？", dialogText());
        dialog(R.id.ok);
        // Confirming starts a dial intent with the company's number.
        assertEquals("tel:023-67002222", Host.nextStarted().getDataString());

        click(d, R.id.address_div);
        Activity look = Host.openNext();
        assertEquals(address, text(root(look), R.id.title_name));
        // The map keeps its info window in private fields, read here through field.
        Object window = field(((MapView) ((ViewGroup) look.findViewById(R.id.maparea)).getChildAt(0)).getMap(), "infoWindow");
        LatLng at = (LatLng) field(window, "position");
        assertEquals("29.5808,106.54", at.latitude + "," + at.longitude);
        ((View) field(window, "view")).findViewById(R.id.daohang).performClick();
        // Without Baidu Maps installed, choosing it opens the store page.
        dialog(R.id.baidu_div);
        assertEquals("market://details?id=com.baidu.BaiduMap", Host.nextStarted().getDataString());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Once the package is installed, the same choice starts navigation with the address as
        // destination.
        shadowOf(look.getPackageManager()).installPackage(baidu);
        ((View) field(window, "view")).findViewById(R.id.daohang).performClick();
        dialog(R.id.baidu_div);
        assertEquals(address, Host.nextStarted().getData().getQueryParameter("destination"));

        click(d, R.id.share);
        dialog(R.id.QQ);
        Dialog sharing = ShadowDialog.getLatestDialog();
        assertTrue(sharing.isShowing());
        Host.idle(10);
        // The sharing dialog closes itself within 10 ms of looper time.
        assertFalse(sharing.isShowing());

        click(d, R.id.shuoming_div);
        assertEquals("中介费说明", text(root(Host.openNext()), R.id.title_name));
        click(d, R.id.station_div1);
        assertEquals("306", Host.nextStarted().getStringExtra("job_id"));
        // A related job opens its own details and closes this screen.
        assertTrue(det.isFinishing());
    }

    @Test
    public void companyEvaluationsListAndReportingTheCompanyNeedsALogin() throws Exception {
        ApiServer server = Host.server();
        // Twelve more evaluations for company 202 take it past one page.
        for (int i = 10; i < 22; i++) {
            server.state.getJSONArray("assesses").put(new JSONObject().put("company_id", "202").put("level", "1")
                    .put("content", "评价" + i).put("create_time", "2026-01-" + i + " 10:00:00"));
        }
        PartTimeJobDetailsActivity det = details("305");
        // Details show only three evaluations.
        assertEquals(3, ((ViewGroup) det.findViewById(R.id.haveEvaluation)).getChildCount());
        click(root(det), R.id.more_appraise);
        Activity more = Host.openNext();
        XListView evaluations = more.findViewById(R.id.listView);
        Host.await(() -> count(evaluations) == 15);
        Host.idle(50);
        assertEquals("工作量有点大，总体还行。", text(row(evaluations, 0), R.id.evaluation_content));
        failedLoadMore(evaluations, server.state.getJSONArray("assesses")); // the rows stay, the page is asked for again
        assertTrue(more.findViewById(R.id.data_div).isShown());
        loadMore(evaluations);
        // 16 = the first page of 15 plus one on page two.
        Host.await(() -> count(evaluations) == 16);

        click(root(det), R.id.save_btn);
        // Reporting without a login asks for one, and the ok button opens the login screen.
        assertEquals("你还没有登录,请登录后再进行报名", dialogText());
        dialog(R.id.ok);
        Host.logIn(Host.openNext());
        click(root(det), R.id.save_btn);
        Activity report = Host.open(shadowOf(det).getNextStartedActivityForResult().intent);
        assertEquals("举报", text(root(report), R.id.title_name));
        EditText content = report.findViewById(R.id.content);
        content.setText("太短了");
        click(root(report), R.id.save_btn);
        // The report text must be 10 to 500 characters; the short text is refused locally.
        assertEquals("请输入10-500字符", ShadowToast.getTextOfLatestToast());
        content.setText("招聘信息与实际工作内容不符，收取押金。");
        click(root(report), R.id.save_btn);
        Host.await(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        JSONObject stored = server.state.getJSONArray("reports").getJSONObject(0);
        // The server stores the report against the job, with the typed text.
        assertEquals("305" + content.getText(), stored.getString("job_id") + stored.getString("content"));
    }

    @Test
    public void applyAsksForALoginThenAResumeAndTheServerTakesEachApplicationOnce() throws Exception {
        ApiServer server = Host.server();
        JSONObject seeker = server.state.getJSONArray("persons").getJSONObject(0);
        // With the resume removed, a logged-in seeker still cannot apply.
        JSONObject resume = (JSONObject) seeker.remove("resume");
        PartTimeJobDetailsActivity det = details("305");
        View d = root(det);
        click(d, R.id.baoming);
        assertEquals("你还没有登录,请登录后再进行报名", dialogText());
        dialog(R.id.ok);
        Host.logIn(Host.openNext());
        click(d, R.id.baoming);
        assertEquals("你还没有创建简历，请先创建后再报名", dialogText());
        dialog(R.id.ok);
        assertEquals(CreateNewAndEditResumeActivity.class.getName(), screen(Host.nextStarted()));

        seeker.put("resume", resume);
        // The local resume flag has to agree with the restored server resume before applying
        // works.
        SharedPreferencesUtils.setResumeFlag(true);
        // This second details screen opens before the apply, so it still shows the apply button
        // and will send a duplicate.
        View again = root(details("305"));
        click(d, R.id.baoming);
        Host.await(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已报名", text(d, R.id.baoming_btn));
        assertFalse(d.findViewById(R.id.baoming).isClickable());
        click(again, R.id.baoming);
        // The server rejects the second application, and a newly opened details screen shows the
        // job as applied.
        Host.await(() -> "你已经报名过该兼职，请勿重复报名".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已报名", text(root(details("305")), R.id.baoming_btn));
        JSONArray applies = server.state.getJSONArray("applies");
        // The seed has three applications and only one is added, at index 3.
        assertEquals(4, applies.length());
        assertEquals("305", applies.getJSONObject(3).getString("job_id"));
    }

    /** WelcomeActivity (which fills the dictionary cache) to MainActivity; the guide was seen before. */
    private static MainActivity startApp() throws Exception {
        // The guide flag skips the guide, so WelcomeActivity leads straight to MainActivity.
        SharedPreferencesUtils.setGuideFlag(true);
        Host.open(WelcomeActivity.class);
        // WelcomeActivity moves on after a delay, which 1600 ms of looper time covers.
        Host.idle(1600);
        return Host.openNext();
    }

    /** The advert gallery's dots on the home tab: the static banner and one per advert. */
    private static int adverts(MainActivity main) {
        View home = main.getSupportFragmentManager().findFragmentById(R.id.lv_fragment_container).getView();
        return ((ViewGroup) home.findViewById(R.id.ovalLayout)).getChildCount();
    }

    private static View jobsTab(MainActivity main) {
        main.findViewById(R.id.tab_2).performClick();
        // The fragment swap is posted, so the looper runs before its view is read.
        Host.idle(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.lv_fragment_container).getView();
    }

    private static ActivityController<HomePageSearchActivity> search() {
        return Robolectric.buildActivity(HomePageSearchActivity.class).setup();
    }

    private static void type(Activity s, String text) {
        ((EditText) s.findViewById(R.id.edit)).setText(text);
    }

    private static ListView suggest(Activity s, String text) throws Exception {
        type(s, text);
        ListView tips = s.findViewById(R.id.autoCompletListView);
        // The suggestion list is complete once its adapter holds three entries.
        Host.await(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 3);
        Host.idle(50);
        return tips;
    }

    private static Intent nearList(String page) {
        return new Intent(RuntimeEnvironment.getApplication(), NearAndInterestPartTimeJobActivity.class).putExtra("page", page);
    }

    private static PartTimeJobDetailsActivity details(String jobId) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PartTimeJobDetailsActivity.class);
        PartTimeJobDetailsActivity d = Host.open(i.putExtra("job_id", jobId));
        // data_div shows only after the job's details have arrived.
        Host.await(() -> d.findViewById(R.id.data_div).isShown());
        return d;
    }

    /** The screen's list once its answer is shown and laid out. */
    private static XListView list(View root) throws Exception {
        XListView lv = root.findViewById(R.id.listView);
        // A list stays hidden until its first reply is shown; the idle then lets it lay out rows.
        Host.await(() -> lv.getVisibility() == View.VISIBLE);
        Host.idle(50);
        return lv;
    }

    private static int count(ListView lv) {
        // Header and footer views count as adapter items, so they are taken off to get job rows
        // only.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int i) {
        // Adapter position i maps to a child index after headers and scroll: with one header and
        // the top row visible, i = 0 is child 1.
        return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    private static View moreRow(ListView lv) {
        for (int i = 0;; i++) {
            // Company rows show a More view only for some companies, so the loop stops at the
            // first shown one.
            View more = lv.getChildAt(i).findViewById(R.id.list_row_01_bottom);
            if (more != null && more.isShown()) {
                return more;
            }
        }
    }

    /** A tap on the list's load-more footer. */
    private static void loadMore(ListView lv) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
        // For the last position, HeaderViewListAdapter returns the footer view itself, so the
        // click reaches the list's own footer.
        a.getView(a.getCount() - 1, null, lv).performClick();
    }

    /** A tap on the load-more footer while a broken entry in the list makes the server fail. */
    private static void failedLoadMore(ListView lv, JSONArray listed) throws Exception {
        // A plain string among the JSON objects makes the server fail on the next page; removing
        // it afterwards lets the retry succeed.
        listed.put("broken");
        loadMore(lv);
        Host.awaitReplies();
        listed.remove(listed.length() - 1);
    }

    /** A finger pulling the list down from its top. */
    private static void pull(ListView lv) {
        lv.setSelection(0);
        Host.idle(50);
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            // Down at y = 10, then moving and lifting at y = 2000, drags far enough down from the
            // top to start a refresh.
            lv.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 2000, 0));
        }
    }

    /** The shown texts with that id in the group's rows, top to bottom. */
    private static List<String> texts(ViewGroup g, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView t = g.getChildAt(i).findViewById(id);
            // Hidden views are skipped, so rows without that text, or with it hidden, add nothing.
            if (t != null && t.isShown()) {
                l.add(t.getText().toString());
            }
        }
        return l;
    }

    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static void dialog(int id) {
        // Buttons of custom dialogs are found by id in the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.altertext);
    }

    /** A field of the map stand-in, which keeps its info window where the app cannot reach it. */
    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
