/*
 * Static Context set by the player Activity and read by helpers for Android services.
 */
package es7xa.rt;

import android.content.Context;

public class XVal {
	public static Context context;//正在运行的Activity
}
