/*
 * AlertDialog subclass that adds nothing; its protected constructor only passes the context up.
 */
package com.smart.freecall.view;

import android.app.AlertDialog;
import android.content.Context;

public class MAlertDialog extends AlertDialog {

	protected MAlertDialog(Context context) {
		super(context);
	}

}
