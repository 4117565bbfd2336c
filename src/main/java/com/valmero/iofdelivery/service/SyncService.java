/*
 * Stores a list of orders received in an intent into the local database on the IntentService
 * worker thread, keeping only one day's orders. Each OrderInfo1 becomes a row holding its order id
 * and its Java-serialized bytes. Before inserting, the day stamp kept in AppPreferences is
 * compared with today. A stamp from another day wipes every record first, and the stamp is then
 * moved to today. The database is opened before this work and closed after it, and a "SYNC"
 * broadcast with ACTION "DONE" is sent at the end.
 */
package com.valmero.iofdelivery.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.db.DbManager;
import com.valmero.iofdelivery.utils.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SyncService extends IntentService
{
	
	public SyncService()
	{
		super("SyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle bundle = intent.getExtras();
		
		if(bundle!=null)
		{
			// The "DAO" extra is cast unchecked. If it is absent the list is null and insertRecord
			// fails at list.size().
			ArrayList<OrderInfo1> list = (ArrayList<OrderInfo1>) bundle.get("DAO");
			
			try
			{
				insertRecord(list);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Java-serializes one object into a byte array. OrderInfo1 and everything it references must
	 * be Serializable, or writeObject throws an IOException that aborts the whole insert before
	 * the database is opened.
	 */
	private byte[] serialize(Object obj) throws IOException
	{
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	  
	    ObjectOutputStream os = new ObjectOutputStream(out);
	    os.writeObject(obj);
	  
	    return out.toByteArray();
	}
	
	private void insertRecord(ArrayList<OrderInfo1> list) throws IOException
	{
		ArrayList<ContentValues> contentValues = new ArrayList<>();
		
		for(int i=0; i<list.size();i++)
		{
			ContentValues cv = new ContentValues();
			
			OrderInfo1 info = list.get(i);
			
			// Each row pairs the order id with the whole serialized order in the order_pid column.
			cv.put("order_id", Integer.valueOf(info.OrderId));
			cv.put("order_pid", serialize(info));
			
			contentValues.add(cv);
		}
		
		DbManager.getInstance().openDatabase();
		
		if(contentValues.size()>0)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");
			
			
			try
			{
				// A missing day stamp is first set to today, so the parse below succeeds and a
				// first sync never wipes the table.
				if(AppPreferences.getDate(this).equals(""))
				{
					Date cdate = Calendar.getInstance().getTime();
			        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MM yyyy");
			        String today = dayFormat.format(cdate);
			        AppPreferences.setDate(getApplicationContext(), today);
				}
				
				// Stamp and parser share the "dd MM yyyy" pattern, so the parsed value is the
				// start of the stamped day and DateUtils.isToday compares only the day.
				Date d = dateFormat.parse(AppPreferences.getDate(this));
			
				// Stored orders are kept for one day only
				if(!DateUtils.isToday(d.getTime()))
				{
					Log.e("DANGER", "reseting all data");
					DbManager.getInstance().deleteAllRecords();
					
					Date cdate = Calendar.getInstance().getTime();
			        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MM yyyy");
			        String today = dayFormat.format(cdate);
			        AppPreferences.setDate(this, today);
			        
					// After a wipe only this sync's orders remain, so the table never mixes orders
					// from different days.
					DbManager.getInstance().insertOrders(contentValues);
				}
				else
				{
					// On the same day rows are added to what earlier syncs stored, and the stamp
					// is rewritten with the same day.
					DbManager.getInstance().insertOrders(contentValues);
					Date cdate = Calendar.getInstance().getTime();
			        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MM yyyy");
			        String today = dayFormat.format(cdate);
			        AppPreferences.setDate(this, today);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				
			}
			
			
		}
		else
		{
			try
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");
				// With an empty list a stale stamp still wipes the table and moves the stamp to
				// today. An unparsable stamp lands in the empty catch and leaves everything as it
				// is.
				Date d = dateFormat.parse(AppPreferences.getDate(this));
			
				if(!DateUtils.isToday(d.getTime()))
				{
					Log.e("DANGER", "reseting all data");
					DbManager.getInstance().deleteAllRecords();
					
					Date cdate = Calendar.getInstance().getTime();
			        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MM yyyy");
			        String today = dayFormat.format(cdate);
			        AppPreferences.setDate(this, today);
			        
					DbManager.getInstance().insertOrders(contentValues);
				}
				else
				{
					DbManager.getInstance().insertOrders(contentValues);
				}
			}
			catch(Exception e)
			{
				
			}
		}
		
		
		
		DbManager.getInstance().closeDatabase();
		
		// This ACTION "DONE" extra is the value SyncReceiver checks before relaying a "DATA_SYNC"
		// broadcast.
		sendBroadcast(new Intent("SYNC").putExtra("ACTION", "DONE"));
	}
}
