/*
 * Shows an order's amounts and records the cash collected when it is delivered. The collect button
 * opens a confirmation dialog. On confirmation, an AddFund built from the entered amount goes to
 * CollectAndDeliverAsyncTask when the device is online, and the task reports back through
 * onComplete. When offline, sendMessageDeliverOrder sends the same details as a multipart SMS and
 * waits for every part's delivery report. The SMS path shares state across its callbacks through
 * page, countPages, pd and the two receiver fields. Both paths broadcast REFRESH with the updated
 * order and pop three back-stack entries once the user confirms the result dialog.
 */
package com.valmero.iofdelivery.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.iofdelivery.R;
import com.valmero.iofdelivery.asyncTask.CollectAndDeliverAsyncTask;
import com.valmero.iofdelivery.dao.AddFund;
import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.db.DbManager;
import com.valmero.iofdelivery.utils.AppPreferences;
import com.valmero.iofdelivery.utils.AppUtils;
import com.valmero.iofdelivery.utils.GPSTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PaymentPage extends Fragment implements CollectAndDeliverAsyncTask.CollectAndDeliverListener {

    /**
     * The order read from the "DAO" argument; it is updated with location, deposited amount and
     * status before being broadcast or stored.
     */
    private OrderInfo1 item;
    private TextView ordamt, crd_used, cash, collected, del_charge, handling_charge;
    private EditText amount;
    private Button collect;
    private Activity activity;
    private GPSTracker gps;
    /**
     * Deleted product ids from the "DELETED" argument, "0" when none; they go into the AddFund
     * online and become the pid field of the SMS offline.
     */
    private String deletedIds;

    /**
     * Progress dialog for an SMS send; a failed send report, a cancelled delivery report or the
     * final successful delivery report dismisses it.
     */
    private ProgressDialog pd;
    /**
     * page is the number of SMS parts in the current send, and countPages counts the successful
     * delivery reports received for it.
     */
    private int page = 0, countPages = 0;
    /** The receivers of the last send's reports, released by the next send or at destroy. */
    private BroadcastReceiver sentReceiver, deliveredReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void restoreActionBar() {
        // Replaces the drawer indicator with an up arrow through the drawer fragment's static
        // toggle, and titles the screen.
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        NavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBar.setTitle("Collect & Deliver");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.payment_screen, container, false);
        restoreActionBar();

        ordamt = (TextView) rootView.findViewById(R.id.ordamt);
        crd_used = (TextView) rootView.findViewById(R.id.crd_used);
        cash = (TextView) rootView.findViewById(R.id.cash);
        collected = (TextView) rootView.findViewById(R.id.collected);
        del_charge = (TextView) rootView.findViewById(R.id.del_charge);
        handling_charge = (TextView) rootView.findViewById(R.id.handling_charge);
        gps = new GPSTracker(activity);

        amount = (EditText) rootView.findViewById(R.id.amount);
        collect = (Button) rootView.findViewById(R.id.collect);

        // Every field below depends on the bundle; without it the text views keep their layout
        // text and item stays null.
        Bundle b = getArguments();
        if (b != null) {
            item = (OrderInfo1) b.getSerializable("DAO");
            deletedIds = b.getString("DELETED");

            ordamt.setText("" + item.OrderAmount + " ₹");
            crd_used.setText("" + b.getString("CreditUsedAmt") + " ₹");
            try {
                // Sets the cash colour by sign, for example "-120.5" turns red and "40" turns
                // green. Text that is null or not a number throws here, the exception is
                // swallowed, and the colour stays as it was.
                if (Double.valueOf(b.getString("CashBalance")) < 0) cash.setTextColor(Color.RED);
                else cash.setTextColor(Color.GREEN);
            } catch (Exception ex) {
            }
            cash.setText("" + b.getString("CashBalance") + " ₹");

            collected.setText("" + item.CollectedAmount + " ₹");
            // Pre-fills the editable amount with the collectable amount that ProductList just set
            // on the order.
            amount.setText("" + item.CollectableAmount);
            del_charge.setText("" + item.DeliveryCharges);
            handling_charge.setText("" + item.HandlingCharges);
        }

        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Cash");

                String txt = "Amount received  ₹ " + amount.getText();

                SpannableString string = new SpannableString(txt);
                // Colours from the currency sign to the end, so in "Amount received  ₹ 250" the
                // part "₹ 250" is shown blue.
                string.setSpan(new ForegroundColorSpan(Color.parseColor("#297dbb")), txt.indexOf("₹"), txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                dialog.setMessage(string);
                // The "Yes" label is attached to the negative button and "No" to the positive one;
                // the labels decide the meaning, and "Yes" starts the collection.
                dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            // The amount is kept in the field amountReceived so that onComplete
                            // can record it. Non-numeric text throws here and ends in the "Please
                            // enter valid amount" toast.
                            amountReceived = Double.valueOf(amount.getText().toString());

                            // A non-zero amount and zero take separate branches with the same
                            // steps. Only the non-zero branch stops when setAmount throws; the
                            // zero branch ignores such a failure.
                            if (amountReceived != 0) {

                                AddFund fund = new AddFund();
                                boolean flag = false;
                                try {
                                    fund.setAmount(amountReceived);
                                } catch (Exception ex) {
                                    flag = true;
                                }
                                fund.setModeOfTransaction("CASH");
                                fund.setRefMemberShipId("" + item.MembershipId);
                                fund.setDeletedIds(deletedIds);
                                try {
                                    fund.setRefFieldBoyMemID(AppPreferences.getAppUserid(getActivity()));
                                } catch (Exception exp) {
                                }

                                // When setAmount rejected the amount, nothing is sent and no
                                // message is shown; the dialog just closes.
                                if (!flag) {
                                    // Picks the server task when online and the SMS fallback
                                    // otherwise, with no check of location on the SMS path.
                                    if (AppUtils.checkInternetConnection(getActivity())) {
                                        if (gps.canGetLocation()) {
                                            double lat = gps.getLatitude();
                                            double longi = gps.getLongitude();

                                            // Location is written only over the "empty"
                                            // placeholder, so coordinates already on the order are
                                            // kept. When no location is available, the settings
                                            // alert is shown but the task still runs.
                                            if (item.Latitude.equals("empty")) {
                                                item.Latitude = "" + lat;
                                                item.Longitude = "" + longi;
                                            }
                                        } else gps.showSettingsAlert();

                                        // The task gets this fragment as its listener, and its
                                        // result arrives in onComplete or onFailed.
                                        new CollectAndDeliverAsyncTask(activity, item, fund, PaymentPage.this).execute();
                                    } else {
                                        // The amount travels as the string form of the double, for
                                        // example "250.0", and is parsed back with Double.valueOf
                                        // when delivery completes.
                                        sendMessageDeliverOrder(activity, item, item.OrderId, item.MembershipId,
                                                AppPreferences.getAppUserid(activity), "" + fund.getAmount(), fund.getDeletedIds());
                                    }
                                }

                            } else {
                                // Entering "0" (or "0.0") lands here, so a delivery with nothing
                                // collected is still reported, with amount 0.
                                AddFund fund = new AddFund();
                                try {
                                    fund.setAmount(0);
                                } catch (Exception ex) {
                                }
                                fund.setModeOfTransaction("CASH");
                                fund.setRefMemberShipId("" + item.MembershipId);
                                fund.setDeletedIds(deletedIds);
                                try {
                                    fund.setRefFieldBoyMemID(AppPreferences.getAppUserid(getActivity()));
                                } catch (Exception exp) {
                                }

                                if (AppUtils.checkInternetConnection(getActivity())) {
                                    if (gps.canGetLocation()) {
                                        double lat = gps.getLatitude();
                                        double longi = gps.getLongitude();

                                        if (item.Latitude.equals("empty")) {
                                            item.Latitude = "" + lat;
                                            item.Longitude = "" + longi;
                                        }
                                    } else gps.showSettingsAlert();

                                    new CollectAndDeliverAsyncTask(activity, item, fund, PaymentPage.this).execute();
                                } else {
                                    sendMessageDeliverOrder(activity, item, item.OrderId, item.MembershipId,
                                            AppPreferences.getAppUserid(activity), "" + fund.getAmount(), fund.getDeletedIds());
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception in the block ends here, including a null item, yet the
                            // toast always speaks of the amount.
                            ex.printStackTrace();
                            Toast.makeText(getActivity().getApplicationContext(), "Please enter valid amount", Toast.LENGTH_LONG).show();
                        }
                        // Runs on every path, so the confirmation dialog never stays open after
                        // "Yes".
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        return rootView;
    }

    /**
     * Set in the "Yes" handler before the task starts; onComplete reads it because the listener
     * callback carries only a message.
     */
    private double amountReceived;

    @Override
    public void onComplete(String msg) {
        // Records the confirmed amount on the order before the REFRESH broadcast, so receivers of
        // the broadcast see the deposit.
        item.TodayDepositedAmount = amountReceived;
        activity.sendBroadcast(new Intent("REFRESH").putExtra("DAO", item));
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(msg);
        // "Ok" pops three entries, the first being this page's own "Payment" entry added by
        // ProductList.
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ActionBarActivity) activity).getSupportFragmentManager().popBackStack();
                ((ActionBarActivity) activity).getSupportFragmentManager().popBackStack();
                ((ActionBarActivity) activity).getSupportFragmentManager().popBackStack();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onFailed() {

    }

    // Offline fallback: reports the delivery by a multipart SMS and stores the order locally once all parts arrive
    private void sendMessageDeliverOrder(final Context context, final OrderInfo1 item, String oid, String mid, String dbid, final String amt, String pid) {
        // The dialog cannot be cancelled, so the user waits until a report dismisses it.
        pd = new ProgressDialog(activity);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();

        // These action strings link the PendingIntents built below to the two receivers registered
        // here.
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";


        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();

        // Releases the pair from any earlier send first, so repeated sends don't leave several
        // receivers counting the same reports.
        unregisterReceivers();
        context.registerReceiver(sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // A successful send report only shows a toast, since completion waits for delivery
                // reports; result codes not listed do nothing.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(context, "SMS sent",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(context, "Generic failure",
                                Toast.LENGTH_SHORT).show();
                        if (pd != null && pd.isShowing()) pd.dismiss();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(context, "No service",
                                Toast.LENGTH_SHORT).show();
                        if (pd != null && pd.isShowing()) pd.dismiss();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(context, "Null PDU",
                                Toast.LENGTH_SHORT).show();
                        if (pd != null && pd.isShowing()) pd.dismiss();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(context, "Radio off",
                                Toast.LENGTH_SHORT).show();
                        if (pd != null && pd.isShowing()) pd.dismiss();
                        break;
                }
            }
        }, new IntentFilter(SENT));


        context.registerReceiver(deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        // Counts one successful delivery report; the send resets this to 0 after
                        // registering the receiver.
                        countPages++;

                        Log.w("DANGER", countPages + " / " + page);

                        // With a message split into two parts, page is 2, so the order is stored
                        // only on the second successful report.
                        if (countPages == page) {
                            item.TodayDepositedAmount = Double.valueOf(amt);
                            item.Status = "Delivered";
                            try {
                                // Stores the delivered order locally, keyed by its numeric order
                                // id, with the whole object serialized into "order_pid"; an
                                // IOException skips the store but the success flow still runs.
                                DbManager.getInstance().openDatabase();
                                ContentValues val = new ContentValues();
                                val.put("order_id", Integer.valueOf(item.OrderId));
                                val.put("order_pid", serialize(item));
                                DbManager.getInstance().insertUpdateOrders(val);
                                DbManager.getInstance().closeDatabase();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Sends the same REFRESH broadcast as the online path so listeners
                            // update the order either way.
                            context.sendBroadcast(new Intent("REFRESH").putExtra("DAO", item));
                            Toast.makeText(context, "SMS delivered", Toast.LENGTH_SHORT).show();
                            if (pd != null && pd.isShowing()) pd.dismiss();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            dialog.setMessage("Success");
                            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((ActionBarActivity) context).getSupportFragmentManager().popBackStack();
                                    ((ActionBarActivity) context).getSupportFragmentManager().popBackStack();
                                    ((ActionBarActivity) context).getSupportFragmentManager().popBackStack();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        break;
                    // A cancelled report dismisses the progress dialog without storing anything,
                    // and countPages keeps its value until the next send resets it.
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(context, "SMS not delivered",
                                Toast.LENGTH_SHORT).show();
                        if (pd != null && pd.isShowing()) pd.dismiss();
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));


        SmsManager sms = SmsManager.getDefault();

        // Pipe-separated key=value fields; divideMessage splits the text into as many SMS parts as
        // its length needs.
        String data = "commercial status=deliver|oid=" + oid + "|mid=" + mid + "|dbid=" + dbid + "|amt=" + amt + "|pid=" + pid;
        ArrayList<String> parts = sms.divideMessage(data);

        // page must be set and countPages reset before sending, because the delivery receiver
        // compares its count against it.
        page = parts.size();
        countPages = 0;
        Log.w("DANGER", "Pages :: " + page);
        Log.w("DANGER", "Length :: " + data.length());

        for (int i = 0; i < parts.size(); i++) {
            // Every entry uses the same request code and an identical intent, so each list holds
            // one shared broadcast; the receivers cannot tell parts apart and only count reports.
            sentIntents.add(PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0));
            deliveryIntents.add(PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0));
        }
        // Both lists have one entry per part, as sendMultipartTextMessage pairs intents with parts
        // by index.
        sms.sendMultipartTextMessage("+15555550100", null, parts, sentIntents, deliveryIntents);
    }

    /**
     * Both receivers are registered together, so sentReceiver alone shows whether a pair is
     * registered; they are unregistered from activity, the same context both callers pass in.
     */
    private void unregisterReceivers() {
        if (sentReceiver != null) {
            activity.unregisterReceiver(sentReceiver);
            activity.unregisterReceiver(deliveredReceiver);
            sentReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    /**
     * Java serialization of the order into a byte array, which requires the object to be
     * Serializable, as the "DAO" argument already is.
     */
    private byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }
}
