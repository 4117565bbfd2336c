/*
 * Lists an order's products and passes the order, together with the ids of products no longer in
 * the list, on to PaymentPage. The list shown is a copy of the order's product list made on
 * attach, so comparing the copy with the original yields the deleted ids. Proceed asks
 * GetCollectableTask for new amounts when online, or reuses the amounts stored on the order when
 * offline. The offline path calls onTaskComplete directly, and onTaskComplete opens PaymentPage.
 */
package com.valmero.iofdelivery.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.valmero.iofdelivery.R;
import com.valmero.iofdelivery.adapter.ProductAdapter;
import com.valmero.iofdelivery.asyncTask.GetCollectableTask;
import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.dao.Product;
import com.valmero.iofdelivery.utils.AppUtils;

import java.util.ArrayList;

public class ProductList extends Fragment implements GetCollectableTask.TaskListener {

    private FragmentActivity activity;
    /**
     * Copy of the order's products backing the adapter; the order's own list stays unchanged for
     * comparison.
     */
    private ArrayList<Product> productArrayList;
    private ListView listView;
    private ProductAdapter adapter;
    private Button button;
    private OrderInfo1 orderInfo1;

    @Override
    public void onAttach(Activity activity) {
        // Requires the "DAO" argument to be set before attach; the action bar is configured here,
        // before the view exists.
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
        restoreActionBar();

        orderInfo1 = (OrderInfo1) getArguments().getSerializable("DAO");
        productArrayList = new ArrayList<>();
        productArrayList.addAll(orderInfo1.ProductList);
    }

    public void restoreActionBar() {
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        NavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBar.setTitle("Products List");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        button = (Button) view.findViewById(R.id.proceed);

        adapter = new ProductAdapter(activity, productArrayList);
        listView.setAdapter(adapter);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putSerializable("DAO", orderInfo1);
                b.putString("DELETED", getDeletedIds());
                // Online, the task receives the deleted ids and this fragment as its listener;
                // offline, the stored credit, collectable, cash and delivery amounts are passed
                // straight to onTaskComplete.
                if (AppUtils.checkInternetConnection(activity))
                    new GetCollectableTask(activity, Integer.valueOf(orderInfo1.OrderId), Integer.valueOf(orderInfo1.MembershipId), getDeletedIds(), ProductList.this, true).execute();
                else
                    onTaskComplete("" + orderInfo1.CreditUsed, "" + orderInfo1.CollectableAmount, "" + orderInfo1.CashBalance, "" + orderInfo1.DeliveryCharges);
            }
        });

        return view;
    }

    // Comma-separated ids of products removed from the list, or "0" if none were removed
    private String getDeletedIds() {
        String ids;
        StringBuilder builder = new StringBuilder();
        // Products are compared only when the sizes differ. For example, original ids 5, 7, 9
        // against a copy holding 5 and 9 yield "7,", with a trailing comma.
        if (orderInfo1.ProductList.size() != productArrayList.size()) {
            Product p;
            for (int i = 0; i < orderInfo1.ProductList.size(); i++) {
                p = orderInfo1.ProductList.get(i);
                if (!contain(p)) {
                    builder.append(p.ProductId).append(",");
                }
            }
        }

        if (builder.toString().equals("")) ids = "0";
        else ids = builder.toString();

        return ids;
    }

    private boolean contain(Product product) {
        boolean flag = false;
        for (int i = 0; i < productArrayList.size(); i++) {
            if (product.ProductId == productArrayList.get(i).ProductId) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onTaskComplete(String CreditUsedAmt, String CollectableAmount, String CashBalance, String del_charges) {

        // Overwrites the collectable amount so PaymentPage pre-fills its amount field with the new
        // value.
        orderInfo1.CollectableAmount = Double.valueOf(CollectableAmount);

        Bundle b = new Bundle();
        b.putSerializable("DAO", orderInfo1);
        b.putString("CreditUsedAmt", CreditUsedAmt);
        b.putString("CashBalance", CashBalance);
        b.putString("DELETED", getDeletedIds());
        b.putSerializable("DELIVER", true);
        Fragment frag = new PaymentPage();
        frag.setArguments(b);
        // Adds the page to the back stack, so its first pop returns here.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, frag, "Payment").addToBackStack("Payment").commit();
    }
}
