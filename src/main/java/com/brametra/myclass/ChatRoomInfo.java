/*
 * Read-only id and name pair for a community chat room.
 */
package com.brametra.myclass;

/**
 * 社区聊天室，id即融云聊天室id。
 */
public class ChatRoomInfo {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
