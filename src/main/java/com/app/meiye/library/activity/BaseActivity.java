/*
 * Base activity that gives each subclass a Handler whose messages come back to the activity's own
 * handleMessage; this default consumes nothing.
 */
package com.app.meiye.library.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.InstrumentedActivity;

import java.util.ArrayList;

public class BaseActivity extends InstrumentedActivity implements Handler.Callback{	
	public static ArrayList<Activity> activities = new ArrayList<Activity>();
	public Handler UIHandler;
	public BaseActivity() {
		super();
		UIHandler = new Handler(this);
	}
	@Override
	public boolean handleMessage(Message msg) {		
		return false;
	}
}
