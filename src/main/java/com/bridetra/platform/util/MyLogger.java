/*
 * Logger bound to a fixed tag. Each getLogger call creates a new instance, even for the same tag.
 */
package com.bridetra.platform.util;

import android.util.Log;

public class MyLogger {

	private String mTag;

	private MyLogger(String tag) {
		mTag = tag;
	}

	public static MyLogger getLogger(String tag) {
		return new MyLogger(tag);
	}

	public void d(String msg) {
		Log.d(mTag, msg);
	}

	public void e(String msg) {
		Log.e(mTag, msg);
	}
}
