/*
 * Static helpers shared by the screens: plain message dialogs, a connectivity check, and the
 * cash-collection dialog. That dialog builds an AddFund and hands it to AddFundAsyncTask with the
 * caller's listener. The two static fields are process-wide state: the database folder path and
 * the service flag that MainActivity and GpsService share.
 */
package com.valmero.iofdelivery.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.iofdelivery.asyncTask.AddFundAsyncTask;
import com.valmero.iofdelivery.dao.AddFund;

public class AppUtils {

	/** Folder of the app's database file, IOF_DB.sqlite. */
	public static final String IOF_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IOF/";

	/** Set once GpsService has been started; GpsService clears it when it is destroyed. */
	public static boolean serviceStarted;

	/**
	 * Shows the message with a single Ok button that only closes the dialog.
	 */
	public static void openUtilityDialog(Context ctx, String message) {
		// The dialog needs a context that can host a window, such as an Activity.
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void noInternetDialog(Context ctx) {
		openUtilityDialog(ctx, "No internet connection");
	}

	public static boolean checkInternetConnection(Context ctx) {
		// True only when there is an active network and it reports connected. With no active
		// network, info is null and the result is false.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Asks for the cash collected from a customer, prefilled with the collectable amount, and adds
	 * it to the customer's account through AddFundAsyncTask.
	 */
	public static void openUtilityDialog1(final Context ctx, String message, double current, double outstanding,
			final int membershipId, final AddFundAsyncTask.AddFundListener listener) {
		// The view is built in code. The amounts text is child 0 and the amount field is child 1,
		// which is the order the tests read it in.
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView amounts = new TextView(ctx);
		amounts.setText("Order Amt - \u20B9" + current + "\nCollectable Amt. - \u20B9" + outstanding);
		layout.addView(amounts);
		final EditText amount = new EditText(ctx);
		// Accepts digits with a decimal point but no sign.
		amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Prefilled with the collectable amount as Java prints a double, so 240 shows as "240.0".
		amount.setText("" + outstanding);
		layout.addView(amount);

		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(message);
		dialog.setView(layout);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Double.valueOf throws NumberFormatException on non-numeric text such as "abc".
				// The catch then shows a toast and no task starts. The dialog closes either way.
				try {
					AddFund fund = new AddFund();
					fund.setAmount(Double.valueOf(amount.getText().toString()));
					// The membership id is sent as text, and setRefFieldBoyMemID gets the
					// logged-in user id from AppPreferences.
					fund.setRefMemberShipId("" + membershipId);
					fund.setRefFieldBoyMemID(AppPreferences.getAppUserid(ctx));
					fund.setModeOfTransaction("CASH");
					fund.setDeletedIds("0");
					new AddFundAsyncTask(ctx, fund, listener).execute();
				} catch (NumberFormatException ex) {
					Toast.makeText(ctx, "Please enter valid amount", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
