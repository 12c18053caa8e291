package com.example.howl.ddwuyoudriver;

import android.support.v4.content.FileProvider;

import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.view.DialogUtils;
import com.example.howl.ddwuyoudriver.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.util.HashMap;

import driverserver.DriverServer;

/**
 * Robolectric's application for tests (Test + MyApp): statics that outlive a test are reset, and
 * each test gets a fresh server replacement that the app is pointed at through URL_M.change.
 */
public class TestMyApp extends MyApp {
    public static DriverServer server;

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(x.Ext.class, "app", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DialogUtils.class, "dialog", null);
        ReflectionHelpers.setStaticField(LoadingDialog.class, "dialog", null);
        // FileProvider keeps the folders of the first test that used it
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        if (server != null) {
            server.stop();
        }
        server = DriverServer.start(0, System.getProperty("driverserver.keystore"), "changeit");
        URL_M.change("localhost:" + server.port());
        super.onCreate();
    }
}
