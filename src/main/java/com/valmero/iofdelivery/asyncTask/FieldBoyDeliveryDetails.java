/*
 * Downloads the delivery list for the logged-in field user by posting the user id as JSON. Gson
 * maps each payload entry to an OrderInfo1, and the list goes to the listener. The success,
 * parse-failure, null-result and cancelled paths all start SyncService with a "DAO" extra: the
 * parsed list on success, an empty list otherwise. getList runs on the background thread and
 * returns an empty string when the request fails. That empty string does not parse as JSON, so
 * onPostExecute takes its exception path.
 */
package com.valmero.iofdelivery.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.listener.OnAsyncTaskComplete;
import com.valmero.iofdelivery.service.SyncService;
import com.valmero.iofdelivery.utils.AppPreferences;
import com.valmero.iofdelivery.utils.ServerConnections;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FieldBoyDeliveryDetails extends AsyncTask<Void, Void, String> {

	private Context context;
	private OnAsyncTaskComplete listener;
	private ProgressDialog progressDialog;
	/**
	 * When false, no dialog is created and every dismiss check finds progressDialog null.
	 */
	private boolean isProgressShown;

	public FieldBoyDeliveryDetails(boolean isProgressShown,
			OnAsyncTaskComplete listener, Activity context) {
		super();
		this.context = context;
		this.listener = listener;
		this.isProgressShown = isProgressShown;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isProgressShown) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Please wait...");
			progressDialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String response = "";
		try {

			response = getList(AppPreferences.getAppUserid(context));

		} catch (final Exception e) {

			e.printStackTrace();
			// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and
			// onCancelled still starts SyncService with an empty list.
			cancel(true);
		}

		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		ArrayList<OrderInfo1> info = new ArrayList<OrderInfo1>();
		if (result != null) {

			try {
				JSONObject main = new JSONObject(result);
				Boolean status = main.getBoolean("Status");
				String code = main.getString("Code");
				String msg = main.getString("Message");
				// When Status is false or Code is not "OK", the list stays empty. The listener
				// still receives the status and the server message, and the service gets the empty
				// list.
				if (status && code.equals("OK")) {

					JSONArray payload = main.getJSONArray("Payload");

					OrderInfo1 order;
					for (int i = 0; i < payload.length(); i++) {

						// Gson builds each OrderInfo1 from the element's JSON text, so the fields
						// are filled by Gson's mapping rather than by explicit key reads.
						Gson gson = new Gson();
						order = gson.fromJson(payload.getJSONObject(i)
								.toString(), OrderInfo1.class);

						info.add(order);

					}
				}

				// With no listener this path does not start SyncService, while the exception and
				// null-result paths start it regardless.
				if (listener != null) {
					listener.onTaskCompleted(status, info, msg);
					context.startService(new Intent(context,
							SyncService.class).putExtra("DAO", info));
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					// The list may already hold the orders parsed before the exception; they are
					// passed along with false.
					listener.onTaskCompleted(false, info, "Please try again");
				}
				context.startService(new Intent(context, SyncService.class)
						.putExtra("DAO", new ArrayList<OrderInfo1>()));
			}

		} else {
			context.startService(new Intent(context, SyncService.class)
					.putExtra("DAO", new ArrayList<OrderInfo1>()));
		}

	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		context.startService(new Intent(context, SyncService.class).putExtra(
				"DAO", new ArrayList<OrderInfo1>()));
	}

	private String getList(String appUserid) {
		Log.w("DANGER", "UserId :: " + appUserid);
		InputStream inputStream = null;
		String ms = "";
		// Timeout settings come from ServerConnections.setTimeout(); the same client is used only
		// for this one request.
		HttpClient hc = new DefaultHttpClient(ServerConnections.setTimeout());
		HttpPost httpPost = new HttpPost(
				"https://api.orders.example/IOFOrders.svc/FieldBoyDeliveryDetails_V5");
		HttpResponse response;
		try {
			JSONObject jsonObject = new JSONObject();
			// On a fresh object accumulate just sets the key; a user id "42" gives the body
			// {"membershipId":"42"}.
			jsonObject.accumulate("membershipId", appUserid);
			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			response = hc.execute(httpPost);
			inputStream = response.getEntity().getContent();

			// ms is "" when the stream is null or any exception occurs, so this method never
			// returns null.
			if (inputStream != null) {
				ms = ServerConnections.convertInputStreamToString(inputStream);
			} else {
				ms = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ms;
	}
}
