/*
 * Stand-in for RongCloud IMLib's ContactNotificationMessage (the IM SDK cannot be had here): a
 * contact (friend request) notice with its text.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {

	private String message;

	public String getMessage() {
		return message;
	}
}
