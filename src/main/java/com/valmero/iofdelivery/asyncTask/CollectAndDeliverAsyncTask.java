/*
 * Approves an order and records its payment in one POST. The body is built from the order's id and
 * coordinates and the fund's membership, amount, mode, product ids and field-staff id. The reply's
 * top-level Message is passed to onComplete whatever Status says. Any exception while building or
 * sending cancels the task, and onCancelled then reports a generic retry message instead of
 * onPostExecute running. The caller can tell outcomes apart only by the message text.
 */
package com.valmero.iofdelivery.asyncTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.valmero.iofdelivery.dao.AddFund;
import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.utils.ServerConnections;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CollectAndDeliverAsyncTask extends AsyncTask<Void,Void,String> {

    private ProgressDialog pd;
    private Context ctx;
    private AddFund fund;
    private OrderInfo1 info;

    public interface CollectAndDeliverListener{
        public void onComplete(String msg);
        public void onFailed();

    }

    CollectAndDeliverListener listener;

    public CollectAndDeliverAsyncTask(Context _ctx, OrderInfo1 info, AddFund fund, CollectAndDeliverListener listener){
        this.ctx = _ctx;
        this.fund = fund;
        this.info = info;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... arg0) {

        // Stays empty unless the request succeeds; after cancel(true) the return value goes to
        // onCancelled, not onPostExecute.
        String ms = "";
        try {
            // ServerConnections.setTimeout supplies the HttpParams that bound how long the request
            // may wait.
            HttpClient hc = new DefaultHttpClient(ServerConnections.setTimeout());
            // BasicResponseHandler returns the body as a string and throws HttpResponseException
            // for status codes of 300 and above, so non-success replies also end in the catch.
            ResponseHandler<String> res = new BasicResponseHandler();

            HttpPost httpPost = new HttpPost(
                    "https://api.delivery-service.example/IOFOrders.svc/AddFundAndApproveOrder_V3");

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            JSONObject jsonObject = new JSONObject();
            //accumulate the parameters
            jsonObject.accumulate("orderId", Integer.valueOf(info.OrderId));
            try{
                // Missing or non-numeric coordinates, including null, are sent as 0 instead of
                // aborting the request.
                jsonObject.accumulate("latitude", Double.valueOf(info.Latitude));
            }catch (Exception e){
                jsonObject.accumulate("latitude",0);
            }

            try{
                jsonObject.accumulate("longitude", Double.valueOf(info.Longitude));
            }catch (Exception e){
                jsonObject.accumulate("longitude",0);
            }

            // The membership id and the field-staff id must also be numeric text; the field-staff
            // id is sent as a double.
            jsonObject.accumulate("membershipId", Integer.valueOf(fund.getRefMemberShipId()));
            jsonObject.accumulate("Amount", fund.getAmount());
            jsonObject.accumulate("ModeOfTransaction", fund.getModeOfTransaction());
            jsonObject.accumulate("productid",fund.getDeletedIds());
            jsonObject.accumulate("RefFieldBoyMemID",Double.valueOf(fund.getRefFieldBoyMemID()));

            String json = jsonObject.toString();

            StringEntity se = new StringEntity(json);

            // set httpPost Entity
            httpPost.setEntity(se);
            String response = hc.execute(httpPost, res);

            ms = response.trim();
        } catch (Exception e) {
            e.printStackTrace();
            cancel(true);
        }

        return ms;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if( pd != null && pd.isShowing() ){
            pd.dismiss();
        }

        Boolean status = false;
        Log.w("DANGER","result :: " + result);
        // An empty body from a failed request fails JSON parsing and lands in the catch below.
        if( result != null ){
            try {
                JSONObject main = new JSONObject(result);

                String code = main.getString("Code");
                String msg = main.getString("Message");
                // Status, Code and Message are all required; if any is absent the catch reports
                // the retry message.
                status = main.getBoolean("Status");

                if(status){

                    if(listener != null){
                        listener.onComplete(msg);
                    }


                    // Successfully

                }else{


                    if(listener != null){
                        listener.onComplete(msg);
                    }


                }

            } catch (Exception e) {
                if(listener != null){
                    listener.onComplete("Please try again..!");
                }
            }

        }else {
            if(listener != null){
                listener.onComplete("Please try again..!");
            }

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(ctx);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        pd.show();
    }


    /**
     * Its OK button pops two fragments off the back stack. ctx must be an ActionBarActivity,
     * otherwise the cast throws.
     */
    public void openUtilityDialog(final Context ctx,String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ActionBarActivity)ctx).getSupportFragmentManager().popBackStack();
                ((ActionBarActivity)ctx).getSupportFragmentManager().popBackStack();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Runs in place of onPostExecute after doInBackground calls cancel(true), so the listener
     * still hears back once.
     */
    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        if(listener != null){
            listener.onComplete("Please try again..!");
        }
    }
}
