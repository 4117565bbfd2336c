/*
 * Shows a delivery agent's orders in three tabs (Dispatched, Delivered and RTO), with summary
 * counts and the total amount collected. Orders reach the screen through the "DATA_SYNC"
 * broadcast: when its ACTION extra is "DONE", every row of the Orders table is deserialized into
 * OrderInfo1 objects and passed to setDataToList. setDataToList replaces orderList and calls
 * setListData, which sorts the list, refreshes the counters, filters for the current TAB and feeds
 * the adapter. FieldBoyDeliveryDetails runs on first activity creation when the list is empty, on
 * swipe-to-refresh and on a "REFRESH" broadcast, but its completion listener is empty, so in this
 * fragment orderList is filled only by the sync receiver. Both receivers are registered in
 * onCreate and unregistered in onDestroy.
 */
package com.valmero.iofdelivery.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.iofdelivery.R;
import com.valmero.iofdelivery.adapter.OrderListAdapter;
import com.valmero.iofdelivery.asyncTask.FieldBoyDeliveryDetails;
import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.db.DbManager;
import com.valmero.iofdelivery.listener.OnAsyncTaskComplete;
import com.valmero.iofdelivery.refresh.SwipeRefreshLayoutOverlay;
import com.valmero.iofdelivery.utils.AppPreferences;
import com.valmero.iofdelivery.utils.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class HomeScreen extends Fragment implements View.OnClickListener,
        SwipeRefreshLayoutOverlay.OnRefreshListener {
    /**
     * Summary labels, written by setCountAssigned and setCountDelivered each time the list is
     * rendered.
     */
    private TextView txtTotal, pending, rto, no_record, collectedAmt;
    private TextView txtDelivered;

    private ActionBarActivity activity;
    private CheckedTextView chk1, chk2, chk3;
    private RelativeLayout relDispatched, relDelivered, relRto;
    private RelativeLayout frame_layout;
    private View view1, view2, view3;
    /**
     * Static, so the selected tab is shared by every instance and outlives a recreated fragment;
     * it holds one of the three constants below and starts at 0, which is DISPATCHED.
     */
    public static int TAB;
    /**
     * Tab indexes handled by onClick, setview and setListData: tab1 is Dispatched, tab2 is
     * Delivered and tab3 is RTO.
     */
    public static final int DISPATCHED = 0;
    public static final int DELIVERED = 1;
    public static final int RTO = 2;
    /**
     * Starts a new fetch when something broadcasts "REFRESH"; passes false as the first argument,
     * where the first-load and swipe paths pass true.
     */
    private BroadcastReceiver refresh = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("REFRESH")) {
                new FieldBoyDeliveryDetails(false, listener, getActivity())
                        .execute();
            }
        }
    };
    private SwipeRefreshLayoutOverlay mSwipeRefreshLayout;

    private ListView listView;
    private OrderListAdapter adapter;

    /**
     * Loads the whole Orders table after a sync broadcast whose extras carry ACTION "DONE"; other
     * broadcasts, and ones with no extras, are ignored.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent arg1) {

            Bundle bundle = arg1.getExtras();
            if (bundle != null) {
                String action = bundle.getString("ACTION");

                if (action.equals("DONE")) {
                    try {
                        // The database is opened before the query and closed once the cursor has
                        // been read and closed.
                        DbManager.getInstance().openDatabase();

                        String query = "Select * from Orders";
                        Cursor c = DbManager.getInstance().getDetails(query);
                        ArrayList<OrderInfo1> data = new ArrayList<>();
                        if (c != null) {
                            if (c.moveToFirst()) {
                                do {
                                    // Each row stores its order as a Java-serialized OrderInfo1 in
                                    // the order_pid blob. If any row fails to deserialize, the
                                    // exception skips setDataToList entirely and the list on
                                    // screen stays as it was.
                                    byte[] order_pid = c.getBlob(c
                                            .getColumnIndex("order_pid"));
                                    OrderInfo1 deserializeOrderInfo = (OrderInfo1) deserialize(order_pid);
                                    data.add(deserializeOrderInfo);
                                } while (c.moveToNext());
                            }
                            c.close();
                            // An empty table still reaches this call with an empty list, which
                            // clears the displayed orders and sets every count to zero.
                            setDataToList(data);
                        }
                        DbManager.getInstance().closeDatabase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Master list holding orders of every status. setListData sorts it in place and builds the
     * per-tab views from it, and the map screen receives it whole.
     */
    public ArrayList<OrderInfo1> orderList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActionBarActivity, otherwise this cast throws. onCreate relies on
        // this field to register the receivers, which works because onAttach runs first.
        this.activity = (ActionBarActivity) activity;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // orderList is created in onCreate, so it is non-null here; the initial fetch runs only
        // while this instance has no orders yet.
        if (orderList.size() <= 0) {
            new FieldBoyDeliveryDetails(true, listener, getActivity())
                    .execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // onOptionsItemSelected recognises this item by its title "Map", so the two strings
            // must stay the same.
            MenuItem map = menu.add("Map");
            map.setIcon(R.drawable.map_white);
            map.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view or the receivers can touch it.
        orderList = new ArrayList<>();
        activity.registerReceiver(refresh, new IntentFilter("REFRESH"));
        activity.registerReceiver(syncReceiver, new IntentFilter("DATA_SYNC"));
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_screen, container, false);
        setUpView(v);
        restoreActionBar();

        return v;
    }

    /**
     * The fetch's completion callback does nothing, so the results are not applied here.
     */
    OnAsyncTaskComplete listener = new OnAsyncTaskComplete() {

        @Override
        public void onTaskCompleted(Boolean result, List<?> info, String msg) {
        }
    };

    private void setCountDelivered(int s) {
        txtDelivered.setText((s) + " Delivered");

    }

    /**
     * The first argument is the Dispatched count. Example: 3 dispatched, 2 RTO and 5 delivered
     * gives "10 Assigned" and 10 - (5 + 2) = "3 Pending", so Pending always equals the dispatched
     * count. With amt 250, the span from the rupee sign to the end, "₹ 250", is coloured and bold.
     */
    private void setCountAssigned(int reqAssigned, int reqRTO, int reqdelivered, int amt) {
        rto.setText((reqRTO) + " RTO");
        txtTotal.setText(reqAssigned + reqdelivered + reqRTO + " Assigned");
        pending.setText(reqAssigned + reqdelivered + reqRTO - (reqdelivered + reqRTO) + " Pending");
        String s = "Total Amount Collected  \u20B9 " + amt;
        SpannableString ss = new SpannableString(s);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#297dbb")),
                s.indexOf("\u20B9"), s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), s.indexOf("\u20B9"), s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        collectedAmt.setText(ss);
    }

    /**
     * Reverses standard Java serialization; it throws if the bytes are not a serialized object or
     * its class cannot be found.
     */
    private Object deserialize(byte[] data) throws IOException,
            ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in);
        return is.readObject();
    }

    private void setUpView(View view) {
        rto = (TextView) view.findViewById(R.id.rto);
        pending = (TextView) view.findViewById(R.id.pending);
        try {
            // The stored name is split at the first '(': the text before it becomes the name, and
            // the text after it, minus the final two characters, becomes the phone number on a
            // second line. With no '(' in the string, indexOf returns -1 and substring throws, so
            // the catch shows the stored name unchanged.
            String name = AppPreferences.getName(getActivity()).substring(0, AppPreferences.getName(getActivity()).indexOf("("));
            String phone = "\n+91-" + AppPreferences.getName(getActivity()).substring(AppPreferences.getName(getActivity()).indexOf("(") + 1, AppPreferences.getName(getActivity()).length() - 2);
            String txt = name + phone;
            SpannableString ss = new SpannableString(txt);
            // The end index is exclusive, so bold stops one character before the end of the name
            // part (for "Asha ", it covers "Asha"); the normal-style span likewise stops before
            // the last character of the text.
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.NORMAL), txt.indexOf("+") + 1, txt.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) view.findViewById(R.id.txtName)).setText(ss);
        } catch (Exception e) {
            ((TextView) view.findViewById(R.id.txtName)).setText(AppPreferences.getName(getActivity()));
        }
        collectedAmt = (TextView) view.findViewById(R.id.collectedAmt);
        txtTotal = (TextView) view.findViewById(R.id.txtTotal);
        txtDelivered = (TextView) view.findViewById(R.id.txtDeliverd);
        no_record = (TextView) view.findViewById(R.id.no_record);
        frame_layout = (RelativeLayout) view.findViewById(R.id.frame_layout);
        relDelivered = (RelativeLayout) view.findViewById(R.id.tab2);
        relRto = (RelativeLayout) view.findViewById(R.id.tab3);
        relDispatched = (RelativeLayout) view.findViewById(R.id.tab1);
        chk1 = (CheckedTextView) view.findViewById(R.id.txt1);
        chk2 = (CheckedTextView) view.findViewById(R.id.txt2);
        chk3 = (CheckedTextView) view.findViewById(R.id.txt3);

        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        view3 = view.findViewById(R.id.view3);
        relDelivered.setOnClickListener(this);
        relDispatched.setOnClickListener(this);
        relRto.setOnClickListener(this);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {
                Object o = listView.getItemAtPosition(position);
                OrderInfo1 fullObject = (OrderInfo1) o;
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Only orders whose status is exactly "Dispatched" open SelectOptionScreen, with
                // the order passed under "DAO"; taps on other statuses do nothing. Adding the
                // transaction to the back stack makes Back return to this list.
                if (fullObject.Status.equals("Dispatched")) {
                    Bundle b = new Bundle();
                    b.putSerializable("DAO", fullObject);
                    SelectOptionScreen frag = new SelectOptionScreen();
                    frag.setArguments(b);
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.container, frag,
                                    "Select Option")
                            .addToBackStack("SelectOption").commit();
                }

            }

        });
        mSwipeRefreshLayout = (SwipeRefreshLayoutOverlay) view
                .findViewById(R.id.refresh);
        // A pull-down calls onRefresh, and setDataToList stops the spinner when new data arrives.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.holo_red_light,
                android.R.color.white, R.color.holo_red_light,
                R.color.holo_blue_light);
    }

    @Override
    public void onClick(View v) {
        // Maps each tab layout to its tab constant; clicks from any other view are ignored.
        if (v.equals(relDispatched)) {
            setview(activity, DISPATCHED);
        } else if (v.equals(relDelivered)) {
            setview(activity, DELIVERED);
        } else if (v.equals(relRto)) {
            setview(activity, RTO);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders with the static TAB, so the previously chosen tab's orders are listed again
        // after returning to this screen.
        setListData(TAB);
    }

    /**
     * Called only by the sync receiver. It stops the refresh spinner, replaces the master list and
     * renders the current tab; setListData has already set the counters by the same rules, so the
     * recount below leaves the labels unchanged.
     */
    private void setDataToList(ArrayList<OrderInfo1> info) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        orderList.clear();
        orderList.addAll(info);
        setListData(TAB);
        int ttlRTOrec = 0;
        for (OrderInfo1 curr : orderList) {
            // An RTO order is one with status "#NotDeliverd" or "NotDelivered", both compared
            // ignoring case.
            if ((curr.Status.equalsIgnoreCase("#NotDeliverd")) || (curr.Status.equalsIgnoreCase("NotDelivered"))) {
                ttlRTOrec++;
            }
        }
        int ttlDeliveredrec = 0;
        for (OrderInfo1 curr : orderList) {
            if (curr.Status.equalsIgnoreCase("Delivered")) {
                ttlDeliveredrec++;
            }
        }
        int ttldispatched = 0;
        double totalCollected = 0;
        for (OrderInfo1 entry : orderList) {
            // The amounts are added with their fractions and only the total is shown in whole
            // rupees, so 99.5 and 0.6 show as 100.
            totalCollected += entry.CollectedAmount;
            if (entry.Status.equalsIgnoreCase("Dispatched")) {
                ttldispatched += 1;
            }
        }
        setCountDelivered(ttlDeliveredrec);
        setCountAssigned(ttldispatched, ttlRTOrec, ttlDeliveredrec,
                (int) totalCollected);
    }

    /**
     * Checks one tab, shows only its indicator view, stores the choice in TAB and re-renders.
     * Values other than the three constants change nothing.
     */
    private void setview(Activity activity, int pos) {
        if (pos == DISPATCHED) {
            chk1.setChecked(true);
            chk2.setChecked(false);
            chk3.setChecked(false);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            TAB = DISPATCHED;
            setListData(TAB);
        } else if (pos == DELIVERED) {
            chk1.setChecked(false);
            chk2.setChecked(true);
            chk3.setChecked(false);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
            TAB = DELIVERED;
            setListData(TAB);
        } else if (pos == RTO) {
            chk1.setChecked(false);
            chk2.setChecked(false);
            chk3.setChecked(true);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.VISIBLE);
            TAB = RTO;
            setListData(TAB);
        }
    }

    /**
     * Works on the platform FragmentManager, not the support one used elsewhere. It detaches any
     * fragments tagged "payment", "credit" or "summary", then re-attaches the fragment with the
     * given tag if one exists.
     */
    private <T> void onitemSelected(Activity activity, int pos, String tag,
                                    Class<T> fragmentClass) {
        android.app.FragmentManager fragmentManager = activity
                .getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        android.app.Fragment paymentFragment = fragmentManager
                .findFragmentByTag("payment");
        if (paymentFragment != null) {
            ft.detach(paymentFragment);
        }
        android.app.Fragment creditFragment = fragmentManager
                .findFragmentByTag("credit");
        if (creditFragment != null) {
            ft.detach(creditFragment);
        }
        android.app.Fragment summaryFragment = fragmentManager
                .findFragmentByTag("summary");
        if (summaryFragment != null) {
            ft.detach(summaryFragment);
        }

        android.app.Fragment myFragment = activity.getFragmentManager()
                .findFragmentByTag(tag);
        if (myFragment == null) {
            android.app.Fragment.instantiate(activity, fragmentClass.getName());
        } else {
            ft.attach(myFragment);
        }
        // commitAllowingStateLoss does not throw when called after the activity saved its state,
        // but the change can then be lost on restore.
        ft.commitAllowingStateLoss();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getTitle().equals("Map")) {
            // The route map is opened only with a network connection. It gets every order
            // regardless of tab, which works because ArrayList is Serializable.
            if (AppUtils.checkInternetConnection(activity)) {
                Bundle b = new Bundle();
                b.putSerializable("orderList", orderList);
                FragmentManager fragmentManager = getActivity()
                        .getSupportFragmentManager();
                RouteMapFragment frag = new RouteMapFragment();
                frag.setArguments(b);
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container, frag, "RouteMap")
                        .addToBackStack("RouteMap").commit();
            } else {
                Toast.makeText(activity, "No internet connection",
                        Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * NavigationDrawerFragment.mDrawerToggle is a static field that must be set before this runs,
     * since it is dereferenced directly.
     */
    public void restoreActionBar() {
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
        // Same fetch as the first load, with true as the first argument.
        new FieldBoyDeliveryDetails(true, listener, getActivity())
                .execute();
    }

    /**
     * Renders the tab given by TYPE. It sorts orderList, recomputes every count from the whole
     * list, then shows only the orders matching TYPE.
     */
    public void setListData(int TYPE) {
        // DeliveryDate is parsed as month abbreviation, two-digit day, year and 12-hour time with
        // an AM/PM marker, in the device's default locale.
        final SimpleDateFormat formt = new SimpleDateFormat("MMM dd yyyy hh:mma", Locale.getDefault());
        Collections.sort(orderList, new Comparator<OrderInfo1>() {
            @Override
            public int compare(OrderInfo1 s1, OrderInfo1 s2) {
                int res = 0;
                try {
                    // Comparing s2 to s1 puts the newest delivery date first. If either date fails
                    // to parse, the pair compares as equal (0), and the sort reorders orderList
                    // itself.
                    res = formt.parse(s2.DeliveryDate).compareTo(formt.parse(s1.DeliveryDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return res;

            }
        });
        int ttlRTOrec = 0;
        for (OrderInfo1 curr : orderList) {
            if ((curr.Status.equalsIgnoreCase("#NotDeliverd")) || (curr.Status.equalsIgnoreCase("NotDelivered"))) {
                ttlRTOrec++;
            }
        }
        int ttlDeliveredrec = 0;
        for (OrderInfo1 curr : orderList) {
            if (curr.Status.equalsIgnoreCase("Delivered")) {
                ttlDeliveredrec++;
            }
        }
        int ttldispatched = 0;
        double totalCollected = 0;
        for (OrderInfo1 entry : orderList) {
            // Amounts are added with their fractions, the same way as in setDataToList.
            totalCollected += entry.CollectedAmount;
            if (entry.Status.equalsIgnoreCase("Dispatched")) {
                ttldispatched += 1;
            }
        }
        setCountDelivered(ttlDeliveredrec);
        setCountAssigned(ttldispatched, ttlRTOrec, ttlDeliveredrec,
                (int) totalCollected);
        ArrayList<OrderInfo1> list = new ArrayList<>();
        // Unlike the counters, the Dispatched and Delivered filters compare status
        // case-sensitively. The RTO filter matches "#NotDeliverd" exactly and "NotDelivered"
        // ignoring case.
        if (TYPE == DISPATCHED) {
            for (OrderInfo1 info : orderList) {

                if (info.Status.equals("Dispatched")) {
                    list.add(info);
                }
            }

        } else if (TYPE == DELIVERED) {
            for (OrderInfo1 info : orderList) {
                if (info.Status.equals("Delivered")) {
                    list.add(info);
                }
            }

        } else if (TYPE == RTO) {
            for (OrderInfo1 info : orderList) {

                if ((info.Status.equals("#NotDeliverd")) || (info.Status.equalsIgnoreCase("NotDelivered"))) {
                    list.add(info);
                }
            }
        }
        // The first render creates the adapter over the filtered list; later renders keep the same
        // adapter and swap its contents.
        if (adapter == null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            adapter = new OrderListAdapter(this, activity,
                    R.layout.list_item, list, fragmentManager);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // A recreated view has a new ListView with no adapter, so the kept adapter is attached
            // again before it is refilled.
            if (listView.getAdapter() == null)
                listView.setAdapter(adapter);
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate; each receiver is registered once per instance
        // and removed once here.
        activity.unregisterReceiver(refresh);
        activity.unregisterReceiver(syncReceiver);
    }
}
