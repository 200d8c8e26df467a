/* Stand-in for Facebook app events: each event is logged, nothing is sent. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, double valueToSum) {
		Log.i("AppEventsLogger", eventName + ": " + valueToSum);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Log.i("AppEventsLogger", "purchase: " + purchaseAmount + " " + currency);
	}
}
