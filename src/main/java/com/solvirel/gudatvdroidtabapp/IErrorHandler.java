package com.solvirel.gudatvdroidtabapp;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Implemented by the screens that report errors to the user in a dialog.
 * 
 */

public interface IErrorHandler {

	/**
	 * Callers pass a null clickListener when the button needs no action of its own.
	 */
	public void showErrorDialog(String title, String message,
			String buttonText, DialogInterface.OnClickListener clickListener,
			Context context);
}
