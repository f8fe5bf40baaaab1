/*
 * A phone number with a name, identified only by the digits of the number, so spaces, dashes,
 * brackets or a plus sign do not affect equality or lookup.
 */
package com.zalriza.dkp.al.android.work;

public final class PhoneContact {

	private String number;
	private String name;

	public PhoneContact(String number, String name) {
		this.number = number;
		this.name = name;
	}

	public final String getNumber() {
		return number;
	}

	public final String getName() {
		return name;
	}

	public final String getDigits() {

		// Removes every run of non-digit characters, so "+1 (23) 45-6" gives "123456"; number must
		// be non-null.
		return number.replaceAll("[^0-9]+", "");
	}

	public final String getKey() {
		return getDigits();
	}

	@Override
	public boolean equals(Object other) {
		
		if (!(other instanceof PhoneContact)) {
			return false;
		}
		
		return getKey().equals(((PhoneContact) other).getKey());
	}
	
}
