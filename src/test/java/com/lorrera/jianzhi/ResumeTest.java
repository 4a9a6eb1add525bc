/*
 * Drives the resume screens under Robolectric against the ApiServer from Host: each test logs in,
 * opens the resume screen or the create/edit form, works its pickers and sub-screens, then checks
 * either the shown text or the resume stored in server.state. Screens started for a result are
 * opened through sub, which records their request code in requests, and closed through back, which
 * feeds that code and the screen's result to the caller. Every sub therefore needs a matching
 * back, and only after the sub-screen has finished. Photos go through photo, which answers the
 * camera or album intent with a file written by image and then crops it. Validation results are
 * read from the latest dialog's text or the latest toast.
 */
package com.lorrera.jianzhi;

import static org.junit.Assert.assertArrayEquals;
import static com.lorrera.jianzhi.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorrera.jianzhi.activity.AddreeSelectActivity;
import com.lorrera.jianzhi.activity.CreateNewAndEditResumeActivity;
import com.lorrera.jianzhi.activity.MyResumeActivity;
import com.lorrera.jianzhi.activity.PhotoChangeActivity;
import com.lorrera.jianzhi.activity.WelcomeActivity;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.util.BitmapUtils;
import com.lorrera.jianzhi.util.ConstantCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import stubserver.ApiServer;

/** The resume: viewing it, creating and editing it with every field and picker, its photos, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

    private ApiServer server;
    /**
     * Request code each screen opened by sub was started with, keyed by that screen; back looks it
     * up, so calling back for a screen that sub never opened unboxes a null and throws.
     */
    private final Map<Activity, Integer> requests = new HashMap<Activity, Integer>();

    @Before
    public void start() throws Exception {
        server = Host.server();
        // Every test starts here so the lists that later pickers show are loaded before any form
        // opens.
        Activity welcome = Host.open(WelcomeActivity.class); // the app's start loads the degree and job-sort lists
        Host.idle(1600);
        // The empty loop takes started screens from Host and from the welcome screen's shadow
        // until both return null, so a later sub or openNext never picks up a start left over from
        // the welcome screen.
        while (Host.nextStarted() != null || shadowOf(welcome).getNextStartedActivityForResult() != null) {
        }
    }

    @Test
    public void myResumeShowsTheServersResumeAndEnlargesALifePhoto() throws Exception {
        Host.logIn();
        MyResumeActivity my = Host.open(MyResumeActivity.class);
        // The resume arrives asynchronously, so the test waits for a non-empty name before reading
        // any field.
        Host.await(() -> text(my, R.id.nameText).length() > 0);
        assertEquals("李明", text(my, R.id.nameText));
        assertEquals("13800000001", text(my, R.id.phoneText));
        assertEquals("10001", text(my, R.id.qqText));
        // The base line joins age, sex, height, degree and school with 、, then adds the home area
        // and the status on their own lines.
        assertEquals("29岁、男、175cm、本科、重庆大学、\n所在地：重庆市渝中区\n当前状态：已经毕业", text(my, R.id.baseInfoContentText));
        assertEquals("促销导购、传单派发", text(my, R.id.jobIntenContentText));
        assertEquals("渝中区、江北区", text(my, R.id.hopeAddressContentTexr));
        assertEquals("做事认真，守时，有促销和传单派发经验。", text(my, R.id.introduceMyselfText));
        assertTrue(my.findViewById(R.id.n1).isShown()); // Monday night free, Monday morning not
        assertFalse(my.findViewById(R.id.m1).isShown());
        assertTrue(my.findViewById(R.id.a7).isShown());
        // the "My" tab reads the credit level from the resume this screen keeps
        assertEquals(2, new JSONObject(DSFactory.getInstance().getBaseInfoDs().queryBaseInfo("1").getResumeContent()).getInt("level"));

        ((ViewGroup) my.findViewById(R.id.lifePhotoContentArea)).getChildAt(0).findViewById(R.id.area1).performClick();
        // The click starts the enlarged view; "1/1" shows the seeded resume has a single life
        // photo, opened at index 0.
        Activity pager = Host.openNext();
        assertEquals("1/1", text(pager, R.id.indicator));
        assertEquals(0, pager.getIntent().getIntExtra("image_index", -1));
    }

    @Test
    public void aNewResumeTakesEveryFieldAndComesBackFromTheServer() throws Exception {
        // Without a resume the screen shows the no-resume area and its create button instead of
        // the fields.
        server.state.getJSONArray("persons").getJSONObject(0).remove("resume");
        // a log-in detail without cur_area: the form's showResume stops there, short of the
        // photos, and the form's own defaults must take the life photo
        server.state.getJSONObject("blank_resume").remove("cur_area");
        Host.logIn();
        MyResumeActivity my = Host.open(MyResumeActivity.class);
        assertTrue(my.findViewById(R.id.noResumeArea).isShown());
        my.findViewById(R.id.noResumeCreateBtn).performClick();
        // The create button starts the form for a result, so it is opened with sub and closed
        // later with back(my, form).
        CreateNewAndEditResumeActivity form = sub(my);
        assertEquals("创建简历", text(form, R.id.title_name));

        ((EditText) form.findViewById(R.id.name_editText)).setText("王小红");
        form.findViewById(R.id.sex_area).performClick();
        // options1 is the only wheel of this picker, so wheel submits right away; value 1 gives
        // the 女 checked at the end.
        wheel(R.id.options1, 1);
        form.findViewById(R.id.birthday_area).performClick();
        // The date picker submits on its day wheel, so year and month must be set before day or
        // they would not be taken.
        wheel(R.id.year, 1998);
        wheel(R.id.month, 3);
        wheel(R.id.day, 5);
        form.findViewById(R.id.current_status_area).performClick();
        // Value 0 of the status picker is the 在校学生 checked at the end.
        wheel(R.id.options1, 0);
        ((EditText) form.findViewById(R.id.height_text)).setText("165");
        ((EditText) form.findViewById(R.id.school_text)).setText("西南大学");
        ((EditText) form.findViewById(R.id.qq_text)).setText("123456");
        form.findViewById(R.id.inSchoolTime_area).performClick();
        wheel(R.id.year, 2016);
        // toYear submits this picker, so the start year must be turned first.
        wheel(R.id.toYear, 2020);

        form.findViewById(R.id.degree_area).performClick();
        Activity degree = sub(form);
        row(degree, R.id.area, 2).performClick(); // 大专
        // The degree list returns its pick as the screen's result; back hands that result and the
        // recorded request code to the form.
        back(form, degree);

        form.findViewById(R.id.homeAddress_area).performClick();
        AddreeSelectActivity province = sub(form);
        Host.await(() -> rows(province, R.id.parentarea) > 0);
        row(province, R.id.parentarea, 0).performClick(); // 重庆市
        // Picking a province starts a second list of its districts for a result from the province
        // screen, not from the form.
        AddreeSelectActivity district = sub(province);
        Host.await(() -> rows(district, R.id.parentarea) > 0);
        row(district, R.id.parentarea, 2).performClick(); // 沙坪坝区
        // Results go back innermost first: the district to the province screen, then the province
        // screen's result to the form.
        back(province, district);
        back(form, province);

        form.findViewById(R.id.jobIntent_area).performClick();
        Activity jobs = sub(form);
        row(jobs, R.id.parentarea, 6).performClick(); // 家教
        // Row 6 is clicked before row 5; the resume read back later expects 家教、文员.
        row(jobs, R.id.parentarea, 5).performClick(); // 文员
        jobs.findViewById(R.id.save_btn).performClick();
        back(form, jobs);

        form.findViewById(R.id.hopeAddress_area).performClick();
        Activity places = sub(form);
        Host.await(() -> rows(places, R.id.parentarea) > 0);
        // Only the list needs to have loaded; the save button then returns the single pick.
        row(places, R.id.parentarea, 3).performClick(); // 沙坪坝区
        places.findViewById(R.id.save_btn).performClick();
        back(form, places);

        form.findViewById(R.id.freeTime_area).performClick();
        Activity free = sub(form);
        // Rows are numbered from Monday at 1, so row 3 is Wednesday; its cell area4 shows on the
        // resume screen as n3, checked at the end.
        row(free, R.id.freeTimeArea, 3).findViewById(R.id.area4).performClick(); // Wednesday night
        free.findViewById(R.id.saveBtn).performClick();
        back(form, free);

        form.findViewById(R.id.introduceMyself_area).performClick();
        Activity self = sub(form);
        ((EditText) self.findViewById(R.id.content)).setText("认真负责，能吃苦，周末有空。");
        self.findViewById(R.id.save_btn).performClick();
        back(form, self);

        form.findViewById(R.id.contact_area).performClick();
        Activity phone = sub(form);
        ((EditText) phone.findViewById(R.id.phone_number)).setText("13800000001");
        phone.findViewById(R.id.code_btn).performClick();
        // The code button makes the server issue a code for that number asynchronously; the test
        // waits for it, then types it as a user would.
        Host.await(() -> server.smsCode("13800000001") != null);
        ((EditText) phone.findViewById(R.id.code_text)).setText(server.smsCode("13800000001"));
        phone.findViewById(R.id.save_btn).performClick();
        // Saving the number checks the code asynchronously, and back asserts the screen has
        // finished, so the test waits for that first.
        Host.await(phone::isFinishing);
        back(form, phone);

        // With no photos yet, cell 0 is the add cell; the album path is taken.
        photo(form, lifePhoto(form, 0), false);

        form.findViewById(R.id.createBtn).performClick();
        // The progress dialog shows 保存成功 once the server accepts the resume.
        Host.await(() -> "保存成功".equals(dialogText()));
        // The form closes itself some time after the success message; back asserts it has
        // finished, so the test idles past that delay.
        Host.idle(1100);
        back(my, form);
        assertEquals("王小红", text(my, R.id.nameText));

        Host.logIn(); // a new log-in fetches the resume from the server again
        MyResumeActivity again = Host.open(MyResumeActivity.class);
        Host.await(() -> text(again, R.id.nameText).length() > 0);
        assertEquals("王小红", text(again, R.id.nameText));
        assertEquals("13800000001", text(again, R.id.phoneText));
        assertEquals("123456", text(again, R.id.qqText));
        // Only the end is checked because the age comes from the 1998 birthday and today's date.
        assertTrue(text(again, R.id.baseInfoContentText).endsWith("岁、女、165cm、大专、西南大学、\n所在地：重庆市沙坪坝区\n当前状态：在校学生"));
        assertEquals("家教、文员", text(again, R.id.jobIntenContentText));
        assertEquals("沙坪坝区", text(again, R.id.hopeAddressContentTexr));
        assertEquals("认真负责，能吃苦，周末有空。", text(again, R.id.introduceMyselfText));
        assertTrue(again.findViewById(R.id.n3).isShown());
        assertFalse(again.findViewById(R.id.n4).isShown());
        assertTrue(again.findViewById(R.id.lifePhotoArea).isShown());
    }

    @Test
    public void editingTakesPhotosAndFreeTimeAndKeepsTheHomeArea() throws Exception {
        // An empty freetime list makes the edit form show 未填 until a time is picked.
        server.state.getJSONArray("persons").getJSONObject(0).getJSONObject("resume").put("freetime", new JSONArray());
        Host.logIn();
        CreateNewAndEditResumeActivity form = Host.open(CreateNewAndEditResumeActivity.class);
        assertEquals("编辑简历", text(form, R.id.title_name));
        assertEquals("未填", text(form, R.id.freeTime_text));
        form.findViewById(R.id.freeTime_area).performClick();
        Activity free = sub(form);
        row(free, R.id.freeTimeArea, 1).findViewById(R.id.area2).performClick(); // Monday morning
        free.findViewById(R.id.saveBtn).performClick();
        back(form, free);
        // Saving one morning is enough to switch the form's text to 已填.
        assertEquals("已填", text(form, R.id.freeTime_text));
        form.findViewById(R.id.homeAddress_area).performClick();
        Activity area = sub(form);
        Host.await(() -> rows(area, R.id.parentarea) > 0);
        area.findViewById(R.id.save_btn).performClick(); // keeps the current home area
        back(form, area);
        assertEquals("重庆市渝中区", text(form, R.id.homeAddress_text));

        // The head photo takes the camera path, which also turns the picture before the crop.
        photo(form, form.findViewById(R.id.head_area), true);
        // Cells 1 to 5 are the add cells after the seeded photo at 0, so this fills all six
        // places.
        for (int i = 1; i < 6; i++) {
            photo(form, lifePhoto(form, i), false);
        }
        assertFalse(lifePhoto(form, 6).isShown()); // six photos: no add cell
        lifePhoto(form, 0).performClick(); // removes the seeded photo
        // With the seeded photo gone five remain, and cell 5 after them carries the tag -1.
        assertEquals(-1, lifePhoto(form, 5).getTag(R.id.resume_life_photo_id1));
        form.findViewById(R.id.inSchoolTime_area).performClick();
        wheel(R.id.year, 2018);
        // An end year of 2014 before the start of 2018 is accepted by the picker but refused by
        // the save below.
        wheel(R.id.toYear, 2014);
        form.findViewById(R.id.save_btn).performClick();
        assertEquals("在校时间的截止时间不能小于开始时间", dialogText());
        form.findViewById(R.id.inSchoolTime_area).performClick();
        wheel(R.id.toYear, 2022);
        form.findViewById(R.id.save_btn).performClick();
        Host.await(() -> "保存成功".equals(dialogText()));

        JSONObject saved = server.state.getJSONArray("persons").getJSONObject(0).getJSONObject("resume");
        // The saved cur_area shows that saving the area screen with no pick kept the home area the
        // form already had.
        assertEquals("500103", saved.getJSONObject("cur_area").getString("code"));
        // The start year stays 2018 because only toYear was turned the second time.
        assertEquals("2018", saved.getString("edu_start_year"));
        assertEquals("1", saved.getJSONArray("freetime").getJSONObject(0).getString("morning"));
        String head = saved.getString("photo");
        assertTrue(head.contains("/upload/"));
        // The round copy sits in the image cache under the last path segment of the head photo's
        // upload address.
        assertTrue(new File(ConstantCode.FULL_PATH_IMAGE_CACHE + head.substring(head.lastIndexOf("/"))).isFile()); // the round copy
        // Five life photos: the seeded one removed and five added.
        assertEquals(5, saved.getJSONArray("photos").length());
        String last = saved.getJSONArray("photos").getJSONObject(4).getString("photo");
        HttpURLConnection served = (HttpURLConnection) new URL(last).openConnection();
        byte[] upload = BitmapUtils.readStream(served.getInputStream());
        // The last upload is byte for byte the crop screen's output file,
        // resumeheadimage_temp.jpg.
        assertArrayEquals(Files.readAllBytes(Paths.get(ConstantCode.FULL_PATH_IMAGE_CACHE, "resumeheadimage_temp.jpg")), upload);
        Bitmap cropped = BitmapFactory.decodeByteArray(upload, 0, upload.length);
        // The album picture written by image is 90 by 60, so other sizes show the crop was
        // uploaded instead of it.
        assertFalse(cropped.getWidth() == 90 && cropped.getHeight() == 60); // the crop, not the album's picture
    }

    @Test
    public void theFormAndItsPickersRefuseWhatTheyCannotTake() throws Exception {
        server.state.getJSONArray("persons").getJSONObject(0).remove("resume");
        Host.logIn();
        // With the resume removed the form opens empty, so only the name is filled when create is
        // pressed.
        CreateNewAndEditResumeActivity form = Host.open(CreateNewAndEditResumeActivity.class);
        ((EditText) form.findViewById(R.id.name_editText)).setText("王");
        form.findViewById(R.id.createBtn).performClick();
        assertEquals("请选择空闲时间", dialogText()); // the first of the checks that fail
        // A refused check sends nothing, so the server still has no resume for the person.
        assertFalse(server.state.getJSONArray("persons").getJSONObject(0).has("resume"));

        form.findViewById(R.id.homeAddress_area).performClick();
        Activity area = sub(form);
        Host.await(() -> rows(area, R.id.parentarea) > 0);
        area.findViewById(R.id.save_btn).performClick(); // nothing picked, and the new resume has no home area
        // The area screen reports with a toast instead of a dialog and stays open.
        assertEquals("请选择现居地", ShadowToast.getTextOfLatestToast());
        assertFalse(area.isFinishing());

        form.findViewById(R.id.freeTime_area).performClick();
        Activity free = sub(form);
        free.findViewById(R.id.saveBtn).performClick();
        assertEquals("请选择空闲时间", dialogText());
        assertFalse(free.isFinishing());

        form.findViewById(R.id.introduceMyself_area).performClick();
        Activity self = sub(form);
        ((EditText) self.findViewById(R.id.content)).setText("九个字的自我评价。");
        self.findViewById(R.id.save_btn).performClick();
        // The nine characters, the full stop included, fall short of the 10-character minimum.
        assertEquals("请输入10-500个字的自我评价", dialogText());
        assertFalse(self.isFinishing());

        form.findViewById(R.id.head_area).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgbook_btn).performClick();
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        File notes = new File(ConstantCode.FULL_PATH_IMAGE_CACHE, "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        // A text file given as the album's answer is refused with a toast.
        shadowOf(form).callOnActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
        // No crop screen is started for the refused file.
        assertNull(shadowOf(form).getNextStartedActivityForResult());

        form.findViewById(R.id.head_area).performClick();
        // The scanner is registered before the camera button, as in photo.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        // A cancelled camera with no data intent starts no crop screen.
        shadowOf(form).callOnActivityResult(camera.requestCode, Activity.RESULT_CANCELED, null); // backed out without a picture
        assertNull(shadowOf(form).getNextStartedActivityForResult());
    }

    @Test
    @Config(qualifiers = "w1200dp-h2000dp-mdpi")
    public void theCropScalesALargeSquarePhotoAndSavesOneStillOver100KB() throws Exception {
        // The test's qualifiers give a 1200-pixel-wide mdpi screen, half the width of this
        // 2400-square picture.
        Bitmap photo = Bitmap.createBitmap(2400, 2400, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[2400 * 2400];
        // A fixed seed keeps the noise, and so the JPEG size, the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000); // fine detail that JPEG can't shrink
        }
        photo.setPixels(pixels, 0, 2400, 0, 0, 2400, 2400);
        File file = new File(ConstantCode.FULL_PATH_IMAGE_CACHE, "square.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PhotoChangeActivity crop = Host.open(new Intent(RuntimeEnvironment.getApplication(), PhotoChangeActivity.class).putExtra("choosephoto", file.getPath()));
        // The crop screen shows the picture scaled to the screen width: 2400 down to 1200.
        assertEquals(1200, ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.div_main)).getDrawable()).getBitmap().getWidth());
        crop.findViewById(R.id.cut).performClick();
        assertTrue(crop.isFinishing());
        // Even after scaling, the noise keeps the saved JPEG above 100 KB.
        assertTrue(new File(ConstantCode.FULL_PATH_IMAGE_CACHE, "resumeheadimage_temp.jpg").length() > 100 * 1024);
    }

    /** The life photo cell at that index (the add cell follows the photos). */
    private static View lifePhoto(Activity form, int i) {
        int[] cells = {R.id.area1, R.id.area2, R.id.area3};
        // Three cells per row: index 5, for example, is row 5 / 3 = 1, cell area3 (5 % 3 = 2).
        return ((ViewGroup) form.findViewById(R.id.lifePhotoContentArea)).getChildAt(i / 3).findViewById(cells[i % 3]);
    }

    /**
     * Picks a photo for the cell through the app's dialog: the camera, which the test answers by
     * writing a picture to the file the app named, or the album, answered with a picture's Uri;
     * then crops it and lets the upload finish.
     */
    private void photo(CreateNewAndEditResumeActivity form, View cell, boolean camera) throws Exception {
        cell.performClick();
        if (camera) {
            // Registered before the camera button is clicked, since MediaScanner must answer while
            // the camera intent is built.
            Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        }
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.photo_btn : R.id.imgbook_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        Intent answer = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            // The camera writes to the EXTRA_OUTPUT path it was given, so the answer stays null,
            // like a camera's result carrying no data.
            image(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
            // The album answers with the picture's file Uri as the intent's data.
            answer = new Intent().setData(Uri.fromFile(image(ConstantCode.FULL_PATH_IMAGE_CACHE + "album.png")));
        }
        shadowOf(form).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, answer);
        // Either answer makes the form start the crop screen for a result.
        PhotoChangeActivity crop = sub(form);
        if (camera) {
            // Only the camera path presses the rotate button before cutting.
            crop.findViewById(R.id.imgrote).performClick();
        }
        crop.findViewById(R.id.cut).performClick();
        back(form, crop);
        // The upload runs after the crop returns; the progress dialog shows 上传成功 once it is done.
        Host.await(() -> "上传成功".equals(dialogText()));
    }

    /**
     * The device's media scanner, which Android asks for a content Uri when an app of target SDK
     * 22 hands the camera a file Uri; this one answers with the file Uri itself.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // The path argument is taken as a file path and handed back as a file Uri under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; every other method does nothing.
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Writes a small picture, as a camera or the album would hold it. */
    private static File image(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        // A 90 by 60 red picture, the size that the crop check in the edit test rules out.
        Bitmap b = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(f);
        // The format follows the file's extension: PNG for .png, JPEG otherwise.
        b.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    /** Opens the screen the app last started for a result. */
    private <T extends Activity> T sub(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        T screen = Host.open(started.intent);
        // The request code is kept for back, which must repeat it for the caller to know which
        // screen answered.
        requests.put(screen, started.requestCode);
        return screen;
    }

    /** Hands the closed screen's result back to the screen that started it. */
    private void back(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        // The caller gets the recorded code with the result code and intent the closed screen set.
        shadowOf(caller).callOnActivityResult(requests.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Turns a wheel of the open picker; the last turn submits it. */
    private static void wheel(int id, int value) {
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) picker.findViewById(id)).setValue(value);
        // options1, toYear and day are the last wheel of their pickers, so turning one of them
        // also presses submit; earlier wheels must be turned first.
        if (id == R.id.options1 || id == R.id.toYear || id == R.id.day) {
            picker.findViewById(R.id.btnSubmit).performClick();
        }
    }

    private static View row(Activity a, int list, int i) {
        return ((ViewGroup) a.findViewById(list)).getChildAt(i);
    }

    private static int rows(Activity a, int list) {
        return ((ViewGroup) a.findViewById(list)).getChildCount();
    }

    /** The message of the dialog last shown (a hint or the progress dialog). */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Hint dialogs show their text in altertext and the progress dialog in id_tv_loadingmsg;
        // altertext is tried first, and null comes back when neither is present.
        TextView t = d == null ? null : d.findViewById(R.id.altertext) != null ? d.findViewById(R.id.altertext) : d.findViewById(R.id.id_tv_loadingmsg);
        return t == null ? null : t.getText().toString();
    }
}
