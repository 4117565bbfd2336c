/*
 * The drawer's list is built in code. MainActivity must call setUp once the fragment exists,
 * because selectItem and every screen use the drawer layout and the static toggle it creates. A
 * tap on an item closes the drawer and replaces the container's screen without adding to the back
 * stack.
 */
package com.valmero.iofdelivery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valmero.iofdelivery.R;

/**
 * The navigation drawer: Home opens HomeScreen, Summary opens SummaryFragment. Each screen turns
 * the drawer indicator of the shared toggle on or off.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Static so that screens can reach it without a reference to this fragment. It is null until
	 * setUp runs, and afterwards it holds the toggle from the latest setUp call.
	 */
	public static ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// An opaque white background keeps the screen under the drawer from showing through.
		listView.setBackgroundColor(0xffffffff);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new String[] { "Home", "Summary" }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return listView;
	}

	public void setUp(DrawerLayout drawerLayout) {
		mDrawerLayout = drawerLayout;
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
		// As a drawer listener the toggle animates its icon while the drawer slides. syncState
		// then matches the icon to the drawer's current open or closed state.
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
	}

	private void selectItem(int position) {
		mDrawerLayout.closeDrawers();
		// Position 0 is Home. Any other position, which here can only be 1, is Summary.
		Fragment fragment = position == 0 ? new HomeScreen() : new SummaryFragment();
		// No addToBackStack, so Back after a drawer switch does not return to the previous screen.
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
