/*
 * Offers four neighbour and friend entry rows: add a friend, my friends, my neighbourhood, and
 * requests and notices. The view is inflated once and kept. onActivityCreated binds each row's
 * click to this fragment, and onClick starts the activity chosen by the clicked view's id.
 */
package com.brametra.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brametra.app.R;
import com.brametra.app.chat.AddFriendActivity;
import com.brametra.app.chat.MyFriendsListActivity;
import com.brametra.app.chat.MyNeiborhoodActivity;
import com.brametra.app.chat.NewFriendListActivity;

public class Neighbor extends Fragment implements View.OnClickListener {

	private View view;
	//添加朋友
	private LinearLayout add_friends;
	//我的朋友
	private LinearLayout my_friend;
	//我的邻里
	private LinearLayout my_neibor;
	//申请与通知
	private LinearLayout my_application;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	 if(view == null){
		 view = View.inflate(getActivity(), R.layout.main_chat_neibor, null);
	 }
		 // A reused view may still sit in its former container, so that parent is emptied before
		 // the view is handed back.
		 ViewGroup parent = (ViewGroup) view.getParent();
		 if(parent != null){
			 parent.removeAllViews();
		 }
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These ids must exist in the main_chat_neibor layout, or findViewById returns null and
		// the setOnClickListener calls below fail.
		add_friends = (LinearLayout) view.findViewById(R.id.neibor_addfriend);
		my_friend = (LinearLayout) view.findViewById(R.id.neibor_myfriend);
		my_neibor = (LinearLayout) view.findViewById(R.id.neibor_myneiborhood);
		my_application = (LinearLayout) view.findViewById(R.id.neibor_application);
		add_friends.setOnClickListener(this);
		my_friend.setOnClickListener(this);
		my_neibor.setOnClickListener(this);
		my_application.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent i = null;
		// A click from a view whose id matches no case leaves i null and starts nothing.
		switch (v.getId()) {
		case R.id.neibor_application:
			i = new Intent(getActivity(),NewFriendListActivity.class);
			 startActivity(i);
			break;
		case R.id.neibor_addfriend:
			i = new Intent(getActivity(),AddFriendActivity.class);
			 startActivity(i);
			break;
		case R.id.neibor_myfriend:
			i = new Intent(getActivity(),MyFriendsListActivity.class);
			 startActivity(i);
			break;
		case R.id.neibor_myneiborhood:
			i = new Intent(getActivity(),MyNeiborhoodActivity.class);
			 startActivity(i);
			break;
		}
	}
}
