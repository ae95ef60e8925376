package com.solvirel.gudatvdroidtabapp.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Singular class to handle creation of the dialog boxes used in the
 * application.
 * 
 */

public class Dialogs {

	/**
	 * Shows error messages box having only one button that allows user to
	 * continue.
	 * 
	 * @param dialogCaption
	 *            The text to be displayed in the title bar
	 * @param dialogText
	 *            The message to be displayed to the user
	 * @param buttonCaption
	 *            The text to be displayed on the button
	 * @param yesButtonListener
	 *            Reference to the click listener to be notified when user
	 *            presses the button
	 * @param caller
	 *            Reference to the calling activity
	 */
	public static AlertDialog errorDialogOneButton(String dialogCaption,
			String dialogText, String buttonCaption,
			DialogInterface.OnClickListener yesButtonListener, Context caller) {
		AlertDialog.Builder builder = new AlertDialog.Builder(caller);
		builder.setTitle(dialogCaption);
		builder.setMessage(dialogText);
		builder.setPositiveButton(buttonCaption, yesButtonListener);

		return builder.create();

	}

	/**
	 * Shows error messages box with two buttons that allows user to select
	 * appropriate action.
	 * 
	 * @param dialogCaption
	 *            The text to be displayed in the title bar
	 * @param dialogText
	 *            The message to be displayed to the user
	 * @param yesButtonCaption
	 *            The text to be displayed on the positive button
	 * @param yesButtonListener
	 *            Reference to the click listener to be notified when user
	 *            presses the positive button
	 * @param noButtonCaption
	 *            The text to be displayed on the negative button
	 * @param noButtonListener
	 *            Reference to the click listener to be notified when user
	 *            presses the negative button
	 * @param caller
	 *            Reference to the calling activity
	 */
	public static AlertDialog errorDialogTwoButton(String dialogCaption,
			String dialogText, String yesButtonCaption,
			DialogInterface.OnClickListener yesButtonListener, String noButtonCaption,
			DialogInterface.OnClickListener noButtonListener, Context caller) {
		AlertDialog.Builder builder = new AlertDialog.Builder(caller);
		builder.setTitle(dialogCaption);
		builder.setMessage(dialogText);
		builder.setPositiveButton(yesButtonCaption, yesButtonListener);
		builder.setNegativeButton(noButtonCaption, noButtonListener);

		return builder.create();
	}

	/**
	 * Shows progress activity dialog.
	 * 
	 * @param dialogCaption
	 *            The text to be displayed in the title bar
	 * @param dialogText
	 *            The message to be displayed to the user
	 * @return Reference to the created progress box.
	 */
	public static ProgressDialog showProgressActivityDialog(
			String dialogCaption, String dialogText, Context caller) {
		return ProgressDialog.show(caller, dialogCaption, dialogText);
	}

	/**
	 * Dismisses progress activity dialog.
	 * 
	 * @param progressDialog
	 *            Reference to progress dialog.
	 */
	public static void dismissProgressActivityDialog(
			ProgressDialog progressDialog) {
		progressDialog.dismiss();
	}
}
