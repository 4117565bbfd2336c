/*
 * Renders each OrderInfo1 as a list row showing amounts, address, slot, formatted delivery time,
 * map and call icons, and a tint for rows not due today. One click handler serves every row: it
 * dials the customer, opens a map fragment, or opens an amount dialog that runs a fund addition
 * with this adapter as listener. When the addition succeeds, the adapter refetches the order list,
 * replaces its own contents, asks HomeScreen to refresh its tab and shows a confirmation. The
 * order whose dialog was opened is kept in orderInfo between the click and that confirmation.
 */
package com.valmero.iofdelivery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.iofdelivery.R;
import com.valmero.iofdelivery.asyncTask.AddFundAsyncTask;
import com.valmero.iofdelivery.asyncTask.GetListAsyncTask;
import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.fragment.HomeScreen;
import com.valmero.iofdelivery.fragment.MapLocationFragment;
import com.valmero.iofdelivery.listener.OnAsyncTaskComplete;
import com.valmero.iofdelivery.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderListAdapter extends ArrayAdapter<OrderInfo1> implements View.OnClickListener ,AddFundAsyncTask.AddFundListener{
	Context context;
    FragmentManager fm;
    HomeScreen home;
	public OrderListAdapter(HomeScreen home,Context context, int resourceId,
                            List<OrderInfo1> items, FragmentManager fm) {
		super(context, resourceId, items);
		this.context = context;
		this.fm = fm;
        this.home = home;
        // Today's date is formatted once, here, as dd-MM-yyyy, the same pattern getView uses for
        // delivery dates, so the two strings can be compared directly.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        date = dateFormat.format(Calendar.getInstance().getTime());
	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated, not on every recycle.
	 */
	public static class ViewHolder {
		TextView txtName;
		TextView slot;
		TextView txtAdd;
		TextView txtOrder;
		TextView txtLoca;
		TextView txtTime;
		TextView txtStatus;
		ImageView imgArrow;
		ImageView imgCall;
		ImageView imgMap;
		ImageView imgNomap;
        TextView collectAmount;
        TextView currentAmt;
        TextView outStandingAmt;
	}

    /**
     * Today's date as dd-MM-yyyy, compared against each row's delivery day to choose the
     * background.
     */
    String date;

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		OrderInfo1 rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null convertView means a fresh row to inflate and wire; otherwise the recycled row's
		// holder comes back from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, parent, false);

			holder = new ViewHolder();

			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.slot = (TextView) convertView.findViewById(R.id.slot);
			holder.txtAdd = (TextView) convertView.findViewById(R.id.txtAdd);
			holder.txtOrder = (TextView) convertView
					.findViewById(R.id.txtOrder);

			holder.txtLoca = (TextView) convertView
					.findViewById(R.id.txtLocality);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtStatus = (TextView) convertView
					.findViewById(R.id.txtStatus);
			holder.imgArrow = (ImageView) convertView
					.findViewById(R.id.imgArrow);
			holder.imgCall = (ImageView) convertView.findViewById(R.id.imgCall);

			holder.imgMap = (ImageView) convertView.findViewById(R.id.imgMap);
			holder.imgNomap = (ImageView) convertView
					.findViewById(R.id.imgNomap);

            holder.collectAmount = (TextView) convertView.findViewById(R.id.collectAmount);

            holder.currentAmt = (TextView) convertView
                    .findViewById(R.id.currentAmt);
            holder.outStandingAmt = (TextView) convertView
                    .findViewById(R.id.outStandingAmt);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();



        // The label stays in the default colour and only the amount is red; for OrderAmount "250"
        // the text is "Order Amt - " followed by red " ₹250".
        SpannableStringBuilder orderAmt = new SpannableStringBuilder();
        orderAmt.append("Order Amt - ");
        Spannable amtCurrent = new SpannableString(" ₹" +
                rowItem.OrderAmount);
        amtCurrent.setSpan(new ForegroundColorSpan(Color.RED), 0, amtCurrent.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderAmt.append(amtCurrent);

        SpannableStringBuilder collectableAmt = new SpannableStringBuilder();
        collectableAmt.append("Collectable Amt. - ");
        Spannable amtOutStanding = new SpannableString(" ₹" +
                rowItem.CollectableAmount);
        amtOutStanding.setSpan(new ForegroundColorSpan(Color.RED), 0, amtOutStanding.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        collectableAmt.append(amtOutStanding);

        holder.currentAmt.setText(orderAmt, TextView.BufferType.SPANNABLE);
        // This text also serves as the button that opens the collect-amount dialog in onClick.
        holder.collectAmount.setText("Amt.to Collect - ₹" +
                rowItem.CollectableAmount);

		holder.txtName.setText(rowItem.CustomerName);
		holder.txtAdd.setText(rowItem.Address);
        holder.txtOrder.setText("Order Id - " + rowItem.OrderId);
		holder.txtLoca.setText(rowItem.Location + " " + rowItem.City);
		String txt = "Amt. Collected  ₹ " + rowItem.CollectedAmount;
		Spannable string = new SpannableString(txt);
		// The span starts at the rupee sign, so "Amt. Collected  " keeps the default colour and "₹
		// " plus the amount turns blue.
		string.setSpan(
				new ForegroundColorSpan(Color.parseColor("#297dbb")),
				txt.indexOf("₹"), txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.txtStatus.setText(string);
        holder.slot.setText("Slot - " + rowItem.TimeSlotId);

		// Latitude and Status must be non-null, since equals is called on them. An empty latitude
		// swaps the map icon for the no-map icon.
		if (rowItem.Latitude.equals("")) {
			holder.imgMap.setVisibility(View.GONE);
			holder.imgNomap.setVisibility(View.VISIBLE);
		} else {
			holder.imgMap.setVisibility(View.VISIBLE);
			holder.imgNomap.setVisibility(View.GONE);
		}
		// Dispatched rows get a red time and a visible arrow; all others get a green time and no
		// arrow. Both branches reformat DeliveryDate from "MMM dd yyyy hh:mma" (AM/PM directly
		// after the minutes) to "dd-MM-yyyy hh:mm a". Text that does not parse leaves only the
		// label.
		if (rowItem.Status.equals("Dispatched")) {
			holder.txtTime.setTextColor(Color.parseColor("#ff0000"));
			holder.imgArrow.setVisibility(View.VISIBLE);

			SimpleDateFormat formt = new SimpleDateFormat("MMM dd yyyy hh:mma",
                    Locale.getDefault());
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm a",
                    Locale.getDefault());
			Date d;
			try {
				d = formt.parse(rowItem.DeliveryDate);
				holder.txtTime.setText("Date & Time : "
						+ format.format(d));
			} catch (ParseException e) {
				holder.txtTime.setText("Date & Time :");
			}

		} else {
			holder.txtTime.setTextColor(Color.parseColor("#326a13"));
			holder.imgArrow.setVisibility(View.GONE);
            SimpleDateFormat formt = new SimpleDateFormat("MMM dd yyyy hh:mma",
                    Locale.getDefault());
            Date d;
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm a",
                    Locale.getDefault());

            try {
                d = formt.parse(rowItem.DeliveryDate);
                holder.txtTime.setText("Date & Time : "
                        + format.format(d));
            } catch (ParseException e) {

                holder.txtTime.setText("Date & Time :");
            }

		}

        // The collected-amount line appears only for Delivered orders.
        if (rowItem.Status.equals("Delivered")) {
            holder.txtStatus.setVisibility(View.VISIBLE);
        } else {
            holder.txtStatus.setVisibility(View.GONE);
        }

        // Each clickable view carries its row's item so the shared onClick knows which order was
        // tapped. Tags and listeners are reset on every call because views are recycled across
        // positions. imgNomap gets no tag because its handler only shows a toast.
        holder.imgCall.setTag(rowItem);
        holder.imgMap.setTag(rowItem);
        holder.collectAmount.setTag(rowItem);

		holder.imgCall.setOnClickListener(this);
		holder.imgMap.setOnClickListener(this);
		holder.imgNomap.setOnClickListener(this);
        holder.collectAmount.setOnClickListener(this);

        // Compares the delivery day alone, without time, against today's date. The catch takes
        // every Exception, so a null or malformed DeliveryDate also gives a white background
        // instead of failing the row.
        SimpleDateFormat formt = new SimpleDateFormat("MMM dd yyyy hh:mma",
                Locale.getDefault());
        Date d;

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy",
                Locale.getDefault());

        String dateTemp = "";
        try {
            d = formt.parse(rowItem.DeliveryDate);
            dateTemp = format.format(d);
            if(!dateTemp.equals(date))
                convertView.setBackgroundColor(Color.parseColor("#200000ff")); // translucent blue
            else
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        } catch (Exception e) {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

		return convertView;
	}

    /**
     * Order whose collect dialog was opened last; the refresh listener reads it for the success
     * message, so a click must set it before the addition completes.
     */
    OrderInfo1 orderInfo;

	@Override
	public void onClick(View v) {
		// Dispatches on view id because one listener is registered for all four kinds of view in
		// every row.
		if (v.getId() == R.id.imgCall) {
			OrderInfo1 in = (OrderInfo1) v.getTag();
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			String number = "tel:" + in.MobileNo;
			Intent callIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse(number));
			context.startActivity(callIntent);

		} else if (v.getId() == R.id.imgMap) {

			// The map opens only when a connection is available. The fragment replaces the
			// container and is added to the back stack, so Back returns to the list.
			if (AppUtils.checkInternetConnection(context)) {

				OrderInfo1 item = (OrderInfo1) v.getTag();
				Bundle b = new Bundle();
				b.putSerializable("orderinfo", item);
				MapLocationFragment frag = new MapLocationFragment();
				frag.setArguments(b);
				fm.beginTransaction()
						.replace(R.id.container, frag, "MapLocation")
						.addToBackStack("MapLocation").commit();
			} else {
				Toast.makeText(context, "No internet connection",
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == R.id.imgNomap) {
			Toast.makeText(getContext(), "Map Not Available", Toast.LENGTH_LONG)
					.show();
		} else if(v.getId() == R.id.collectAmount){
            OrderInfo1 in = (OrderInfo1)v.getTag();

            orderInfo = in;
            // MembershipId is parsed with Integer.valueOf, so non-numeric text throws
            // NumberFormatException here. This adapter is passed as the AddFundListener that
            // receives the outcome.
            AppUtils.openUtilityDialog1(context,"Enter the amount",in.OrderAmount,in.CollectableAmount,Integer.valueOf(in.MembershipId),this);

        }

	}


    @Override
    public void onAddComplete() {
        // On success the full order list is fetched again instead of patching the single row.
        new GetListAsyncTask(context,listener,true).execute();
    }

    /**
     * Nothing more is needed here, because AddFundAsyncTask already shows a dialog on every
     * failure path.
     */
    @Override
    public void onAddFailed() {

    }

    /**
     * Runs after the refetch. On success it swaps in the new list (clear then addAll), tells
     * HomeScreen to refresh the current tab, and reports the order saved in orderInfo. A failed
     * fetch changes nothing.
     */
    OnAsyncTaskComplete listener = new OnAsyncTaskComplete() {

        @Override
        public void onTaskCompleted(Boolean status, List<?> l, String msg) {

            if (status) {
                clear();
                // Assumes the task delivers an ArrayList of OrderInfo1; any other list type fails
                // this cast.
                addAll((ArrayList<OrderInfo1>) l);

                if (home != null)
                    home.setListData(HomeScreen.TAB);

                AppUtils.openUtilityDialog(context,"Amount added successfully\nOrder Id :: " + orderInfo.OrderId +
                "\nConsumer Name :: " + orderInfo.CustomerName);
            }

        }
    };

}
