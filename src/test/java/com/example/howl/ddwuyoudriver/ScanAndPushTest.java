/*
 * Robolectric tests cover taking an order by scanning its pickup code, push broadcasts refreshing
 * lists or opening TextActivity, and that screen's GET request, scan and photo. scan() builds a
 * real QR code with ZXing and feeds it to CaptureActivity's camera as a preview frame, so the
 * app's decoder runs on image data. It returns the intent that capture finishes with, and the test
 * hands it back to the caller with receiveResult and result code 161. List sizes are read through
 * OrdersTest's frag(), rows() and drag() helpers.
 */
package com.example.howl.ddwuyoudriver;

import static com.example.howl.ddwuyoudriver.OrdersTest.frag;
import static com.example.howl.ddwuyoudriver.OrdersTest.rows;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.example.howl.ddwuyoudriver.activity.HomeActivity;
import com.example.howl.ddwuyoudriver.activity.TextActivity;
import com.example.howl.ddwuyoudriver.fragment.DoingFragment;
import com.example.howl.ddwuyoudriver.fragment.OrderFragment;
import com.example.howl.ddwuyoudriver.fragment.TodoFragment;
import com.example.howl.ddwuyoudriver.jpush.MyReceiver;
import com.example.howl.ddwuyoudriver.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Scanning a pickup code, push messages, TextActivity. */
public class ScanAndPushTest extends AppTest {

    /** Home's scan needs a signature, then CaptureActivity's code takes the order. */
    @Test
    public void scannedPickupCodeTakesTheOrder() {
        // Page 1 of the to-do list has 5 rows, and dragging by -300 loads another page, bringing
        // it to 7. The later return to 5 shows that the list reloaded from page 1.
        HomeActivity home = home("13800000001");
        Fragment todo = frag(home, TodoFragment.class);
        waitFor(() -> rows(todo) == 5);
        OrdersTest.drag(todo, -300);
        waitFor(() -> rows(todo) == 7);
        home.findViewById(R.id.lin_scan).performClick();
        // While the current user has no signature, the scan button only shows this toast.
        assertEquals("请先设置签名！", ShadowToast.getTextOfLatestToast());
        // Setting a signature on the in-memory user is enough for the scan button to proceed.
        MyApp.getInstance().getCurrentUser().getBizAppDriver().setUserSign("https://localhost/sign.jpg");
        // With the camera granted, CaptureActivity opens its camera without asking.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        tap(home.findViewById(R.id.lin_scan));
        CaptureActivity capture = next(CaptureActivity.class);
        // The capture result is delivered to Home as if CaptureActivity had returned to it.
        shadowOf(home).receiveResult(capture.getIntent(), 161, scan(capture, "PICKUP-DD20261217012-c6e1"));
        waitForToast("提货成功");
        waitFor(() -> rows(todo) == 5); // refreshed from page 1
        // ve2 switches the orders page to DoingFragment, which holds 3 rows at first.
        frag(home, OrderFragment.class).getView().findViewById(R.id.ve2).performClick();
        Fragment doing = frag(home, DoingFragment.class);
        waitFor(() -> rows(doing) == 3);
        // Each code takes the same round trip through a new CaptureActivity. waitForRequests()
        // lets each request finish before the next scan.
        for (String code : new String[] {"PICKUP-DD20261217001-7f3a", "PICKUP-DD20261217002-b21c", "PICKUP-DD20261217003-04de"}) {
            tap(home.findViewById(R.id.lin_scan));
            capture = next(CaptureActivity.class);
            shadowOf(home).receiveResult(capture.getIntent(), 161, scan(capture, code));
            waitForRequests();
        }
        // Dragging by 300 then -300 reloads and then pages the list, giving 5 and then 6 rows.
        OrdersTest.drag(doing, 300);
        waitFor(() -> rows(doing) == 5);
        OrdersTest.drag(doing, -300);
        waitFor(() -> rows(doing) == 6);
        // Switching to ve1 and back to ve2 shows DoingFragment again.
        frag(home, OrderFragment.class).getView().findViewById(R.id.ve1).performClick();
        frag(home, OrderFragment.class).getView().findViewById(R.id.ve2).performClick();
        waitFor(() -> rows(doing) == 5); // shown again: reloaded from page 1, not page 2 once more
    }

    /** A notice refreshes the lists, an opened notification opens TextActivity; the alias is set. */
    @Test
    public void pushMessagesRefreshListsAndOpenText() {
        HomeActivity home = home("13800000001");
        // All HomeActivity log messages are joined with newlines, so the alias line can be matched
        // together with its ending.
        String log = ShadowLog.getLogsForTag("HomeActivity").stream().map(item -> item.msg).collect(joining("\n"));
        // The joined log is the assertion message, so a failure prints what was actually logged.
        assertTrue(log, log.contains("设置Jpush推送的别名alias=13800000001\n") && log.contains("极光推送别名设置成功"));
        Fragment todo = frag(home, TodoFragment.class);
        waitFor(() -> rows(todo) == 5);
        OrdersTest.drag(todo, -300);
        waitFor(() -> rows(todo) == 7);
        // The broadcast is limited to the app's own package. After the notice, the to-do list
        // falls back from 7 to 5 rows, a reload from page 1.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.ALERT", "送货单发出通知：DD20261217001 已发出"));
        waitFor(() -> rows(todo) == 5);
        // An opened notification starts TextActivity whatever its alert text.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.ALERT", "您有一条新消息"));
        next(TextActivity.class);
    }

    /** TextActivity's GET outcome shows; zx scans and shows the text; pz takes a photo and shows its path. */
    @Test
    public void textScreenGetsScansAndTakesPhotos() {
        // The receiver is called directly, with no HomeActivity and no logged-in user.
        new MyReceiver().onReceive(app(), new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.ALERT", "x"));
        TextActivity text = next(TextActivity.class);
        // the GET goes to an outside host: its outcome is logged, a failure also shown
        waitFor(() -> ShadowLog.getLogsForTag("onFinish").size() == 2);
        // The GET may succeed or fail, so the test accepts either one failure toast or a SUCCESS
        // log.
        assertTrue(ShadowToast.shownToastCount() == 1 || !ShadowLog.getLogsForTag("SUCCESS").isEmpty());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        text.findViewById(R.id.zx).performClick();
        CaptureActivity capture = next(CaptureActivity.class);
        // The decoded text comes back as a toast on TextActivity.
        shadowOf(text).receiveResult(capture.getIntent(), 161, scan(capture, "TEXT-SCAN-1"));
        assertEquals("TEXT-SCAN-1", ShadowToast.getTextOfLatestToast());

        tap(text.findViewById(R.id.pz));
        // Item 0 of the chooser starts the image capture intent read below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent photo = shadowOf(app()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        shadowOf(text).receiveResult(photo, Activity.RESULT_OK, new Intent()); // an intent without data
        String path = ShadowToast.getTextOfLatestToast();
        // The toast shows the photo's path, which must lie under the app's pictures folder and
        // start with "IMG_".
        assertTrue(path, path.startsWith(text.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/IMG_"));
    }

    /** Shows CaptureActivity's camera a preview frame holding a QR code of text; returns its result. */
    private static Intent scan(CaptureActivity capture, String text) {
        // The camera is a private field of CaptureActivity, read by reflection.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer holds one luminance byte per pixel plus half as much again for colour, a
        // 4:2:0 preview frame. A 640 × 480 preview would need 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All bytes start at 255, so the luminance plane is a white background.
        Arrays.fill(frame, (byte) 255);
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // The code is centred. A preview under 300 pixels on either side would give negative
            // offsets and write outside the luminance plane.
            int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) {
                        // Only the luminance plane is written, at row × width + column, and dark
                        // modules become 0.
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        } catch (Exception e) {
            // Wraps the checked exception that encode() declares, so the helper needs no throws
            // clause.
            throw new AssertionError(e);
        }
        // Running the preview callback decodes the frame, so CaptureActivity is already finishing
        // with code 161 when the call returns.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        assertEquals(161, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent();
    }
}
