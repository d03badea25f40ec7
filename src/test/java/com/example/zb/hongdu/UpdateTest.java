package com.example.zb.hongdu;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check at start.
 */
public class UpdateTest extends AppTestBase {
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private AlertDialog waitForUpdateDialog() {
        waitUntil("update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void refusedPermissionOnlyShowsTheSnackbar() {
        startApp();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(HDApplication.REQUEST_MOUNT_AND_WRITE, request.requestCode);
        assertArrayEquals(WRITE, request.requestedPermissions);

        activity.onRequestPermissionsResult(HDApplication.REQUEST_MOUNT_AND_WRITE, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.permission_mount_write_storage_not_granted)));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void grantedPermissionOffersTheUpdateAndInstallsIt() throws Exception {
        startApp();
        activity.onRequestPermissionsResult(HDApplication.REQUEST_MOUNT_AND_WRITE, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = waitForUpdateDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/img/hongdu-2.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void heldPermissionChecksAtOnceAndDecliningDoesNothingMore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        startApp();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = waitForUpdateDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
