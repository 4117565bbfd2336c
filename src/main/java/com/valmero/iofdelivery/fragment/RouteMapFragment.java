/*
 * Appends one latitude,longitude path segment per usable order to a directions URL and loads it in
 * a WebView built in code. The action bar shows an Up arrow in place of the drawer icon.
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

import java.util.List;

/**
 * A route through every order of "orderList" that has coordinates, in the list's order, on a map
 * page in a WebView.
 */
public class RouteMapFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast is unchecked, so the argument must be a serializable List of OrderInfo1.
		List<OrderInfo1> orders = (List<OrderInfo1>) getArguments().getSerializable("orderList");
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		NavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
		actionBar.setTitle("Route Map");

		StringBuilder url = new StringBuilder("https://www.google.com/maps/dir");
		for (OrderInfo1 order : orders) {
			// An order is skipped when its latitude is empty or the text "empty". For example,
			// orders at 1,2, then a blank one, then 3,4 give .../dir/1,2/3,4.
			if (!order.Latitude.equals("") && !order.Latitude.equals("empty")) {
				url.append('/').append(order.Latitude).append(',').append(order.Longitude);
			}
		}
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url.toString());
		return webView;
	}
}
