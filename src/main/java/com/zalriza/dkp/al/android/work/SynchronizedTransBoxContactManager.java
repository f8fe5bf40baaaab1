/*
 * Indexes contacts three independent ways: a Hashtable by user id, a Hashtable by name and an
 * ArrayList in insertion order. Each put or add touches only its own collection, so a caller must
 * add a contact to every view it needs, while clear empties all three together. The Hashtables
 * synchronize single calls and reject null keys or values; the list is not synchronized.
 */
package com.zalriza.dkp.al.android.work;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class SynchronizedTransBoxContactManager {

	private Map<String, SynchronizedTransBoxContact> contactsById = new Hashtable<String, SynchronizedTransBoxContact>();
	private Map<String, SynchronizedTransBoxContact> contactsByName = new Hashtable<String, SynchronizedTransBoxContact>();
	private List<SynchronizedTransBoxContact> contactList = new ArrayList<SynchronizedTransBoxContact>();

	public final void putById(String userId, SynchronizedTransBoxContact contact) {
		contactsById.put(userId, contact);
	}

	public final void putByName(String name,
			SynchronizedTransBoxContact contact) {
		contactsByName.put(name, contact);
	}

	public final SynchronizedTransBoxContact getById(String userId) {
		return contactsById.get(userId);
	}

	public final SynchronizedTransBoxContact getByName(String name) {
		return contactsByName.get(name);
	}

	/**
	 * Returns the Hashtable's live values view, so later puts and clear show through it.
	 */
	public final Collection<SynchronizedTransBoxContact> getAllById() {
		return contactsById.values();
	}

	/**
	 * ArrayList accepts null and duplicates, so the same contact added twice appears twice.
	 */
	public final void add(SynchronizedTransBoxContact contact) {
		try {
			contactList.add(contact);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the live list, not a copy; changes by the caller alter the manager's list.
	 */
	public final List<SynchronizedTransBoxContact> getList() {
		return contactList;
	}

	public final void clear() {
		try {
			contactsById.clear();
			contactsByName.clear();
			contactList.clear();
		} catch (Exception e) {
		}
	}

}
