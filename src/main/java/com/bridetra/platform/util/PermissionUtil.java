/*
 * Checks and requests a fixed set of seven Android runtime permissions (SMS, calls, phone state,
 * coarse location and external storage) on API 23 and above. The static applyPermission builds a
 * throwaway instance, checks every permission and, if any is missing, starts
 * GamePermissionActivity with the listener handed over statically. An owning activity drives the
 * instance: requestPermissionsSimple fills the permission list and asks the system, and the
 * activity's permission and activity result callbacks must be forwarded to
 * onRequestPermissionsResult and onActivityResult. Those steps re-request, explain, or send the
 * user to the app settings screen, then either call the listener once every permission is granted
 * or finish the activity.
 */
package com.bridetra.platform.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bridetra.platform.permission.GamePermissionActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

	/**
	 * Used both for the MyLogger instance and for direct android.util.Log output.
	 */
	private static final String TAG = "PermissionUtil";

	public static final String EXPLAIN_PHONE = "需要读取手机信息的权限来标识您的身份";

	public static final String EXPLAIN_LOCATION = "需要读取地理位置信息来定位应用使用情况";

	public static final String EXPLAIN_STORAGE = "需要您允许我们读写你的存储卡，以方便我们临时保存一些数据";

	/**
	 * These group tags are stored as each PermissionBean's requestCode, but requestPermissions
	 * always sends the phone tag to the system, so results come back with that code.
	 */
	public static final int PERMISSION_PHONE_GROUP_TAG = 10001;
	public static final int PERMISSION_LOCATION_GROUP_TAG = 20001;
	public static final int PERMISSION_STORAGE_GROUP_TAG = 30001;
	public static final int PERMISSION_CONTACT_GROUP_TAG = 40001;

	/**
	 * Passed to startActivityForResult for the settings screen; onActivityResult reacts only to
	 * this code.
	 */
	private static final int REQUEST_OPEN_APPLICATION_SETTINGS_CODE = 12345;

	/**
	 * Called once every permission in mPermissionBeans is granted; null means nothing is notified.
	 */
	private OnApplyPermissionListener mOnApplyPermissionListener;

	private Activity mActivity;
	private MyLogger mLog = MyLogger.getLogger(TAG);

	/**
	 * Each call to setRequestPermissionsSimple appends seven more beans, so repeated calls grow
	 * the list; lookups return the first matching entry.
	 */
	private List<PermissionBean> mPermissionBeans = new ArrayList<PermissionBean>();

	public PermissionUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns true only on API 23+ with a non-null activity when at least one permission is
	 * missing, and only then launches GamePermissionActivity; otherwise it returns false and
	 * starts nothing.
	 */
	public static boolean applyPermission(Activity activity,
			OnApplyPermissionListener listener) {
		boolean needShowDialog = false;
		if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionUtil permissionUtil = new PermissionUtil(activity);
			boolean[] result = permissionUtil.check();
			// Stops at the first missing permission, since one is enough to show the screen.
			for (int i = 0; i < result.length && !needShowDialog; i++) {
				if (!result[i]) {
					needShowDialog = true;
				}
			}
			if (needShowDialog) { // 如果有权限需要申请
				Intent intent = new Intent(activity,
						GamePermissionActivity.class);
				// The listener is set statically before the activity starts so it is in place when
				// that activity runs.
				GamePermissionActivity.setCallBack(listener);
				activity.startActivity(intent);
			}
		}

		return needShowDialog;
	}

	public void setOnApplyPermissionListener(
			OnApplyPermissionListener onApplyPermissionListener) {
		mOnApplyPermissionListener = onApplyPermissionListener;
	}

	public interface OnApplyPermissionListener {
		void onAfterApplyAllPermission();
	}

	/**
	 * Any permission outside the phone and location sets falls through to the storage name,
	 * explanation and tag, e.g. a contacts permission is shown under the storage group.
	 */
	private PermissionBean createBean(String permission) {
		PermissionBean bean = null;

		if (permission.equals(Manifest.permission.READ_SMS)
				|| permission.equals(Manifest.permission.SEND_SMS)
				|| permission.equals(Manifest.permission.CALL_PHONE)
				|| permission.equals(Manifest.permission.READ_PHONE_STATE)) { // 手机
			bean = new PermissionBean("电话", permission, EXPLAIN_PHONE,
					PERMISSION_PHONE_GROUP_TAG);
		} else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
				|| permission
						.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) { // 粗略/精准位置
			bean = new PermissionBean("地理位置", permission, EXPLAIN_LOCATION,
					PERMISSION_LOCATION_GROUP_TAG);
		} else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| permission
						.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) { // 存储空间
			bean = new PermissionBean("存储空间", permission, EXPLAIN_STORAGE,
					PERMISSION_STORAGE_GROUP_TAG);
		} else {
			bean = new PermissionBean("存储空间", permission, EXPLAIN_STORAGE,
					PERMISSION_STORAGE_GROUP_TAG);
		}
		return bean;
	}

	/**
	 * A null or empty array leaves the list unchanged.
	 */
	private void setRequestPermissions(String[] permissions) {
		if (permissions == null || permissions.length == 0) {
			return;
		}

		for (String permission : permissions) {
			mPermissionBeans.add(createBean(permission));
		}
	}

	/**
	 * Order is four phone entries, one location entry, then two storage entries; check's result
	 * array follows this order.
	 */
	private void setRequestPermissionsSimple() {
		mPermissionBeans.add(new PermissionBean("电话", Manifest.permission.READ_SMS,
				EXPLAIN_PHONE, PERMISSION_PHONE_GROUP_TAG));
		mPermissionBeans.add(new PermissionBean("电话", Manifest.permission.SEND_SMS,
				EXPLAIN_PHONE, PERMISSION_PHONE_GROUP_TAG));
		mPermissionBeans.add(new PermissionBean("电话",
				Manifest.permission.CALL_PHONE, EXPLAIN_PHONE,
				PERMISSION_PHONE_GROUP_TAG));
		mPermissionBeans.add(new PermissionBean("电话",
				Manifest.permission.READ_PHONE_STATE, EXPLAIN_PHONE,
				PERMISSION_PHONE_GROUP_TAG));
		mPermissionBeans.add(new PermissionBean("地理位置",
				Manifest.permission.ACCESS_COARSE_LOCATION, EXPLAIN_LOCATION,
				PERMISSION_LOCATION_GROUP_TAG));
		mPermissionBeans.add(new PermissionBean("存储空间",
				Manifest.permission.WRITE_EXTERNAL_STORAGE, EXPLAIN_STORAGE,
				PERMISSION_STORAGE_GROUP_TAG));
		mPermissionBeans.add(new PermissionBean("存储空间",
				Manifest.permission.READ_EXTERNAL_STORAGE, EXPLAIN_STORAGE,
				PERMISSION_STORAGE_GROUP_TAG));
	}

	/**
	 * result[i] matches mPermissionBeans.get(i); a null activity counts every permission as not
	 * granted.
	 */
	private boolean[] check() {

		setRequestPermissionsSimple();

		boolean[] result = new boolean[mPermissionBeans.size()];
		for (int i = 0; i < mPermissionBeans.size(); ++i) {
			if (mActivity != null
					&& ContextCompat.checkSelfPermission(mActivity,
							mPermissionBeans.get(i).permission) == PackageManager.PERMISSION_GRANTED) {
				result[i] = true;
			} else {
				result[i] = false;
			}
		}
		return result;
	}

	/**
	 * When any permission is missing, the whole list is requested in one system call, including
	 * already granted entries; the listener runs only when nothing is missing. Throwables are
	 * logged and swallowed, so a failure leaves the listener uncalled.
	 */
	private void requestPermissions() {

		try {
			String[] permissions = null;
			String[] explains = null;
			int[] requestCodes = null;

			int size = mPermissionBeans.size();
			permissions = new String[size];
			explains = new String[size];
			requestCodes = new int[size];

			for (int i = 0; i < mPermissionBeans.size(); i++) {
				PermissionBean bean = mPermissionBeans.get(i);
				permissions[i] = bean.permission;
				explains[i] = bean.explain;
				requestCodes[i] = bean.requestCode;
			}

			for (PermissionBean bean : mPermissionBeans) {
				if (ContextCompat.checkSelfPermission(mActivity,
						bean.permission) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(mActivity, permissions,
							PermissionUtil.PERMISSION_PHONE_GROUP_TAG);
					return;
				}
			}
			if (mOnApplyPermissionListener != null) {
				mOnApplyPermissionListener.onAfterApplyAllPermission();
			}
		} catch (Throwable throwable) {
			mLog.e(throwable.getMessage());
		}
	}

	/**
	 * Call once per instance; a second call appends the seven beans again.
	 */
	public void requestPermissionsSimple() {
		setRequestPermissionsSimple();
		requestPermissions();
	}

	/**
	 * Only the phone, storage and contact codes are handled; results with any other code are
	 * ignored.
	 */
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_PHONE_GROUP_TAG
				|| requestCode == PERMISSION_STORAGE_GROUP_TAG
				|| requestCode == PERMISSION_CONTACT_GROUP_TAG) {
			// The first denied entry decides the outcome and returns, so at most one dialog
			// appears; e.g. grantResults {GRANTED, DENIED} shows a dialog for permissions[1].
			for (int i = 0; i < grantResults.length; ++i) {
				// 1. If user refuse...
				if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
					// 2. If active refuse, give an explain about the permission
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							mActivity, permissions[i])) {
						// Rationale is shown when the user refused but can still be asked; the OK
						// button repeats the whole request.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity)
								.setTitle("权限申请")
								.setMessage(
										findPermissionExplain(permissions[i]))
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												requestPermissions();
											}
										});
						// Not cancelable, so the user must press a button and the flow cannot
						// stall silently.
						builder.setCancelable(false);
						builder.show();
					} else {
						// 3. If passive refuse, ask user to start settings to
						// open the permission

						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity)
								.setTitle("权限申请")
								.setMessage(
										"请在打开的窗口的权限中开启"
												+ findPermissionName(permissions[i])
												+ "权限，以正常使用本应用")
								.setPositiveButton(
										"去设置",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The settings screen is started for a result so
												// onActivityResult can re-check on return.
												openApplicationSettings(REQUEST_OPEN_APPLICATION_SETTINGS_CODE);
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Declining the settings route ends the owning
												// activity.
												mActivity.finish();
											}
										});
						builder.setCancelable(false);
						builder.show();
					}
					return;
				}
			}
			// With no denial in the results, the full list is still re-checked; if anything
			// remains missing, the request is repeated.
			if (isAllRequestedPermissionGranted()) {
				if (mOnApplyPermissionListener != null) {
					mOnApplyPermissionListener.onAfterApplyAllPermission();
				}
			} else {
				requestPermissions();
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_OPEN_APPLICATION_SETTINGS_CODE) {
			// After returning from settings, any permission still missing finishes the activity.
			if (isAllRequestedPermissionGranted()) {
				if (mOnApplyPermissionListener != null) {
					mOnApplyPermissionListener.onAfterApplyAllPermission();
				}
			} else {
				mActivity.finish();
			}
		}
	}

	public boolean isAllRequestedPermissionGranted() {
		// Below API 23 permissions are granted at install time, so the check passes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			mLog.d("The api level of system is lower than 23, so run app logic directly.");
			return true;
		} else {
			for (PermissionBean bean : mPermissionBeans) {
				if (ContextCompat.checkSelfPermission(mActivity,
						bean.permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * 跳转到当前应用的设置界面
	 */
	private boolean openApplicationSettings(int requestCode) {
		// Opens this package's system details screen; if starting it throws, the error is logged
		// and false is returned.
		try {
			Intent intent = new Intent(
					android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + mActivity.getPackageName()));

			intent.addCategory(Intent.CATEGORY_DEFAULT);
			mActivity.startActivityForResult(intent, requestCode);

			return true;
		} catch (Throwable e) {
			Log.e(TAG, "", e);
			return false;
		}
	}

	/**
	 * Linear search returning the first matching explanation, or null when the permission is not
	 * in the list, which leaves the dialog message null.
	 */
	private String findPermissionExplain(String permission) {
		if (mPermissionBeans != null) {
			for (PermissionBean bean : mPermissionBeans) {
				if (bean != null && bean.permission != null
						&& bean.permission.equals(permission)) {
					return bean.explain;
				}
			}
		}
		return null;
	}

	/**
	 * Same lookup for the display name; a null result is concatenated into the dialog text as
	 * "null".
	 */
	private String findPermissionName(String permission) {
		if (mPermissionBeans != null) {
			for (PermissionBean bean : mPermissionBeans) {
				if (bean != null && bean.permission != null
						&& bean.permission.equals(permission)) {
					return bean.name;
				}
			}
		}
		return null;
	}

	/**
	 * One requested permission with its display name, explanation text and group tag held in
	 * requestCode.
	 */
	public static class PermissionBean {
		public String name; // 权限显示名称
		public String permission; // 系统权限
		public String explain;
		public int requestCode;

		public PermissionBean(String name, String permission, String explain,
				int requestCode) {
			this.name = name;
			this.permission = permission;
			this.explain = explain;
			this.requestCode = requestCode;
		}
	}
}
