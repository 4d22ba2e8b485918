/*
 * Shows contact notification messages in the chat list: the ProviderTag binds it to
 * ContactNotificationMessage, newView makes a bare TextView, and bindView casts the given view
 * back to TextView and sets the message text, so it needs views created by newView.
 */
package io.rong.app.message.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.ContactNotificationMessage;

/**
 * 好友通知消息的显示
 */
@ProviderTag(messageContent = ContactNotificationMessage.class)
public class ContactNotificationMessageProvider extends IContainerItemProvider.MessageProvider<ContactNotificationMessage> {

	@Override
	public View newView(Context context, ViewGroup group) {
		return new TextView(context);
	}

	@Override
	public void bindView(View v, int position, ContactNotificationMessage content) {
		((TextView) v).setText(content.getMessage());
	}
}
