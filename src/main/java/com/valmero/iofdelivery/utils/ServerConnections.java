/*
 * Static helpers that call the delivery web service over HTTPS with Apache HttpClient, one per
 * remote operation: login, fetching the delivery list and collectable amount, updating a
 * customer's coordinates, confirming or rejecting a delivery, and adding funds. Every method
 * builds a JSON body from its arguments and posts it with JSON Accept and Content-type headers on
 * a new client using the timeouts from setTimeout. Each returns the response body as a string.
 * JSON, encoding and network failures are caught, and the method then returns the empty string, so
 * callers must treat "" as failure.
 */
package com.valmero.iofdelivery.utils;

import android.util.Log;

import com.valmero.iofdelivery.dao.AddFund;
import com.valmero.iofdelivery.dao.OrderInfo1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnections 
{

	/**
	 * Connection timeout is 10 * 1000 = 10000 ms (10 s) and socket read timeout is 2 * 60 * 1000 =
	 * 120000 ms (2 min). Each request builds a new client with these settings.
	 */
	public static HttpParams setTimeout()
	{
		int timeoutConnection = 10 * 1000;
		int timeoutSocket = 2 * 60 * 1000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		return httpParameters;
	}
	
	/**
	 * Returns the trimmed response body. A non-2xx status returns "", because BasicResponseHandler
	 * then throws HttpResponseException, an IOException caught below.
	 */
	public static String Login(String emailID, String password, String gcmid) 
	{
		String ms = "";
		HttpClient hc = new DefaultHttpClient(setTimeout());
		ResponseHandler<String> res = new BasicResponseHandler();
		HttpPost httpPost = new HttpPost("https://api.delivery.example/IOFDeliveryService.svc/DeliveryMemberLogin");
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		String json = "";
		try {
			// accumulate on a fresh object stores each value as-is because every key is added
			// once. Adding the same key twice would turn its value into a JSON array.
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("email", emailID);
			jsonObject.accumulate("password", password);
			jsonObject.accumulate("deviceId", gcmid);
			jsonObject.accumulate("deviceType","android");
			json = jsonObject.toString();
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		try 
		{
			// If building the JSON failed, json is still "" and the request goes out with an empty
			// body.
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
		} catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
		try 
		{
			String response = hc.execute(httpPost, res);
			ms = response.trim();
		}
		catch (ClientProtocolException e) 
		{
			
		} catch (IOException e)
		{
			
		}
		return ms;
	}
	
	/**
	 * Unlike Login, no ResponseHandler is used, so the body is read whatever the HTTP status is,
	 * and the result is not trimmed.
	 */
	public static String getList(String appUserid) 
	{
		Log.w("DANGER", "UserId :: "+appUserid);
		
		String ms = "";
		HttpClient hc = new DefaultHttpClient(setTimeout());	
		HttpPost httpPost = new HttpPost("https://api.delivery.example/IOFDeliveryService.svc/FieldBoyDeliveryDetails_v3");
		String json = "";
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("MembershipId", appUserid);	
			json = jsonObject.toString();
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
		} 
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		try
		{
			HttpResponse response = hc.execute(httpPost);

			// For a response without a body getEntity() is null. The resulting
			// NullPointerException is caught by the Exception handler, and "" is returned.
			InputStream inputStream = response.getEntity().getContent();

			if (inputStream != null)
			{
				ms = convertInputStreamToString(inputStream);
			} 
			else
			{
				ms = "";
			}

		}
		catch (ClientProtocolException e)
		{
			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ms;
	}
	
	/**
	 * Sends the member id and order id as JSON numbers and orderIds under the key productId. Reads
	 * the body like getList, and any exception leaves the result as "".
	 */
	public static String getCollectable(int appUserid, int orderId, String orderIds) 
	{
		Log.w("DANGER", "UserId :: "+appUserid);
		
		String ms = "";
		HttpClient hc = new DefaultHttpClient(setTimeout());	
		HttpPost httpPost = new HttpPost("https://api.delivery.example/IOFDeliveryService.svc/GetDeliveryCustomerCollectableAmt_V2");
		String json = "";
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("MembershipId", appUserid);
			jsonObject.accumulate("OrderId", orderId);
			jsonObject.accumulate("productId", orderIds);	
			json = jsonObject.toString();
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
		} 
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		try
		{
			HttpResponse response = hc.execute(httpPost);

			InputStream inputStream = response.getEntity().getContent();

			if (inputStream != null)
			{
				ms = convertInputStreamToString(inputStream);
			} 
			else
			{
				ms = "";
			}

		}
		catch (ClientProtocolException e)
		{
		} 
		catch (Exception e)
		{
			
		}
		return ms;
	}
	
	/**
	 * Reads lines with the platform default charset and joins them without separators, so a body
	 * of "ab\ncd" becomes "abcd". The stream is closed even if reading fails, and the IOException
	 * still reaches the caller.
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException 
	{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		try {
			while ((line = bufferedReader.readLine()) != null)
				result += line;
		} finally {
			inputStream.close();
		}
		return result;
	}
	
	/**
	 * Posts the customer's membership id and coordinates taken from OrderInfo1. Returns the
	 * trimmed body, or "" on a non-2xx status or network failure.
	 */
	public static String updateLatLong(OrderInfo1 info) 
	{
		String ms = "";
		HttpClient hc = new DefaultHttpClient(setTimeout());
		ResponseHandler<String> res = new BasicResponseHandler();
		HttpPost httpPost = new HttpPost("https://api.delivery.example/IOFCustomers.svc/CustomerLatLongUpdate");
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		String json = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("membershipId", info.MembershipId);
			jsonObject.accumulate("latitude", info.Latitude);
			jsonObject.accumulate("longitude", info.Longitude);
			json = jsonObject.toString();
			
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		try 
		{
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
		} catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
		try 
		{
			String response = hc.execute(httpPost, res);
			ms = response.trim();
		}
		catch (ClientProtocolException e) 
		{
		} catch (IOException e)
		{
		}
		return ms;
	}
	
	/**
	 * Follows the same request pattern as updateLatLong with orderId added, and the request JSON
	 * is written to the log before sending.
	 */
	public static String confirmDelivery(OrderInfo1 info) 
	{
		String ms = "";
		HttpClient hc = new DefaultHttpClient(setTimeout());
		ResponseHandler<String> res = new BasicResponseHandler();
		HttpPost httpPost = new HttpPost("https://api.delivery.example/IOFOrders.svc/ApproveCustomerOrder");
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		String json = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("membershipId", info.MembershipId);
			jsonObject.accumulate("orderId", info.OrderId);
			jsonObject.accumulate("latitude", info.Latitude);
			jsonObject.accumulate("longitude", info.Longitude);
			json = jsonObject.toString();
			Log.w("DANGER", "REQ :: "+json);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		try 
		{
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
		} catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
		try 
		{
			String response = hc.execute(httpPost, res);
			ms = response.trim();
		}
		catch (ClientProtocolException e) 
		{
		} catch (IOException e)
		{
		}
		return ms;
	}
	
	/**
	 * The deleted ids from AddFund are sent under the key productid. The other fields are sent
	 * under keys matching their getter names.
	 */
	public static String addFunds(AddFund fund) 
	{
		String ms = "";
		HttpClient hc = new DefaultHttpClient(setTimeout());
		ResponseHandler<String> res = new BasicResponseHandler();
		HttpPost httpPost = new HttpPost("https://api.delivery.example/IOFCustomers.svc/AddFund");
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		String json = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("RefMemberShipId", fund.getRefMemberShipId());
			jsonObject.accumulate("Amount", fund.getAmount());
			jsonObject.accumulate("productid", fund.getDeletedIds());
			jsonObject.accumulate("ModeOfTransaction", fund.getModeOfTransaction());
			jsonObject.accumulate("RefFieldBoyMemID", fund.getRefFieldBoyMemID());
			json = jsonObject.toString();
			Log.w("DANGER", "REQ :: "+json);
		} 
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		try 
		{
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
		} 
		catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
		
		try 
		{
			String response = hc.execute(httpPost, res);
			ms = response.trim();
		}
		catch (ClientProtocolException e) 
		{
		} 
		catch (IOException e)
		{
		}
		return ms;
	}
	
	/**
	 * Rejects an order with the given comment. Like the other handler-based calls, it yields ""
	 * for any non-2xx status.
	 */
	public static String nonDelivery(OrderInfo1 info, String comment) 
	{
		String ms = "";
		HttpClient hc = new DefaultHttpClient(setTimeout());
		ResponseHandler<String> res = new BasicResponseHandler();
		HttpPost httpPost = new HttpPost("https://api.delivery.example//IOFCustomers.svc/RejectCustomerOrder");
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		String json = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("membershipId", info.MembershipId);
			jsonObject.accumulate("orderId", info.OrderId);
			jsonObject.accumulate("comment", comment);
			json = jsonObject.toString();
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		try 
		{
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
		} catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
		try 
		{
			String response = hc.execute(httpPost, res);
			ms = response.trim();
		}
		catch (ClientProtocolException e) 
		{
		} 
		catch (IOException e)
		{
		}
		return ms;
	}

}
