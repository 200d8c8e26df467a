/*
 * Player Activity that, on create, first sets itself as XVal.context so helpers reading that field
 * see it. It then names the game from its title, asks GaPlay to resend stored orders and gives
 * GaPlay a new IabHelper, logging the setup result. onDestroy disposes GaPlay before the Activity
 * goes.
 */
package main.test.opalyer;

import android.app.Activity;
import android.os.Bundle;
import android.trivialdrivesample.util.IabHelper;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import es7xa.rt.XVal;
import main.alipay.GaPlay;
import main.box.data.DRemberValue;

//游戏播放器, 启动时设置谷歌支付
public class OrgPlayerActivity extends Activity {
	public AppEventsLogger logger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XVal.context = this;
		DRemberValue.gameName = String.valueOf(getTitle());
		logger = AppEventsLogger.newLogger(this);
		GaPlay.getInstance().readData();//发送服务器失败的Order
		GaPlay.getInstance().setmHelper(new IabHelper(this, GaPlay.getKey()), new GaPlay.onFinfishListener() {
			public void onFinfish(int su) {
				// GaPlayTest finds setup results by this exact tag and text.
				Log.d("OrgPlayerActivity", "GaPlay result " + su);
			}
		});
	}

	@Override
	protected void onDestroy() {
		GaPlay.getInstance().dispose();
		super.onDestroy();
	}
}
