/*
 * Reads the two fields only when the login button is tapped and hands their text to a new
 * LoginAsyncTask, which does everything after that.
 */
package com.valmero.iofdelivery;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import com.valmero.iofdelivery.asyncTask.LoginAsyncTask;

/**
 * The launcher: email and password, sent by LoginAsyncTask, which opens MainActivity.
 */
public class LoginActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final EditText email = (EditText) findViewById(R.id.email);
		final EditText password = (EditText) findViewById(R.id.password);
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh task is built on every tap because an AsyncTask can run only once. The
				// text is read at tap time, so the latest edits are sent.
				new LoginAsyncTask(LoginActivity.this, email.getText().toString(), password.getText().toString())
						.execute();
			}
		});
	}
}
