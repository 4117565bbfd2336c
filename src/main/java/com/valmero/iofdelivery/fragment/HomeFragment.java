/*
 * Shows the courier's orders as a list and keeps it current. GetListAsyncTask delivers results to
 * `listener`, which refills the shared `orderList` and calls setListData to sort it, update the
 * counters and bind the adapter. A load runs when the activity is created and the list is empty,
 * on a swipe refresh, and on each "REFRESH" broadcast; the broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. Tapping a Dispatched order opens a payment or
 * delivery-confirmation screen, and the Map menu item opens a route map over the whole list.
 */
package com.valmero.iofdelivery.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.iofdelivery.R;
import com.valmero.iofdelivery.adapter.OrderListAdapter;
import com.valmero.iofdelivery.asyncTask.GetListAsyncTask;
import com.valmero.iofdelivery.dao.OrderInfo;
import com.valmero.iofdelivery.listener.OnAsyncTaskComplete;
import com.valmero.iofdelivery.refresh.SwipeRefreshLayoutOverlay;
import com.valmero.iofdelivery.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeFragment extends ListFragment  implements SwipeRefreshLayoutOverlay.OnRefreshListener{

    private ListView listView;
    private TextView txtTotal,txtDelivered;
    private OrderListAdapter adapter ;
    private SwipeRefreshLayoutOverlay mSwipeRefreshLayout;
    Menu menu;
    /**
     * setListData passes this same list object to the adapter and afterwards only calls
     * notifyDataSetChanged, so the listener refills it in place rather than assigning a new list.
     */
    private ArrayList<OrderInfo> orderList ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so a recreated view can reuse already loaded orders
        // in onActivityCreated.
        orderList = new ArrayList<OrderInfo>();
        // The receiver is registered against the activity; onDestroy must unregister it, or the
        // activity keeps a reference to this fragment.
        getActivity().registerReceiver(refresh,new IntentFilter("REFRESH"));
    }

    OnAsyncTaskComplete listener = new OnAsyncTaskComplete() {

        @Override
        public void onTaskCompleted(Boolean result, List<?> info,String msg) {
            // The guard skips stopping the spinner if setupView has not assigned the layout.
            if(mSwipeRefreshLayout != null){
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // On success the old orders are replaced and redrawn. On failure the orders are left
            // as they were, and the message goes into the activity's android.R.id.empty view.
            if(result){
                orderList.clear();
                orderList.addAll((ArrayList<OrderInfo>) info);
                setListData();
            }else{
                TextView tv= (TextView)getActivity().findViewById(android.R.id.empty);
                tv.setText(msg);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.home, container, false);
        restoreActionBar();
        setupView(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With an empty list, a fetch starts. With orders kept from an earlier view, they are only
        // rebound without a network call.
        if(orderList.size()<=0){
            new GetListAsyncTask(getActivity(), listener, true).execute();
        }else{
            setListData();
        }

    }

    private void setupView(View view) {
        TextView txtName = (TextView)view.findViewById(R.id.txtName);
        txtName.setText("Welcome "+AppPreferences.getName(getActivity()));
        listView=(ListView)view.findViewById(android.R.id.list);
        txtTotal=(TextView)view.findViewById(R.id.txtTotal);
        txtDelivered=(TextView)view.findViewById(R.id.txtDeliverd);
        mSwipeRefreshLayout = (SwipeRefreshLayoutOverlay)view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.holo_red_light,
                android.R.color.white,
                R.color.holo_red_light,
                R.color.holo_blue_light);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(menu != null) {
            MenuItem map = menu.add("Map");
            map.setIcon(R.drawable.map_white);
            map.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * `delivered` is computed by setListData. The total is always the full list size.
     */
    private void setCount(int delivered){
        txtTotal.setText(orderList.size() + " Total Orders");
        txtDelivered.setText(delivered+ " Delivered");
    }


    public void setListData(){

        // Sort by status, descending and case-insensitive
        Collections.sort(orderList, new Comparator<OrderInfo>() {
            @Override
            public int compare(OrderInfo s1, OrderInfo s2) {
                int res = String.CASE_INSENSITIVE_ORDER.compare(s2.getStatus(), s1.getStatus());
                return res;
            }
        });
        // Counts orders whose status is not "Dispatched", ignoring case. For example, statuses
        // Dispatched, Delivered and delivered give 2 Delivered out of 3 Total Orders.
        int count = 0;
        for(OrderInfo i : orderList){
            if(!i.getStatus().equalsIgnoreCase("Dispatched")){
                count++;
            }
        }
        setCount(count);
        // The first call builds the adapter. Later calls reuse it and only signal that the list
        // contents changed.
        if(adapter==null){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            adapter = new OrderListAdapter(null, getActivity(), R.layout.list_item, (List) orderList, fragmentManager);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        else
        {
            // Rebinds the kept adapter when the list reports none, as after the view is inflated
            // again.
            if (getListAdapter() == null) {
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object o = l.getItemAtPosition(position);
        OrderInfo item = (OrderInfo)o;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Uses an exact, case-sensitive match, unlike the counting in setListData. Taps on orders
        // with any other status do nothing.
        if(item.getStatus().equals("Dispatched")){
            Bundle b = new Bundle();
            b.putSerializable("DAO",item);
            // With no deposit today and a positive outstanding balance, for example deposit 0 and
            // outstanding 500, the order goes to PaymentPage. Deposit 0 with outstanding 0, or any
            // nonzero deposit, goes to delivery confirmation.
            if(item.getTodayDepositAmt()==0 && item.getOutstanding()>0){
                PaymentPage frag = new PaymentPage();
                frag.setArguments(b);
                fragmentManager.beginTransaction().replace(R.id.container,frag,"Payment")
                        .addToBackStack("Payment").commit();
            }else{
                ConfirmDeliveryFragment frag = new ConfirmDeliveryFragment();
                frag.setArguments(b);
                fragmentManager.beginTransaction().replace(R.id.container,frag,"ValidateDelivery")
                        .addToBackStack("ValidateDelivery").commit();
            }

        }
    }

    public void restoreActionBar() {
        // Casts the host activity to ActionBarActivity. It also enables the drawer indicator
        // through the static toggle held by NavigationDrawerFragment.
        ActionBar actionBar = ((ActionBarActivity) getActivity())
                .getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setDisplayShowTitleEnabled(true);
        NavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
        actionBar.setTitle("Home");
        setHasOptionsMenu(true);
    }

    @Override
    public void onRefresh() {
        // A swipe reloads through the same listener as the first load, so the results replace the
        // list the same way.
        new GetListAsyncTask(getActivity(), listener, false).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //unregister your receiver here
        if(refresh != null){
            getActivity().unregisterReceiver(refresh);
        }
    }

    private BroadcastReceiver refresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "REFRESH" action triggers a reload, matching the filter used at
            // registration.
            if (intent.getAction().equals("REFRESH")){
                new GetListAsyncTask(getActivity(), listener, false).execute();

            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its title, because it was added without an id.
        if(item.getTitle().equals("Map")){
            Bundle b = new Bundle();
            // The current list, in its sorted order, is serialized into the map fragment's
            // arguments.
            b.putSerializable("orderList",orderList);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            RouteMapFragment frag = new RouteMapFragment();
            frag.setArguments(b);
            fragmentManager.beginTransaction().replace(R.id.container,frag,"RouteMap")
                    .addToBackStack("RouteMap").commit();
        }
        // The call falls through to the superclass even after handling Map, so the result comes
        // from the default handling.
        return super.onOptionsItemSelected(item);
    }

}
