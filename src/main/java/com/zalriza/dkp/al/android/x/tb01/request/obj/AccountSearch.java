/*
 * Holds one account row from a search result, read from single-letter JSON keys through JsonParam,
 * plus a few search settings set only by the caller. fromJsonArray turns a whole result array into
 * a list. minSeq, limit and keyword are never read from JSON; they start at -1, -1 and null and
 * change only through their setters. setName is the only setter that overwrites a parsed value.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSearch implements Serializable {

	public AccountSearch() {}

	/**
	 * Numeric fields fall back to 0 when JsonParam finds no value, so a missing "a" gives
	 * accountSeq 0. Strings are read with no fallback argument.
	 */
	public AccountSearch(JSONObject param) throws JSONException {
		JsonParam p = new JsonParam(param);
		accountSeq = p.getLong("a", 0);
		status = p.getInt("b", 0);
		sortOrder = p.getInt("c", 0);
		name = p.getString("d");
		email = p.getString("e");

		createdAt = p.getLong("f", 0);
		phone = p.getString("g");
		level = p.getInt("h", 0);
		timeFrom = p.getLong("i", 0);

		nickname = p.getString("j");
		timeTo = p.getLong("k", 0);
		memo = p.getString("l");
		updatedAt = p.getLong("m", 0);
		tag = p.getString("n");
	}

	/**
	 * Returns the same field as getAccountSeq.
	 */
	public final long getAccountSeqValue() {
		return this.accountSeq;
	}

	private long accountSeq; // a = sequence, 계정의 별도 부여된 나열 순서 값
	public final long getAccountSeq() {
		return this.accountSeq;
	}

	private int status; // b = status, 현재 상태

	@SuppressWarnings("unused")
	private int sortOrder; // c = sortOrder, 정렬

	private String name; // d = name, 계정명
	public final String getName() {
		return this.name;
	}

	private String email; // e = email
	public final String getEmail() {
		return this.email;
	}

	private long createdAt; // f = timestamp
	private String phone; // g = phone
	private int level; // h = level
	private long timeFrom; // i = timeFrom
	private String nickname; // j = nickname
	public final String getNickname() {
		return this.nickname;
	}

	private long timeTo; // k = timeTo
	private String memo; // l = memo
	private long updatedAt; // m = timestamp
	private String tag; // n = tag
	public final String getTag() {
		return this.tag;
	}

	/**
	 * -1 marks that no minimum sequence has been chosen, since real values come only from
	 * setMinSeq.
	 */
	private long minSeq = -1;
	public void setMinSeq(long value) {
		this.minSeq = value;
	}

	public final long getMinSeq() {
		return this.minSeq;
	}

	/**
	 * -1 likewise means no limit has been set.
	 */
	private int limit = -1;
	public void setLimit(int value) {
		this.limit = value;
	}

	public final int getLimit() {
		return this.limit;
	}

	private String keyword;
	public void setKeyword(String value) {
		this.keyword = value;
	}

	public final String getKeyword() {
		return this.keyword;
	}

	/**
	 * Replaces the name read from JSON, so later getName calls return this value.
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * A null array gives an empty list, not null. Rows keep the array's order, and an element that
	 * is not a JSON object makes getJSONObject throw a JSONException.
	 */
	public static final List<AccountSearch> fromJsonArray(JSONArray array) throws JSONException {
		List<AccountSearch> list = new ArrayList<AccountSearch>();

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {

				JSONObject item = array.getJSONObject(i);
				AccountSearch search = new AccountSearch(item);
				list.add(search);
			}
		}
		return list;
	}

	// memo (l) carries the account's organisation (X007's suggestion rows).
	public final String getCompany() {
		// Returns the "l" value.
		return this.memo;
	}

	// phone (g): X011's search rows.
	public final String getPhoneNumber() {
		// Returns the "g" value.
		return this.phone;
	}

}
