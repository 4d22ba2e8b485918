/*
 * Stand-in for RongCloud IMKit's IContainerItemProvider (the IM SDK cannot be had here): the
 * provider of the view of one kind of message, registered through RongIM.registerMessageTemplate.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

	abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

		public abstract View newView(Context context, ViewGroup group);

		public abstract void bindView(View v, int position, T content);
	}
}
