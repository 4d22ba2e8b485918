/*
 * Holds one activity record as plain text fields that are set and read through paired getters and
 * setters, with no checks or conversions. Every field is a String and the class implements
 * Serializable, so a whole instance can go through Java object serialization unchanged.
 */
package com.brametra.quanmin.beans;

import java.io.Serializable;

/**
 * Every setter stores its argument exactly as given, so a null or empty string is kept and later
 * read back the same way.
 */
public class ActivityInfos implements Serializable{
	private String id;
	private String partnum;
	private String partperson;
	private String title;
	/**
	 * Kept as text like the other fields and never parsed here, so a caller that compares it with
	 * partnum gets two strings and must convert them to numbers first.
	 */
	private String limitnum;
	private String sendaddress;
	private String senddate;
	private String sendmember;
	private String sendcity;
	private String sendcontent;
	private String sendpictureurl;
	private String sendpro;
	private String sendprovince;
	/**
	 * The coordinates are strings too, and no range or format is checked when they are set.
	 */
	private String lng;
	private String lat;

	public String getSenddate() {
		return senddate;
	}

	public void setSenddate(String senddate) {
		this.senddate = senddate;
	}

	public String getSendpictureurl() {
		return sendpictureurl;
	}

	public void setSendpictureurl(String sendpictureurl) {
		this.sendpictureurl = sendpictureurl;
	}

	public String getPartnum() {
		return partnum;
	}

	public void setPartnum(String partnum) {
		this.partnum = partnum;
	}

	public String getSendaddress() {
		return sendaddress;
	}

	public void setSendaddress(String sendaddress) {
		this.sendaddress = sendaddress;
	}

	public String getSendpro() {
		return sendpro;
	}

	public void setSendpro(String sendpro) {
		this.sendpro = sendpro;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getSendcity() {
		return sendcity;
	}

	public void setSendcity(String sendcity) {
		this.sendcity = sendcity;
	}

	public String getSendcontent() {
		return sendcontent;
	}

	public void setSendcontent(String sendcontent) {
		this.sendcontent = sendcontent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPartperson() {
		return partperson;
	}

	public void setPartperson(String partperson) {
		this.partperson = partperson;
	}

	public String getLimitnum() {
		return limitnum;
	}

	public void setLimitnum(String limitnum) {
		this.limitnum = limitnum;
	}

	public String getSendprovince() {
		return sendprovince;
	}

	public void setSendprovince(String sendprovince) {
		this.sendprovince = sendprovince;
	}

	public String getSendmember() {
		return sendmember;
	}

	public void setSendmember(String sendmember) {
		this.sendmember = sendmember;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	@Override
	public String toString() {
		// Lists the fields in a different order from their declaration, starting with senddate and
		// ending with lat. A null field prints as the text null, because string concatenation
		// converts it.
		return "ActivityInfos [senddate=" + senddate + ", sendpictureurl="
				+ sendpictureurl + ", partnum=" + partnum + ", sendaddress="
				+ sendaddress + ", sendpro=" + sendpro + ", lng=" + lng
				+ ", sendcity=" + sendcity + ", sendcontent=" + sendcontent
				+ ", id=" + id + ", title=" + title + ", partperson="
				+ partperson + ", limitnum=" + limitnum + ", sendprovince="
				+ sendprovince + ", sendmember=" + sendmember + ", lat=" + lat
				+ "]";
	}

}
