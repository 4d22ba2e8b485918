/*
 * Stand-in for RongCloud IMLib's Conversation (the IM SDK cannot be had here): one conversation
 * opened through RongIM, and the conversation types the app names.
 */
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		PRIVATE("private"), DISCUSSION("discussion"), GROUP("group"), CHATROOM("chatroom"), SYSTEM("system"),
		PUBLIC_SERVICE("public_service"), APP_PUBLIC_SERVICE("app_public_service");

		private String name;

		ConversationType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private ConversationType conversationType;
	private String targetId;
	private String conversationTitle;

	public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}
}
