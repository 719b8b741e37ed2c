/*
 * Shows a toast centred on the screen instead of at the default position. LENGTH_SHORT mirrors
 * Toast's constant so callers need not import Toast.
 */
package com.mideria.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

	/**
	 * 在屏幕中间显示文字提示
	 */
	public static void textToastCenter(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
