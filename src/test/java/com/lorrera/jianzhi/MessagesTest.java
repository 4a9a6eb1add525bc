/*
 * Robolectric tests that drive the app's screens against the in-process stub server that
 * Host.server() starts, then check rows, dots, toasts, started intents and the server's JSON
 * state. Most tests log in through whatever login screen the app starts for a result, and then act
 * on views. The app's requests read and write server.state, so the tests hold its lock whenever
 * they change or read it. Helpers at the end open a tab behind a login, collect the visible
 * message rows, fake a pull-down gesture, return the intent a tap starts, and build push intents
 * and push command answers.
 */
package com.lorrera.jianzhi;

import static com.lorrera.jianzhi.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorrera.jianzhi.activity.AboutOurActivity;
import com.lorrera.jianzhi.activity.BaomingJianzhiActivity;
import com.lorrera.jianzhi.activity.ChargeShuoMingActivity;
import com.lorrera.jianzhi.activity.ChatMessageFragment;
import com.lorrera.jianzhi.activity.EditBindTelephoneActivity;
import com.lorrera.jianzhi.activity.EditPwdActivity;
import com.lorrera.jianzhi.activity.EmployPartTimeActivity;
import com.lorrera.jianzhi.activity.EnterpriseActivity;
import com.lorrera.jianzhi.activity.FeedBackMessageActivity;
import com.lorrera.jianzhi.activity.FeedbackActivity;
import com.lorrera.jianzhi.activity.GoBaoMingActivity;
import com.lorrera.jianzhi.activity.InterviewActivity;
import com.lorrera.jianzhi.activity.MainActivity;
import com.lorrera.jianzhi.activity.MyCreditRatingActivity;
import com.lorrera.jianzhi.activity.MyResumeActivity;
import com.lorrera.jianzhi.activity.PushMessageActivity;
import com.lorrera.jianzhi.activity.PushMessageSwitchActivity;
import com.lorrera.jianzhi.activity.RefuseBaoMingActivity;
import com.lorrera.jianzhi.activity.SystemSettingActivity;
import com.lorrera.jianzhi.activity.WelcomeActivity;
import com.lorrera.jianzhi.activity.YunYingActivity;
import com.lorrera.jianzhi.ds.IChatMessageDs;
import com.lorrera.jianzhi.entry.MessageInfo;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.service.MiPushMessageReceiver;
import com.lorrera.jianzhi.util.ImageDownUtils;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

/** Messages tab, push, the "My" tab, feedback and the settings pages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void messagesMergeNewestFirstOpenMarkReadAndDelete() throws Exception {
        // The server handle is kept so that a later message can be put into its state.
        ApiServer server = Host.server();
        MainActivity main = tab(R.id.tab_3);
        // The list fills asynchronously after login, so the test polls until all three rows are
        // there before it reads them.
        Host.await(() -> rows(main).size() == 3);
        List<View> rows = rows(main);
        // The expected order is secretary, then company, then customer service, which is the
        // newest-first order the test name refers to.
        assertEquals("兼职小秘书", text(rows.get(0), R.id.company_name));
        assertEquals("为您推荐：节日促销助理", text(rows.get(0), R.id.message_desc));
        assertEquals("南坪快捷人力资源服务有限公司", text(rows.get(1), R.id.company_name));
        assertEquals("汇博客服", text(rows.get(2), R.id.company_name));
        // Nothing has been opened yet, so every row and the tab itself carry their unread marks.
        for (View row : rows) {
            assertTrue(row.findViewById(R.id.new_flag).isShown());
        }
        assertTrue(main.findViewById(R.id.tab3_new_msg).isShown());

        // a later message of the secretary: a pull-down asks only for what came after the last
        // answer, and it joins the secretary's row
        synchronized (server.state) {
            // The create_time is later than any stored message, so this entry becomes the newest
            // one of person 1's secretary (outer_type 1).
            server.state.getJSONArray("messages").put(new JSONObject().put("person_id", "1").put("outer_type", "1")
                    .put("type", "4").put("content", "新的通知").put("create_time", "2099-01-01 08:00:00"));
        }
        pull((ListView) main.findViewById(R.id.listView));
        // The test waits for the top row's text to change, because the pull-down fetch answers
        // asynchronously.
        Host.await(() -> text(rows(main).get(0), R.id.message_desc).equals("新的通知"));
        // The row count is still three, which shows the new entry merged into the existing
        // secretary row rather than adding a row.
        assertEquals(3, rows(main).size());
        Intent secretary = click(rows(main).get(0));
        assertEquals(GoBaoMingActivity.class.getName(), secretary.getComponent().getClassName());
        // The detail extra is a JSON array that now holds three entries, the new one included.
        assertEquals(3, new JSONArray(secretary.getStringExtra("message_detail")).length());
        assertFalse(rows(main).get(0).findViewById(R.id.new_flag).isShown());
        // The tab dot stays because the two other rows are still unread.
        assertTrue(main.findViewById(R.id.tab3_new_msg).isShown());
        GoBaoMingActivity secretaryPage = Host.open(secretary);
        Host.idle(100);
        // The secretary page shows the newest entry's content.
        assertEquals("新的通知", text(secretaryPage, R.id.content));
        secretaryPage.findViewById(R.id.gobaoming).performClick();
        // The job_id comes from the stub data behind the secretary's entries.
        assertEquals("309", Host.nextStarted().getStringExtra("job_id"));
        RefuseBaoMingActivity refusal = Host.open(click(rows(main).get(1)));
        Host.idle(100);
        assertEquals("很遗憾，您报名的双十一仓库理货员未通过。", text(refusal, R.id.content));
        // Once all three rows have been opened, the tab dot hides and the local store has no
        // unread rows left for person 1.
        assertEquals(FeedBackMessageActivity.class.getName(), click(rows(main).get(2)).getComponent().getClassName());
        assertFalse(main.findViewById(R.id.tab3_new_msg).isShown());
        assertEquals(0, DSFactory.getInstance().getChatMessageDs().queryUnreadInfo("1").size());

        // A long press opens a popup that has an arrow above and one below; whichever one is
        // visible is tapped, and the toast confirms the deletion.
        rows(main).get(1).performLongClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View arrow = pop.getContentView().findViewById(R.id.arrow_up);
        (arrow.getVisibility() == View.VISIBLE ? arrow : pop.getContentView().findViewById(R.id.arrow_down)).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        rows = rows(main);
        // The company row was the one removed, so customer service moves up to index 1.
        assertEquals(2, rows.size());
        assertEquals("汇博客服", text(rows.get(1), R.id.company_name));
    }

    @Test
    public void pushAnswersReachTheAppAndATappedNotificationOpensItsScreen() throws Exception {
        Host.server();
        Host.logIn();
        Host.idle(100);
        // Logging in already produced at least one successful set-alias answer for person 1, and
        // later counts are taken relative to this one.
        int aliases = aliasCommands("1");
        assertTrue(aliases > 0);
        // a failed alias is set again, a successful one is not
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent().setClass(RuntimeEnvironment.getApplication(),
                MiPushMessageReceiver.class).putExtra("key_command", command("set-alias", 1L)));
        Host.idle(100);
        assertEquals(aliases + 1, aliasCommands("1"));
        // the alias set again on the app's own request is the person id too
        JianZhiApplication.handler.sendEmptyMessage(2454);
        Host.idle(100);
        assertEquals(aliases + 2, aliasCommands("1"));

        SharedPreferencesUtils.setGuideFlag(true);
        // A running MainActivity exists here, so the push screen can route into it instead of
        // restarting the app.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // For the InterviewActivity page, the push screen starts that activity and finishes
        // itself.
        assertTrue(Host.open(push("InterviewActivity")).isFinishing());
        assertEquals(InterviewActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        Host.open(push("EmployPartTimeActivity"));
        assertEquals(EmployPartTimeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        Host.open(push("ChatMessageFragment"));
        // For the chat fragment, the push screen starts MainActivity with CLEAR_TOP rather than a
        // separate activity.
        Intent back = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The test hands that intent to the live MainActivity as a new intent, the way the system
        // would deliver it to the running instance, and expects the chat tab to be shown.
        main.newIntent(back);
        Host.idle(100);
        assertTrue(shown(main.get()) instanceof ChatMessageFragment);

        // with the app closed the tap starts it from the splash
        main.pause().stop().destroy();
        Host.open(push("ChatMessageFragment"));
        assertTrue(Host.openNext() instanceof WelcomeActivity);
        // The 1600 ms idle lets the splash's delay run out, so that it starts MainActivity.
        Host.idle(1600);
        MainActivity started = Host.openNext();
        Host.idle(100);
        // The started MainActivity picks up the page from the push and opens straight on the chat
        // fragment.
        assertTrue(shown(started) instanceof ChatMessageFragment);
    }

    @Test
    public void myTabShowsTheProfileCountsAndDotsAndItsEntriesOpenTheirScreens() throws Exception {
        ApiServer server = Host.server();
        MainActivity main = Host.open(MainActivity.class);
        main.findViewById(R.id.tab_4).performClick();
        // A logged-out tap on the fourth tab starts the login screen for a result, and the test
        // logs in on that screen.
        Intent in = shadowOf(main).getNextStartedActivityForResult().intent;
        Host.logIn(Host.open(in));
        synchronized (server.state) {
            // The score and level change only after login, so the level the later person_get
            // returns differs from the cached resume.
            server.state.getJSONArray("persons").getJSONObject(0).put("score", 400).put("level", 3);
        }
        // Delivering RESULT_OK makes MainActivity fill the "My" tab.
        shadowOf(main).receiveResult(in, Activity.RESULT_OK, null);
        Host.idle(100);
        // the cached resume first, then person_get
        assertEquals("李明", text(main, R.id.user_name));
        assertEquals("13800000001", text(main, R.id.user_phone));
        // The level arrives through person_get asynchronously, so the test polls for it.
        Host.await(() -> text(main, R.id.info_level).equals("3 级"));
        // The fetched level is also written back into the locally stored resume of person 1.
        assertEquals(3, new JSONObject(DSFactory.getInstance().getBaseInfoDs().queryBaseInfo("1").getResumeContent()).getInt("level"));
        // The counts and dots come from the stub server's data: two interviews, one part-time
        // offer, an enterprise dot and no credit dot.
        assertEquals("2", text(main, R.id.interview_checkinfo));
        assertEquals("1", text(main, R.id.part_time_checkinfo));
        assertTrue(main.findViewById(R.id.enterprise_checkinfo).isShown());
        assertFalse(main.findViewById(R.id.credit_checkinfo).isShown());
        assertTrue(main.findViewById(R.id.tab4_new_msg).isShown());

        assertEquals(MyResumeActivity.class, opens(main, R.id.my_resume_div));
        assertEquals(MyCreditRatingActivity.class, opens(main, R.id.credit_level_div));
        assertEquals(EnterpriseActivity.class, opens(main, R.id.enterprise_div));
        // Opening the enterprise page alone clears its dot.
        assertFalse(main.findViewById(R.id.enterprise_checkinfo).isShown());
        assertEquals(BaomingJianzhiActivity.class, opens(main, R.id.baoming_jianzhi_div));
        assertEquals(SystemSettingActivity.class, opens(main, R.id.system_set_area));
        main.findViewById(R.id.part_time_div).performClick();
        Intent offers = shadowOf(main).getNextStartedActivityForResult().intent;
        // The part-time screen is started for a result and receives the count shown on the row.
        assertEquals(1, offers.getIntExtra("messageNum", 0));
        shadowOf(main).receiveResult(offers, Activity.RESULT_OK, new Intent().putExtra("isNew", 0));
        // A returned isNew of 0 hides the part-time count, but the tab dot stays while interviews
        // are still new.
        assertFalse(main.findViewById(R.id.part_time_checkinfo).isShown());
        assertTrue(main.findViewById(R.id.tab4_new_msg).isShown());
        main.findViewById(R.id.interview_div).performClick();
        Intent invites = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(InterviewActivity.class.getName(), invites.getComponent().getClassName());
        shadowOf(main).receiveResult(invites, Activity.RESULT_OK, new Intent().putExtra("isNew", 0));
        // Once the interview screen also returns isNew 0, nothing is new and the tab dot hides.
        assertFalse(main.findViewById(R.id.tab4_new_msg).isShown());
    }

    @Test
    public void eachMessageOfABatchMergesWithWhatTheOnesBeforeItStored() throws Exception {
        Host.server();
        Host.logIn();
        IChatMessageDs ds = DSFactory.getInstance().getChatMessageDs();
        // Two messages of company 9 in one batch end up as a single stored row.
        ds.saveMessageInfos(Arrays.asList(message("9", "a"), message("9", "b")));
        assertEquals(1, ds.queryMessageInfos("1").size());
        ds.saveMessageInfos(Arrays.asList(message("9", "c"), message("9", "d")));
        // A message whose detail array is empty adds no entry to the row it merges into.
        ds.saveMessageInfos(Arrays.asList(message("9", null)));
        List<MessageInfo> stored = ds.queryMessageInfos("1");
        assertEquals(1, stored.size());
        // Each later message's entries go before the stored ones, so a,b followed by c,d reads d,
        // c, b, a.
        assertEquals("[{\"content\":\"d\"},{\"content\":\"c\"},{\"content\":\"b\"},{\"content\":\"a\"}]",
                stored.get(0).getMessage_detail());
        // a row that an earlier version stored with an empty entry is left as it is
        MessageInfo old = message("8", "a");
        old.setMessage_detail("[null,{\"content\":\"a\"}]");
        ds.saveMessageInfo(old);
        ds.saveMessageInfos(Arrays.asList(message("8", "b")));
        // The count is still two rows, one for company 9 and one for company 8, so the new message
        // did not add a row of its own.
        assertEquals(2, ds.queryMessageInfos("1").size());
    }

    @Test
    public void aPictureAddressWithoutAPathShowsTheDefaultPicture() {
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        for (String url : new String[] { "", "logo.png" }) {
            // The drawable is cleared on each pass, so the assertion only sees what that call set.
            image.setImageDrawable(null);
            // Both the empty address and the bare file name lead to the default resource passed as
            // the third argument.
            ImageDownUtils.getImageDownInstance().getBitmapWithCache(url, image, R.drawable.qiyemorenlogox1, false);
            assertEquals(R.drawable.qiyemorenlogox1, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aNewLoginKeepsTheMessagesSoARefreshAddsNothingTwice() throws Exception {
        Host.server();
        MainActivity main = tab(R.id.tab_3);
        Host.await(() -> rows(main).size() == 3);
        // The exit button on the settings page logs out; the next login is the same person.
        Host.open(SystemSettingActivity.class).findViewById(R.id.exit_btn).performClick();
        Host.logIn();
        main.findViewById(R.id.tab_3).performClick();
        pull((ListView) main.findViewById(R.id.listView));
        Host.awaitReplies();
        // The secretary row still holds its two stub entries, not four, so the refresh after the
        // new login added nothing twice.
        assertEquals(2, new JSONArray(click(rows(main).get(0)).getStringExtra("message_detail")).length());
    }

    @Test
    public void feedbackIsStoredAndComesBackOnceAsACustomerServiceMessageWhenAnswered() throws Exception {
        ApiServer server = Host.server();
        MainActivity main = tab(R.id.tab_3);
        Host.await(() -> rows(main).size() == 3);
        Thread.sleep(1000); // the question is asked a second after the last fetch
        FeedbackActivity feedback = Host.open(FeedbackActivity.class);
        // The phone field starts filled with the logged-in person's number.
        assertEquals("13800000001", ((EditText) feedback.findViewById(R.id.telephone)).getText().toString());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望能按区域筛选夜间兼职");
        feedback.findViewById(R.id.save_btn).performClick();
        // Saving is asynchronous, and the screen finishes once the server has accepted the
        // feedback.
        Host.await(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        JSONObject advice;
        synchronized (server.state) {
            JSONArray advices = server.state.getJSONArray("advices");
            // The last advice in the server's list is the one just sent; the reference is kept so
            // that a reply can be added to it later.
            advice = advices.getJSONObject(advices.length() - 1);
            assertEquals("希望能按区域筛选夜间兼职", advice.getString("content"));
        }
        // not answered yet: nothing new for customer service
        ListView list = (ListView) main.findViewById(R.id.listView);
        pull(list);
        Host.awaitReplies();
        // The customer service row, still at index 2, keeps showing the older reply.
        assertEquals("感谢您的建议，我们会陆续增加周末兼职。", text(rows(main).get(2), R.id.message_desc));

        synchronized (server.state) {
            // Adding a reply with a later time makes this advice the newest customer service
            // message.
            advice.put("reply", "已支持按区域筛选。").put("reply_time", "2099-01-01 08:00:00");
        }
        pull(list);
        // The customer service row moves to the top as the newest message.
        Host.await(() -> "汇博客服".equals(text(rows(main).get(0), R.id.company_name)));
        assertEquals("已支持按区域筛选。", text(rows(main).get(0), R.id.message_desc));
        FeedBackMessageActivity answers = Host.open(click(rows(main).get(0)));
        ListView qa = (ListView) answers.findViewById(R.id.listView);
        Host.idle(100);
        List<String> pairs = new ArrayList<String>();
        // Only list children that have a question view are counted, and each one is recorded as
        // question|reply.
        for (int i = 0; i < qa.getChildCount(); i++) {
            if (qa.getChildAt(i).findViewById(R.id.question_info) != null) {
                pairs.add(text(qa.getChildAt(i), R.id.question_info) + "|" + text(qa.getChildAt(i), R.id.replay_info));
            }
        }
        // The answered question comes first and the older question follows.
        assertEquals(Arrays.asList("希望能按区域筛选夜间兼职|已支持按区域筛选。", "希望增加更多周末兼职。|感谢您的建议，我们会陆续增加周末兼职。"), pairs);
    }

    @Test
    public void settingsAboutAdvertAndChargePages() throws Exception {
        SystemSettingActivity settings = Host.open(SystemSettingActivity.class);
        // Each settings row starts its own screen; opens() reads the class from the next started
        // intent.
        assertEquals(EditPwdActivity.class, opens(settings, R.id.edit_pwd_div));
        assertEquals(EditBindTelephoneActivity.class, opens(settings, R.id.edit_telephone_div));
        assertEquals(FeedbackActivity.class, opens(settings, R.id.feedback_div));
        assertEquals(AboutOurActivity.class, opens(settings, R.id.about_our_div));

        AboutOurActivity about = Host.open(AboutOurActivity.class);
        assertEquals("软件版本：1.0", text(about, R.id.verson_code));
        about.findViewById(R.id.phone_row_div).performClick();
        // The phone row starts a dial intent, which leaves the call to the user.
        Intent dial = Host.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        about.findViewById(R.id.net_row_div).performClick();
        assertEquals("http://www.jobsite.example", Host.nextStarted().getDataString());

        YunYingActivity advert = Host.open(new Intent(RuntimeEnvironment.getApplication(), YunYingActivity.class)
                .putExtra("url", "http://www.parttime.example/ad/1.html"));
        WebView web = (WebView) advert.findViewById(R.id.webView);
        assertEquals("http://www.parttime.example/ad/1.html", shadowOf(web).getLastLoadedUrl());
        // The loading view stays shown until the page reports that it has finished.
        assertTrue(advert.findViewById(R.id.noDataLoading).isShown());
        // The test calls the client's callbacks directly, because the shadow WebView loads nothing
        // itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.parttime.example/ad/1.html");
        assertTrue(web.isShown());
        assertFalse(advert.findViewById(R.id.noDataLoading).isShown());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://www.parttime.example/ad/1.html");
        // On a load error the client loads an inline error page in place of the address.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Page not find!"));

        ChargeShuoMingActivity charge = Host.open(ChargeShuoMingActivity.class);
        assertEquals("中介费说明", text(charge, R.id.title_name));
        assertTrue(text(charge, R.id.shuoming_tv).length() > 0);
        charge.findViewById(R.id.back_btn).performClick();
        // The back button finishes the charge page.
        assertTrue(charge.isFinishing());
    }

    @Test
    public void shortFeedbackAndThePushSwitchWithoutNetworkAreRefused() throws Exception {
        ApiServer server = Host.server();
        Host.logIn();
        FeedbackActivity feedback = Host.open(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("太短了");
        feedback.findViewById(R.id.save_btn).performClick();
        // Feedback that is too short is refused with a dialog, and the screen stays open.
        assertEquals("请输入字少10个字", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.altertext));
        assertFalse(feedback.isFinishing());
        synchronized (server.state) {
            // The server still holds only its one starting advice, so nothing was sent.
            assertEquals(1, server.state.getJSONArray("advices").length());
        }

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PushMessageSwitchActivity pushSwitch = Host.open(PushMessageSwitchActivity.class);
        ImageView image = (ImageView) pushSwitch.findViewById(R.id.jianzhi_image);
        pushSwitch.findViewById(R.id.jianzhi_div).performClick();
        assertEquals("网路不给力\n请检查后重试", ShadowToast.getTextOfLatestToast());
        // The switch image keeps the guanbikaiguanx1_c drawable, because the refused tap changes
        // nothing.
        assertEquals(R.drawable.guanbikaiguanx1_c, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** A company message of the logged-in job seeker with one entry of that content, or none. */
    private static MessageInfo message(String company, String content) throws Exception {
        // The user id "1" is the logged-in person's id, so queryMessageInfos("1") finds these
        // rows.
        MessageInfo m = new MessageInfo();
        m.setUser_id("1");
        m.setCompany_id(company);
        m.setCompany_name("企业" + company);
        m.setType("3");
        m.setIsread(2);
        m.setMessage_time("2099-01-01 08:00:00");
        JSONArray detail = new JSONArray();
        // With null content the detail is an empty JSON array, the case used to check that an
        // empty message adds nothing.
        m.setMessage_detail((content == null ? detail : detail.put(new JSONObject().put("content", content))).toString());
        return m;
    }

    /** The main screen with the tab tapped; the app asks for a login first, as it does. */
    private static MainActivity tab(int tab) throws Exception {
        MainActivity main = Host.open(MainActivity.class);
        main.findViewById(tab).performClick();
        // The tab tap starts the login screen for a result; logging in there and delivering
        // RESULT_OK makes the main screen load the tab.
        Intent in = shadowOf(main).getNextStartedActivityForResult().intent;
        Host.logIn(Host.open(in));
        shadowOf(main).receiveResult(in, Activity.RESULT_OK, null);
        return main;
    }

    /** The message rows the list shows now, top first. */
    private static List<View> rows(Activity activity) {
        // Pending looper work is run first, so that adapter updates show up in the children.
        Host.idle(100);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a company_name view are skipped, so only message rows are returned,
            // top first.
            if (list.getChildAt(i).findViewById(R.id.company_name) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static void pull(ListView list) {
        // All three events share one timestamp, so the gesture carries no real duration.
        long t = SystemClock.uptimeMillis();
        // The gesture presses at y 0, drags to y 2000 and releases there, at x 10; this long
        // downward drag triggers the list's refresh.
        for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } }) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }

    private static Intent click(View row) {
        // The tap starts the row's screen, and the intent is taken from the started-activity
        // queue.
        row.performClick();
        return Host.nextStarted();
    }

    private static Class<?> opens(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // The class is loaded from the component name, so callers can compare it with a class
        // literal.
        return Class.forName(Host.nextStarted().getComponent().getClassName());
    }

    /** The tab's fragment on top of the main screen's container, if shown. */
    private static Object shown(MainActivity main) {
        android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.lv_fragment_container);
        // The fragment is returned only while it is visible, and null otherwise.
        return f.isVisible() ? f : null;
    }

    /** A tapped notification: the push service's own extra and the page the server named. */
    private static Intent push(String page) {
        // The page extra names the screen the push screen routes to.
        return new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class)
                .putExtra("key_message", "新消息").putExtra("page", page);
    }

    /** The push service's answer to a command, with a result code (0 = success). */
    private static MiPushCommandMessage command(String command, long resultCode) throws Exception {
        // The constructor is not public, so it is found and called through reflection.
        Constructor<MiPushCommandMessage> c = MiPushCommandMessage.class.getDeclaredConstructor(String.class, long.class,
                String.class, List.class);
        c.setAccessible(true);
        // The arguments list holds "1", so the answer matches the alias that aliasCommands("1")
        // counts.
        return c.newInstance(command, resultCode, "fail", Arrays.asList("1"));
    }

    /** How many set-alias answers for that alias the push service has sent the app so far. */
    private static int aliasCommands(String alias) {
        int n = 0;
        // Every broadcast the application has seen is scanned, the test's own ones included.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            MiPushCommandMessage m = (MiPushCommandMessage) i.getSerializableExtra("key_command");
            // Only successful set-alias answers that name this alias are counted, which is why a
            // failed answer never adds to the count.
            if (m != null && m.getResultCode() == 0 && "set-alias".equals(m.getCommand())
                    && m.getCommandArguments().contains(alias)) {
                n++;
            }
        }
        return n;
    }
}
