/*
 * An in-memory map from chat id to chat info, held in a Hashtable that synchronizes each call and
 * rejects null keys or values with NullPointerException.
 */
package com.zalriza.dkp.al.android.work;

import java.util.Hashtable;
import java.util.Map;

public final class SynchronizedChatInfoManager {
	
	private Map<String, SynchronizedChatInfo> chats = new Hashtable<String, SynchronizedChatInfo>();

	/**
	 * A repeated chatId replaces the earlier entry.
	 */
	public final void put(String chatId, SynchronizedChatInfo chat) {
		chats.put(chatId, chat);
	}
	
	public final SynchronizedChatInfo get(String chatId) {
		return chats.get(chatId);
	}
	
	public final void clear() {
		try {
			chats.clear();
		}
		catch (Exception e) {
		}
	}	
	
}
