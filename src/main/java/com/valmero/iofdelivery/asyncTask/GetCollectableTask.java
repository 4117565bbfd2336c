/*
 * Asks the server for the amounts to collect for an order, using the member id, order id and
 * orderIds given to the constructor. On success it passes four payload values to a TaskListener as
 * strings: credit used, collectable amount, cash balance and delivery charges. A non-OK reply or
 * any parse error shows a toast instead, so the listener hears only about success.
 */
package com.valmero.iofdelivery.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valmero.iofdelivery.utils.ServerConnections;

import org.json.JSONObject;

public class GetCollectableTask extends AsyncTask<Void, Void, String> {

	private Context ctx;
	private TaskListener listener;
	private Boolean showProgress;
	private ProgressDialog pd;
	private int orderId, memid;
	/**
	 * Passed unchanged to ServerConnections.getCollectable together with memid and orderId.
	 */
	private String orderIds;

	public GetCollectableTask(Activity _ctx, int orderId, int memid,
			String orderIds, TaskListener listener, boolean showProgress) {
		this.ctx = _ctx;
		this.listener = listener;
		this.orderId = orderId;
		this.memid = memid;
		this.orderIds = orderIds;
		this.showProgress = showProgress;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ServerConnections.getCollectable(memid, orderId, orderIds);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("collectable", result);
		super.onPostExecute(result);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		try {
			JSONObject object = new JSONObject(result);
			// Code is compared ignoring case here, so "ok" is also accepted.
			if (object.getBoolean("Status")
					&& object.getString("Code").equalsIgnoreCase("OK")) {
				JSONObject payload = object.getJSONObject("Payload");
				String CreditUsedAmt = payload.getString("CreditUsedAmt");
				String CollectableAmount = payload
						.getString("CollectableAmount");
				String CashBalance = payload.getString("CashBalance");
				String del_charge = payload.getString("DeliveryCharges");
				if (listener != null) {

					// The values are passed as the server's text with no numeric parsing, so the
					// receiver must convert them itself.
					listener.onTaskComplete(CreditUsedAmt, CollectableAmount,
							CashBalance, del_charge);
				}

			} else {
				Toast.makeText(ctx, "No response from server", Toast.LENGTH_LONG)
						.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a missing payload key, ends in the same toast as a rejected
			// reply.
			Toast.makeText(ctx, "No response from server", Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (showProgress) {
			pd = new ProgressDialog(ctx);
			pd.setCancelable(false);
			pd.setMessage("Please wait...");
			pd.show();
		}

	}

	/**
	 * Called only after a successful reply, on the UI thread from onPostExecute.
	 */
	public interface TaskListener {
		public void onTaskComplete(String creditUsedAmt,
				String collectableAmount, String cashBalance,
				String deliveryCharges);
	}

}
