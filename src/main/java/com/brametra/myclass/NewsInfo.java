/*
 * Holds six string fields for one news entry, each with a plain getter and setter that do no
 * checks, so any field may be null.
 */
package com.brametra.myclass;

public class NewsInfo {
	private String pictures;
	private String communityname;
	private String title;
	private String username;
	private String contents;
	/**
	 * The creation time is kept as a string, and nothing here parses or validates it.
	 */
	private String createtimes;

	public String getPictures() {
	    return pictures;
    }

	public void setPictures(String pictures) {
	    this.pictures = pictures;
    }

	public String getCommunityname() {
		return communityname;
	}


	public void setCommunityname(String communityname) {
		this.communityname = communityname;
	}


	public String getTitle() {
		return title;
	}

	
	public void setTitle(String title) {
		this.title = title;
	}

	
	public String getUsername() {
		return username;
	}

	
	public void setUsername(String username) {
		this.username = username;
	}

	
	public String getContents() {
		return contents;
	}

	
	public void setContents(String contents) {
		this.contents = contents;
	}

	
	public String getCreatetimes() {
		return createtimes;
	}


	public void setCreatetimes(String createtimes) {
		this.createtimes = createtimes;
	}


	/**
	 * Lists every field in declaration order, and an unset field prints as null.
	 */
	@Override
	public String toString() {
		return "NewsInfo [pictures=" + pictures + ", communityname="
				+ communityname + ", title=" + title + ", username="
				+ username + ", contents=" + contents + ", createtimes="
				+ createtimes + "]";
	}
}
