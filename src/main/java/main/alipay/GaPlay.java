/*
 * Drives in-app purchases through an IabHelper and reports every stage to one onFinfishListener as
 * a finsh* result code. setmHelper starts billing setup, which checkPlayServices gates. A
 * successful setup queries the inventory, and an owned coin item is consumed and credited through
 * saveData. startApliay fetches a code, token and timestamp from the game server on a background
 * thread and creates an order; onApliayBySDK then launches the purchase with that order as the
 * payload. A successful purchase triggers sendServer to report the order and a consume that
 * credits the item. The order, price, googID, code, token and ts fields are shared across these
 * threads, and a failed server report is saved in SharedPreferences so that readData can restore
 * it for a retry.
 */
package main.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.trivialdrivesample.util.IabHelper;
import android.trivialdrivesample.util.IabResult;
import android.trivialdrivesample.util.Inventory;
import android.trivialdrivesample.util.Purchase;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tendcloud.tenddata.TCAgent;

import es7xa.rt.XVal;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import main.box.data.DRemberValue;
import main.box.logical.LSign;
import main.disanfang.mTast;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.zhangyue.MyUtils;

//谷歌支付 
public class GaPlay {
	/**
	 * 支付结果 
	 */
    public static final int finshNOBilling=-1;
    /**
     * Negative codes are failures and positive codes are progress or success. Several paths report
     * only through these codes and show nothing else, so a listener should handle each value.
     */
    public final static int finshConsumptionFail = -3;
    public final static int finshNOCheckBuyedFail = -2;
    public final static int finshConsumptionSuess = 2;
    public final static int finshBuyGASSuess = 3;
    public final static int finshInitializationOk = 1;
    public final static int finshSuessSendServer = 4;
    public final static int finshSuessCreadOrder = 5;
    public final static int finshFailSendServer = -5;
    public final static int finshNOGoolgePlay = -4;

	/**
	 * Returned by getBase64EncodedPublicKey and getKey; no purchase check in this class reads it.
	 */
	static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
      
	public IabHelper mHelper;

	/**
	 * Replaced by setmHelper, startApliay and onApliayBySDK. Whichever of these ran last receives
	 * all later callbacks, including those of inventory queries and consumes that are still
	 * running.
	 */
	private onFinfishListener finfishListener;
	private static GaPlay gaPlay;	
	/**
	 * code, token and ts are fetched once and cached. They are fetched again only while empty, so
	 * once set they are reused for every later order and report until dispose drops the instance.
	 */
	private 	String code;
	private  String token;	
	private  String ts;		
	/**
	 * Holds the order id of a report that is pending or has failed. While it is non-empty,
	 * startApliay resends that report instead of creating a new order.
	 */
	public String failOrderString;	//保存发送服务器失败的Order
	private 	String googID;
	private String orderIdMer;
	boolean isAllreayBuy;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	String TAG = "GaPlay";// Debug tag, for logging
	public  String getBase64EncodedPublicKey() { 
		return base64EncodedPublicKey;
	}
	// SKUs for our products: the premium upgrade (non-consumable) and gas
	// (consumable)
	static final String SKU_PREMIUM = "premium";
	static final String SKU_GAS = "gas";
	static final String SKU_INFINITE_GAS = "infinite_gas";

	/**
	 * Filled from elements 0, 1 and 2 of the order-creation response. sendServer parses price with
	 * Integer.valueOf.
	 */
	private String order,  price,  goods_name;
	
	// Does the user have the infinite gas subscription?
	boolean mSubscribedToInfiniteGas = false;

	// Tank size. The player can store up to TANK_MAX tanks of gas; TANK_MAX
	// is considered "infinite" gas
	static final int TANK_MAX = 4;
	int mTank; // how much gas in the tank? (0 to 4)

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// The query has three outcomes. A failed query reports finshNOCheckBuyedFail. If a
		// consumable is owned, the first one found in the order gas, google_hougong_1,
		// google_hougong_10, google_hougong_30 is consumed and the method returns. Otherwise it
		// reports finshInitializationOk.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				if (finfishListener != null) {
					finfishListener.onFinfish(finshNOCheckBuyedFail);
				}

				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */
			try {
				// Any exception thrown while listing owned items for the log is swallowed, so the
				// ownership checks below still run.
				List<String> skus = inventory.getAllOwnedSkus();
				List<Purchase> values = inventory.getAllPurchases();
				if (skus != null)
					Log.d("DSDS", "keys:" + Arrays.toString(skus.toArray()));
				if (values != null)
					Log.d("DSDS", "values::" + Arrays.toString(values.toArray()));
			} catch (Exception e) {
			}
			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
		    mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			// Check for infinite gas subscription
			Purchase infiniteGasPurchase = inventory.getPurchase(SKU_INFINITE_GAS);
			mSubscribedToInfiniteGas = (infiniteGasPurchase != null && verifyDeveloperPayload(infiniteGasPurchase));
			Log.d(TAG, "User " + (mSubscribedToInfiniteGas ? "HAS" : "DOES NOT HAVE")
					+ " infinite gas subscription.");
			if (mSubscribedToInfiniteGas)
				mTank = TANK_MAX;

			// Consume any owned consumable so it can be provisioned and bought again
			Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
			if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
				Log.d(TAG, "We have gas. Consuming it.");
				// Returning here skips finshInitializationOk; the consume callback reports the
				// outcome instead. Only one item is consumed per query, and any others stay owned
				// until queryOrder runs again.
				mHelper.consumeAsync(inventory.getPurchase(SKU_GAS), mConsumeFinishedListener);
				return;
			}
			gasPurchase = inventory.getPurchase("google_hougong_1");
			if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
				Log.d(TAG, "We have gas. Consuming it.");
				mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
				return;
			}
			gasPurchase = inventory.getPurchase("google_hougong_10");
			if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
				Log.d(TAG, "We have gas. Consuming it.");
				mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
				return;
			}
			gasPurchase = inventory.getPurchase("google_hougong_30");
			if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
				Log.d(TAG, "We have gas. Consuming it.");
				mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
				return;
			}
			// Reached only when none of the four consumables is owned.
			setWaitScreen(false);
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");//查询协商成功
			if (finfishListener != null) {
				finfishListener.onFinfish(finshInitializationOk);
			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failed purchase always reports finshConsumptionFail. When the failure is
		// ITEM_ALREADY_OWNED, the item is also consumed so it can be bought again, and the consume
		// callback then reports a second code. On success the order is reported to the server and
		// the item is consumed.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

	        // if we were disposed of in the meantime, quit.
	        if (mHelper == null) return;//没有初始化Google play服务 
			if (result.isFailure()) {
				Log.d("DSDS", "purchase.=getResponse()"+result.getResponse());
				if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}

				if (finfishListener != null) {
					finfishListener.onFinfish(finshConsumptionFail);
				}

				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				if (finfishListener != null) {
					finfishListener.onFinfish(finshConsumptionFail);
				}
				return;
			}
			Log.d(TAG, "Purchase successful.");
			// The server report runs on its own thread, so finshSuessSendServer or
			// finshFailSendServer can reach the listener before or after the consume result.
			if (result.getResponse()!=IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {//如果是重复购买不发送服务器
				sendServer(finfishListener);	
			}
			
			Log.d(TAG, "阿明的獨立包特殊處理Purchase is gas. Starting gas consumption.");
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	
	};
	boolean mIsPremium = false;
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// On success, saveData credits the SKU before the listener receives finshConsumptionSuess.
		// On failure nothing is credited.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				// successfully consumed, so we apply the effects of the item in our
				// game world's logic
				Log.d(TAG, "Consumption successful. Provisioning.");
				saveData(purchase.getSku());
				if (finfishListener != null) {
					finfishListener.onFinfish(finshConsumptionSuess);
				}

			} else {

				if (finfishListener != null) {
					finfishListener.onFinfish(finshConsumptionFail);
				}

			} 
			setWaitScreen(false);
			Log.d(TAG, "End consumption flow.");
		}
	};

	/// Sets the current screen (waiting, main, etc)
	//显示动画
	public void setWaitScreen(boolean set) {
	}



	MHttpUtils mHttpUtils = new MHttpUtils();
	/**
	 * Replaced by "123456" when no MAC address is returned, then hashed in the constructor. The
	 * hashed value is sent with every server call.
	 */
	private String uid = MyUtils.getMac();//获取手机MAC地址
	

	
	/**
	 * Lazily created singleton with no synchronization. dispose clears it, so the next call builds
	 * a fresh instance with empty cached fields.
	 */
	public static GaPlay getInstance() {
		if (gaPlay == null) {
			gaPlay = new GaPlay();
		}
		return gaPlay;
	}
	
	private GaPlay() {
		if (uid==null) {
			uid = "123456";
		}
		uid = LSign.getFileMD5(uid);
	}
	
	 public IabHelper getmHelper() {
			
			return mHelper;
		}

		/**
		 * Must run before queryOrder or onApliayBySDK, because both use mHelper without a null
		 * check.
		 */
		public void setmHelper(IabHelper mHelper,onFinfishListener Listener) {
			this.mHelper = mHelper;
			finfishListener=Listener;
			mHelper.enableDebugLogging(true);
			setSteup();
	}
		
		/**
		 * When Play services are unavailable, setup never starts and checkPlayServices has already
		 * reported finshNOGoolgePlay.
		 */
		public void setSteup() {
			if (checkPlayServices())
			{
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						Log.d(TAG, "Problem setting up In-app Billing: " + result);
						if (finfishListener != null) {
							finfishListener.onFinfish(finshNOBilling);
						}
						return;
					}
					queryOrder();
				}
			
			});
			}
		}
	
	public void queryOrder() {
		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// XVal.context must be an Activity, because the resolvable-error branch casts it to show
		// the dialog.
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(XVal.context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
				GoogleApiAvailability.getInstance().getErrorDialog((Activity) XVal.context, PLAY_SERVICES_RESOLUTION_REQUEST, resultCode)
						.show();
				// This call has no null check, unlike the else branch.
				finfishListener.onFinfish(finshNOGoolgePlay);
			} else {
				Log.i("DSDS", "This device is not supported");
				if (finfishListener != null) {
					finfishListener.onFinfish(finshNOGoolgePlay);
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Runs off the UI thread. It resolves the server URL if unset, then fills any missing code and
	 * token/ts. At the first failure it shows a toast, reports finshConsumptionFail and stops. If
	 * a report is pending, it resends that report; otherwise it creates an order for goodId and
	 * reports finshSuessCreadOrder, which signals that onApliayBySDK can run.
	 */
	public void startApliay(final onFinfishListener Listener, final String goodId) {
		finfishListener = Listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(XGameValue.urlForGenerate)) {
					MyUtils.getURlByServer();
				}
				if (TextUtils.isEmpty(code)) {
					code = mHttpUtils.getCode("YOUR_APP_ID", uid);
					if (TextUtils.isEmpty(code)) {
						Log.d("DSDS","失败了啊code");
						show("获取code失败");
						finfishListener.onFinfish(finshConsumptionFail);
						return;
					}
				}
				if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ts)) {
					String[] userATs = mHttpUtils.getUserATs("YOUR_APP_ID");
						
					if (userATs == null) {
						Log.d("DSDS","失败了啊userATs");
						show("获取token失败");
						finfishListener.onFinfish(finshConsumptionFail);
						return;
					} else {
						// Element 0 of the response is the token and element 1 is the timestamp.
						token = userATs[0];
						ts = userATs[1];
					}
				}
				
				if (!TextUtils.isEmpty(failOrderString)) {
					sendServer(finfishListener);
				}
				else {
					String[] result = mHttpUtils.getGenerateOrder(code, token, "YOUR_APP_ID", ts, uid, goodId);
					if (result == null) {
						Log.d("DSDS", "result");
						show("创建订单失败");
						finfishListener.onFinfish(finshConsumptionFail);
					} else {
						show("创建订单成功");
						order = result[0];
						price = result[1];
						goods_name = result[2];
						finfishListener.onFinfish(finshSuessCreadOrder);
					}
				
				}
			}
		}).start();
		
	}
	/**
	 * Uses request code 10001 and passes the current order as the developer payload, so
	 * startApliay should have reported finshSuessCreadOrder first. An IllegalStateException
	 * produces only a retry toast, in traditional or simplified text depending on
	 * IsUserBitmapFont; the listener receives no code in that case.
	 */
	public void onApliayBySDK(String payGood, final String googID,onFinfishListener finfishListener) {
		this.googID=googID;
		this.finfishListener=finfishListener;
		try {
			mHelper.launchPurchaseFlow((Activity) XVal.context, payGood, "inapp", 10001,
					mPurchaseFinishedListener, order);
		} catch (IllegalStateException e) {
			if (XGameValue.IsUserBitmapFont)
				mTast.showToast(XVal.context, "請在幾秒種后重試");
			else
				mTast.showToast(XVal.context, "请在几秒种后重试");
		}

		
	}
	
	/**
	 * Returns true for every purchase, so each payload check in the listeners passes whenever the
	 * purchase object exists.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	/**
	 * We're being destroyed. It's important to dispose of the helper here!
	 */
	public void dispose() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
		if (gaPlay!=null) {
			gaPlay=null;
		}
	}

	/**
	 * Posts the toast to the UI thread because startApliay calls this from its worker thread. It
	 * also needs XVal.context to be an Activity.
	 */
	public void show(String string) {
		((Activity) XVal.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTast.showToast(XVal.context, string);
			}
		});
	}
	public  interface onFinfishListener {
		/**
		 *  结果码，见 finsh* 常量
		 */
		public void onFinfish(int su);
	}
	
	

	/**
	 * Every SKU is first passed to MyUtils.writeFlowers. google_hougong_1 adds 30 flowers and logs
	 * 5 USD, google_hougong_10 adds 15 and logs 2, and google_hougong_30 adds 10 and logs 1.5.
	 * Other SKUs, such as gas, get no credit here. The logger calls run only when the context is
	 * an OrgPlayerActivity.
	 */
	private void saveData(String productId){
		MyUtils.writeFlowers(productId);//回写读取信息
		
		if (productId.equals("google_hougong_1")) {
			DRemberValue.Folwers=DRemberValue.Folwers + 30;
			if (XVal.context instanceof OrgPlayerActivity) {
				((OrgPlayerActivity)XVal.context).logger.logEvent("google_hougong_1", 1);
			}
			TCAgent.onEvent(XVal.context, DRemberValue.gameName, "购买成功google_hougong_1");
			if (XVal.context instanceof OrgPlayerActivity) {
				((OrgPlayerActivity)XVal.context).logger.logPurchase(BigDecimal.valueOf(5), Currency.getInstance("USD"));
			}
		}
		
		if (productId.equals("google_hougong_10")) {
			DRemberValue.Folwers=DRemberValue.Folwers + 15;
			if (XVal.context instanceof OrgPlayerActivity) {
				((OrgPlayerActivity)XVal.context).logger.logEvent("google_hougong_10", 1);
			}
			TCAgent.onEvent(XVal.context, DRemberValue.gameName, "购买成功"+"google_hougong_10");
			if (XVal.context instanceof OrgPlayerActivity) {
				((OrgPlayerActivity)XVal.context).logger.logPurchase(BigDecimal.valueOf(2), Currency.getInstance("USD"));
			}
		}
		
		if (productId.equals("google_hougong_30")) {
			DRemberValue.Folwers=DRemberValue.Folwers + 10;
			if (XVal.context instanceof OrgPlayerActivity) {
				((OrgPlayerActivity)XVal.context).logger.logEvent("google_hougong_30", 1);
			}
			TCAgent.onEvent(XVal.context, DRemberValue.gameName, "购买成功"+"google_hougong_30");
			if (XVal.context instanceof OrgPlayerActivity) {
				((OrgPlayerActivity)XVal.context).logger.logPurchase(BigDecimal.valueOf(1.5), Currency.getInstance("USD"));
			}
		}
	}
	private void sendServer(final onFinfishListener finfishListener) {
		// Set before the thread starts, so a startApliay running at the same moment already sees
		// the report as pending and does not create another order.
		failOrderString = order;// 防止两个型程发送服务器 要在开启线程查询的前面 有可能先进了查询 后发送服务器

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(code)) {
						if (TextUtils.isEmpty(XGameValue.urlPathGetCode)) {
							MyUtils.getURlByServer();
						}
						code = mHttpUtils.getCode("YOUR_APP_ID", uid);
						if (TextUtils.isEmpty(code)) {
							Log.d("DSDS","失败了啊code");
							finfishListener.onFinfish(finshFailSendServer);
							return;
						}
				}
				if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ts)) {
					String[] userATs = mHttpUtils.getUserATs("YOUR_APP_ID");//返回NULL就是失败
					if (userATs == null) {
						Log.d("DSDS","失败了啊userATs");
						finfishListener.onFinfish(finshFailSendServer);
						return;
					}
					else {
						token = userATs[0];
						ts = userATs[1];
						
					}
				}
				
				// For example, a price of "300" is sent as 300. The order id is passed twice,
				// followed by googID, and only a return value of 1 counts as success.
				int payPrice = Integer.valueOf(price);
				if (mHttpUtils.SendServerNotry(code,
						token, "YOUR_APP_ID", ts, uid, order, order, payPrice,
						googID) != 1) {
					try {
						failOrderString = order;
						SharedPreferences preferences = ((Activity) XVal.context)
								.getPreferences(Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						// The three values are joined with colons. An order "A1" with price 300
						// and googID "g" is stored as "A1:300:g", which readData splits back into
						// its three fields.
						editor.putString("order", order+":"+payPrice+":"+googID);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					finfishListener.onFinfish(finshFailSendServer);
					
				} else {
					// On success both the in-memory marker and the stored entry are cleared, so
					// the next startApliay creates a fresh order.
					failOrderString = "";
					SharedPreferences preferences = ((Activity) XVal.context)
							.getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("order", "");
					editor.commit();
					finfishListener.onFinfish(finshSuessSendServer);
				}
			}
		}).start();
	}

	
	/**
	 * Restores a saved failed report into failOrderString, order, price and googID, so that the
	 * next startApliay resends it before any new order is created. A missing entry sets
	 * failOrderString to null and leaves the other fields unchanged. The split assumes none of the
	 * three stored values contains a colon.
	 */
	public void readData() {
		SharedPreferences preferences = ((Activity) XVal.context).getPreferences(Context.MODE_PRIVATE);
		failOrderString=preferences.getString("order", null);
		if (!TextUtils.isEmpty(failOrderString)) {
			String[] split = failOrderString.split(":");
			failOrderString=split[0];
			order=split[0];
			price=split[1];
			googID=split[2];
		}
		
	}

	public static String getKey() {
		return base64EncodedPublicKey;
	
	}
	
}
