/*
 * Hosts a permission request. A PermissionUtil bound to this activity requests the permissions and
 * receives the results forwarded here. When it reports that all permissions are handled, the
 * activity finishes and then notifies the static callback, if one was set beforehand.
 */
package com.bridetra.platform.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridetra.platform.util.PermissionUtil;

/**
 * Asks for the game's permissions; when all are granted it finishes and tells the callback.
 */
public class GamePermissionActivity extends Activity {

	/**
	 * The field is static so that a caller can set it before starting this activity. It stays set
	 * across instances until it is replaced.
	 */
	private static PermissionUtil.OnApplyPermissionListener sCallBack;

	private PermissionUtil mPermissionUtil;

	public static void setCallBack(PermissionUtil.OnApplyPermissionListener callBack) {
		sCallBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPermissionUtil = new PermissionUtil(this);
		mPermissionUtil.setOnApplyPermissionListener(new PermissionUtil.OnApplyPermissionListener() {
			@Override
			public void onAfterApplyAllPermission() {
				finish();
				if (sCallBack != null) {
					sCallBack.onAfterApplyAllPermission();
				}
			}
		});
		mPermissionUtil.requestPermissionsSimple();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Without this forwarding, PermissionUtil would never learn the user's answer, and the
		// listener would not fire.
		mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPermissionUtil.onActivityResult(requestCode, resultCode, data);
	}
}
