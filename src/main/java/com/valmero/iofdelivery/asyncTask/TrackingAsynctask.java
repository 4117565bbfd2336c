/*
 * Posts one location fix to the tracking endpoint on a background thread and reports the outcome
 * to a listener. doInBackground builds a JSON body from the stored user id and the first Location,
 * sends it, and returns the trimmed response. onPostExecute then reads Code, Status and
 * Payload.NeedMoreUpdate and calls onTaskSuccessful or onTaskFailed. A null location or any
 * exception during the request cancels the task, so Android calls onCancelled, and from there
 * onTaskFailed, instead of onPostExecute.
 */
package com.valmero.iofdelivery.asyncTask;

import android.app.Service;
import android.location.Location;
import android.os.AsyncTask;

import com.valmero.iofdelivery.utils.AppPreferences;
import com.valmero.iofdelivery.utils.ServerConnections;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class TrackingAsynctask extends AsyncTask<Location, Void, String> {

	/**
	 * The service is only used as the Context for reading the stored user id.
	 */
	private Service service;
	private TrackingTaskListener trackingTaskListener;

	public TrackingAsynctask(Service service,
			TrackingTaskListener trackingTaskListener) {
		this.service = service;
		this.trackingTaskListener = trackingTaskListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Location... params) {
		// Stays empty unless a response arrives; after cancel(true) this value goes to onCancelled
		// rather than onPostExecute.
		String ms = "";
		try {
			// Only the first Location is sent and any extra ones are ignored; calling execute()
			// with no argument throws here, and the catch below turns that into a cancel.
			if (params[0] != null) {
				HttpClient hc = new DefaultHttpClient(ServerConnections.setTimeout());
				final ResponseHandler<String> res = new BasicResponseHandler();
				final HttpPost httpPost = new HttpPost(
						"https://api.delivery.example/IOFDeliveryService.svc/TrackDeliveryBoy");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");
				JSONObject jsonObject = new JSONObject();
				jsonObject.accumulate("MembershipId",
						AppPreferences.getAppUserid(service));
				jsonObject.accumulate("Latitude", params[0].getLatitude());
				jsonObject.accumulate("Longitude", params[0].getLongitude());
				String json = jsonObject.toString();
				StringEntity se = new StringEntity(json);
				httpPost.setEntity(se);

				// BasicResponseHandler returns the body as a String and throws for any HTTP status
				// of 300 or above, which ends in the catch and a cancel.
				String response = hc.execute(httpPost, res);
				ms = response.trim();
			} else {

				cancel(true);

			}

		} catch (Exception e) {
			cancel(true);
		}

	return ms;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		// An empty or malformed body fails in the JSONObject constructor and is reported as
		// onTaskFailed by the catch.
		if (s != null) {
			try {
				final JSONObject jsonMain = new JSONObject(s);
				final String  code = jsonMain.getString("Code");
				final boolean  status = jsonMain.getBoolean("Status");
				// Code is matched ignoring case, so "ok" with Status true also succeeds; a missing
				// Payload or NeedMoreUpdate throws and is reported as a failure.
				if (code.equalsIgnoreCase("OK") && status) {
				 boolean needMoreUpdate = jsonMain.getJSONObject("Payload").getBoolean("NeedMoreUpdate");
					if (trackingTaskListener != null) {
						trackingTaskListener.onTaskSuccessful(needMoreUpdate);
					}

				} else {
					if (trackingTaskListener != null) {
						trackingTaskListener.onTaskFailed();
					}
				}
			} catch (Exception e) {
				if (trackingTaskListener != null) {
					trackingTaskListener.onTaskFailed();
				}
			}
		}
	}

	@Override
	protected void onCancelled(String s) {
		super.onCancelled(s);
		if (trackingTaskListener != null) {
			trackingTaskListener.onTaskFailed();
		}
	}

	public interface TrackingTaskListener {
		public void onTaskSuccessful(boolean needMoreUpdate);
		public void onTaskFailed();
	}

}
