/*
 * The flag belongs to the listener instance, so one instance shared by several views lets only the
 * first click from any of them through.
 */
package com.melrolia.appwidget.worldclock;

import android.view.View;

/**
 * Hands a click to onOneClick only once; later clicks are dropped until reset() is called.
 */
public abstract class MyOnceOnClickListener implements View.OnClickListener {
	private boolean clicked = false;

	public abstract void onOneClick(View v);

	@Override
	public final void onClick(View v) {
		if (!clicked) {
			clicked = true;
			onOneClick(v);
		}
	}

	public void reset() {
		clicked = false;
	}
}
