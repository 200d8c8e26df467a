/*
 * Runs GaPlay through OrgPlayerActivity under Robolectric against an in-process PayServer. Play
 * services and the Play Store count as present only when their packages are installed in the
 * shadow package manager. Results arrive through listener, queued for next, or through the
 * activity's log line, checked by started. The server, IabHelper.paying, IabHelper's owned
 * purchases and the flower count are static and outlive each test. So destroy resets paying and
 * the activity, and tests compare flowers with their starting value.
 */
package main.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.trivialdrivesample.util.IabHelper;
import android.trivialdrivesample.util.IabResult;
import android.trivialdrivesample.util.Purchase;

import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import main.box.data.DRemberValue;
import main.box.logical.LSign;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class GaPlayTest {
	static final String GMS = "com.google.android.gms", STORE = "com.android.vending";
	static PayServer server = new PayServer();
	static int port;
	LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
	GaPlay.onFinfishListener listener = new GaPlay.onFinfishListener() {
		public void onFinfish(int su) {
			results.add(su);
		}
	};
	ActivityController<OrgPlayerActivity> controller;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; port is kept so a stopped server restarts at
		// the address written into payServer and the fetched URLs.
		port = server.start(0);
		XGameValue.payServer = "http://localhost:" + port + "/";
	}

	@After
	public void destroy() {
		// Otherwise a purchase paid in one test would let every later purchase succeed.
		IabHelper.paying = false;
		if (controller != null) {
			controller.destroy();
		}
	}

	void install(String... packages) {
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
	}

	Activity start(String... packages) {
		install(packages);
		// Only one activity exists at a time; destroying the previous one runs GaPlay's dispose
		// before the new setup.
		if (controller != null) {
			controller.destroy();
		}
		controller = Robolectric.buildActivity(OrgPlayerActivity.class).setup();
		return controller.get();
	}

	/**
	 * Waits up to ten seconds, then runs pending main-looper tasks so toasts are visible; on
	 * timeout poll gives null and unboxing it throws.
	 */
	int next() throws InterruptedException {
		Integer result = results.poll(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/**
	 * Matches the exact line OrgPlayerActivity logs from its setup listener.
	 */
	boolean started(int result) {
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("OrgPlayerActivity")) {
			if (log.msg.equals("GaPlay result " + result)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void setsBillingUpAtStart() {
		start(GMS, STORE);
		assertTrue(started(GaPlay.finshInitializationOk));
		// Without GMS, GoogleApiAvailability reports SERVICE_MISSING; the test expects setup to
		// end as finshNOGoolgePlay with the error dialog shown.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(GMS);
		start();
		assertTrue(started(GaPlay.finshNOGoolgePlay));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failsSetupWithoutPlayStore() {
		// Without the Play Store package, IabHelper setup reports billing unavailable, and a later
		// purchase is expected only to toast a retry message.
		start(GMS);
		assertTrue(started(GaPlay.finshNOBilling));
		GaPlay.getInstance().onApliayBySDK("google_hougong_10", "GPA.1", listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请在几秒种后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void consumesOwnedItemAtStart() {
		int flowers = DRemberValue.Folwers;
		install(GMS, STORE);
		// A separate helper buys google_hougong_1 into IabHelper's static owned map before the
		// activity exists. The activity's setup then finds an unconsumed item, which is expected
		// to be consumed for 30 flowers.
		IabHelper store = new IabHelper(RuntimeEnvironment.getApplication(), GaPlay.getKey());
		store.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
			}
		});
		IabHelper.paying = true;
		store.launchPurchaseFlow(null, "google_hougong_1", "inapp", 10001, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
			}
		}, "order");
		Activity activity = start();
		assertTrue(started(GaPlay.finshConsumptionSuess));
		assertEquals(flowers + 30, DRemberValue.Folwers);
		assertEquals(1, activity.getSharedPreferences("flowers", Context.MODE_PRIVATE).getInt("google_hougong_1", 0));
	}

	@Test
	public void createsOrder() throws Exception {
		start(GMS, STORE);
		GaPlay.getInstance().startApliay(listener, "google_hougong_10");
		assertEquals(GaPlay.finshSuessCreadOrder, next());
		// PayServer has no price for google_hougong_99, so generate answers 400 and order creation
		// is expected to fail.
		GaPlay.getInstance().startApliay(listener, "google_hougong_99");
		assertEquals(GaPlay.finshConsumptionFail, next());
		assertEquals("创建订单失败", ShadowToast.getTextOfLatestToast());
		start();
		server.stop();
		try {
			GaPlay.getInstance().startApliay(listener, "google_hougong_10");
			assertEquals(GaPlay.finshConsumptionFail, next());
			assertEquals("获取code失败", ShadowToast.getTextOfLatestToast());
		} finally {
			server.start(port);
		}
	}

	@Test
	public void buysAndCreditsFlowers() throws Exception {
		start(GMS, STORE);
		GaPlay.getInstance().startApliay(listener, "google_hougong_10");
		assertEquals(GaPlay.finshSuessCreadOrder, next());
		int flowers = DRemberValue.Folwers;
		// paying is still false, so the purchase is cancelled and no flowers are expected.
		GaPlay.getInstance().onApliayBySDK("google_hougong_10", "GPA.1", listener);
		assertEquals(GaPlay.finshConsumptionFail, next());
		assertEquals(flowers, DRemberValue.Folwers);
		IabHelper.paying = true;
		GaPlay.getInstance().onApliayBySDK("google_hougong_10", "GPA.1", listener);
		assertEquals(Set.of(GaPlay.finshConsumptionSuess, GaPlay.finshSuessSendServer), Set.of(next(), next()));
		assertEquals(flowers + 15, DRemberValue.Folwers);
	}

	@Test
	public void retriesFailedReport() throws Exception {
		Activity activity = start(GMS, STORE);
		GaPlay.getInstance().startApliay(listener, "google_hougong_30");
		assertEquals(GaPlay.finshSuessCreadOrder, next());
		IabHelper.paying = true;
		// Stopping the server after the order exists makes only the report fail.
		server.stop();
		try {
			GaPlay.getInstance().onApliayBySDK("google_hougong_30", "GPA.2", listener);
			assertEquals(Set.of(GaPlay.finshConsumptionSuess, GaPlay.finshFailSendServer), Set.of(next(), next()));
		} finally {
			server.start(port);
		}
		// The expected stored report is failOrderString, the 150 price of google_hougong_30 and
		// the Google id, joined by colons.
		assertEquals(GaPlay.getInstance().failOrderString + ":150:GPA.2",
				activity.getPreferences(Context.MODE_PRIVATE).getString("order", null));
		// The new activity runs readData at create; the next purchase start is expected to send
		// the stored report and leave order empty.
		activity = start();
		GaPlay.getInstance().startApliay(listener, "google_hougong_30");
		assertEquals(GaPlay.finshSuessSendServer, next());
		assertEquals("", activity.getPreferences(Context.MODE_PRIVATE).getString("order", null));
	}

	@Test
	public void signsUidWithMd5() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", LSign.getFileMD5("123456"));
	}
}
