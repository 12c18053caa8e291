/*
 * Robolectric tests of the update check that HomeActivity makes at start. The server's first
 * appVersions entry is changed by reflection before home() runs, which decides whether a dialog
 * appears and whether it can be closed. In the download path, the test reads the APK through the
 * install intent and compares it with the server's file.
 */
package com.example.howl.ddwuyoudriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/** Home asks getAppVersion at start; a newer versionCode than the manifest's offers the update. */
public class UpdateTest extends AppTest {
    /**
     * Both storage permissions are granted before home() in the download test, so it proceeds
     * without a request.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The version entry the stand-in server loaded from its data file (versionCode 2, not a must). */
    private static Object serverVersion() {
        // The version list sits in the server's private data, and a change made before home()
        // shapes the next answer.
        Object api = ReflectionHelpers.getField(TestMyApp.server, "api");
        return ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(api, "data"), "appVersions")).get(0);
    }

    private static AlertDialog updateDialog() {
        // The dialog shows only after the asynchronous version answer, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        shadowOf(app()).grantPermissions(STORAGE);
        home("13800000001");
        AlertDialog dialog = updateDialog();
        assertEquals("发现新版本 1.1", ((TextView) dialog.findViewById(R.id.tv_tite)).getText().toString());
        // The close icon shows when the update is not a must.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.im_exit).getVisibility());

        dialog.findViewById(R.id.bt_ok).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        // The queue is peeked twice so that earlier non-VIEW intents do not end the wait too
        // early.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app()).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] file;
        // The file is read through the content resolver from the URI the install intent carries.
        try (InputStream in = app().getContentResolver().openInputStream(install.getData())) {
            file = in.readAllBytes();
        }
        assertArrayEquals(fetch(TestMyApp.server.baseUrl() + "/dd/app/download/driver-1.1.apk"), file);
        // When done, the progress dialog reports the downloaded size and closes.
        assertEquals("已下载 2KB", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
        assertFalse(progress.isShowing());
    }

    @Test
    public void mustUpdateHasNoCloseIconAndAnEqualVersionShowsNothing() {
        // Version code 1 is not newer than the app's own, so no dialog may appear.
        ReflectionHelpers.setField(serverVersion(), "appVersionCode", 1);
        // Location is granted and storage not yet: the app asks for storage once the server's answer
        // is in, and the user allows it.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home("13800000001");
        // Started intents are consumed until one asks for WRITE_EXTERNAL_STORAGE, the storage
        // request sent after the server answers.
        waitFor(() -> {
            Intent asked = shadowOf(app()).getNextStartedActivity();
            return asked != null && Arrays.asList(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                    .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        });
        shadowOf(app()).grantPermissions(STORAGE);
        // Both results are 0, PackageManager.PERMISSION_GRANTED, as if the user allowed the
        // request.
        home.onRequestPermissionsResult(555, STORAGE, new int[]{0, 0});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Version 2 as a must, answered to a second home() in the same test, hides the close icon.
        ReflectionHelpers.setField(serverVersion(), "appVersionCode", 2);
        ReflectionHelpers.setField(serverVersion(), "mustUpdate", true);
        home("13800000001");
        assertEquals(View.GONE, updateDialog().findViewById(R.id.im_exit).getVisibility());
    }
}
