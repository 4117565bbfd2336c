/*
 * Fetches the logged-in user's order list from the server off the UI thread and turns the JSON
 * reply into OrderInfo objects for the caller. onPreExecute may show a blocking progress dialog.
 * doInBackground calls ServerConnections.getList with the stored user id. onPostExecute dismisses
 * the dialog, parses the reply and then calls the listener on every path. Orders without usable
 * coordinates get the marker "empty" as both latitude and longitude.
 */
package com.valmero.iofdelivery.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.valmero.iofdelivery.dao.OrderInfo;
import com.valmero.iofdelivery.listener.OnAsyncTaskComplete;
import com.valmero.iofdelivery.utils.AppPreferences;
import com.valmero.iofdelivery.utils.AppUtils;
import com.valmero.iofdelivery.utils.ServerConnections;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawRouteAsyncTask extends AsyncTask<Void, Void, String> {

	private Context ctx;
	private ProgressDialog pd;
	private OnAsyncTaskComplete listener;
	/**
	 * Read in onPreExecute; when false, pd is never created and the dismissal in onPostExecute is
	 * skipped.
	 */
	private Boolean showProgress;

	public DrawRouteAsyncTask(Context _ctx, OnAsyncTaskComplete listener,
			boolean showProgress) {
		this.ctx = _ctx;
		this.listener = listener;
		this.showProgress = showProgress;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ServerConnections.getList(AppPreferences
				.getAppUserid(ctx));
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		ArrayList<OrderInfo> info = new ArrayList<OrderInfo>();
		// These defaults stay in place when result is null, so the listener then gets false, an
		// empty list and this message.
		Boolean status = false;
		String msg = "Please try again";
		if (result != null) {
			try {
				JSONObject main = new JSONObject(result);
				status = main.getBoolean("Status");
				String code = main.getString("Code");
				msg = main.getString("Message");
				// The payload is parsed only when Status is true and Code is exactly "OK".
				// Otherwise the server's Message is shown in a dialog and also passed to the
				// listener.
				if (status && code.equals("OK")) {

					JSONArray payload = main.getJSONArray("Payload");

					for (int i = 0; i < payload.length(); i++) {
						JSONObject obj = payload.getJSONObject(i);
						OrderInfo in = new OrderInfo();
						in.setId(obj.getString("OrderId"));
						in.setMembershipId(obj.getString("MembershipId"));
						in.setName(obj.getString("CustomerName"));
						in.setAddress(obj.getString("Address"));
						in.setLocation(obj.getString("Location"));
						// A Latitude of the text "null" or an empty string sets both coordinates
						// to "empty", so one value can be tested. Longitude is copied unchecked
						// whenever Latitude is present.
						if (obj.getString("Latitude") != null
								&& !obj.getString("Latitude").equals("null")
								&& !obj.getString("Latitude").equals("")) {
							in.setLatitude(obj.getString("Latitude"));
							in.setLongitude(obj.getString("Longitude"));
						} else {
							in.setLatitude("empty");
							in.setLongitude("empty");
						}
						in.setCity(obj.getString("City"));
						in.setStatus(obj.getString("Status"));
						in.setMobile(obj.getString("MobileNo"));
						in.setTime(obj.getString("DeliveryDate"));
						info.add(in);
					}

				} else {

					AppUtils.openUtilityDialog(ctx, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure partway through reports false but still hands over the orders
				// added before the failure.
				status = false;
			}
		}
		listener.onTaskCompleted(status, info, msg);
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
}
