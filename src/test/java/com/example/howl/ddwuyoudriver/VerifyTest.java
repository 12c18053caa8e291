/*
 * Robolectric tests of driver verification, from registration through the identity screen
 * (ConfirmPerActivity) to the truck screen (ConfirmCarActivity). They also cover each field check
 * and the skip button on both screens. The helpers choose pictures by gallery or camera and answer
 * with real JPEGs through receiveResult, then wait for Glide to show them. Other helpers drive the
 * plate and car-info pickers. Every test starts with the camera and storage permissions granted.
 */
package com.example.howl.ddwuyoudriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.howl.ddwuyoudriver.activity.ConfirmCarActivity;
import com.example.howl.ddwuyoudriver.activity.ConfirmPerActivity;
import com.example.howl.ddwuyoudriver.activity.HomeActivity;
import com.example.howl.ddwuyoudriver.activity.RegisterActivity;
import com.example.howl.ddwuyoudriver.bean.ComfirmBean;
import com.example.howl.ddwuyoudriver.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Identity verification (ConfirmPerActivity) and truck verification (ConfirmCarActivity). */
public class VerifyTest extends AppTest {

    /**
     * Runs before each test, so picking or taking pictures never opens a permission request.
     */
    @Before
    public void phone() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void registerThenIdentityByCameraThenTruckGoesHome() throws Exception {
        // Registration requests a code, waits until the server has recorded the SMS, and types
        // that code back.
        RegisterActivity reg = launch(RegisterActivity.class, null);
        set(reg, R.id.et_phone, "13900000009");
        tap(reg.findViewById(R.id.tv_get));
        waitFor(() -> TestMyApp.server.lastSms("13900000009") != null);
        set(reg, R.id.et_auto_code, TestMyApp.server.lastSms("13900000009"));
        set(reg, R.id.et_pass, "123456");
        tap(reg.findViewById(R.id.bt_register));
        ConfirmPerActivity per = next(ConfirmPerActivity.class);

        // both by camera: one returns no intent, the other one without data
        Uri out = camera(per, R.id.im_identity_card, null);
        // A null result and an intent without data both make the app read the photo from the
        // output URI it chose.
        Uri licence = camera(per, R.id.im_driving_card, new Intent());

        set(per, R.id.ev_name, "赵六");
        set(per, R.id.ev_card_number, "11010519491231002X");
        tap(per.findViewById(R.id.bt_next));
        ConfirmCarActivity car = next(ConfirmCarActivity.class);
        // The identity data reaches the truck screen as a serializable extra, and isGister is true
        // because the flow began at registration.
        ComfirmBean bean = (ComfirmBean) car.getIntent().getSerializableExtra("comfirmBean");
        assertTrue(bean.getIsGister());
        assertEquals("赵六", bean.getDriverName());
        // The uploaded picture must match the photo's bytes exactly, so it was sent without
        // re-encoding.
        try (InputStream photo = app().getContentResolver().openInputStream(out)) {
            assertArrayEquals(photo.readAllBytes(), fetch(bean.getIdCardPic()));
        }
        try (InputStream photo = app().getContentResolver().openInputStream(licence)) {
            assertArrayEquals(photo.readAllBytes(), fetch(bean.getDriverLicPic()));
        }
        // Glide's request on the image loads the uploaded address, not the local photo.
        assertEquals(bean.getIdCardPic(), glideModel(per, R.id.im_identity_card));

        truck(car);
        tap(car.findViewById(R.id.bt_commit));
        next(HomeActivity.class);
        UserBean user = MyApp.getInstance().getCurrentUser();
        // After the commit, the user is status 4, the in-review state in the personal centre.
        assertEquals(4, user.getBizAppDriver().getStatus());
        assertEquals("鲁AB1234", user.getBizAppTruck().getTruckPlate());
        assertEquals("解放", user.getBizAppTruck().getTruckBrand());
        assertTrue(car.isFinishing() && per.isFinishing());
    }

    @Test
    public void personalCentreHeaderVerifiesAndShowsInReview() {
        // Driver 13800000003 has failed verification, so the header leads to the identity screen.
        HomeActivity home = home("13800000003");
        tap(home.findViewById(R.id.lin_personal));
        TextView status = home.findViewById(R.id.tv_confirm);
        waitFor(() -> status.getText().toString().equals("认证失敗"));
        tap(home.findViewById(R.id.rv_head));
        ConfirmPerActivity per = next(ConfirmPerActivity.class);
        gallery(per, R.id.im_identity_card);
        gallery(per, R.id.im_driving_card);
        set(per, R.id.ev_name, "王磊");
        set(per, R.id.ev_card_number, "11010519491231002X");
        tap(per.findViewById(R.id.bt_next));
        ConfirmCarActivity car = next(ConfirmCarActivity.class);
        truck(car);
        tap(car.findViewById(R.id.bt_commit));
        // The personal centre shows in review once the commit finishes.
        waitFor(() -> status.getText().toString().equals("认证中"));
        waitForToast("提交成功，等待审核！");
        assertTrue(car.isFinishing() && per.isFinishing());
        // The app returns to the HomeActivity already open instead of starting another.
        assertFalse(startedHome());
    }

    @Test
    public void identityChecks() throws Exception {
        // Started directly with isGister false, as the personal centre opens it.
        ConfirmPerActivity per = launch(ConfirmPerActivity.class, new Intent().putExtra("isGister", false));
        // an empty picture: the server refuses it, its message shows from the upload thread
        IntentForResult pick = choose(per, R.id.im_identity_card, 1);
        File empty = new File(app().getCacheDir(), "empty.jpg");
        // A zero-byte file is the picture chosen.
        assertTrue(empty.createNewFile());
        shadowOf(per).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        waitForToast("图片上传失败");
        assertFalse(per.isFinishing());
        // Each check shows the first problem in order: identity picture, licence picture, name, ID
        // number, then a valid ID.
        check(per, R.id.bt_next, "请添加身份证图片");
        gallery(per, R.id.im_identity_card);
        check(per, R.id.bt_next, "请添加行驶证图片");
        gallery(per, R.id.im_driving_card);
        check(per, R.id.bt_next, "请输入姓名");
        set(per, R.id.ev_name, "赵六");
        check(per, R.id.bt_next, "请输入身份证号");
        set(per, R.id.ev_card_number, "110105194912310021"); // wrong check digit
        check(per, R.id.bt_next, "请输入合法的身份证号");
        set(per, R.id.ev_card_number, "110105491231002"); // 15 digits: no check digit
        tap(per.findViewById(R.id.bt_next));
        // With every field valid, the next tap opens the truck screen.
        next(ConfirmCarActivity.class);
    }

    @Test
    public void truckChecks() {
        // Driver 13800000002 logs in before the truck screen opens.
        home("13800000002");
        ConfirmCarActivity car = launch(ConfirmCarActivity.class, carIntent(false));
        check(car, R.id.bt_commit, "请输入车牌号");
        set(car, R.id.ev_car_number, "B1234");
        check(car, R.id.bt_commit, "请输入车牌号"); // no province
        plate(car);
        set(car, R.id.ev_car_number, "B123");
        // A letter and four characters is too short a plate.
        check(car, R.id.bt_commit, "请输入正确的车牌号");
        set(car, R.id.ev_car_number, "B1234");
        // The plate passes and the car details are checked next.
        check(car, R.id.bt_commit, "请完善车辆信息");
        Dialog picker = carInfo(car);
        // Brand, type and length are picked, so only the load is missing.
        picker.findViewById(R.id.bt_ok).performClick();
        check(car, R.id.bt_commit, "请输入载重");
        picker = carInfo(car);
        // Reset clears the picks, so the brand text is empty again.
        picker.findViewById(R.id.bt_reset).performClick();
        picker.findViewById(R.id.bt_ok).performClick();
        assertEquals("", ((TextView) car.findViewById(R.id.tv_brand)).getText().toString());
        check(car, R.id.bt_commit, "请完善车辆信息");
    }

    @Test
    public void skipOnEachStep() {
        home("13800000002");
        ConfirmPerActivity per = launch(ConfirmPerActivity.class, new Intent().putExtra("isGister", false));
        ConfirmCarActivity car = launch(ConfirmCarActivity.class, carIntent(false));
        // Skipping with isGister false finishes both screens without starting Home.
        tap(car.findViewById(R.id.tv_right));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(car.isFinishing() && per.isFinishing());
        assertFalse(startedHome());

        // Skipping from a registration flow (isGister true) opens Home.
        car = launch(ConfirmCarActivity.class, carIntent(true));
        tap(car.findViewById(R.id.tv_right));
        next(HomeActivity.class);

        // Skipping on the identity screen also opens Home and finishes that screen.
        per = launch(ConfirmPerActivity.class, new Intent().putExtra("isGister", false));
        tap(per.findViewById(R.id.tv_right));
        next(HomeActivity.class);
        assertTrue(per.isFinishing());
    }

    /** Province 鲁 (after another), then letter A; the plate letters typed in lower case; 解放, 高栏车, 13米; a load. */
    private void truck(ConfirmCarActivity car) {
        plate(car);
        set(car, R.id.ev_car_number, "b1234");
        // The plate is typed in lower case and shown in upper case.
        assertEquals("B1234", ((TextView) car.findViewById(R.id.ev_car_number)).getText().toString());
        // The picks made by carInfo() fill the brand and the length shown below.
        carInfo(car).findViewById(R.id.bt_ok).performClick();
        assertEquals("解放", ((TextView) car.findViewById(R.id.tv_brand)).getText().toString());
        assertEquals("13米", ((TextView) car.findViewById(R.id.tv_car_length)).getText().toString());
        set(car, R.id.ev_car_weight, "10.5");
    }

    private void plate(ConfirmCarActivity car) {
        tap(car.findViewById(R.id.tv_car));
        // The dialog is found by its province list, since another dialog may be the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rv_f) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView provinces = dialog.findViewById(R.id.rv_f);
        RecyclerView letters = dialog.findViewById(R.id.rv_s);
        waitFor(() -> provinces.getChildCount() == 4);
        // The first province is tapped before the fourth, so the test checks that only the last
        // pick is coloured.
        provinces.getChildAt(0).performClick();
        waitFor(() -> letters.getChildCount() > 0);
        provinces.getChildAt(3).performClick();
        // The letter list starts with the province picked last.
        waitFor(() -> ((TextView) letters.getChildAt(0)).getText().toString().startsWith("鲁"));
        int blue = ContextCompat.getColor(app(), R.color.main_blue); // only the province picked last
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 3, ((TextView) provinces.getChildAt(i)).getCurrentTextColor() == blue);
        }
        // The first letter completes the plate prefix and closes the dialog.
        letters.getChildAt(0).performClick();
        assertEquals("鲁A", ((TextView) car.findViewById(R.id.tv_car)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    /** Opens the brand/type/length picker and taps 解放, 高栏车 and 13米. */
    private Dialog carInfo(ConfirmCarActivity car) {
        tap(car.findViewById(R.id.lin_brand));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Grid i gets its item i + 1: brand 1, type 2, length 3, which are the picks the truck()
        // checks expect.
        int[] grids = {R.id.gv_brand, R.id.gv_carType, R.id.gv_carLength};
        for (int i = 0; i < 3; i++) {
            GridView grid = dialog.findViewById(grids[i]);
            // Each grid loads 4 items asynchronously before it can be clicked.
            waitFor(() -> grid.getAdapter().getCount() == 4);
            grid.performItemClick(grid.getChildAt(i + 1), i + 1, i + 1);
        }
        return dialog;
    }

    private static boolean startedHome() {
        // Drains all started intents, so it consumes the queue even when Home is absent.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private Intent carIntent(boolean isGister) {
        // A bean as the identity step would pass it, with picture names only.
        ComfirmBean bean = new ComfirmBean.builder().driverName("赵六").idCard("11010519491231002X")
                .idCardPic("a.jpg").driverLicPic("b.jpg").build();
        bean.setIsGister(isGister);
        return new Intent().putExtra("comfirmBean", bean);
    }

    /** Taps the picture, picks "从相册选择" and returns a JPEG from the gallery; waits for it to show. */
    private void gallery(ConfirmPerActivity per, int id) {
        IntentForResult pick = choose(per, id, 1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The request code tells which picture the gallery result belongs to.
        assertEquals(id == R.id.im_identity_card ? ConfirmPerActivity.PICK_PHOTO_SFZ : ConfirmPerActivity.PICK_PHOTO_XSZ,
                pick.requestCode);
        // The file is named after the view id, so each picture gets its own file.
        File file = new File(app().getCacheDir(), id + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            // A 40 × 30 solid-colour JPEG at quality 90.
            bitmap(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(per).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shown(per, id);
    }

    /** Taps the picture, picks "拍照"; the camera writes a JPEG where it is told and returns data (an intent or null); waits for it to show. */
    private static Uri camera(ConfirmPerActivity per, int id, Intent data) throws java.io.IOException {
        IntentForResult shot = choose(per, id, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(id == R.id.im_identity_card ? ConfirmPerActivity.TAKE_POTOR_SFZ : ConfirmPerActivity.TAKE_POTOR_XSZ,
                shot.requestCode);
        // The app's chosen output URI, which the test writes to in the camera's place.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = app().getContentResolver().openOutputStream(out)) {
            bitmap(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The photo is written before the result arrives, so the app finds it when handling the
        // result.
        shadowOf(per).receiveResult(shot.intent, Activity.RESULT_OK, data);
        shown(per, id);
        return out;
    }

    /**
     * Item 0 is the camera and item 1 the gallery. The returned intent and request code are what
     * the screen started.
     */
    private static IntentForResult choose(ConfirmPerActivity per, int id, int item) {
        tap(per.findViewById(id));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(per).getNextStartedActivityForResult();
    }

    private static void shown(Activity screen, int id) {
        ImageView image = screen.findViewById(id);
        // The picture counts as shown only once Glide has set a bitmap drawable on the view.
        waitFor(() -> image.getDrawable() instanceof GlideBitmapDrawable);
    }

    private static Object glideModel(Activity screen, int id) {
        // The view's tag is Glide's request, and its private "model" field is what it loads.
        return ReflectionHelpers.getField(((ImageView) screen.findViewById(id)).getTag(), "model");
    }

    private static Bitmap bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void check(Activity screen, int button, String toast) {
        tap(screen.findViewById(button));
        // The latest toast must have the expected text.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
