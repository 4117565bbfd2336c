/*
 * Shows three actions for one order passed in as a serialized "DAO" argument: update its location,
 * deliver it, or return it (RTO). Each click opens a Yes/No confirmation dialog. Confirming a
 * location update reads the GPS tracker, writes the coordinates into the shared order object and
 * starts an async upload. Confirming deliver or RTO replaces the container fragment and adds the
 * transaction to the back stack. The activity saved in onAttach and the tracker built in
 * restoreActionBar both exist before any click, because onAttach runs before onCreateView.
 */
package com.valmero.iofdelivery.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valmero.iofdelivery.R;
import com.valmero.iofdelivery.asyncTask.UpdateLatLongAsyncTask;
import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.utils.AppUtils;
import com.valmero.iofdelivery.utils.GPSTracker;

public class SelectOptionScreen extends Fragment implements View.OnClickListener {
	private Button not_deliver,deliver;
	private TextView updateLocation;
	/**
	 * Saved in onAttach for reaching the action bar, dialogs and fragment manager; the cast throws
	 * ClassCastException if the host is not an ActionBarActivity.
	 */
	private ActionBarActivity activity;
	private GPSTracker gps;
	/**
	 * Hold the last fix read from the tracker and stay at 0.0 until an update succeeds.
	 */
	private Double lat = 0.0, longi = 0.0;
	private OrderInfo1 info;
	private String deleted;


	/**
	 * Shows an up arrow instead of the drawer icon, and also creates the GPS tracker, so it must
	 * run before onClick reaches the update-location branch or gps is null there.
	 */
	public void restoreActionBar() {
		final ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		NavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
		actionBar.setTitle("Select Option");
		gps = new GPSTracker(activity);
	}
	

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ActionBarActivity)activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_option_screen, container, false);
		
		// Arguments must be set before the view is created, otherwise getArguments returns null
		// and this line throws.
		info = (OrderInfo1) getArguments().getSerializable("DAO");
		deleted = getArguments().getString("DELETED");
		
		restoreActionBar();
		
		deliver = (Button)view.findViewById(R.id.deliver);
		not_deliver = (Button) view.findViewById(R.id.not_deliver);
		updateLocation = (TextView) view.findViewById(R.id.update_location);
		
		deliver.setOnClickListener(this);
		not_deliver.setOnClickListener(this);
		updateLocation.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_location:
			final AlertDialog.Builder dialog = new AlertDialog.Builder(
					activity);

			dialog.setTitle("Alert");
			dialog.setMessage("Do you want to update location ?");
			dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface,
						int which) {

					/** Checking InternetConnection **/
					if (AppUtils.checkInternetConnection(activity)) {
						// Without a location, a settings prompt is shown and info keeps whatever
						// coordinates it already had.
						if (gps.canGetLocation()) {
							lat = gps.getLatitude();
							longi = gps.getLongitude();
							// Written into the same info object that deliver and RTO later pass
							// on, so the new coordinates carry forward.
							info.Latitude = String.valueOf(lat);
							info.Longitude = String.valueOf(longi);
						} else {
							gps.showSettingsAlert();
						}
						// Runs in both GPS branches, so the upload sends the Latitude and
						// Longitude that info holds at this point.
						new UpdateLatLongAsyncTask(activity, info).execute();
					} else {
						AppUtils.noInternetDialog(activity);
					}
					dialogInterface.dismiss();
				}
			});

			dialog.setPositiveButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface,
						int i) {
					dialogInterface.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.deliver:
			final AlertDialog.Builder dialog2 = new AlertDialog.Builder(
					activity);
			dialog2.setTitle("Deliver");
			dialog2.setMessage("Do you want to deliver?");

			dialog2.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface,
						int which) {
					// The product list gets the same order object, and the back stack entry lets
					// Back return to this screen.
					Fragment frag = new ProductList();
					Bundle b = new Bundle();
					b.putSerializable("DAO", info);
					frag.setArguments(b);

					activity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, frag,"ProductList")
					.addToBackStack("ProductList").commit();
				}
			});

			dialog2.setPositiveButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface,
						int i) {
					dialogInterface.dismiss();
				}
			});
			dialog2.show();
			break;
		case R.id.not_deliver:
			final AlertDialog.Builder dialog1 = new AlertDialog.Builder(
					activity);
			dialog1.setTitle("RTO");

			dialog1.setMessage("RTO this order ?");

			dialog1.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface,
						int which) {
					Bundle b = new Bundle();
					b.putSerializable("DAO", info);
					// DELIVER set to false marks this RTO path in the arguments given to
					// ConfirmDeliveryFragment.
					b.putSerializable("DELIVER", false);
					
					Fragment frag = new ConfirmDeliveryFragment();
					frag.setArguments(b);
					activity.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, frag,"ValidateDelivery")
							.addToBackStack("ValidateDelivery")
							.commit();
				}
			});

			dialog1.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
						}
					});
			dialog1.show();
			break;
		}

	}
}
