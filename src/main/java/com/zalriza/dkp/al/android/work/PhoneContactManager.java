/*
 * Keeps a list of phone contacts together with a HashMap index from each contact's digits-only key
 * to the contact, so a number can be looked up by its digits. The constructor and setContacts both
 * rebuild the index from the list, and when two contacts share a key the later one in the list
 * wins. Errors from a null list or a failing entry are swallowed, leaving the index partly or
 * wholly empty.
 */
package com.zalriza.dkp.al.android.work;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneContactManager {

	private List<PhoneContact> contacts;
	private Map<String, PhoneContact> contactsByKey = new HashMap<String, PhoneContact>();

	public PhoneContactManager(List<PhoneContact> contacts) {
		try {
			this.contacts = contacts;
			for (int i = 0; i < this.contacts.size(); i++) {
				try {
					PhoneContact pc = this.contacts.get(i);
					contactsByKey.put(pc.getKey(), pc);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the list itself; changes the caller makes to it are not reflected in the index until
	 * setContacts runs again.
	 */
	public final List<PhoneContact> getContacts() {
		return contacts;
	}

	/**
	 * mobilePn must already be digits only, since keys come from getDigits; a formatted number
	 * finds nothing and returns null.
	 */
	public final PhoneContact getContact(String mobilePn) {
		return contactsByKey.get(mobilePn);
	}
	
	public final void setContacts(List<PhoneContact> contacts) {
		try {
			this.contacts = contacts;
			// Clearing first drops keys from the previous list that the new list lacks.
			contactsByKey.clear();
			for (int i = 0; i < this.contacts.size(); i++) {
				try {
					PhoneContact pc = this.contacts.get(i);
					contactsByKey.put(pc.getKey(), pc);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}
}
