/*
 * Fetches the field user's account summary and splits it into two date-wise lists, delivered
 * orders and assigned orders, for a GetSummaryListener. doInBackground posts the user id as
 * "FieldBoyId" and returns the trimmed reply text, or null on any failure. onPostExecute expects
 * Payload to be an array whose element 0 holds delivered rows and element 1 holds assigned rows.
 * Each row wraps its figures in a "DateWise" object. A null reply, a false Status, malformed JSON
 * and cancellation all end in onTaskFailed.
 */
package com.valmero.iofdelivery.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.valmero.iofdelivery.dao.Delivered;
import com.valmero.iofdelivery.dao.OrderAssigned;
import com.valmero.iofdelivery.utils.AppPreferences;
import com.valmero.iofdelivery.utils.ServerConnections;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetSummaryAsyntask extends AsyncTask<Void, Void, String> {

	private ProgressDialog dialog;
	private Activity activity;
	private GetSummaryListener listener;

	public GetSummaryAsyntask(Activity activity, GetSummaryListener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		// The dialog is cancelable, so the back key can dismiss it, but that does not cancel the
		// task itself.
		dialog.setCancelable(true);
		dialog.setMessage("Please wait...");
		dialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null if anything below throws, which onPostExecute treats as failure.
		String ms = null;
		try {
			HttpClient hc = new DefaultHttpClient(
					ServerConnections.setTimeout());
			// BasicResponseHandler returns the body as a string and throws for HTTP statuses of
			// 300 or above; that lands in the empty catch and leaves ms null.
			ResponseHandler<String> res = new BasicResponseHandler();
			HttpPost httpPost = new HttpPost(
					"https://api.orders.example/IOFOrders.svc/getDeliveryBoyAccountSummary");
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("FieldBoyId",
					AppPreferences.getAppUserid(activity));
			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			String response = hc.execute(httpPost, res);
			ms = response.trim();
		} catch (Exception e) {
		}
		return ms;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (result != null) {
			try {
				JSONObject main = new JSONObject(result);
				boolean status = main.getBoolean("Status");
				// Only Status decides success here; Code is not checked.
				if (status) {

					try {
						JSONArray payload = main.getJSONArray("Payload");
						JSONArray delivered = payload.getJSONArray(0);
						JSONArray orderAssigned = payload.getJSONArray(1);
						// Each list stays null when its array is empty, so the listener can
						// receive null instead of an empty list.
						ArrayList<Delivered> deliveredArrayList = null;
						ArrayList<OrderAssigned> orderAssignedArrayList = null;

						if (delivered != null && delivered.length() > 0) {
							deliveredArrayList = new ArrayList<Delivered>();
							for (int j = 0; j < delivered.length(); j++) {
								JSONObject object = delivered.getJSONObject(j)
										.getJSONObject("DateWise");
								Delivered del = new Delivered();
								del.setOrderDate(object.getString("OrderDate"));
								// Numbers are turned into text by concatenation: OrderCount 3
								// becomes "3" and a CollectedAmount of 250 becomes "250.0",
								// because getDouble returns a double.
								del.setOrderCount(""
										+ object.getInt("OrderCount"));
								del.setCollectedAmount(""
										+ object.getDouble("CollectedAmount"));
								del.setOrderAmount(""
										+ object.getDouble("OrderAmount"));
								deliveredArrayList.add(del);
							}
						}
						if (orderAssigned != null && orderAssigned.length() > 0) {
							orderAssignedArrayList = new ArrayList<OrderAssigned>();
							for (int k = 0; k < orderAssigned.length(); k++) {
								JSONObject object = orderAssigned
										.getJSONObject(k).getJSONObject(
												"DateWise");
								OrderAssigned assigned = new OrderAssigned();
								assigned.setOrderDate(object
										.getString("OrderDate"));
								assigned.setOrderCount(""
										+ object.getInt("OrderCount"));
								assigned.setCollectedAmount(""
										+ object.getDouble("CollectedAmount"));
								assigned.setOrderAmount(""
										+ object.getDouble("OrderAmount"));
								orderAssignedArrayList.add(assigned);
							}
						}
						if (listener != null) {
							listener.onTaskCompleted(deliveredArrayList,
									orderAssignedArrayList);
						}
					} catch (Exception e) {
						// A missing second payload element or a row without "DateWise" ends here,
						// so nothing partial reaches onTaskCompleted.
						e.printStackTrace();
						if (listener != null) {
							listener.onTaskFailed();
						}
					}
				} else {
					if (listener != null) {
						listener.onTaskFailed();
					}
				}
			} catch (Exception e) {
				// Catches a reply that is not a JSON object or has no Status.
				if (listener != null) {
					listener.onTaskFailed();
				}
			}
		} else {
			if (listener != null) {
				listener.onTaskFailed();
			}
		}
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cancellation is reported as a failure, just like a bad reply.
		if (listener != null) {
			listener.onTaskFailed();
		}
	}

	/**
	 * Either list passed to onTaskCompleted may be null when the server sent an empty array.
	 */
	public interface GetSummaryListener {
		public void onTaskCompleted(ArrayList<Delivered> delivered,
				ArrayList<OrderAssigned> orderAssigned);

		public void onTaskFailed();
	}
}
