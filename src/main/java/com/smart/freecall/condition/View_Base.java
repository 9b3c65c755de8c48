/*
 * Contract for components that build a UI, then expose, clear and resume it.
 */
package com.smart.freecall.condition;

import android.view.View;

public interface View_Base {
	public abstract void initUI();
	public abstract View getContentView();
	public abstract void removeAllViews();
	public abstract void onResume();
}
