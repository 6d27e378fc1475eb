package org.wellaren.tool.lazydial.control;

import android.os.Message;

import com.alvira.framework.HandlerManager;

import org.wellaren.tool.lazydial.basic.PhoneData;

/**
 * Lazy singleton with double-checked locking. volatile stops other threads from seeing a
 * half-built instance.
 */
public class DialManager {

	private volatile static DialManager instance;

	public static DialManager getInstance() {
		if (instance == null) {
			synchronized (DialManager.class) {
				if (instance == null)
					instance = new DialManager();
			}
		}
		return instance;
	}

	private DialManager() {

	}

	public void updateCount(String phoneNumber, int type) {
		Message m = new Message();
		// count update request
		m.what = 41;
		m.arg1 = type;
		m.obj = phoneNumber;
		HandlerManager.getInstance().writeMessageToHandler(HandlerManager.DB_HANDLER, m);
	}

	public void updateFavorite(String phoneNumber, int index) {
		Message m = new Message();
		// favorite update request
		m.what = 42;
		m.arg1 = index;
		m.obj = phoneNumber;
		HandlerManager.getInstance().writeMessageToHandler(HandlerManager.DB_HANDLER, m);
	}

	/**
	 * Returns a WaitName placeholder at once. The six real slots arrive later as what=32 messages
	 * on the view handler.
	 */
	public PhoneData getPhoneData(int tabPage) {
		PhoneData data = new PhoneData(true);
		Message msg = new Message();
		// button data search request
		msg.what = 31;
		msg.arg1 = tabPage;
		HandlerManager.getInstance().writeMessageToHandler(HandlerManager.DB_HANDLER, msg);
		return data;
	}
}
