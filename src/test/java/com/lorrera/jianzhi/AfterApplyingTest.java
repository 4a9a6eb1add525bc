/*
 * Drives the job seeker's after-applying screens end to end under Robolectric against the
 * in-process stub ApiServer. Each test logs in, opens a screen through Host, waits for the
 * server's replies and then checks both the rendered rows and the server's JSON state that the
 * screen's actions change. Child screens are driven by the same sequence every time: take the
 * started Intent, open it, act, then feed its result back to the starting screen, so the parent
 * updates as it would in the app. Tests that reshape the seed data do so by editing server.state
 * under its lock before the screen loads.
 */
package com.lorrera.jianzhi;

import static com.lorrera.jianzhi.Host.text;
import static com.lorrera.jianzhi.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrera.jianzhi.activity.AppraiseActivity;
import com.lorrera.jianzhi.activity.BaomingJianzhiActivity;
import com.lorrera.jianzhi.activity.EmployPartTimeActivity;
import com.lorrera.jianzhi.activity.EnterpriseActivity;
import com.lorrera.jianzhi.activity.IntegralLevelActivity;
import com.lorrera.jianzhi.activity.IntegralRuleActivity;
import com.lorrera.jianzhi.activity.InterviewActivity;
import com.lorrera.jianzhi.activity.MainActivity;
import com.lorrera.jianzhi.activity.MoreCreditAppraiseActivity;
import com.lorrera.jianzhi.activity.MoreEnterpriseActivity;
import com.lorrera.jianzhi.activity.MyCreditRatingActivity;
import com.lorrera.jianzhi.activity.PartTimeJobDetailsActivity;
import com.lorrera.jianzhi.activity.RepresentActivity;
import com.lorrera.jianzhi.activity.ReverseGeocodeMapActivity;
import com.lorrera.jianzhi.activity.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

/** After applying: applied jobs, interview invitations, job offers, rating companies, credit rating, appeals. */
@RunWith(RobolectricTestRunner.class)
public class AfterApplyingTest {

    @Test
    public void appliedJobsListNewestFirstAndARowOpensTheJob() throws Exception {
        // The list needs a logged-in person, so logging in comes before opening; the seed gives
        // three applications, and row 0 being the latest time shows the newest-first order.
        logIn();
        BaomingJianzhiActivity a = Host.open(BaomingJianzhiActivity.class);
        Host.await(() -> rows(a) == 3);
        View r = row(a, 0);
        assertEquals("传单派发员", text(r, R.id.station_text));
        assertEquals("观音桥悦购商贸有限公司", text(r, R.id.companyname_text));
        assertEquals("2026-12-11 15:00:00 报名 ", text(r, R.id.time_text));
        r.performClick();
        // The row click only records the started Intent; checking its component and job_id shows
        // the row carries its job's id without opening the details screen.
        Intent job = Host.nextStarted();
        assertEquals(PartTimeJobDetailsActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("307", job.getStringExtra("job_id"));
    }

    /** Also the slip: logging in from the list's own login prompt must load the list. */
    @Test
    public void interviewInvitationsLoadAfterLogInTakeAnAgreeAndAConfirmedRefusal() throws Exception {
        ApiServer server = Host.server();
        // No one is logged in yet, so the list starts the login screen first; messageNum is passed
        // the way the app's callers pass it.
        InterviewActivity list = Host.open(new Intent(RuntimeEnvironment.getApplication(), InterviewActivity.class)
                .putExtra("messageNum", 2));
        Intent toLogin = Host.nextStarted();
        Host.logIn(Host.open(toLogin));
        // Feeding RESULT_OK back to the list is what must trigger its load; without this step the
        // await below would time out.
        shadowOf(list).receiveResult(toLogin, Activity.RESULT_OK, null);
        Host.await(() -> rows(list) == 4);
        String[] badges = { "待处理", "待处理", "同意面试", "已过期" };
        for (int i = 0; i < 4; i++) {
            assertEquals(badges[i], text(row(list, i), R.id.status_text));
        }
        assertEquals("数据录入员", text(row(list, 0), R.id.station_text));

        row(list, 0).performClick();
        Intent started = Host.nextStarted();
        Activity d = Host.open(started);
        // data_div becomes visible only once the details reply has arrived, so every field check
        // waits on it.
        Host.await(() -> shown(d, R.id.data_div));
        assertEquals("金开数据科技有限公司", text(d, R.id.company_name));
        assertEquals("2026-12-20 10:00", text(d, R.id.join_time_name));
        assertFalse(shown(d, R.id.other_div));
        assertTrue(shown(d, R.id.done_area));
        d.findViewById(R.id.agree_btn).performClick();
        Host.await(() -> shown(d, R.id.already_agree_btn));
        // Agreeing is checked on the server as well: invite 404 (the first row) moves to status
        // "1".
        assertEquals("1", find(server, "invites", "invite_id", "404").getString("status"));

        d.findViewById(R.id.address_div).performClick();
        Activity map = Host.openNext();
        assertEquals(ReverseGeocodeMapActivity.class, map.getClass());
        assertEquals("重庆市渝北区金开大道1号", text(map, R.id.title_name));
        // The map area gets exactly one child once the map view has been added for the address.
        Host.await(() -> ((LinearLayout) map.findViewById(R.id.maparea)).getChildCount() == 1);

        d.findViewById(R.id.phone_div).performClick();
        // Dialing is guarded by a confirm dialog; only after OK does the ACTION_DIAL Intent get
        // started.
        confirm("是否要拨打该号码？");
        Intent dial = Host.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:023-67005555", dial.getDataString());
        d.findViewById(R.id.back_btn).performClick();
        // Handing the details result back is what makes the first row's badge change without a
        // reload.
        result(list, started, d);
        assertEquals("同意面试", text(row(list, 0), R.id.status_text));

        // Row 1 is invite 401; refusing it stores status "2" on the server and relabels the row.
        refuse(list, 1);
        assertEquals("2", find(server, "invites", "invite_id", "401").getString("status"));
        assertEquals("已拒绝", text(row(list, 1), R.id.status_text));
        list.findViewById(R.id.back_btn).performClick();
        // The default -1 makes a missing isNew extra fail the check instead of passing as 0.
        assertEquals(0, shadowOf(list).getResultIntent().getIntExtra("isNew", -1));
    }

    @Test
    public void jobOffersShowTheirStatusAndTakeAnAgreeAndAConfirmedRefusal() throws Exception {
        ApiServer server = logIn();
        // Offer 505 is reset to pending so row 3 has a refuse button for the later refusal.
        find(server, "offers", "offer_id", "505").put("status", "0");
        EmployPartTimeActivity list = Host.open(new Intent(RuntimeEnvironment.getApplication(),
                EmployPartTimeActivity.class).putExtra("messageNum", 2));
        Host.await(() -> rows(list) == 7);
        assertEquals("待处理", text(row(list, 0), R.id.status_text));
        assertEquals("同意入职", text(row(list, 1), R.id.status_text));
        assertEquals("市场调研访问员", text(row(list, 0), R.id.station_text));

        row(list, 0).performClick();
        Intent started = Host.nextStarted();
        Activity d = Host.open(started);
        Host.await(() -> shown(d, R.id.data_div));
        assertEquals("三峡广场文化传媒有限公司", text(d, R.id.company_name));
        assertEquals("09:00-17:00", text(d, R.id.work_time_name));
        assertEquals("请携带身份证复印件", text(d, R.id.other_content));
        d.findViewById(R.id.agree_btn).performClick();
        Host.await(() -> shown(d, R.id.already_agree_btn));
        // Row 0 is offer 504, so agreeing on it stores status "1" there.
        assertEquals("1", find(server, "offers", "offer_id", "504").getString("status"));
        d.findViewById(R.id.address_div).performClick();
        assertEquals("重庆市沙坪坝区三峡广场12号", text(Host.openNext(), R.id.title_name));
        d.findViewById(R.id.phone_div).performClick();
        confirm("是否要拨打该号码？");
        assertEquals("tel:023-65003333", Host.nextStarted().getDataString());
        d.findViewById(R.id.back_btn).performClick();
        result(list, started, d);
        assertEquals("同意入职", text(row(list, 0), R.id.status_text));

        // refuse() checks the interview wording of the dialog, so the offers screen shows that
        // same question.
        refuse(list, 3);
        assertEquals("2", find(server, "offers", "offer_id", "505").getString("status"));
        assertEquals("已拒绝", text(row(list, 3), R.id.status_text));
        list.onBackPressed();
        // The system back key must set the same result as the back button on the invitations list.
        assertEquals(0, shadowOf(list).getResultIntent().getIntExtra("isNew", -1));
    }

    /** The rating screen's own checks, then the stored rating and the new credit summary it returns. */
    @Test
    public void ratingACompanyNeedsALevelAndTenCharactersForABadOneThenIsStored() throws Exception {
        ApiServer server = logIn();
        EnterpriseActivity ent = Host.open(EnterpriseActivity.class);
        Host.await(() -> shown(ent, R.id.data_div));
        View pending = ((LinearLayout) ent.findViewById(R.id.toEvaluateArea)).getChildAt(0);
        assertEquals("启航教育咨询有限公司", text(pending, R.id.title));
        pending.findViewById(R.id.evaluationBtn).performClick();
        AppraiseActivity rate = Host.openNext();
        assertEquals("启航教育咨询有限公司", text(rate, R.id.companytitle));
        // Saving with no level chosen must stop at a toast and send nothing.
        rate.findViewById(R.id.save_btn).performClick();
        assertEquals("请选择评价等级！", ShadowToast.getTextOfLatestToast());
        rate.findViewById(R.id.bad_appraise).performClick();
        // Nine characters: one short of the minimum a bad rating needs.
        type(rate, R.id.content, "上课时间总是临时改");
        rate.findViewById(R.id.save_btn).performClick();
        assertEquals("差评必须填写10个字以上的评价内容", ShadowToast.getTextOfLatestToast());
        // Adding one character makes ten, which passes the check, so the rating is sent and the
        // screen finishes.
        type(rate, R.id.content, "上课时间总是临时改动");
        rate.findViewById(R.id.save_btn).performClick();
        Host.await(rate::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JSONObject stored = find(server, "assesses", "offer_id", "503");
        // The bad level is stored as "3" against offer 503, the pending company's offer.
        assertEquals("3", stored.getString("level"));
        assertEquals("上课时间总是临时改动", stored.getString("content"));
        // The result carries the new credit summary so the starting screen can update without a
        // reload.
        Intent res = shadowOf(rate).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        assertEquals("3", res.getStringExtra("level"));
        assertEquals("2", res.getStringExtra("normal_count"));
        assertEquals("104", res.getStringExtra("score"));
    }

    /** Also the slip: a second rating in one visit must keep the first. */
    @Test
    public void myRatingsOfCompaniesKeepEveryRatingGivenInOneVisit() throws Exception {
        ApiServer server = logIn();
        // Marking offer 504 as agreed makes it a second company awaiting a rating, so two rows are
        // pending.
        find(server, "offers", "offer_id", "504").put("status", "1");
        EnterpriseActivity ent = Host.open(EnterpriseActivity.class);
        Host.await(() -> shown(ent, R.id.data_div));
        LinearLayout pending = ent.findViewById(R.id.toEvaluateArea);
        LinearLayout rated = ent.findViewById(R.id.haveEvaluation);
        assertEquals(2, pending.getChildCount());
        assertEquals(3, rated.getChildCount());
        assertEquals("(4条)", text(ent, R.id.evaluationNum));
        // Two ratings in one visit: the second must not replace the first in the rated list.
        rate(ent, R.id.good_appraise);
        rate(ent, R.id.mid_appraise);
        // With both pending companies rated the pending area is hidden, and the count goes from 4
        // to 6.
        assertFalse(shown(ent, R.id.toEvaluateArea));
        assertEquals("(6条)", text(ent, R.id.evaluationNum));
        // The newest rating is listed first: the mid one given second sits at index 0 and the good
        // one at index 1.
        assertEquals("启航教育咨询有限公司", text(rated.getChildAt(0), R.id.companyName));
        assertEquals("中", text(rated.getChildAt(0), R.id.evaluationLevle));
        assertEquals("三峡广场文化传媒有限公司", text(rated.getChildAt(1), R.id.companyName));
        assertEquals("好评", text(rated.getChildAt(1), R.id.evaluationContent));

        ent.findViewById(R.id.more).performClick();
        MoreEnterpriseActivity more = Host.openNext();
        // The More screen reads from the server, so its six rows show both ratings were stored.
        Host.await(() -> rows(more) == 6);
    }

    @Test
    public void myCreditRatingShowsTheSummaryAndTakesARatingOfAHiddenOneAndAnAppeal() throws Exception {
        ApiServer server = logIn();
        MyCreditRatingActivity c = Host.open(MyCreditRatingActivity.class);
        Host.await(() -> shown(c, R.id.data_div));
        assertEquals("103", text(c, R.id.score));
        assertEquals("2", text(c, R.id.level));
        // Good, mid and bad counts joined by spaces so one check covers all three.
        assertEquals("2 1 1", text(c, R.id.good_num) + " " + text(c, R.id.mid_num) + " " + text(c, R.id.bad_num));
        assertEquals("(5条)", text(c, R.id.evaluation_num));
        LinearLayout rows = c.findViewById(R.id.haveEvaluation);
        // The preview shows three of the five ratings; the third is one the company gave that the
        // person has not rated back.
        assertEquals(3, rows.getChildCount());
        assertEquals("评价", text(rows.getChildAt(2), R.id.represent));
        // Until the person rates back, that row's level badge stays hidden.
        assertFalse(rows.getChildAt(2).findViewById(R.id.status_text).isShown());

        rate(c, rows.getChildAt(2).findViewById(R.id.represent), R.id.mid_appraise);
        // With no text typed, a mid rating is stored with "中评" as its content.
        assertEquals("中评", find(server, "assesses", "offer_id", "503").getString("content"));
        // The summary updates from the handed-back result: 103 becomes 104 and the mid count
        // becomes 2.
        assertEquals("104", text(c, R.id.score));
        assertEquals("2", text(c, R.id.mid_num));
        // After rating back, the row shows the company's rating text and its level badge.
        assertEquals("讲课还可以，准备不够充分。", text(rows.getChildAt(2), R.id.evaluation_content));
        assertEquals("中", text(rows.getChildAt(2), R.id.status_text));

        assertEquals("申述", text(rows.getChildAt(0), R.id.represent));
        rows.getChildAt(0).findViewById(R.id.represent).performClick();
        Intent started = Host.nextStarted();
        RepresentActivity appeal = Host.open(started);
        // Seven characters, below the 10 to 500 range the appeal requires.
        type(appeal, R.id.content, "按时完成了任务");
        appeal.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入10-500字符", ShadowToast.getTextOfLatestToast());
        type(appeal, R.id.content, "按时完成了任务，没有效率低");
        appeal.findViewById(R.id.save_btn).performClick();
        Host.await(appeal::isFinishing);
        // The appeal is stored on the belif for assess 705 with is_blamed "2".
        JSONObject belif = find(server, "belifs", "assess_id", "705");
        assertEquals("2", belif.getString("is_blamed"));
        assertEquals("按时完成了任务，没有效率低", belif.getString("blame_content"));
        result(c, started, appeal);
        // After the result comes back the row swaps its appeal button for the appealed label.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.represent).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.represent_tv).getVisibility());
    }

    @Test
    public void aRatingThatCrossesALevelBandRaisesTheLevelMarkedNewUntilTheCreditScreenIsRead() throws Exception {
        ApiServer server = logIn();
        // The lock keeps this edit from interleaving with the server reading the same state.
        synchronized (server.state) {
            // 96 plus the seed's shown ratings gives 99; the mid rating below adds 1, giving 100,
            // which leaves the 0-99 band and moves level 1 to level 2.
            server.state.getJSONArray("persons").getJSONObject(0).put("score", 96); // 99 with the shown ratings
        }
        MyCreditRatingActivity c = Host.open(MyCreditRatingActivity.class);
        Host.await(() -> shown(c, R.id.data_div));
        assertEquals("99 1", text(c, R.id.score) + " " + text(c, R.id.level));
        rate(c, ((LinearLayout) c.findViewById(R.id.haveEvaluation)).getChildAt(2).findViewById(R.id.represent), R.id.mid_appraise);
        assertEquals("100 2", text(c, R.id.score) + " " + text(c, R.id.level));

        View my = myTab();
        assertEquals("2 级", text(my, R.id.info_level));
        // A level change is flagged on the My tab until the credit screen has been viewed.
        assertTrue(my.findViewById(R.id.credit_checkinfo).isShown());
        Host.open(MyCreditRatingActivity.class);
        // Opening the credit screen and waiting for its replies is what clears the flag, checked
        // on a fresh main screen.
        Host.awaitReplies();
        assertFalse(myTab().findViewById(R.id.credit_checkinfo).isShown());
    }

    /** More ratings (a hidden one rated there, the new counts handed back) and the points tables. */
    @Test
    public void moreCreditRatingsAndThePointsTablesFromTheCachedDictionaries() throws Exception {
        ApiServer server = Host.server();
        // Opening the welcome screen and idling 1600 ms lets it fetch and cache the dictionaries
        // that the points tables below read.
        Host.open(WelcomeActivity.class);
        Host.idle(1600);
        // The welcome screen's forward Intent is only taken off the queue so later nextStarted
        // calls see the right one.
        Host.nextStarted();
        Host.logIn();
        MyCreditRatingActivity c = Host.open(MyCreditRatingActivity.class);
        Host.await(() -> shown(c, R.id.data_div));

        c.findViewById(R.id.score_add_rule).performClick();
        IntegralRuleActivity rule = Host.openNext();
        // The rule values for good, mid and bad joined so one check covers all three.
        assertEquals("+2 +1 -2", text(rule, R.id.good) + " " + text(rule, R.id.norm) + " " + text(rule, R.id.bad));
        c.findViewById(R.id.score_level).performClick();
        IntegralLevelActivity level = Host.openNext();
        LinearLayout table = level.findViewById(R.id.integrallArea);
        // Six children; child 1 is the first band, since its text starts the range at 0.
        assertEquals(6, table.getChildCount());
        assertEquals("0-99 新手", text(table.getChildAt(1), R.id.btn1) + " " + text(table.getChildAt(1), R.id.btn2));

        c.findViewById(R.id.more).performClick();
        Intent toMore = Host.nextStarted();
        MoreCreditAppraiseActivity more = Host.open(toMore);
        Host.await(() -> rows(more) == 5);
        assertEquals("评价", text(row(more, 2), R.id.represent));
        // Rating a hidden row on the More screen leaves that row's badge at "中" and changes the
        // counts handed back.
        rate(more, row(more, 2).findViewById(R.id.represent), R.id.good_appraise);
        assertEquals("中", text(row(more, 2), R.id.status_text));
        more.findViewById(R.id.back_btn).performClick();
        result(c, toMore, more);
        // The summary takes the counts from the More screen's result: score 104 and mid count 2.
        assertEquals("104 2", text(c, R.id.score) + " " + text(c, R.id.mid_num));
        assertEquals(3, ((LinearLayout) c.findViewById(R.id.haveEvaluation)).getChildCount());

        // Two ratings withdrawn: More lists three, and the summary keeps them.
        synchronized (server.state) {
            // Moving two belifs to another person takes them off this person's list, so the More
            // screen lists three rows.
            server.state.getJSONArray("belifs").getJSONObject(3).put("person_id", "2");
            server.state.getJSONArray("belifs").getJSONObject(4).put("person_id", "2");
        }
        c.findViewById(R.id.more).performClick();
        Intent again = Host.nextStarted();
        MoreCreditAppraiseActivity three = Host.open(again);
        Host.await(() -> rows(three) == 3);
        three.onBackPressed();
        // The summary must keep its three preview rows after the shorter list's result comes back.
        result(c, again, three);
        LinearLayout preview = c.findViewById(R.id.haveEvaluation);
        assertEquals(3, preview.getChildCount());
        assertEquals("讲课还可以，准备不够充分。", text(preview.getChildAt(0), R.id.evaluation_content));
    }

    /** On each list, a further page that fails to load keeps the rows, and the next load-more asks for it again. */
    @Test
    public void aFurtherPageThatFailsToLoadKeepsTheRowsAndIsAskedForAgain() throws Exception {
        ApiServer server = logIn();
        // Pairs of a server list and its id field, in the same order as the screens below, so
        // index s links each screen to its data.
        String[][] lists = { { "applies", "apply_id" }, { "invites", "invite_id" }, { "offers", "offer_id" },
                { "assesses", "assess_id" }, { "belifs", "assess_id" } };
        synchronized (server.state) {
            for (String[] l : lists) {
                JSONObject first = server.state.getJSONArray(l[0]).getJSONObject(0);
                for (int i = 0; i < 15; i++) {
                    // Fifteen copies of the first entry with ids "900" to "9014" give each list
                    // more than the first page of fifteen rows.
                    server.state.getJSONArray(l[0]).put(new JSONObject(first.toString()).put(l[1], "90" + i));
                }
            }
        }
        List<Class<? extends Activity>> screens = Arrays.asList(BaomingJianzhiActivity.class, InterviewActivity.class,
                EmployPartTimeActivity.class, MoreEnterpriseActivity.class, MoreCreditAppraiseActivity.class);
        for (int s = 0; s < screens.size(); s++) {
            Activity a = Host.open(screens.get(s));
            Host.await(() -> rows(a) == 15);
            ListView lv = a.findViewById(R.id.listView);
            // The last adapter item is the load-more view; it is built once and clicked twice.
            View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
            JSONArray listed = server.state.getJSONArray(lists[s][0]);
            listed.put("broken"); // a broken entry makes the server fail the page
            more.performClick();
            Host.awaitReplies();
            // The broken entry is removed right after the failed page so the retry can succeed.
            listed.remove(listed.length() - 1);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("server error"));
            // The data area stays visible, so a failed page keeps the rows already shown.
            assertTrue(shown(a, R.id.data_div));
            more.performClick();
            // Any count above 15 shows the retry fetched the page that failed.
            Host.await(() -> rows(a) > 15);
        }
    }

    /** The seeded job seeker logs in through the app's own login screen. */
    private static ApiServer logIn() throws Exception {
        // The server is fetched before logging in so tests can read and edit its state afterwards.
        ApiServer server = Host.server();
        Host.logIn();
        return server;
    }

    /** The "My" tab of a new main screen, once person_get has answered. */
    private static View myTab() throws Exception {
        MainActivity main = Host.open(MainActivity.class);
        // tab_4 is clicked on a new main screen so the tab loads the person's data afresh.
        main.findViewById(R.id.tab_4).performClick();
        Host.awaitReplies();
        // After the replies, a 100 ms idle lets the tab finish applying them to its views.
        Host.idle(100);
        // The whole window is returned so callers can find the tab's views by id.
        return main.getWindow().getDecorView();
    }

    /** Rates a company through the given 评价 button at the given level and hands the result back. */
    private static void rate(Activity from, View button, int level) throws Exception {
        button.performClick();
        // The Intent is taken before opening it because result() must hand back against the same
        // Intent.
        Intent started = Host.nextStarted();
        AppraiseActivity rate = Host.open(started);
        rate.findViewById(level).performClick();
        rate.findViewById(R.id.save_btn).performClick();
        // The screen finishes only after the server accepts the rating, so waiting on isFinishing
        // also waits for the save.
        Host.await(rate::isFinishing);
        result(from, started, rate);
    }

    /** Rates the first pending company at the given level and hands the result back. */
    private static void rate(EnterpriseActivity ent, int level) throws Exception {
        // Always the first pending row, so repeated calls rate whichever company is still pending.
        rate(ent, ((LinearLayout) ent.findViewById(R.id.toEvaluateArea)).getChildAt(0).findViewById(R.id.evaluationBtn), level);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    /** Refuses the row's invitation or offer on its details screen, confirmed, and goes back to the list. */
    private static void refuse(Activity list, int row) throws Exception {
        row(list, row).performClick();
        Intent started = Host.nextStarted();
        Activity d = Host.open(started);
        // The refuse button is clicked only after the details have loaded.
        Host.await(() -> shown(d, R.id.data_div));
        d.findViewById(R.id.refuse_btn).performClick();
        confirm("你确定要拒绝这次面试机会吗");
        Host.await(() -> shown(d, R.id.already_refuse_btn));
        // Pressing back sets the result that result() then hands to the list.
        d.onBackPressed();
        result(list, started, d);
    }

    private static void result(Activity from, Intent started, Activity done) {
        // Passes the finished screen's result code and Intent to the starting screen as an
        // activity result; the finished screen must already have set them by going back or
        // finishing.
        shadowOf(from).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void confirm(String question) {
        // Only the latest dialog is checked, so confirm must follow the click that opened it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) d.findViewById(R.id.altertext)).getText().toString());
        d.findViewById(R.id.ok).performClick();
    }

    private static JSONObject find(ApiServer server, String key, String idKey, String id) throws Exception {
        synchronized (server.state) {
            // Searching from the end means the last entry with that id wins when ids repeat.
            for (int i = server.state.getJSONArray(key).length() - 1; i >= 0; i--) {
                JSONObject o = server.state.getJSONArray(key).getJSONObject(i);
                if (o.optString(idKey).equals(id)) {
                    return o;
                }
            }
        }
        // A missing entry fails the test, with the list and id in the message.
        throw new AssertionError(key + " " + id);
    }

    private static int rows(Activity a) {
        ListView lv = a.findViewById(R.id.listView);
        // Headers and footers such as the load-more view are not counted: an adapter count of 16
        // with one footer and no header gives 15 rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The row the list shows at that position, as its adapter makes it. */
    private static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.listView);
        // A null convertView makes the adapter build a fresh view from its current data, so checks
        // see the latest state and clicks go through the listeners it sets.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    private static boolean shown(Activity a, int id) {
        // Checks only the view's own visibility, not its parents', unlike isShown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

}
