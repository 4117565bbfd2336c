/*
 * Reads the order and the deliver flag from the arguments, gives the action bar an Up arrow and a
 * title for the mode, and shows the comment box only when not delivering. The confirm button
 * starts ConfirmDeliveryAsyncTask or NonDeliverAsyncTask with the hosting activity, and that task
 * handles the rest.
 */
package com.valmero.iofdelivery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.valmero.iofdelivery.R;
import com.valmero.iofdelivery.asyncTask.ConfirmDeliveryAsyncTask;
import com.valmero.iofdelivery.asyncTask.NonDeliverAsyncTask;
import com.valmero.iofdelivery.dao.OrderInfo1;

/**
 * Ends an order given under "DAO": with "DELIVER" false it is marked not delivered with a comment,
 * otherwise its delivery is confirmed.
 */
public class ConfirmDeliveryFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.confirm_delivery, container, false);
		final OrderInfo1 info = (OrderInfo1) getArguments().getSerializable("DAO");
		// Only an explicit false switches to not-delivered. A missing argument gives null, which,
		// like true, means deliver.
		final boolean deliver = !Boolean.FALSE.equals(getArguments().getSerializable("DELIVER"));
		final ActionBarActivity activity = (ActionBarActivity) getActivity();

		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		// NavigationDrawerFragment.setUp must already have run. Turning the indicator off turns
		// the home button into an Up arrow, which MainActivity handles by popping the back stack.
		NavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
		actionBar.setTitle(deliver ? "Confirm Delivery" : "RTO");

		final EditText comment = (EditText) view.findViewById(R.id.comment);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		comment.setVisibility(deliver ? View.GONE : View.VISIBLE);
		confirm.setText(deliver ? "Confirm Delivery" : "Not Delivered");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deliver) {
					new ConfirmDeliveryAsyncTask(activity, info).execute();
				} else {
					// The comment is read at tap time, so whatever was typed before the tap goes
					// with the request.
					new NonDeliverAsyncTask(activity, info, comment.getText().toString()).execute();
				}
			}
		});
		return view;
	}
}
