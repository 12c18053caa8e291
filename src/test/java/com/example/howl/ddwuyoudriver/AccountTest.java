/*
 * Drives the account screens the way the app opens them. Each test starts at the splash screen and
 * lets two seconds of looper time pass. It then follows each intent the app sends with
 * AppTest.next, fills fields with set and presses views with click. Outcomes are checked through
 * the latest toast, the phone and pass values in SPUtil, and which screens are finishing. The
 * verification codes come from TestMyApp.server's lastSms for the number.
 */
package com.example.howl.ddwuyoudriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.activity.ConfirmPerActivity;
import com.example.howl.ddwuyoudriver.activity.HomeActivity;
import com.example.howl.ddwuyoudriver.activity.LoginActivity;
import com.example.howl.ddwuyoudriver.activity.RegisterActivity;
import com.example.howl.ddwuyoudriver.activity.ResetPassActivity;
import com.example.howl.ddwuyoudriver.activity.SplashActivity;
import com.example.howl.ddwuyoudriver.activity.WebActivity;
import com.example.howl.ddwuyoudriver.bean.UserBean;
import com.example.howl.ddwuyoudriver.utils.SPUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Log in, register, reset password, customer service, a 401. */
public class AccountTest extends AppTest {

    /**
     * The splash screen moves on only after time passes on the main looper. Idling two seconds of
     * virtual time lets it send the intent that next waits for and launches as LoginActivity.
     */
    private LoginActivity start() {
        launch(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(LoginActivity.class);
    }

    /**
     * Clicks the view and, when toast is given, waits for the screen to show that message.
     */
    private static void click(Activity a, int id, String toast) {
        // Clearing earlier toasts means the wait below can only match a toast produced by this
        // click, not one left over from a previous step.
        ShadowToast.reset();
        tap(a.findViewById(id));
        if (toast != null) {
            // waitFor keeps idling the main looper, so server replies from request threads are
            // delivered. A toast that never appears fails the test after 15 s.
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loginChecks() {
        LoginActivity login = start();
        // The checks fire one at a time: an empty phone first, then a ten-digit number, and only
        // with eleven digits the missing password.
        click(login, R.id.bt_login, "手机号不能为空");
        set(login, R.id.et_phone, "1380000000");
        click(login, R.id.bt_login, "请输入合法的手机号");
        set(login, R.id.et_phone, "13800000001");
        click(login, R.id.bt_login, "密码不能为空");
    }

    @Test
    public void loginShowsRefusalThenLogsInAndSavesPassword() {
        LoginActivity login = start();
        set(login, R.id.et_phone, "13800000001");
        set(login, R.id.et_pass, "111111");
        // The server refuses this password, so the app stays on the login screen and the second
        // attempt, with the accepted password, runs on the same activity.
        click(login, R.id.bt_login, "用户名或密码错误");
        set(login, R.id.et_pass, "123456");
        // Success shows no awaited toast; next waits for the HomeActivity intent instead.
        click(login, R.id.bt_login, null);
        next(HomeActivity.class);
        // A successful login stores both values under the same SPUtil keys that AppTest.home
        // presets to start logged in.
        assertEquals("13800000001", SPUtil.getData(app(), "phone", ""));
        assertEquals("123456", SPUtil.getData(app(), "pass", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerSendsCodeChecksAndOpensIdentityVerification() {
        LoginActivity login = start();
        click(login, R.id.tx_register, null);
        RegisterActivity reg = next(RegisterActivity.class);
        set(reg, R.id.et_phone, "23900000009");
        // The send-code link and the register button both apply the phone check, so both give the
        // same toast for a number starting with 2.
        click(reg, R.id.tv_get, "请输入合法的手机号");
        click(reg, R.id.bt_register, "请输入合法的手机号");
        set(reg, R.id.et_phone, "13900000009");
        click(reg, R.id.bt_register, "验证码不能为空");
        set(reg, R.id.et_auto_code, "000000");
        click(reg, R.id.bt_register, "密码不能为空");
        set(reg, R.id.et_pass, "12345");
        click(reg, R.id.bt_register, "密码必须是6到12位");

        // The countdown runs on main-looper time. It reads 60 s right after sending and 30 s after
        // 30 idle seconds. After 31 more seconds (61 in all) the link is back to its initial
        // label.
        click(reg, R.id.tv_get, null);
        waitFor(() -> text(reg, R.id.tv_get).equals("已发送（60s)"));
        String code = TestMyApp.server.lastSms("13900000009");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("已发送（30s)", text(reg, R.id.tv_get));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", text(reg, R.id.tv_get));

        set(reg, R.id.et_pass, "abc123");
        set(reg, R.id.et_auto_code, code.equals("000000") ? "000001" : "000000");
        // The line above enters a code that always differs from the real one (000001 when the real
        // code is 000000), so this toast is the wrong-code reply.
        click(reg, R.id.bt_register, "验证码错误");
        set(reg, R.id.et_auto_code, code);
        click(reg, R.id.bt_register, null);
        ConfirmPerActivity confirm = next(ConfirmPerActivity.class);
        // Registration opens ConfirmPerActivity with isGister set to true, saves the credentials
        // and finishes both the register and the login screens.
        assertTrue(confirm.getIntent().getBooleanExtra("isGister", false));
        assertEquals("13900000009", SPUtil.getData(app(), "phone", ""));
        assertEquals("abc123", SPUtil.getData(app(), "pass", ""));
        assertTrue(reg.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void agreementLinksOpenWebPages() {
        click(start(), R.id.tx_register, null);
        RegisterActivity reg = next(RegisterActivity.class);
        // Each row pairs the expected title with the file name that the loaded URL must end in.
        // Row i belongs to links[i].
        String[][] pages = {{"隐私协议", "privacypolicy.html"}, {"货物协议", "serviceagreement.html"}};
        int[] links = {R.id.tv_agree_y, R.id.tv_agree_h};
        for (int i = 0; i < 2; i++) {
            click(reg, links[i], null);
            WebActivity web = next(WebActivity.class);
            assertEquals(pages[i][0], text(web, R.id.title));
            String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
            // The WebView loaded exactly the url extra that the app put in the intent.
            assertEquals(url, web.getIntent().getStringExtra("url"));
            assertTrue(url, url.endsWith("/" + pages[i][1]));
        }
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        LoginActivity login = start();
        click(login, R.id.tx_forget, null);
        ResetPassActivity reset = next(ResetPassActivity.class);
        set(reset, R.id.et_phone, "13800000001");
        click(reset, R.id.tv_get, null);
        // No countdown text is checked here, so the test waits until lastSms returns a value for
        // the number.
        waitFor(() -> TestMyApp.server.lastSms("13800000001") != null);
        String code = TestMyApp.server.lastSms("13800000001");
        set(reset, R.id.et_auto_code, code);
        set(reset, R.id.et_pass, "654321");
        set(reset, R.id.et_pass_again, "654320");
        // Matching is checked before length: 654321 against 654320 gives the mismatch toast, and
        // two matching five-character passwords then give the length toast.
        click(reset, R.id.bt_reset, "两次密码不一致！");
        set(reset, R.id.et_pass, "65432");
        set(reset, R.id.et_pass_again, "65432");
        click(reset, R.id.bt_reset, "密码必须是6到12位");
        set(reset, R.id.et_pass, "654321");
        set(reset, R.id.et_pass_again, "654321");
        click(reset, R.id.bt_reset, "修改成功！");
        // After a successful reset the reset screen finishes. The login screen from start() is
        // reused to sign in with the new password.
        assertTrue(reset.isFinishing());

        set(login, R.id.et_phone, "13800000001");
        set(login, R.id.et_pass, "654321");
        click(login, R.id.bt_login, null);
        next(HomeActivity.class);
    }

    @Test
    public void customerServiceAsksThenDials() {
        LoginActivity login = start();
        // The permission is granted first, so the dial goes out as a started ACTION_CALL intent
        // that the test can read.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(login, R.id.tx_service, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否拨打客服电话", ((TextView) dialog.findViewById(R.id.tv_tite)).getText().toString());
        dialog.findViewById(R.id.bt_ok).performClick();
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number comes from the kefuPhone string resource, prefixed with tel:.
        assertEquals("tel:" + app().getString(R.string.kefuPhone), call.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unauthorizedReplyReturnsToLogin() {
        HomeActivity home = home("13800000001");
        // Swapping in a user whose token is invalid makes the request behind the personal tab get
        // the 401 reply, which sends the app back to login and finishes Home.
        MyApp.getInstance().setUser(new Gson().fromJson(
                "{token:'not-a-token',bizAppDriver:{mobile:'13800000001',status:2}}", UserBean.class));
        click(home, R.id.lin_personal, null);
        next(LoginActivity.class);
        assertTrue(home.isFinishing());
    }
}
