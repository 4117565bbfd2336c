/*
 * Sends the entered email and password, plus the stored device id, to the login service. On a
 * successful reply it stores the returned membership id, user name and email in AppPreferences and
 * marks the user as logged in. It then replaces the current screen with MainActivity. A rejected
 * login shows the server's message and an unparsable reply shows a retry prompt.
 */
package com.valmero.iofdelivery.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.valmero.iofdelivery.MainActivity;
import com.valmero.iofdelivery.utils.AppPreferences;
import com.valmero.iofdelivery.utils.AppUtils;
import com.valmero.iofdelivery.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<Void, Void, String> {

	private Context ctx;
	private ProgressDialog pd;
	private String email;
	private String password;

	public LoginAsyncTask(Context _ctx, String email, String password) {
		this.ctx = _ctx;
		this.email = email;
		this.password = password;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The device id is read from AppPreferences under the key "deviceid".
		return ServerConnections.Login(email, password,
				AppPreferences.getID(ctx, "deviceid"));
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		Log.d("IOF", "RESULT LOGIN :: " + result);
		// For a null result the dialog is dismissed and nothing else happens, so the user stays on
		// this screen.
		if (result != null) {
			try {
				JSONObject main = new JSONObject(result);
				Boolean status = main.getBoolean("Status");
				String code = main.getString("Code");
				String msg = main.getString("Message");
				// Both a true Status and a Code of exactly "OK" are required before anything is
				// stored.
				if (status && code.equals("OK")) {
					JSONObject payload = main.getJSONObject("Payload");

					// These are saved before MainActivity starts, so tasks that call
					// AppPreferences.getAppUserid see the new user id.
					AppPreferences.setAppuserId(ctx,
							payload.getString("MembershipID"));
					AppPreferences
							.setName(ctx, payload.getString("UserName"));
					AppPreferences.setemail(ctx,
							payload.getString("UserEmail"));
					AppPreferences.setUserLoggedOut(ctx, false);
					// The cast below requires ctx to be an ActionBarActivity; finish() then closes
					// the login screen behind MainActivity.
					ctx.startActivity(new Intent(ctx, MainActivity.class));
					((ActionBarActivity) ctx).finish();

				} else {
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
}
