/*
 * Tests PermissionUtil and GamePermissionActivity. With everything granted, applyPermission
 * returns false and starts nothing. Opening the activity requests ALL, and refusing the first
 * entry, READ_SMS, takes one of two paths. With a rationale, the activity explains and asks again.
 * Without one, it sends the user to the app's settings and finishes if the permission is still
 * missing on return. ALL is public because other tests reuse it as the expected request.
 */
package com.bridetra.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.bridetra.platform.permission.GamePermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

	public static final String[] ALL = {Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
			Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};

	/**
	 * setup() runs create through resume, and the request has been made by the time it returns.
	 */
	private Activity ask() {
		return Robolectric.buildActivity(GamePermissionActivity.class).setup().get();
	}

	private void refuseFirst(Activity activity) {
		int[] results = new int[ALL.length];
		// -1 is PERMISSION_DENIED, so only READ_SMS is refused; the zeros grant the rest.
		results[0] = -1;
		activity.onRequestPermissionsResult(10001, ALL, results);
	}

	@Test
	public void allGrantedAlreadyStartsNothing() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// false means there was nothing to request.
		assertFalse(PermissionUtil.applyPermission(activity, null));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void refusedWithRationaleExplainsAndAsksAgain() {
		// A rationale only for READ_SMS selects the explain-and-retry path.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.READ_SMS, true);
		Activity activity = ask();
		ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
		refuseFirst(activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(PermissionUtil.EXPLAIN_PHONE, shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A different request object proves the positive button issued a new request.
		assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void refusedForGoodOpensSettingsAndFinishesWhenStillMissing() {
		Activity activity = ask();
		// Clears earlier starts so the settings intent is the next one read.
		shadowOf(activity).clearNextStartedActivities();
		refuseFirst(activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// With no rationale, the message tells the user to enable the phone permission in the
		// window that opens.
		assertEquals("请在打开的窗口的权限中开启电话权限，以正常使用本应用", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.brarilio.mxhdw.baidu", settings.getDataString());
		// Returning RESULT_CANCELED while READ_SMS is still not granted must finish the activity.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
