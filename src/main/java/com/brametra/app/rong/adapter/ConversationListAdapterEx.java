/*
 * Subclasses the imkit conversation list adapter without changing any behaviour; the constructor
 * only passes the context up.
 */
package com.brametra.app.rong.adapter;

import android.content.Context;

import io.rong.imkit.widget.adapter.ConversationListAdapter;

/**
 * 会话列表适配器
 */
public class ConversationListAdapterEx extends ConversationListAdapter {

	public ConversationListAdapterEx(Context context) {
		super(context);
	}
}
