package org.wellaren.tool.lazydial;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Listens to the phone state while the app runs, so that a ringing call raises that number's
 * incoming count through LazyDialActivity.CallInListener.
 */
public class LazyDialService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(new LazyDialActivity.CallInListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
