/*
 * Robolectric tests drive the personal centre of HomeActivity with real taps and check it against
 * the driver records the test server returns. personal() logs a driver in through the inherited
 * home() helper and opens the tab. It also stores that activity in the home field, which later
 * steps use to switch tabs or to check that the activity finishes. started() reads the queue of
 * started activities. serverDriver() reaches the server's private driver map by reflection, so a
 * test can change server-side state mid-test. The signature test needs native graphics so drawn
 * and decoded pixels can be read back.
 */
package com.example.howl.ddwuyoudriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.howl.ddwuyoudriver.activity.ConfirmPerActivity;
import com.example.howl.ddwuyoudriver.activity.HomeActivity;
import com.example.howl.ddwuyoudriver.activity.LoginActivity;
import com.example.howl.ddwuyoudriver.activity.MyCarActivity;
import com.example.howl.ddwuyoudriver.activity.SetSignActivity;
import com.example.howl.ddwuyoudriver.activity.SettingActivity;
import com.example.howl.ddwuyoudriver.activity.SignActivity;
import com.example.howl.ddwuyoudriver.activity.WebActivity;
import com.example.howl.ddwuyoudriver.fragment.PersonalFragment;
import com.example.howl.ddwuyoudriver.view.PaletteView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The personal centre, the electronic signature and the settings, from Home's lin_personal. */
public class PersonalTest extends AppTest {
    /**
     * Holds only the activity from the latest personal() call, so after the status loop it belongs
     * to the last driver in the table.
     */
    private HomeActivity home;

    /** Starts the app for this driver and opens the personal centre; returns its view. */
    private View personal(String phone) {
        home = home(phone);
        tap(home.findViewById(R.id.lin_personal));
        // The fragment is found by its type among all fragments the manager holds, so the first
        // PersonalFragment in that list is the one returned.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment) {
                return f.getView();
            }
        }
        // Reached when the tab tap added no PersonalFragment, which fails the calling test at
        // once.
        throw new AssertionError("no PersonalFragment");
    }

    /** The next screen the app started, permission requests left out; null when none. */
    private static Intent started() {
        Intent intent;
        // Intents without a component, such as permission requests, are dropped one by one. The
        // loop stops at the first explicit intent or at null when the queue is empty.
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The stand-in server's record of this driver. */
    private static Object serverDriver(String phone) {
        // Both "api" and "drivers" are private fields of the server, read by reflection. The map
        // is keyed by phone, so an unknown phone gives null.
        Object api = ReflectionHelpers.getField(TestMyApp.server, "api");
        return ((Map<?, ?>) ReflectionHelpers.getField(api, "drivers")).get(phone);
    }

    /** Name, phone, status text and icon for statuses 1 to 4; header and truck only where allowed. */
    @Test
    public void personalCentreShowsEachStatusAndGatesVerificationAndTruck() {
        // Each row holds a phone, the expected name, the status text and the status icon resource,
        // and whether the header is open. Only the unverified and failed rows have a header arrow
        // that leads to verification.
        Object[][] cases = {
                {"13800000002", "司机", "未认证", R.mipmap.ic_wrz, true},
                {"13800000001", "张建国", "已认证", R.mipmap.ic_yrz, false},
                {"13800000003", "王磊", "认证失敗", R.mipmap.ic_rzsb, true},
                {"13800000004", "李强", "认证中", R.mipmap.ic_rzz, false}};
        // Declared outside the loop so that after it, root is the view of the last row's driver
        // (13800000004), which the status change below reuses.
        View root = null;
        for (Object[] c : cases) {
            root = personal((String) c[0]);
            boolean open = (Boolean) c[4];
            assertEquals(c[1], text(root, R.id.tv_name));
            assertEquals(c[0], text(root, R.id.tv_number));
            assertEquals(c[2], text(root, R.id.tv_confirm));
            ImageView icon = root.findViewById(R.id.im_rz);
            // The icon is compared by the resource id its drawable was created from, not by its
            // pixels.
            assertEquals(c[3], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(open ? View.VISIBLE : View.GONE, root.findViewById(R.id.im_right).getVisibility());
            // Drops the screens that the login in personal() started, so started() below sees only
            // what the header tap launches.
            shadowOf(app()).clearNextStartedActivities();

            tap(root.findViewById(R.id.rv_head));
            Intent intent = started();
            if (open) {
                assertEquals(ConfirmPerActivity.class.getName(), intent.getComponent().getClassName());
                // The extra's default is true, so a missing "isGister" extra fails this check just
                // as a wrong value does.
                assertFalse(intent.getBooleanExtra("isGister", true));
            } else {
                assertNull(intent);
            }

            // The count is taken before the tap so the check below proves exactly one new toast.
            int toasts = ShadowToast.shownToastCount();
            tap(root.findViewById(R.id.lin_car));
            // Only the verified driver reaches MyCarActivity. The in-review driver is refused the
            // same way as the unverified and failed ones.
            if (c[0].equals("13800000001")) {
                View car = next(MyCarActivity.class).getWindow().getDecorView();
                // The five truck fields are joined with spaces, so a single assertion covers them
                // all.
                assertEquals("鲁A12345 东风 平板车 9.6米 12.5", text(car, R.id.tv_car_number) + " " + text(car, R.id.tv_car_type)
                        + " " + text(car, R.id.tv_leixing) + " " + text(car, R.id.tv_car_length) + " " + text(car, R.id.tv_car_weight));
            } else {
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
                assertEquals("请先认证！", ShadowToast.getTextOfLatestToast());
                assertNull(started());
            }
        }
        // 13800000004's review ends on the server: the personal centre shows it on its next resume.
        ReflectionHelpers.setField(serverDriver("13800000004"), "status", 2);
        // Switching to the orders tab and back makes the personal centre resume, which is when it
        // asks the server again.
        tap(home.findViewById(R.id.lin_order));
        tap(home.findViewById(R.id.lin_personal));
        // The lambda below needs an effectively final variable, and root is reassigned in the
        // loop.
        View last = root;
        // The new status arrives from an asynchronous request, so the test polls until the text
        // changes.
        waitFor(() -> text(last, R.id.tv_confirm).equals("已认证"));
        assertEquals(R.mipmap.ic_yrz, shadowOf(((ImageView) last.findViewById(R.id.im_rz)).getDrawable()).getCreatedFromResId());
    }

    /** About opens WebActivity with its title and page; logout clears the user and opens Login. */
    @Test
    public void aboutOpensItsPageAndLogoutReturnsToLogin() {
        View root = personal("13800000001");
        tap(root.findViewById(R.id.lin_about));
        WebActivity web = next(WebActivity.class);
        assertEquals("关于我们", text(web.getWindow().getDecorView(), R.id.title));
        WebView page = web.findViewById(R.id.web);
        // The web view's last loaded address is read from its shadow, so no page is fetched.
        assertEquals("http://www.company.example:82/about.html", shadowOf(page).getLastLoadedUrl());

        // The logout button is tapped on the fragment view from before WebActivity opened.
        tap(root.findViewById(R.id.bt_login_out));
        next(LoginActivity.class);
        assertNull(MyApp.getInstance().getCurrentUser());
        // Logout finishes HomeActivity as well as clearing the user, so Back cannot return to the
        // personal centre.
        assertTrue(home.isFinishing());
    }

    /** A finger's stroke: down, moves, up. */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        // Every event shares down time t. The moves take times t+1 to t+10 and the up takes t+11,
        // so the events stay in order.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves split the line evenly. For x0 20 and x1 200, move 5 lands at x 20 + 180 × 5 /
        // 10 = 110.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A band of strokes from x 20 to 200, y 30 to 50. */
    private static void sign(View palette) {
        // Eleven horizontal strokes at y 30, 32, …, 50, so the pixel (100, 40) lies on a stroke
        // and (100, 80) stays outside the band.
        for (int y = 30; y <= 50; y += 2) {
            stroke(palette, 20, y, 200, y);
        }
    }

    private static boolean near(int expected, int actual) {
        // Each colour channel may differ by under 40 and alpha is ignored. This allows for JPEG
        // loss and Glide's scaling: a blue channel of 230 against 255 differs by 25 and passes.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** No signature, drawing in the pen colour, clear, save as JPEG, upload, then the stored picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureIsDrawnSavedUploadedAndShown() throws Exception {
        View root = personal("13800000001");
        tap(root.findViewById(R.id.lin_sign));
        SignActivity sign = next(SignActivity.class);
        // Before any signature exists, the no-signature panel shows and the change panel is
        // hidden.
        assertEquals(View.VISIBLE, sign.findViewById(R.id.lin_no_sign).getVisibility());
        assertEquals(View.GONE, sign.findViewById(R.id.lin_change).getVisibility());

        tap(sign.findViewById(R.id.tv_set_sign));
        SetSignActivity set = next(SetSignActivity.class);
        PaletteView palette = set.findViewById(R.id.palette);
        int blue = ContextCompat.getColor(app(), R.color.main_blue);
        sign(palette);
        // On the native canvas the stroke pixel is exactly the pen colour, while the unpainted
        // area is white.
        assertEquals(blue, palette.buildBitmap().getPixel(100, 40));
        assertEquals(Color.WHITE, palette.buildBitmap().getPixel(100, 80));
        // The right-hand action clears the palette, so the stroke pixel turns back to white.
        tap(set.findViewById(R.id.lin_right));
        assertEquals(Color.WHITE, palette.buildBitmap().getPixel(100, 40));

        // The palette was just cleared, so it is drawn again before saving.
        sign(palette);
        // A device with its storage mounted; the app targets API 28 (legacy storage), where the media
        // store takes a file by its path, which Robolectric's scoped-storage FakeMediaProvider refuses.
        ShadowContentResolver.registerProviderInternal("media", null);
        // Both storage permissions are granted up front, so saving runs without a permission
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(set.findViewById(R.id.bt_subject));
        // Saving and uploading run asynchronously, and SetSignActivity finishes only once they are
        // done.
        waitFor(set::isFinishing);
        assertFalse(MyApp.getInstance().getCurrentUser().getBizAppDriver().getUserSign().isEmpty());

        // The file sent was saved in external storage, and the server serves those bytes back.
        File[] sent = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith("_compressed.jpg"));
        // Exactly one file ending in "_compressed.jpg" must exist, so the comparison below uses
        // the file that was sent.
        assertEquals(1, sent.length);
        // The server's stored userSign field is passed to the base class's fetch() and the
        // response bytes are returned.
        byte[] served = fetch(ReflectionHelpers.getField(serverDriver("13800000001"), "userSign"));
        assertTrue(Arrays.equals(Files.readAllBytes(sent[0].toPath()), served));
        Bitmap jpeg = BitmapFactory.decodeByteArray(served, 0, served.length);
        // The JPEG keeps the palette's width, so pixel (100, 40) in it matches the drawn position.
        assertEquals(palette.getWidth(), jpeg.getWidth());
        assertTrue(near(blue, jpeg.getPixel(100, 40)));
        assertTrue(near(Color.WHITE, jpeg.getPixel(100, 80)));

        // Opening the signature screen again now shows the change panel and the stored picture
        // instead of the empty state.
        tap(root.findViewById(R.id.lin_sign));
        SignActivity signed = next(SignActivity.class);
        assertEquals(View.GONE, signed.findViewById(R.id.lin_no_sign).getVisibility());
        assertEquals(View.VISIBLE, signed.findViewById(R.id.lin_change).getVisibility());
        ImageView picture = signed.findViewById(R.id.im_sign);
        waitFor(() -> picture.getDrawable() instanceof TransitionDrawable); // Glide's fade from the placeholder
        // Layer 1 of the transition is the loaded signature and layer 0 is the placeholder it
        // fades from.
        Bitmap shown = ((GlideBitmapDrawable) ((TransitionDrawable) picture.getDrawable()).getDrawable(1)).getBitmap();
        // (100, 40) is scaled from JPEG size to shown size. If the shown bitmap is half as wide, x
        // becomes 50.
        assertTrue(near(blue, shown.getPixel(shown.getWidth() * 100 / jpeg.getWidth(), shown.getHeight() * 40 / jpeg.getHeight())));
    }

    /** Version name, the size of the cache folders, and clearing them. */
    @Test
    public void settingsShowVersionAndCacheSizeAndClearIt() throws Exception {
        View root = personal("13800000001");
        // The external file sits in a subfolder, which shows that both the size and the clearing
        // reach nested folders.
        File cache = new File(app().getCacheDir(), "a.bin");
        File external = new File(app().getExternalCacheDir(), "b/c.bin");
        external.getParentFile().mkdirs();
        // 1536 KiB here plus 1024 KiB below makes 2560 KiB. The settings screen shows this as
        // "2.5MB", so both cache folders are summed.
        Files.write(cache.toPath(), new byte[1536 * 1024]);
        Files.write(external.toPath(), new byte[1024 * 1024]);
        tap(root.findViewById(R.id.lin_set));
        View screen = next(SettingActivity.class).getWindow().getDecorView();
        assertEquals("v1.0", text(screen, R.id.tv_version));
        assertEquals("2.5MB", text(screen, R.id.tv_clear));

        tap(screen.findViewById(R.id.rv_clear));
        // At 499 ms the file still exists, so clearing is delayed on the main looper rather than
        // done on tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(cache.exists());
        // One more millisecond reaches 500 ms, when the clearing runs and the label drops to "0K".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("0K", text(screen, R.id.tv_clear));
        assertFalse(cache.exists());
        // The external subfolder is removed along with its file, while the internal cache folder
        // itself is kept.
        assertFalse(external.getParentFile().exists());
        assertTrue(app().getCacheDir().isDirectory());
    }
}
