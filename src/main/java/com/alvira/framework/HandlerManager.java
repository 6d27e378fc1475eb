/*
 * Routes Messages to Handlers registered under one-byte type keys, and buffers messages sent
 * before a handler exists. writeMessageToHandler sends at once when a handler is registered, or
 * else appends the message to that type's queue. registHandler first sends the queue to the new
 * handler in arrival order, then registers it. unregistHandler drops both the handler and any
 * queued messages. Every public method is synchronized, so queueing, flushing and sending never
 * interleave.
 */
package com.alvira.framework;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class HandlerManager {

	public static final byte TIMER_HANDLER = 1;
	public static final byte SOUND_HANDLER = 2;
	public static final byte DB_HANDLER = 3;
	public static final byte VIEW_HANDLER = 4;
	
	private static volatile HandlerManager _instance;
	private Map<Byte, Handler> _map;
	private Map<Byte, LinkedList<Message>> _queue;

	public static HandlerManager getInstance() {
		if (_instance == null) {
			synchronized (HandlerManager.class) {
				if (_instance == null) {
					_instance = new HandlerManager();
				}
			}
		}
		return _instance;
	}

	private HandlerManager() {
		_map = new HashMap<Byte, Handler>();
		_queue = new HashMap<Byte, LinkedList<Message>>();
	}

	public synchronized void writeMessageToHandler(byte type, Message m) {
		Handler h = _map.get(type);
		if (h == null) {
			queueMessage(type, m);
		} else {
			h.sendMessage(m);
		}
	}

	public synchronized void registHandler(byte type, Handler handler) {
		dequeue(type, handler);
		_map.put(type, handler);
	}

	public synchronized void unregistHandler(byte type) {
		_map.remove(type);
		_queue.remove(type);
	}

	/**
	 * Runs under registHandler's lock, so no message can join this type's queue while the backlog
	 * is being sent.
	 */
	private void dequeue(byte type, Handler handler) {
		LinkedList<Message> list = _queue.get(type);
		if (list == null || list.size() <= 0) {
			return;
		}

		for (int i = 0; i < list.size(); ++i) {
			Message m = list.get(i);
			handler.sendMessage(m);
		}
		list.clear();
	}

	private void queueMessage(byte type, Message m) {
		LinkedList<Message> list = _queue.get(type);
		if (list == null) {
			list = new LinkedList<Message>();
			_queue.put(type, list);
		}
		list.addLast(m);
	}
}
