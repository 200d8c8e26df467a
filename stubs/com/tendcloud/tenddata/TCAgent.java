/* Stand-in for TalkingData analytics: each event is logged, nothing is sent. */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
	public static void onEvent(Context context, String eventId, String eventLabel) {
		Log.i("TCAgent", eventId + ": " + eventLabel);
	}
}
