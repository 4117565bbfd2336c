/*
 * Binds each Product to a product_item row and labels its quantity, weight and rupee price. The
 * remove control drops that product through the adapter's own remove.
 */
package com.valmero.iofdelivery.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valmero.iofdelivery.R;
import com.valmero.iofdelivery.dao.Product;

import java.util.ArrayList;

/**
 * The products of an order, each with a remove control. Works on the list it is given, so a
 * removed product is gone from the caller's list too.
 */
public class ProductAdapter extends ArrayAdapter<Product> {

	/**
	 * Kept for its layout inflater.
	 */
	private final Activity activity;

	public ProductAdapter(Activity activity, ArrayList<Product> products) {
		super(activity, R.layout.product_item, products);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a given convertView is reused, and a row is inflated only when the
		// list has none to offer.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.product_item, parent, false);
		}
		final Product product = getItem(position);
		((TextView) convertView.findViewById(R.id.product_name)).setText(product.ProductName);
		((TextView) convertView.findViewById(R.id.product_qty)).setText("Qty - " + product.Qty);
		((TextView) convertView.findViewById(R.id.product_weight)).setText("Weight - " + product.Weight);
		((TextView) convertView.findViewById(R.id.product_price)).setText("Price - \u20B9" + product.TotPrice);
		// The listener is set again on every bind, so a recycled row removes the product it now
		// shows, not the one it showed before. remove() also notifies the list, which redraws
		// without the row.
		convertView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(product);
			}
		});
		return convertView;
	}
}
