package com.example.howl.ddwuyoudriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.activity.HomeActivity;
import com.example.howl.ddwuyoudriver.activity.SplashActivity;
import com.example.howl.ddwuyoudriver.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Screens are started as the app starts them: each test follows the intents the app sends.
 * Replies from the server arrive on xUtils threads and reach the screens once the paused main
 * looper is idled, which waitFor does.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's storage is there, as on a device (Robolectric's default is removed). */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Waits for the screen the app starts next, checks it is cls, and starts it. */
    protected <T extends Activity> T next(Class<T> cls) {
        waitFor(() -> {
            Intent started = shadowOf(app()).peekNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                shadowOf(app()).getNextStartedActivity(); // a permission request
                return false;
            }
            return started != null;
        });
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** The start with a saved phone and password: splash, login, Home; a reply still due is let in first. */
    protected HomeActivity home(String phone) {
        waitForRequests();
        SPUtil.saveData(app(), "phone", phone);
        SPUtil.saveData(app(), "pass", "123456");
        launch(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(HomeActivity.class);
    }

    /** A finger's click: xUtils drops an @Event click within 300 ms (wall clock) of the one before. */
    protected static void tap(View view) {
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppTest.class.getClassLoader(),
                "org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        view.performClick();
    }

    protected static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within 15 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the requests the app sent (xUtils runs them on one pool) are answered. */
    protected static void waitForRequests() {
        ThreadPoolExecutor requests = ((PriorityExecutor) ReflectionHelpers.getStaticField(HttpTask.class, "HTTP_EXECUTOR")).getThreadPoolExecutor();
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
    }

    protected static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The bytes the server serves at this URL. */
    protected static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }
}
