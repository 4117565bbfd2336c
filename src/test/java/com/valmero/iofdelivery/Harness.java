/*
 * Before each test it resets the app's static state, deletes the database file and starts a
 * DeliveryServer on freshly loaded data, and it stops that server afterwards. The acting helpers
 * openHome, click and clickDialogButton all end in settle, so a test asserts only once the work
 * they set off is done. latestDialog, latestMessage and row then read what the screen shows.
 */
package com.valmero.iofdelivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.valmero.iofdelivery.fragment.HomeScreen;
import com.valmero.iofdelivery.service.SyncService;
import com.valmero.iofdelivery.utils.AppPreferences;
import com.valmero.iofdelivery.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.DeliveryServer;

/**
 * Runs the app against a fresh server stand-in and plays the system's part: it runs the services
 * the app starts and delivers what the main looper holds.
 */
@RunWith(AppRunner.class)
public abstract class Harness {

	/**
	 * A test may stop the server itself and set this to null to run the app with no server;
	 * stopServer then skips it.
	 */
	protected DeliveryServer server;
	/** Services other than SyncService that the app started, in order. */
	protected final List<Intent> startedServices = new ArrayList<>();
	/** How many times SyncService ran. */
	protected int syncRuns;

	@Before
	public void startServer() throws Exception {
		// With this executor an AsyncTask's background work runs inside execute on the calling
		// thread, and its result waits on the main looper until settle idles it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Static state outlives a test in Robolectric's sandbox; a new process starts without it.
		HomeScreen.TAB = HomeScreen.DISPATCHED;
		AppUtils.serviceStarted = false;
		// The framework's clock starts in 1970 under Robolectric; the device's clock shows today.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// IOF_DIR is fixed at the first test's storage, so each test starts on a new database.
		SQLiteDatabase.deleteDatabase(new File(AppUtils.IOF_DIR + "IOF_DB.sqlite"));
		server = DeliveryServer.start("stubs/server/data.json");
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Idles the main looper and runs each SyncService start until nothing is left. */
	protected void settle() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Loops because a sync or a posted message can start further services; it returns only
		// when an idle leaves no started service queued.
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = app.getNextStartedService();
			if (intent == null) {
				return;
			}
			if (intent.getComponent().getClassName().equals(SyncService.class.getName())) {
				// The IntentService's work runs here, on the test's thread, before the next idle.
				Robolectric.buildIntentService(SyncService.class, intent).create().handleIntent();
				syncRuns++;
			} else {
				// Queued for the test to start itself, as TrackingTest does with GpsService.
				startedServices.add(intent);
			}
		}
	}

	/** MainActivity opened as staff member 501, with the first fetch done. */
	protected MainActivity openHome() {
		AppPreferences.setAppuserId(RuntimeEnvironment.getApplication(), "501");
		AppPreferences.setName(RuntimeEnvironment.getApplication(), "Ravi Kumar (9876543210) ");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** The last dialog shown that is still showing, progress dialogs left out. */
	protected static AlertDialog latestDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			// ProgressDialog is a subclass of AlertDialog, so it has to be left out explicitly;
			// dialogs that were dismissed are passed over.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	protected static String latestMessage() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	protected void clickDialogButton(int which) {
		latestDialog().getButton(which).performClick();
		settle();
	}

	protected void click(View view) {
		view.performClick();
		settle();
	}

	/** The row of the list that shows the given order id. */
	protected static View row(ListView list, String orderId) {
		// Each row is built anew through getView with no view to reuse; null comes back when no
		// row shows the id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The whole label is compared, for example "Order Id - 1001", so the prefix must match
			// the adapter's row text exactly.
			if (((android.widget.TextView) row.findViewById(R.id.txtOrder)).getText().toString().equals("Order Id - " + orderId)) {
				return row;
			}
		}
		return null;
	}
}
