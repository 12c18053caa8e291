/*
 * Robolectric tests of SplashActivity's 2-second delay and its two outcomes: a login with saved
 * credentials, or LoginActivity. Time is moved by idling the main looper, so the timing is checked
 * to the millisecond.
 */
package com.example.howl.ddwuyoudriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.howl.ddwuyoudriver.activity.HomeActivity;
import com.example.howl.ddwuyoudriver.activity.LoginActivity;
import com.example.howl.ddwuyoudriver.activity.SplashActivity;
import com.example.howl.ddwuyoudriver.utils.SPUtil;

import org.junit.Test;

import java.time.Duration;

/** The splash waits 2 s, then logs in with a saved phone and password or opens Login. */
public class StartTest extends AppTest {

    @Test
    public void withoutSavedPasswordOpensLogin() {
        SplashActivity splash = launch(SplashActivity.class, null);
        // At 1900 ms nothing has started yet, and the next 100 ms reach the 2-second mark, when
        // LoginActivity opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(app()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        next(LoginActivity.class);
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void savedPasswordLogsInAndOpensHome() {
        HomeActivity home = home("13800000001");
        assertEquals("13800000001", MyApp.getInstance().getCurrentUser().getBizAppDriver().getMobile());
    }

    @Test
    public void wrongSavedPasswordShowsTheRefusalAndOpensLogin() {
        // The saved phone has a different password, so the splash login fails and leaves no
        // current user.
        SPUtil.saveData(app(), "phone", "13800000001");
        SPUtil.saveData(app(), "pass", "654321");
        launch(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(LoginActivity.class);
        waitForToast("用户名或密码错误");
        assertEquals(null, MyApp.getInstance().getCurrentUser());
    }
}
