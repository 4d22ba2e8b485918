/*
 * Offers four group-chat entry rows, each opening its own activity when tapped. The inflated view
 * is cached across view recreations. Its rows are looked up and bound to this fragment in
 * onActivityCreated, and onClick picks the target activity from the clicked view's id.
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
import com.brametra.app.chat.AddGroupActivity;
import com.brametra.app.chat.CreateGroupActivity;
import com.brametra.app.chat.MyGroupActivity;
import com.brametra.app.chat.SurroundGroupActivity;

public class Groups extends Fragment implements View.OnClickListener{

	private View view;
	//创建群聊
	private LinearLayout createGroup;
	//添加群聊
	private LinearLayout addGroup;
	//我的群组
	private LinearLayout myGroup;
	//周围圈子
	private LinearLayout surroundGroup;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	 if(view == null){
		 view = View.inflate(getActivity(), R.layout.main_chat_groups, null);
	 }
		 // The cached view can still be attached to an earlier container; that parent's children
		 // are cleared before the view is returned again.
		 ViewGroup parent = (ViewGroup) view.getParent();
		 if(parent != null){
			 parent.removeAllViews();
		 }
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These lookups use the cached view, so they depend on onCreateView having run first,
		// which the fragment lifecycle ensures.
		createGroup = (LinearLayout) view.findViewById(R.id.create_group);
		addGroup = (LinearLayout) view.findViewById(R.id.add_group);
		myGroup = (LinearLayout) view.findViewById(R.id.my_group);
		surroundGroup = (LinearLayout) view.findViewById(R.id.surround_group);
		createGroup.setOnClickListener(this);
		addGroup.setOnClickListener(this);
		myGroup.setOnClickListener(this);
		surroundGroup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_group:
			// i is declared in this first case and reused in the later ones, since all cases of a
			// switch share one scope.
			Intent i = new Intent(getActivity(),CreateGroupActivity.class);
			startActivity(i);
			break;
		case R.id.add_group:
			i = new Intent(getActivity(),AddGroupActivity.class);
			startActivity(i);
			break;
		case R.id.my_group:
			i = new Intent(getActivity(),MyGroupActivity.class);
			startActivity(i);
			break;
		case R.id.surround_group:
			i = new Intent(getActivity(),SurroundGroupActivity.class);
			startActivity(i);
			break;
		}
	}

}
