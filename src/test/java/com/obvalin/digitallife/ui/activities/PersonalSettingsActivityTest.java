/*
 * Robolectric tests of the profile screen: avatar, gender, birthday and nickname edits are checked
 * on the server's user record and then on the My tab. Native graphics mode makes drawables really
 * render, which centre relies on to read the colour of the avatar shown. The test itself plays the
 * gallery, camera and crop steps: it takes each intent started for a result, writes the picture
 * file the request names and answers RESULT_OK. Helpers find the picker's wheels by class name,
 * drag them by item height and click views by their text.
 */
package com.obvalin.digitallife.ui.activities;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.Consts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import replacement.server.AppBackend;
import standin.device.DeviceStandIns;

/** APP-9: the profile edits reach the server and come back on the My tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalSettingsActivityTest extends AppTestSupport {
    /**
     * A number of its own, apart from the numbers the other tests use.
     */
    static final String MOBILE = "13600001234";

    @Before
    public void setUp() {
        DeviceStandIns.register();
        AppTestSupport.logIn(MOBILE, null);
    }

    /** APP-9: avatar from the gallery, cropped and uploaded; nickname, gender and birthday; each shown back. */
    @Test
    public void profileEditsReachServerAndMyTab() throws Exception {
        ActivityController<MainFrameActivity> mainController = Robolectric.buildActivity(MainFrameActivity.class).setup();
        MainFrameActivity main = mainController.get();
        main.findViewById(R.id.act_mainframe_tab_my_rl).performClick();
        main.findViewById(R.id.frag_my_info_rl).performClick();
        PersonalSettingsActivity settings = Robolectric.buildActivity(PersonalSettingsActivity.class, nextStarted(main)).setup().get();
        // The waits below watch fields of this server record change as the edits land.
        AppBackend.User user = server.app.user(MOBILE);

        // Avatar: gallery -> crop -> upload.
        settings.findViewById(R.id.act_settings_icon_rl).performClick();
        // The icon row opens a choice dialog, and its gallery entry starts an ACTION_PICK for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gallery_tv).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery answer is a media uri. The screen passes it on to the crop request, and crop
        // returns it for comparison.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        byte[] cropped = AppTestSupport.png(Color.GREEN);
        assertEquals(picked, crop(settings, cropped));
        // The avatar name must be set on the server and match the one the app stored. The isEmpty
        // check keeps an empty name from matching an empty local value.
        await(() -> !user.avatar.isEmpty() && user.avatar.equals(LoginInfo.getInstance().userInfo.avatar));

        // Gender.
        settings.findViewById(R.id.act_settings_sex_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_girl_tv).performClick();
        TextView sex = settings.findViewById(R.id.act_settings_sex_content_tv);
        await(() -> "女".equals(sex.getText().toString()));
        // The server stores 女 as gender 2.
        assertEquals(2, user.gender);

        // Birthday: the month wheel moved on two months, the 1st of March.
        settings.findViewById(R.id.act_settings_birthday_rl).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's wheels are laid out only after the looper runs. Without this, their height
        // is 0 and the drag moves nothing.
        shadowOf(Looper.getMainLooper()).idle();
        // Wheel 0 is the month wheel. Dragging it two items takes the month from January to March,
        // and the day stays on 1.
        drag(wheels(picker.getWindow().getDecorView(), new ArrayList<>()).get(0), 2);
        // click requires exactly one view in the picker with the text 确定.
        click(picker.getWindow().getDecorView(), "确定");
        TextView birthday = settings.findViewById(R.id.act_settings_birthday_content_tv);
        await(() -> "3月1日".equals(birthday.getText().toString()));
        Calendar at = Calendar.getInstance();
        // The server keeps the birthday in epoch milliseconds. Only month and day are compared,
        // read in the default time zone.
        at.setTimeInMillis(user.birthday);
        assertEquals(Calendar.MARCH, at.get(Calendar.MONTH));
        assertEquals(1, at.get(Calendar.DAY_OF_MONTH));

        // Nickname through the edit screen; its RESULT_OK closes the settings.
        settings.findViewById(R.id.act_settings_nickname_rl).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        ContentEditActivity editor = Robolectric.buildActivity(ContentEditActivity.class, edit).setup().get();
        EditText content = editor.findViewById(R.id.act_content_et);
        // The editor opens with the current nickname, which for this user is still the number.
        assertEquals(MOBILE, content.getText().toString());
        content.setText("小明");
        click(editor.getWindow().getDecorView(), "保存");
        await(editor::isFinishing);
        assertEquals("小明", user.nickName);
        // The editor's result is handed to the settings screen by hand, and its RESULT_OK makes
        // that screen finish.
        shadowOf(settings).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(settings.isFinishing());

        // The My tab on its return: the new nickname, and the uploaded picture fetched from the server.
        mainController.pause().resume();
        assertEquals("小明", ((TextView) main.findViewById(R.id.frag_my_phone_tv)).getText().toString());
        // The file served at AVATAR_URL_PREX plus the avatar name must be the cropped picture,
        // byte for byte.
        assertArrayEquals(cropped, fetch(Consts.AVATAR_URL_PREX + user.avatar));
        ImageView icon = main.findViewById(R.id.frag_my_icon_iv);
        // Green at the centre means the My tab has loaded the new image. centre reads the top
        // layer when a cross-fade is showing.
        await(() -> centre(icon.getDrawable()) == Color.GREEN);
    }

    /** The camera path: the permission is asked first; the photo taken goes to crop and upload. */
    @Test
    public void avatarFromCamera() throws Exception {
        // Granted beforehand, so the camera entry goes straight on to start the capture.
        shadowOf(DLApplication.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonalSettingsActivity settings = Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get();
        settings.findViewById(R.id.act_settings_icon_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_tv).performClick();
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written to the file named in EXTRA_OUTPUT before the result is returned.
        write(settings, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), AppTestSupport.png(Color.BLUE));
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
        byte[] cropped = AppTestSupport.png(Color.YELLOW);
        crop(settings, cropped);
        AppBackend.User user = server.app.user(MOBILE);
        // Only the upload is checked here: the server must serve the yellow crop, not the blue
        // photo.
        await(() -> !user.avatar.isEmpty());
        assertArrayEquals(cropped, fetch(Consts.AVATAR_URL_PREX + user.avatar));
    }

    /** Logged off while the screen is open (a 401 elsewhere): the nickname and birthday rows still open their editors. */
    @Test
    public void loggedOffNicknameAndBirthdayRowsOpen() {
        PersonalSettingsActivity settings = Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get();
        // Logging off after the screen is up leaves the rows' listeners in place with no user
        // behind them.
        LoginInfo.logoff();
        settings.findViewById(R.id.act_settings_nickname_rl).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ContentEditActivity.class.getName(), edit.getComponent().getClassName());
        // With no user, the editor gets an empty content extra instead of a nickname.
        assertEquals("", edit.getStringExtra("content"));
        settings.findViewById(R.id.act_settings_birthday_rl).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static byte[] fetch(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A plain client with no cookie jar: the avatar url is fetched without a session.
            return response.body().bytes();
        }
    }

    /** The colour in the middle of the drawable (the image that a cross-fade ends on), 0 when there is none. */
    private static int centre(Drawable drawable) {
        if (drawable instanceof LayerDrawable) {
            // The top layer is the image a cross-fade ends on.
            drawable = ((LayerDrawable) drawable).getDrawable(((LayerDrawable) drawable).getNumberOfLayers() - 1);
        }
        // With no drawable, or one with no intrinsic size such as a plain ColorDrawable, the
        // result is 0. That never equals Color.GREEN, so the wait keeps going.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) return 0;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        // For a 100x100 drawable, the pixel sampled is (50, 50).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Plays the cropper: writes the cropped picture where the crop request says and returns RESULT_OK; gives the image it cropped. */
    private static Uri crop(PersonalSettingsActivity activity, byte[] picture) throws Exception {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop request is the next intent started for a result after the pick or camera
        // answer.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        write(activity, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        // The request's data is the image to crop. The gallery test compares it with the picked
        // uri.
        return crop.getData();
    }

    /** Writes the file of the app's file-provider uri (the user-data folder, the screen's SAVE_NAME). */
    private static void write(PersonalSettingsActivity activity, Uri uri, byte[] data) throws Exception {
        // The uri's last segment must be SAVE_NAME, which ties it to the file written under
        // Consts.getUserDataPath().
        assertEquals(activity.SAVE_NAME, uri.getLastPathSegment());
        Files.write(new File(Consts.getUserDataPath(), activity.SAVE_NAME).toPath(), data);
    }

    /** Drags the wheel up by this many items. */
    private static void drag(View wheel, int items) {
        // One item is a fifth of the wheel's height. For a 250 px wheel, two items is a 100 px
        // move upward.
        float h = wheel.getHeight() / 5f;
        // Down at y 0, then move and up at -h*items, all three with time 0, so the gesture is a
        // straight upward drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -h * items, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -h * items, 0));
    }

    /** The picker's wheels (cn.qqtheme.framework.picker.WheelView). */
    private static ArrayList<View> wheels(View view, ArrayList<View> found) {
        // Views are matched by simple class name, so any class named WheelView counts. The list is
        // filled depth-first, so index 0 is the first wheel in the layout.
        if (view.getClass().getSimpleName().equals("WheelView")) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wheels(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static void click(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // The text doubles as the failure message when no view or several views match.
        assertEquals(text, 1, views.size());
        views.get(0).performClick();
    }
}
