/*
 * Displays a summary of assigned and delivered orders fetched in the background. onCreateView
 * inflates the layout, resets both counters to "0", shows today's date and, only when online,
 * starts GetSummaryAsyntask with this fragment as its listener. The task reports back through
 * onTaskCompleted, which adds one row per entry to each list and replaces the counter text with a
 * rupee total and an order count. On failure it calls onTaskFailed, which hides the lists and
 * shows the no-record message. The inflater used for rows comes from the activity in onAttach, so
 * rows can be built inside the callback.
 */
package com.valmero.iofdelivery.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmero.iofdelivery.R;
import com.valmero.iofdelivery.asyncTask.GetSummaryAsyntask;
import com.valmero.iofdelivery.dao.Delivered;
import com.valmero.iofdelivery.dao.OrderAssigned;
import com.valmero.iofdelivery.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SummaryFragment extends Fragment implements
		GetSummaryAsyntask.GetSummaryListener {

	/**
	 * Obtained in onAttach from the system service; inside onCreateView the parameter of the same
	 * name shadows it.
	 */
	private LayoutInflater inflater;
	private LinearLayout layout_assigned, layout_delivered, itemLayout;
	private Activity activity;
	private TextView order_assigned_count, order_delivered_count,
			no_record_layout, date_top;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.summary_layout, container, false);
		restoreActionBar();
		setUpView(v);
		// When offline no task starts, so the counters stay at "0" and neither callback runs.
		if (AppUtils.checkInternetConnection(activity)) {
			new GetSummaryAsyntask(activity, SummaryFragment.this).execute();
		} else {
			AppUtils.openUtilityDialog(activity, "No internet connection..!");
		}
		return v;
	}

	private void restoreActionBar() {
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		// Enables the drawer icon here, unlike SelectOptionScreen, which disables it in favour of
		// the up arrow.
		NavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
		actionBar.setTitle("Summary");
	}

	private void setUpView(View v) {
		layout_assigned = (LinearLayout) v.findViewById(R.id.layout_assigned);
		layout_delivered = (LinearLayout) v
				.findViewById(R.id.layout_delivered);
		itemLayout = (LinearLayout) v.findViewById(R.id.itemLayout);
		no_record_layout = (TextView) v.findViewById(R.id.no_record_layout);
		order_assigned_count = (TextView) v
				.findViewById(R.id.order_assigned_count);
		order_delivered_count = (TextView) v
				.findViewById(R.id.order_delivered_count);
		order_assigned_count.setText("0");
		order_delivered_count.setText("0");
		date_top = (TextView) v.findViewById(R.id.date_top);
		
		//getting Current date and displaying it
		Calendar c = Calendar.getInstance();
		// Day and short month name, formatted in the device's default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
		date_top.setText(dateFormat.format(c.getTime()));
	}

	@Override
	public void onTaskCompleted(ArrayList<Delivered> delivered,
			ArrayList<OrderAssigned> orderAssigned) {
		// The no-record view appears only when both lists are null; an empty list paired with null
		// leaves the lists visible with zero counters.
		if (delivered == null && orderAssigned == null) {
			itemLayout.setVisibility(View.GONE);
			no_record_layout.setVisibility(View.VISIBLE);
		} else {

			if (delivered != null && delivered.size() > 0) {
				int count = 0;
				double total_amt = 0.0;
				// Temporary value; it is replaced by the combined amount and count after the loop.
				order_delivered_count.setText("" + delivered.size());
				for (int i = 0; i < delivered.size(); i++) {
					// With a null parent, the row's root layout parameters are not applied until
					// addView attaches it.
					View v = inflater.inflate(R.layout.line_date_count, null);
					// Integer.valueOf throws NumberFormatException on a non-numeric count, which
					// would escape this callback.
					count = count
							+ Integer.valueOf(delivered.get(i).getOrderCount());
					((TextView) v.findViewById(R.id.order_count))
							.setText(delivered.get(i).getOrderCount());
					// Each amount is cut to whole rupees before adding, so 100.9 and 50.6 sum to
					// 150, not 151.
					total_amt = total_amt
							+ Double.valueOf(delivered.get(i)
									.getCollectedAmount()).intValue();
					// Example: date D with amount "250.75" builds "D (₹ 250)".
					String txt = delivered.get(i).getOrderDate() + " (\u20b9 "
							+ Double.valueOf(delivered.get(i).getCollectedAmount()).intValue() + ")";
					SpannableString string = new SpannableString(txt);
					// The span runs from the rupee sign to just before the closing parenthesis, so
					// only "₹ 250" is coloured.
					string.setSpan(new ForegroundColorSpan(Color.parseColor("#297DBB")),txt.indexOf("\u20b9"), txt.length() -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) v.findViewById(R.id.date_text)).setText(string);
					layout_delivered.addView(v);
				}
				// Two rows with counts 3 and 2 and amounts 250 and 150 give "(₹ 400) 5".
				order_delivered_count.setText("(\u20b9 " + (int) total_amt + ") " + count);
			}
			// Same row building as the delivered block, but the rows go into the assigned list and
			// the counter is only set after the loop.
			if (orderAssigned != null && orderAssigned.size() > 0) {
				int count = 0;
				double total_amt = 0.0;
				for (int i = 0; i < orderAssigned.size(); i++) {
					View v = inflater.inflate(R.layout.line_date_count, null);
					count = count
							+ Integer.valueOf(orderAssigned.get(i).getOrderCount());
					total_amt = total_amt
							+ Double.valueOf(orderAssigned.get(i)
									.getCollectedAmount()).intValue();
					((TextView) v.findViewById(R.id.order_count))
							.setText(orderAssigned.get(i).getOrderCount());
					String txt = orderAssigned.get(i).getOrderDate() + " (\u20b9 "
							+ Double.valueOf(orderAssigned.get(i).getCollectedAmount()).intValue() + ")";
					SpannableString string = new SpannableString(txt);
					string.setSpan(new ForegroundColorSpan(Color.parseColor("#297DBB")),txt.indexOf("\u20b9"), txt.length() -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) v.findViewById(R.id.date_text)).setText(string);
					layout_assigned.addView(v);
				}
				 order_assigned_count.setText("(\u20b9 "
				 + (int) total_amt + ") " + count);
			}
		}
	}

	@Override
	public void onTaskFailed() {
		// Used for both an error from the task and a failed request, ending in the same empty
		// state plus a retry prompt.
		itemLayout.setVisibility(View.GONE);
		no_record_layout.setVisibility(View.VISIBLE);
		AppUtils.openUtilityDialog(activity, "Please try again..!");

	}

}
