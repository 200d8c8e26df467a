/*
 * Calls the pay server's endpoints with GET, using addresses held in XGameValue, and turns each
 * JSON reply into a string, a string array or an int. Every call goes through get. It builds the
 * query string, allows five seconds to connect and five to read, and gives null on a non-200
 * status or any exception, so the callers return null or 0. The endpoint addresses stay null until
 * MyUtils.getURlByServer fills them, and a null address makes get fail and return null.
 */
package main.alipay;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

import main.rbrs.XGameValue;

//支付服务器的接口, 失败时返回null或0
public class MHttpUtils {

	public String getCode(String appId, String uid) {
		JSONObject json = get(XGameValue.urlPathGetCode, "appid", appId, "uid", uid);
		// A reply that lacks code gives an empty string rather than null.
		return json == null ? null : json.optString("code");
	}

	public String[] getUserATs(String appId) {
		JSONObject json = get(XGameValue.urlGetToken, "appid", appId);
		return json == null ? null : new String[] { json.optString("token"), json.optString("ts") };
	}

	public String[] getGenerateOrder(String code, String token, String appId, String ts, String uid, String goodId) {
		JSONObject json = get(XGameValue.urlForGenerate, "code", code, "token", token, "appid", appId, "ts", ts, "uid", uid,
				"goods_id", goodId);
		return json == null ? null
				: new String[] { json.optString("order"), json.optString("price"), json.optString("goods_name") };
	}

	public int SendServerNotry(String code, String token, String appId, String ts, String uid, String order,
			String orderIdMer, int price, String googID) {
		JSONObject json = get(XGameValue.urlNotify, "code", code, "token", token, "appid", appId, "ts", ts, "uid", uid,
				"order", order, "order_mer", orderIdMer, "price", String.valueOf(price), "google_id", googID);
		// A reply without result also gives 0, the same as a failed request.
		return json == null ? 0 : json.optInt("result");
	}

	//GET url?参数, 返回JSON
	public static JSONObject get(String url, String... params) {
		try {
			StringBuilder query = new StringBuilder(url);
			for (int i = 0; i < params.length; i += 2) {
				query.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			// The \\A delimiter makes next() read the whole body as one token.
			try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
				return new JSONObject(body.next());
			}
		} catch (Exception e) {
			return null;
		}
	}
}
