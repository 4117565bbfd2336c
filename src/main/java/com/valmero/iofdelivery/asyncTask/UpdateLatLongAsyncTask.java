/*
 * Sends an order's coordinates to the server behind a progress dialog that cannot be dismissed,
 * then shows the server's message. onPreExecute shows the dialog, doInBackground delegates to
 * ServerConnections.updateLatLong, and onPostExecute closes the dialog and reads Status, Code and
 * Message. On success it broadcasts a "REFRESH" intent carrying the order before showing the
 * message.
 */
package com.valmero.iofdelivery.asyncTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.utils.AppUtils;
import com.valmero.iofdelivery.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLatLongAsyncTask extends AsyncTask<Void, Void, String> {

	private Context ctx;
	private ProgressDialog pd;
	private OrderInfo1 info;

	public UpdateLatLongAsyncTask(Context _ctx, OrderInfo1 info) {
		ctx = _ctx;
		this.info=info;
		
	}

	@Override
	protected String doInBackground(Void... params) {
		return ServerConnections.updateLatLong(info);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.e("update latlong", result);
		// pd is only set in onPreExecute, so the check avoids touching a dialog that was never
		// created or is already gone.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		Boolean status = false;
		if (result != null) {
			try {
				JSONObject main = new JSONObject(result);

				status = main.getBoolean("Status");
				String code = main.getString("Code");
				String msg = main.getString("Message");
				// Unlike the tracking task, Code must be exactly "OK" here, case included.
				if (status && code.equals("OK")) {
					// The order rides along as a Serializable extra under "DAO", so receivers get
					// a copy of OrderInfo1 and not this instance.
					ctx.sendBroadcast(new Intent("REFRESH").putExtra("DAO",info));
					openUtilityDialog(ctx,msg);
				}
				else
				{
				AppUtils.openUtilityDialog(ctx, msg);	
				}

			} catch (JSONException e) {
				e.printStackTrace();
				AppUtils.openUtilityDialog(ctx, "Please try again.");
			}
		}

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
     * Shows the message with one Ok button whose only action is to dismiss the dialog.
     */
    public void openUtilityDialog(Context ctx,String message) {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }}
