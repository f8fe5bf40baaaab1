package com.zalriza.dkp.al.android.sc003;

/**
 * One row of the country list: name, dialling number and ISO country code.
 */
public class CountryNameNumberCode
{
	private String name;
	private String number;
	private String code;

	public CountryNameNumberCode(String name, String number, String code)
	{
		this.name = name;
		this.number = number;
		this.code = code;
	}

	public String getCountryName() { return name; }
	public String getCountryNumber() { return number; }
	public String getCountryCode() { return code; }

	public String getName() { return name; }
	public String getNumber() { return number; }
	public String getCode() { return code; }
}
