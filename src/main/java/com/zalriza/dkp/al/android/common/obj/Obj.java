package com.zalriza.dkp.al.android.common.obj;

/**
 * A list row or parsed value: plain String properties, each with its getter and setter.
 */
public class Obj {

	private String id = null;
	private String name = null;
	private String text = null;
	private String info = null;
	private String date = null;
	private String data = null;
	private String category = null;
	private String status = null;
	private String state = null;
	private String boxCode = null;
	private String recNTp = null;
	private String summa = null;
	private String seq = null;
	private String installSeq = null;
	private String detail = null;
	private String periodStart = null;
	private String periodEnd = null;
	private String requestName = null;
	private String requestInfo = null;
	private String requestMemo = null;
	private String requestDate = null;
	private String requesterName = null;
	private String requesterInfo = null;
	private String phone = null;
	private String phoneNumber = null;
	private String contactName = null;
	private String subText = null;
	private String userKey = null;
	private String boxType = null;
	private String groupType = null;
	private String ownerCode = null;
	private String title = null;
	private String updateTime = null;
	private String key = null;
	private String value = null;
	private String imageUrl = null;
	private String subtitle = null;
	private String first = null;
	private String second = null;
	private String third = null;
	private String fourth = null;
	private String version = null;
	private String factory = null;
	private String serial = null;
	private String checksum = null;

	// HC watermark ids, set by Utility.parse*, read as hc02Sq / hcCrSq / hcReSq / hcText
	private String firstId = null;
	private String secondId = null;
	private String thirdId = null;
	private String sourceText = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBoxCode() {
		return boxCode;
	}

	public void setBoxCode(String boxCode) {
		this.boxCode = boxCode;
	}

	public String getRecNTp() {
		return recNTp;
	}

	public void setRecNTp(String recNTp) {
		this.recNTp = recNTp;
	}

	public String getSumma() {
		return summa;
	}

	public void setSumma(String summa) {
		this.summa = summa;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getInstallSeq() {
		return installSeq;
	}

	public void setInstallSeq(String installSeq) {
		this.installSeq = installSeq;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getPeriodStart() {
		return periodStart;
	}

	public void setPeriodStart(String periodStart) {
		this.periodStart = periodStart;
	}

	public String getPeriodEnd() {
		return periodEnd;
	}

	public void setPeriodEnd(String periodEnd) {
		this.periodEnd = periodEnd;
	}

	public String getRequestName() {
		return requestName;
	}

	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	public String getRequestInfo() {
		return requestInfo;
	}

	public void setRequestInfo(String requestInfo) {
		this.requestInfo = requestInfo;
	}

	public String getRequestMemo() {
		return requestMemo;
	}

	public void setRequestMemo(String requestMemo) {
		this.requestMemo = requestMemo;
	}

	public String getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(String requestDate) {
		this.requestDate = requestDate;
	}

	public String getRequesterName() {
		return requesterName;
	}

	public void setRequesterName(String requesterName) {
		this.requesterName = requesterName;
	}

	public String getRequesterInfo() {
		return requesterInfo;
	}

	public void setRequesterInfo(String requesterInfo) {
		this.requesterInfo = requesterInfo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getSubText() {
		return subText;
	}

	public void setSubText(String subText) {
		this.subText = subText;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getBoxType() {
		return boxType;
	}

	public void setBoxType(String boxType) {
		this.boxType = boxType;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getOwnerCode() {
		return ownerCode;
	}

	public void setOwnerCode(String ownerCode) {
		this.ownerCode = ownerCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public String getFourth() {
		return fourth;
	}

	public void setFourth(String fourth) {
		this.fourth = fourth;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public void setFirstId(String firstId) {
		this.firstId = firstId;
	}

	public String getHc02Sq() {
		return firstId;
	}

	public void setSecondId(String secondId) {
		this.secondId = secondId;
	}

	public String getHcCrSq() {
		return secondId;
	}

	public void setThirdId(String thirdId) {
		this.thirdId = thirdId;
	}

	public String getHcReSq() {
		return thirdId;
	}

	public void setSourceText(String sourceText) {
		this.sourceText = sourceText;
	}

	public String getHcText() {
		return sourceText;
	}

}
