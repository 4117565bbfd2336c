/*
 * Confirms delivery of one order through ServerConnections.confirmDelivery on a background thread,
 * under a non-cancelable progress dialog. Success requires both a true Status and the Code "OK" in
 * the reply. In that case it broadcasts a REFRESH intent carrying the order under "DAO", then
 * shows the server message in a dialog whose OK pops two fragments. Every other outcome shows the
 * server message or a retry text through AppUtils and leaves navigation unchanged.
 */
package com.valmero.iofdelivery.asyncTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;

import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.utils.AppUtils;
import com.valmero.iofdelivery.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmDeliveryAsyncTask extends
        AsyncTask<Void,Void,String> {

    private ProgressDialog pd;
    private Context ctx;
    private OrderInfo1 info;



    public ConfirmDeliveryAsyncTask(Context _ctx,OrderInfo1 info){
        this.ctx = _ctx;
        this.info = info;
    }

    @Override
    protected String doInBackground(Void... arg0) {

        return ServerConnections.confirmDelivery(info);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if( pd != null && pd.isShowing() ){
            pd.dismiss();
        }

        Boolean status = false;
        if( result != null ){
            try {
                JSONObject main = new JSONObject(result);


                Boolean st = main.getBoolean("Status");
                String code = main.getString("Code");
                String msg = main.getString("Message");

                // Both checks must pass. A true Status with any other Code is treated as a failure
                // and shows the server message.
                if(st && code.equals("OK")){

                    // Successfully

                    ctx.sendBroadcast(new Intent().setAction("REFRESH").putExtra("DAO",info));
                    openUtilityDialog(ctx,msg);

                }else{

                    // Failure

                   AppUtils.openUtilityDialog(ctx,msg);

                }

            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.openUtilityDialog(ctx,"Please try again.");
            }

        }else {
            AppUtils.openUtilityDialog(ctx,"Please try again.");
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


    public void openUtilityDialog(final Context ctx,String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exceptions are swallowed so the dialog still closes, for example when ctx is not
                // an ActionBarActivity or the pops cannot run.
                try{
                    ((ActionBarActivity)ctx).getSupportFragmentManager().popBackStack();
                    ((ActionBarActivity)ctx).getSupportFragmentManager().popBackStack();
                }catch (Exception e){

                }

                dialog.dismiss();

            }
        });
        dialog.show();

    }

}
