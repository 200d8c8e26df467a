/*
 * Static pay-server settings: the base address and the endpoint URLs fetched from it.
 */
package main.rbrs;

public class XGameValue {
	public static boolean IsUserBitmapFont;//繁体
	public static String payServer = "http://localhost:8080/";//支付服务器
	public static String urlForGenerate, urlPathGetCode, urlGetToken, urlNotify;//由服务器给出
}
