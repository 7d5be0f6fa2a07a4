/*
 * Application object holding a shared instance, the activity list used for exit, a share flag read
 * by MainActivity, and a preferences helper on the purchase_sp file.
 */
package com.calravo.purchase.eleven;

import android.app.Activity;
import android.app.Application;

import com.calravo.purchase.eleven.util.Sputil;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	public boolean isShareOk;
	public static List<Activity> activitys=new ArrayList<Activity>();
	private String PER_FILE = "purchase_sp";
	private Sputil sputil;

	private static MyApplication instance;

	public boolean isTest = false;

	/**
	 * Returns the instance stored in onCreate; before that it builds a plain one whose sputil is
	 * null.
	 */
	public static MyApplication getInstance() {
		synchronized (MyApplication.class) {
			if (instance == null) {
				instance = new MyApplication();
			}
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		if(sputil==null){
			sputil=new Sputil(this,PER_FILE);
		
		}
	}

	/**
	 * Null gives the shared helper from onCreate; any other name builds a new helper on each call.
	 */
	public Sputil getSputil(String pre_name) {
		if(pre_name==null){
			return sputil;
		}else{
			return new Sputil(this, pre_name);
		}
	}
	
	public void setSputil(Sputil sputil) {
		this.sputil = sputil;
	}

}
