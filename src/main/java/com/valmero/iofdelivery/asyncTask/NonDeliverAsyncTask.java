/*
 * Reports an order as not delivered, with the user's comment, through
 * ServerConnections.nonDelivery. On an OK reply it broadcasts a "REFRESH" intent carrying the
 * order and shows the server message in this class's dialog. Pressing Ok in that dialog pops two
 * fragment back-stack entries. Any other outcome shows a message through AppUtils and leaves the
 * screen as it is.
 */
package com.valmero.iofdelivery.asyncTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.utils.AppUtils;
import com.valmero.iofdelivery.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

public class NonDeliverAsyncTask extends AsyncTask<Void, Void, String> {

	private Context ctx;
	private ProgressDialog pd;
	private OrderInfo1 info;
	private String Comment;

	public NonDeliverAsyncTask(Context _ctx, OrderInfo1 info,
			String Comment) {
		this.ctx = _ctx;
		this.info = info;
		this.Comment = Comment;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ServerConnections.nonDelivery(info, Comment);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.e("confirm delivery", String.valueOf(result));
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		// Assigned but read nowhere after this; the branches below rely on the parsed values
		// directly.
		Boolean status = false;
		if (result != null) {
			try {
				JSONObject main = new JSONObject(result);
				status = main.getBoolean("Status");
				String code = main.getString("Code");
				String msg = main.getString("Message");
				if (status && code.equals("OK")) {

					// Sent before the dialog appears, so "REFRESH" receivers get the order in the
					// "DAO" extra whether or not Ok is pressed.
					ctx.sendBroadcast(new Intent("REFRESH").putExtra("DAO", info));

					openUtilityDialog(ctx, msg);

				} else {
					AppUtils.openUtilityDialog(ctx, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtils.openUtilityDialog(ctx, "Please try again.");
			}
		} else{
			// A null result gets the same retry prompt as a parse failure.
			AppUtils.openUtilityDialog(ctx, "Please try again.");}
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(ctx);
		pd.setCancelable(false);
		pd.setMessage("Please wait...");
		pd.show();
	}
	
	/**
	 * ctx must be an ActionBarActivity because the click handler casts it. The two popBackStack
	 * calls each remove one fragment entry, so Ok moves two levels back.
	 */
	public void openUtilityDialog(final Context ctx,String message){
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((ActionBarActivity) ctx)
								.getSupportFragmentManager()
								.popBackStack();
						((ActionBarActivity) ctx)
						.getSupportFragmentManager()
						.popBackStack();
						dialog.dismiss();
					}
				});
		dialog.show();
	}
}
