/*
 * Sends one fund addition through ServerConnections.addFunds on a background thread while a
 * progress dialog blocks the screen. The reply is read as JSON, and the nested Status flag decides
 * which listener callback runs. A null reply, a parse error or a false Status each call
 * onAddFailed and show a retry dialog. A true Status only calls onAddComplete and leaves any
 * follow-up to the listener.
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
import com.valmero.iofdelivery.utils.AppUtils;
import com.valmero.iofdelivery.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFundAsyncTask extends
        AsyncTask<Void,Void,String> {

    private ProgressDialog pd;
    private Context ctx;
    private AddFund fund;

    /**
     * Callbacks run on the UI thread from onPostExecute. Exactly one of them fires per execution
     * when a listener is set.
     */
    public interface AddFundListener{
        public void onAddComplete();
        public void onAddFailed();

    }

    AddFundListener listener;

    public AddFundAsyncTask(Context _ctx,AddFund fund,AddFundListener listener){
        this.ctx = _ctx;
        this.fund = fund;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... arg0) {

        return ServerConnections.addFunds(fund);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismissed first so the progress dialog never stays up behind the result dialog.
        if( pd != null && pd.isShowing() ){
            pd.dismiss();
        }

        Boolean status = false;
        Log.w("DANGER","result :: " + result);
        if( result != null ){
            try {
                JSONObject obj = new JSONObject(result);
                // The expected reply has the shape {"innerData":{"Status":true}}. A missing key
                // raises JSONException, which is handled below as a failure.
                JSONObject jData = (JSONObject) obj.get("innerData");
                status = jData.getBoolean("Status");

                if(status){

                    if(listener != null){
                        listener.onAddComplete();
                    }


                    // Successfully

                }else{


                    if(listener != null){
                        listener.onAddFailed();
                    }

                    // Failure

                    AppUtils.openUtilityDialog(ctx, "Error please try again...!");


                }

            } catch (JSONException e) {
                if(listener != null){
                    listener.onAddFailed();
                }

                AppUtils.openUtilityDialog(ctx,"Please try again.");
            }

        }else {
            if(listener != null){
                listener.onAddFailed();
            }
            AppUtils.openUtilityDialog(ctx,"Please try again.");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(ctx);
        // Not cancelable, so the user cannot dismiss it and interact with the screen while the
        // request runs.
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        pd.show();
    }


    /**
     * Its OK button pops one fragment off the back stack. ctx must be an ActionBarActivity,
     * otherwise the cast throws when OK is pressed.
     */
    public void openUtilityDialog(final Context ctx,String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ActionBarActivity)ctx).getSupportFragmentManager().popBackStack();
                dialog.dismiss();
            }
        });
        dialog.show();

    }


}
