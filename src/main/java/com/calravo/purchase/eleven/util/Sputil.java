package com.calravo.purchase.eleven.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences
 */
public class Sputil {

	private SharedPreferences sp;

	public Sputil(Context context, String pre_name) {
		sp = context.getSharedPreferences(pre_name, Context.MODE_PRIVATE);
	}

	public int getValue(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public long getValue(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void setValue(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void setValue(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}
}
