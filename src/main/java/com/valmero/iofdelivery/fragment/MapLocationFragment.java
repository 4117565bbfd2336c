/*
 * Builds a WebView in code instead of inflating a layout. It titles the action bar with the
 * customer name and loads a map query made from the order's latitude and longitude.
 */
package com.valmero.iofdelivery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valmero.iofdelivery.dao.OrderInfo1;

/**
 * One customer's location, the order given under "orderinfo", on a map page in a WebView.
 */
public class MapLocationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		OrderInfo1 info = (OrderInfo1) getArguments().getSerializable("orderinfo");
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		// Shows the Up arrow in place of the drawer icon, so the home button leaves this screen
		// through MainActivity's back-stack pop.
		NavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
		actionBar.setTitle(info.CustomerName);

		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// The coordinates are joined as text. For example, 12.9 and 77.6 give q=12.9,77.6.
		webView.loadUrl("https://maps.google.com/maps?q=" + info.Latitude + "," + info.Longitude);
		return webView;
	}
}
