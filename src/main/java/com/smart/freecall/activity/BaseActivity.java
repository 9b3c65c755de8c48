/*
 * Base for the app's screens. next and back wrap starting and finishing an activity with paired
 * slide animations, and a static factory builds a focusable, content-sized popup for centred
 * confirm panels.
 */
package com.smart.freecall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.smart.freecall.R;

/**
 * 所有页面的基类: 切换动画和居中弹出面板
 */
public class BaseActivity extends Activity {

	/** 打开新页面(左滑进入) */
	public void next(Intent intent) {
		startActivity(intent);
		// Must run right after startActivity to replace the transition of that launch.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 关闭页面(右滑退出) */
	public void back(Activity activity) {
		activity.finish();
		// Applied to the given activity after finish so its exit uses the right-slide pair.
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 居中确认面板; 调用方用 showAtLocation(..., Gravity.CENTER, 0, 0) 显示, 按钮里 dismiss.
	 * @param outsideClose true: 点面板外也关闭面板(返回键总是关闭)
	 */
	public static PopupWindow createPopupWindow4panel(View view, boolean outsideClose) {
		// The last argument makes the popup focusable, so it receives key events such as Back.
		PopupWindow popwin = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 需要背景, 点外部和返回键才能关闭
		popwin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popwin.setOutsideTouchable(outsideClose);
		return popwin;
	}
}
