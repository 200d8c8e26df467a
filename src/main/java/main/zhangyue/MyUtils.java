/*
 * Static helpers built on the Activity in XVal.context: they read the Wi-Fi MAC address, load the
 * pay endpoint URLs from the server's urls reply into XGameValue, and keep a per-product purchase
 * count in the flowers preferences.
 */
package main.zhangyue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import org.json.JSONObject;

import es7xa.rt.XVal;
import main.alipay.MHttpUtils;
import main.rbrs.XGameValue;

public class MyUtils {
	//获取手机MAC地址, 读不到时为null
	public static String getMac() {
		try {
			WifiManager wifi = (WifiManager) XVal.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	//向支付服务器取各接口地址
	public static void getURlByServer() {
		JSONObject urls = MHttpUtils.get(XGameValue.payServer + "urls");
		// If the request fails, the previous URLs are kept.
		if (urls != null) {
			XGameValue.urlPathGetCode = urls.optString("code");
			XGameValue.urlGetToken = urls.optString("token");
			XGameValue.urlForGenerate = urls.optString("generate");
			XGameValue.urlNotify = urls.optString("notify");
		}
	}

	//记下买到的商品, 每个商品一个次数
	public static void writeFlowers(String productId) {
		SharedPreferences preferences = XVal.context.getSharedPreferences("flowers", Context.MODE_PRIVATE);
		// A first purchase stores 1, since a missing key reads as 0; commit writes before
		// returning.
		preferences.edit().putInt(productId, preferences.getInt(productId, 0) + 1).commit();
	}
}
