/*
 * Follows order 1001 from the home list through product removal and payment to delivery, once
 * online against the Harness server and once offline. Offline, the delivery goes out as an SMS and
 * counts as done once every part is reported delivered. Both runs end on HomeScreen with the order
 * listed on the second tab.
 */
package com.valmero.iofdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.fragment.HomeScreen;
import com.valmero.iofdelivery.fragment.PaymentPage;

import org.junit.Test;

import java.lang.reflect.Proxy;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class DeliverTest extends Harness {

	private MainActivity main;

	/**
	 * Looks the id up on the activity, so it finds whichever screen currently fills the container.
	 */
	private ListView list(int id) {
		return (ListView) main.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Home, order 1001, Deliver, Yes: its products, without Toor Dal (id 12). */
	private void openProductsAndRemoveOne() {
		main = openHome();
		assertEquals("1001", ((OrderInfo1) list(android.R.id.list).getItemAtPosition(1)).OrderId);
		// Taps position 1, which the line above confirmed is order 1001. settle runs before the
		// next screen is read.
		list(android.R.id.list).performItemClick(null, 1, 1);
		settle();
		click(main.findViewById(R.id.deliver));
		// The dialog's negative button leads on to the products list.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		ListView products = list(R.id.list);
		assertEquals(2, products.getAdapter().getCount());
		// getView builds row 1 fresh. Its remove control drops the second product from the
		// adapter, leaving one.
		click(products.getAdapter().getView(1, null, products).findViewById(R.id.remove));
		assertEquals(1, products.getAdapter().getCount());
	}

	private void collect(String amount) {
		((EditText) main.findViewById(R.id.amount)).setText(amount);
		click(main.findViewById(R.id.collect));
		// The dialog's negative button is again the one that goes ahead.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void deliversWithoutTheRemovedProductAndRecordsTheCash() {
		openProductsAndRemoveOne();
		// Proceed opens PaymentPage, which works out the amount from the product that remains.
		click(main.findViewById(R.id.proceed));
		assertEquals(PaymentPage.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		// Rice 300 + delivery 20 + handling 5, less 50 of credit.
		assertEquals("275.0", text(R.id.amount));
		assertEquals("50.0 \u20B9", text(R.id.crd_used));

		// A bad amount gives a toast and leaves the order Dispatched on the server.
		collect("abc");
		assertEquals("Please enter valid amount", ShadowToast.getTextOfLatestToast());
		assertEquals("Dispatched", server.orders.get("1001").Status);

		// With the amount due entered, the server records the order as Delivered with one product
		// and 275 collected.
		collect("275");
		assertEquals("Delivered", server.orders.get("1001").Status);
		assertEquals(1, server.orders.get("1001").Products.size());
		assertEquals(275, server.orders.get("1001").CollectedAmount, 0);
		assertEquals("Order 1001 delivered", latestMessage());
		// Accepting the message returns to HomeScreen.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(HomeScreen.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		// The second tab must now list 1001.
		click(main.findViewById(R.id.tab2));
		assertNotNull(row(list(android.R.id.list), "1001"));
	}

	@Test
	public void offlineSendsTheDeliveryBySmsAndStoresItOnceDelivered() {
		openProductsAndRemoveOne();
		// Stopping the server and clearing the active network puts the app on its offline path.
		server.stop();
		server = null;
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The phone's SMS service, which SmsManager.divideMessage asks for the default subscription.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
				ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType() == boolean.class ? (Object) false
						: method.getReturnType() == int.class ? (Object) 0 : null));
		// Proceed now has to work without the server.
		click(main.findViewById(R.id.proceed));
		// Offline the order's own collectable amount is used.
		assertEquals("515.0", text(R.id.amount));

		// Paying offline sends the delivery as a multipart SMS.
		collect("515");
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// pid carries 12, the product removed earlier, and not the one kept.
		assertEquals("commercial status=deliver|oid=1001|mid=2001|dbid=501|amt=515.0|pid=12,",
				TextUtils.join("", sms.getParts()));
		// Sends one ordered RESULT_OK SMS_DELIVERED broadcast per part, as the phone would.
		for (int i = 0; i < sms.getParts().size(); i++) {
			main.sendOrderedBroadcast(new Intent("SMS_DELIVERED"), null, null, null, Activity.RESULT_OK, null, null);
			settle();
		}
		// Success is shown once every part has been reported.
		assertEquals("Success", latestMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(HomeScreen.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		// The page is left, and its report receivers with it.
		assertTrue(shadowOf(main.getApplication()).getReceiversForIntent(new Intent("SMS_DELIVERED")).isEmpty());
		click(main.findViewById(R.id.tab2));
		assertNotNull(row(list(android.R.id.list), "1001"));
	}
}
