/*
 * Robolectric tests that drive the account screens through their real views against the API server
 * from Host.server(). They then check the server's stored JSON, the saved preferences and the
 * local base-info store. Helpers here type, click, read the one-button hint dialog and find people
 * by phone. Host opens activities and waits by polling. QQ login follows the stub.qq.* system
 * properties, which clearQQ removes after each test.
 */
package com.lorrera.jianzhi;

import static com.lorrera.jianzhi.Host.text;
import static com.lorrera.jianzhi.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrera.jianzhi.activity.AppObj;
import com.lorrera.jianzhi.activity.EditBindTelephoneActivity;
import com.lorrera.jianzhi.activity.EditPwdActivity;
import com.lorrera.jianzhi.activity.ForgetPwdHtmlActivity;
import com.lorrera.jianzhi.activity.LoginActivity;
import com.lorrera.jianzhi.activity.MainActivity;
import com.lorrera.jianzhi.activity.QQLoginForBindAccountActivity;
import com.lorrera.jianzhi.activity.QQLoginForBindphoneActivity;
import com.lorrera.jianzhi.activity.RegisterActivity;
import com.lorrera.jianzhi.activity.SystemSettingActivity;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;
import com.lorrera.jianzhi.widget.DialogHintOne;
import com.ndktools.javamd5.Mademd5;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import stubserver.ApiServer;

/** Account jobs: register, log in, QQ log-in and binding, forgotten password, change password and phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void clearQQ() {
        System.clearProperty("stub.qq.openid");
        System.clearProperty("stub.qq.nickname");
    }

    @Test
    public void registerSendsTheSmsCodeCreatesTheAccountAndLogsIn() throws Exception {
        ApiServer server = Host.server();
        RegisterActivity reg = Host.open(RegisterActivity.class);
        // The clear button appears only once the phone field has text.
        assertEquals(View.GONE, reg.findViewById(R.id.user_delete).getVisibility());
        type(reg, R.id.user_phone, "13900000002");
        assertEquals(View.VISIBLE, reg.findViewById(R.id.user_delete).getVisibility());
        click(reg, R.id.code_btn);
        // Waits for the send to succeed before reading the code the server recorded for this
        // number.
        Host.await(() -> "发送验证码成功！".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.code_text, server.smsCode("13900000002"));
        type(reg, R.id.pwd_text, "abc1234");
        type(reg, R.id.ensure_pwd_text, "abc1234");
        click(reg, R.id.reg_btn);
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("注册成功啦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The stored password is the md5() form below, not the typed text.
        assertEquals(md5("abc1234"), person(server, "13900000002").getString("password"));
        String id = person(server, "13900000002").getString("id");
        // The saved token begins with the new person's id and an underscore.
        assertTrue(SharedPreferencesUtils.getAccountToken().startsWith(id + "_"));
        // Registration also writes base info locally under that id.
        assertNotNull(DSFactory.getInstance().getBaseInfoDs().queryBaseInfo(id));

        RegisterActivity again = Host.open(RegisterActivity.class);
        type(again, R.id.user_phone, "13900000002");
        click(again, R.id.code_btn);
        // A second request for the same number is refused at the code step with a dialog title.
        Host.await(() -> "手机号码注册过！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void registerChecksTheFormAndTheServerChecksTheCode() throws Exception {
        ApiServer server = Host.server();
        RegisterActivity reg = Host.open(RegisterActivity.class);
        click(reg, R.id.code_btn);
        // An empty phone is rejected before any request is made.
        assertEquals("请输入手机号码", hint());
        type(reg, R.id.user_phone, "13900000003");
        // No code was sent for this number, so the server is left to reject 123456.
        type(reg, R.id.code_text, "123456");
        type(reg, R.id.pwd_text, "abc");
        click(reg, R.id.reg_btn);
        // Three characters fail the length rule before the server is asked.
        assertEquals("密码6-14为数字、字母、符号组合", hint());
        type(reg, R.id.pwd_text, "abc1234");
        type(reg, R.id.ensure_pwd_text, "abc1235");
        click(reg, R.id.reg_btn);
        assertEquals("重复密码与密码不一样", hint());
        type(reg, R.id.ensure_pwd_text, "abc1234");
        click(reg, R.id.reg_btn);
        Host.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected code leaves no new person on the server and no token saved.
        assertNull(person(server, "13900000003"));
        assertEquals("", SharedPreferencesUtils.getAccountToken());
    }

    @Test
    public void loginStoresTheAccountAndAWrongPasswordShowsTheServersMessage() throws Exception {
        ApiServer server = Host.server();
        LoginActivity login = Host.open(LoginActivity.class);
        click(login, R.id.login_ok_btn);
        assertEquals("请输入用户名", hint());
        type(login, R.id.user_name_text, "13800000001");
        click(login, R.id.login_ok_btn);
        assertEquals("请输入密码", hint());
        type(login, R.id.pwd_text, "654321");
        click(login, R.id.login_ok_btn);
        // The server's wrong-password message appears in the hint dialog, and no token is saved.
        Host.await(() -> "用户名或密码错误".equals(hint()));
        assertEquals("", SharedPreferencesUtils.getAccountToken());

        login("13800000001", "123456");
        // 13800000001 is person id 1, so the token starts with 1_.
        assertTrue(SharedPreferencesUtils.getAccountToken().startsWith("1_"));
        // Login saves the resume and device_effect flags and the base info.
        assertTrue(SharedPreferencesUtils.getResumeFlag());
        assertTrue(SharedPreferencesUtils.getDeviceEffect());
        assertTrue(DSFactory.getInstance().getBaseInfoDs().queryBaseInfo("1").getResumeContent().contains("李明"));
        // Login also sends a push set-alias command for id 1; aliasSet looks for it among the
        // broadcasts.
        Host.await(() -> aliasSet("1"));

        // Removing photo from the stored resume makes the next login end in the busy-server toast.
        person(server, "13800000001").getJSONObject("resume").remove("photo");
        LoginActivity broken = Host.open(LoginActivity.class);
        type(broken, R.id.pwd_text, "123456");
        click(broken, R.id.login_ok_btn);
        Host.await(() -> "登录失败，服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // The login button must be clickable again after that failure.
        assertTrue(broken.findViewById(R.id.login_ok_btn).isClickable());
    }

    @Test
    public void codeScreensStopTheirCountdownTimerWhenClosed() throws Exception {
        Host.server();
        for (Class<? extends Activity> type : Arrays.asList(RegisterActivity.class, QQLoginForBindphoneActivity.class, EditBindTelephoneActivity.class)) {
            // Thread sets taken before and after setup identify the Timer thread each screen
            // starts.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            Thread timer = null;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Keeps a new thread whose name starts with Timer-, the default name
                // java.util.Timer gives its thread.
                timer = !before.contains(t) && t.getName().startsWith("Timer-") ? t : timer;
            }
            screen.pause().stop().destroy();
            // Waits up to two seconds for that thread to end after destroy.
            timer.join(2000);
            // The message names the screen whose timer kept running.
            assertFalse(type.getSimpleName(), timer.isAlive());
        }
    }

    @Test
    public void qqLoginLogsInABoundQQAndBindsAnUnboundOneToANewPhoneOrAnAccount() throws Exception {
        ApiServer server = Host.server();
        // An openid already linked to person 1 logs in directly and closes the screen.
        System.setProperty("stub.qq.openid", "qq-bound-openid");
        LoginActivity login = Host.open(LoginActivity.class);
        click(login, R.id.loginforqq);
        Host.await(login::isFinishing);
        assertTrue(SharedPreferencesUtils.getAccountToken().startsWith("1_"));

        // Clears the saved account so the next two QQ flows start logged out.
        SharedPreferencesUtils.loginOutAccountSaveParamater();
        System.setProperty("stub.qq.openid", "qq-new");
        System.setProperty("stub.qq.nickname", "小明");
        // firstenter leads to binding a new phone, and the login screen starts that screen for a
        // result.
        LoginActivity phoneLogin = qqPanel(R.id.firstenter);
        ShadowActivity.IntentForResult started = shadowOf(phoneLogin).getNextStartedActivityForResult();
        QQLoginForBindphoneActivity bindPhone = Host.open(started.intent);
        type(bindPhone, R.id.telephone, "13900000004");
        click(bindPhone, R.id.checkcode_btn);
        Host.await(() -> server.smsCode("13900000004") != null);
        type(bindPhone, R.id.code_editText, server.smsCode("13900000004"));
        type(bindPhone, R.id.phonepassword, "abc1234");
        click(bindPhone, R.id.sure);
        Host.await(bindPhone::isFinishing);
        // Robolectric does not deliver results by itself, so the bind screen's result is passed
        // back to the login screen, which then finishes.
        shadowOf(phoneLogin).receiveResult(started.intent, shadowOf(bindPhone).getResultCode(), shadowOf(bindPhone).getResultIntent());
        assertTrue(phoneLogin.isFinishing());
        String id = person(server, "13900000004").getString("id");
        // The new account holds the QQ openid.
        assertEquals("qq-new", person(server, "13900000004").getString("open_id"));
        assertTrue(SharedPreferencesUtils.getAccountToken().startsWith(id + "_"));

        System.setProperty("stub.qq.openid", "qq-other");
        // haveaccount binds the openid to an existing account instead.
        LoginActivity accountLogin = qqPanel(R.id.haveaccount);
        started = shadowOf(accountLogin).getNextStartedActivityForResult();
        QQLoginForBindAccountActivity bindAccount = Host.open(started.intent);
        type(bindAccount, R.id.username, "13800000001");
        type(bindAccount, R.id.password, "123456");
        click(bindAccount, R.id.sure);
        Host.await(bindAccount::isFinishing);
        shadowOf(accountLogin).receiveResult(started.intent, shadowOf(bindAccount).getResultCode(), shadowOf(bindAccount).getResultIntent());
        assertTrue(accountLogin.isFinishing());
        // Person 1's open_id now holds the newer openid.
        assertEquals("qq-other", person(server, "13800000001").getString("open_id"));
        assertTrue(SharedPreferencesUtils.getAccountToken().startsWith("1_"));
    }

    @Test
    public void forgottenPasswordPageIsServedAndItsApisResetThePassword() throws Exception {
        ApiServer server = Host.server();
        LoginActivity login = Host.open(LoginActivity.class);
        click(login, R.id.forget_pwd_text);
        Intent started = Host.nextStarted();
        // Login passes the page address to the web screen as the url extra.
        String url = started.getStringExtra("url");
        ForgetPwdHtmlActivity page = Host.open(started);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        String html = post(url, null);
        // The page is fetched and must name both APIs and the AppObj bridge its script calls.
        assertTrue(html.contains("forget_sendcode") && html.contains("forget_reset") && html.contains("AppObj"));

        // apiname chooses which call the server handles.
        String base = "http://app.jobsite.example/?ver=v1.0&mobilesys=android&apiname=";
        // Sending a code makes the server record one for the phone, which the reset below uses.
        assertTrue(post(base + "forget_sendcode", "phone=13800000001").contains("\"success\":true"));
        String reset = "phone=13800000001&code=" + server.smsCode("13800000001") + "&password=newpwd1";
        assertTrue(post(base + "forget_reset", reset).contains("\"success\":true"));

        // The old password now fails, so the screen stays open.
        login = login("13800000001", "123456");
        assertFalse(login.isFinishing());
        login("13800000001", "newpwd1");
        assertTrue(SharedPreferencesUtils.getAccountToken().startsWith("1_"));
    }

    @Test
    public void forgottenPasswordPageCallsReachAppObj() throws Exception {
        Host.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPwdHtmlActivity.class)
                .putExtra("url", "http://app.jobsite.example?apiname=forgetpassword");
        ForgetPwdHtmlActivity page = Host.open(intent);
        WebView web = (WebView) page.findViewById(R.id.webView);
        // Calls AppObj methods directly, as the page's script would.
        AppObj app = appObj(page);
        app.setTitleName("重置密码");
        // The title check waits on Host.idle, so the change is not expected to happen
        // synchronously.
        Host.idle(10);
        assertEquals("重置密码", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
        app.loadUrl("http://app.jobsite.example/b");
        assertEquals("http://app.jobsite.example/b", shadowOf(web).getLastLoadedUrl());
        app.openHtml("http://app.jobsite.example/c");
        // openHtml starts a new screen with the address as its extra instead of loading it in
        // place.
        assertEquals("http://app.jobsite.example/c", Host.nextStarted().getStringExtra("url"));
        app.close();
        Host.idle(10);
        assertTrue(page.isFinishing());

        page = Host.open(intent);
        appObj(page).closeReg();
        Host.idle(10);
        // closeReg finishes the page with result code -2.
        assertEquals(-2, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());

        page = Host.open(intent);
        appObj(page).autoLogin("1_abc");
        Host.idle(10);
        // autoLogin saves the given token and finishes with result code -3.
        assertEquals(-3, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        assertEquals("1_abc", SharedPreferencesUtils.getAccountToken());
    }

    @Test
    public void changePasswordChecksTheFormAndTheServerChecksTheOldPassword() throws Exception {
        ApiServer server = Host.server();
        login("13800000001", "123456");
        SystemSettingActivity settings = Host.open(SystemSettingActivity.class);
        click(settings, R.id.edit_pwd_div);
        EditPwdActivity edit = Host.openNext();
        click(edit, R.id.save_btn);
        // Form errors come one at a time in the form's order: empty old password, new password
        // length, then mismatch.
        assertEquals("旧密码不能为空", hint());
        type(edit, R.id.old_pwd_text, "654321");
        type(edit, R.id.new_pwd_text, "12345");
        click(edit, R.id.save_btn);
        // Five characters fail the 6-16 rule.
        assertEquals("新密码不符合6-16位字符规则", hint());
        type(edit, R.id.new_pwd_text, "abc1234");
        type(edit, R.id.confirm_pwd_text, "abc1235");
        click(edit, R.id.save_btn);
        assertEquals("新密码两次输入不一致", hint());
        type(edit, R.id.confirm_pwd_text, "abc1234");
        click(edit, R.id.save_btn);
        // The form passes, and the server rejects the old password.
        Host.await(() -> "原密码错误".equals(hint()));
        type(edit, R.id.old_pwd_text, "123456");
        click(edit, R.id.save_btn);
        Host.await(edit::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // The server now holds the new password in md5() form.
        assertEquals(md5("abc1234"), person(server, "13800000001").getString("password"));
    }

    @Test
    public void changePhoneNeedsTheLoginPasswordAndTheSmsCode() throws Exception {
        ApiServer server = Host.server();
        login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditBindTelephoneActivity.class)
                .putExtra("phone_number", "13800000001");
        EditBindTelephoneActivity edit = Host.open(intent);
        type(edit, R.id.phone_number, "1390000");
        // phone_delete clears only the new-number field; phone_text still shows the number from
        // the phone_number extra.
        click(edit, R.id.phone_delete);
        assertEquals("", text(edit, R.id.phone_number));
        assertEquals("13800000001", text(edit, R.id.phone_text));
        type(edit, R.id.phone_number, "13900000005");
        click(edit, R.id.code_btn);
        Host.await(() -> "发送验证码成功！".equals(ShadowToast.getTextOfLatestToast()));
        click(edit, R.id.save_btn);
        // Saving without the login password is stopped by the form.
        assertEquals("请输入您的登录密码", hint());
        type(edit, R.id.pwd_text, "654321");
        type(edit, R.id.code_text, server.smsCode("13900000005"));
        click(edit, R.id.save_btn);
        // A wrong password and a wrong code are each reported in a toast.
        Host.await(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(edit, R.id.pwd_text, "123456");
        type(edit, R.id.code_text, "000000");
        click(edit, R.id.save_btn);
        Host.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(edit, R.id.code_text, server.smsCode("13900000005"));
        click(edit, R.id.save_btn);
        Host.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The new number goes back to the caller in the data extra.
        assertEquals("13900000005", shadowOf(edit).getResultIntent().getStringExtra("data"));
        assertEquals("1", person(server, "13900000005").getString("id"));
        // Person 1 now owns the new number, and the local resume text shows it.
        assertTrue(DSFactory.getInstance().getBaseInfoDs().queryBaseInfo("1").getResumeContent().contains("13900000005"));
    }

    @Test
    public void logoutClearsTheTokenTellsTheServerAndTheMainScreen() throws Exception {
        ApiServer server = Host.server();
        login("13800000001", "123456");
        String token = SharedPreferencesUtils.getAccountToken();
        MainActivity main = Host.open(MainActivity.class);
        click(main, R.id.tab_4);
        // Lets the fourth tab's content come up before its settings entry is clicked.
        Host.idle(100);
        click(main, R.id.system_set_area);
        SystemSettingActivity settings = Host.openNext();
        click(settings, R.id.exit_btn);
        // The token is gone as soon as exit is clicked, before the server answers.
        assertEquals("", SharedPreferencesUtils.getAccountToken());
        // The server drops the old token from its tokens object.
        Host.await(() -> !server.state.getJSONObject("tokens").has(token));
        LoginActivity login = Host.openNext();
        click(login, R.id.back_btn);
        Host.idle(100);
        int selected = main.getResources().getColor(R.color.color_12b5ad);
        // Backing out of the login screen returns the main screen to its first tab, shown by that
        // tab's selected colour.
        assertEquals(selected, ((TextView) main.findViewById(R.id.tab_1)).getCurrentTextColor());
    }

    /** Logs in through the app's own LoginActivity and waits for its answer. */
    private static LoginActivity login(String user, String pwd) throws Exception {
        LoginActivity login = Host.open(LoginActivity.class);
        type(login, R.id.user_name_text, user);
        type(login, R.id.pwd_text, pwd);
        click(login, R.id.login_ok_btn);
        // Ends on either outcome: the screen closing on success, or a hint dialog on failure.
        Host.await(() -> login.isFinishing() || hint() != null);
        return login;
    }

    /** A LoginActivity whose QQ login met an unbound QQ, after a click on one of the QQ panel's choices. */
    private static LoginActivity qqPanel(int choice) throws Exception {
        LoginActivity login = Host.open(LoginActivity.class);
        click(login, R.id.loginforqq);
        // An unbound QQ shows the choice panel with the QQ nickname.
        Host.await(() -> login.findViewById(R.id.loginsuccessforqq_div).getVisibility() == View.VISIBLE);
        assertEquals(System.getProperty("stub.qq.nickname"), text(login, R.id.textusername));
        click(login, choice);
        return login;
    }

    /** The object the page's JavaScript reaches as window.AppObj. */
    private static AppObj appObj(Activity page) {
        return (AppObj) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("AppObj");
    }

    private static boolean aliasSet(String alias) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Each broadcast's command message is read from its key_command extra.
            MiPushCommandMessage m = (MiPushCommandMessage) i.getSerializableExtra("key_command");
            if (m != null && "set-alias".equals(m.getCommand()) && m.getCommandArguments().contains(alias)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the app's one-button hint dialog if one is showing, else null. */
    private static String hint() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a DialogHintOne that is showing counts; a dismissed one or another dialog type
        // gives null.
        return d instanceof DialogHintOne && d.isShowing() ? ((TextView) d.findViewById(R.id.altertext)).getText().toString() : null;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static JSONObject person(ApiServer server, String phone) throws Exception {
        JSONArray persons = server.state.getJSONArray("persons");
        for (int i = 0; i < persons.length(); i++) {
            // Matches on mobile_phone; returns null when nobody has the number.
            if (phone.equals(persons.getJSONObject(i).getString("mobile_phone"))) {
                return persons.getJSONObject(i);
            }
        }
        return null;
    }

    private static String md5(String s) {
        // Keeps the 16 characters between offsets 8 and 24 of the digest string, the form the
        // server's password field holds.
        return new Mademd5().toMd5(s).substring(8, 24);
    }

    /** Gets the URL, or posts form fields the way the forgot-password page does (through the JVM's proxy, the server stand-in). */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With no form this is a plain GET.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
