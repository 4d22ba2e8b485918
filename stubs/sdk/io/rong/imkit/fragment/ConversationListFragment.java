/*
 * Stand-in for RongCloud IMKit's ConversationListFragment (the IM SDK cannot be had here): a list
 * of the conversations opened so far, shown through the given adapter; a tap opens it again.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {

	private ConversationListAdapter adapter;
	private Uri uri;

	public static ConversationListFragment getInstance() {
		return new ConversationListFragment();
	}

	public void setAdapter(ConversationListAdapter adapter) {
		this.adapter = adapter;
	}

	/** 会话列表的 URI（聚合设置）：这里的会话都不聚合，只记下。 */
	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (adapter == null) {
			adapter = new ConversationListAdapter(getActivity());
		}
		ListView list = new ListView(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation c = adapter.getItem(position);
				RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(),
						c.getConversationTitle());
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}
}
