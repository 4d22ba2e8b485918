/*
 * Chat tab screen: a header showing the saved city and community, both opening AdressActivity, a
 * scan button whose QR result opens a neighbour profile, and a four-page ViewPager kept in step
 * with a radio-button row. onActivityCreated binds the views and calls initdata, which connects to
 * Rong IM with the token captured when the fragment was constructed and installs the pager
 * adapter. The adapter builds each page once and caches it in the m...Fragment fields, and
 * onResume re-reads the city and community name so changes made in AdressActivity show on return.
 */
package com.brametra.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.address.AdressActivity;
import com.brametra.app.chat.NeiInfosActivity;
import com.brametra.app.rong.adapter.ConversationListAdapterEx;
import com.brametra.chat.Group_chat;
import com.brametra.chat.Groups;
import com.brametra.chat.My_comments;
import com.brametra.chat.Neighbor;
import com.brametra.tools.RegularExpression;
import com.zxing.activity.CaptureActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ChatFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private View view;
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private RadioButton[] mTabs;
	private RadioButton city;
	private TextView community;
	private ImageView scan;
	/**
	 * Read once when the fragment object is built, so a token stored afterwards is not what
	 * initdata connects with.
	 */
	private String token = BrametraApplication.getmInstances().getRongtoken();
	private My_comments my_comments;// 说说
	private Group_chat group_chat; // 社群
	private Neighbor neighbor;// 邻居
	private Groups groups;// 朋友
	private Fragment mConversationFragment = null;
	private Fragment mGroupChatFragment = null;
	private Fragment mNeighborFragment = null;
	private Fragment mGroupFragment = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 此处判断view是否为空
		if (view == null) {
			// Inflated only the first time; later calls reuse the same view and the listeners
			// already bound to it.
			view = View.inflate(getActivity(), R.layout.main_chat, null);
		}
		// A reused view may still sit in its previous container; removeAllViews on that container
		// detaches it, along with any siblings, so returning it does not fail because it already
		// has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTabs = new RadioButton[4];
		mTabs[0] = (RadioButton) view.findViewById(R.id.main_one);
		mTabs[1] = (RadioButton) view.findViewById(R.id.main_two);
		mTabs[2] = (RadioButton) view.findViewById(R.id.main_three);
		mTabs[3] = (RadioButton) view.findViewById(R.id.main_four);
		viewPager = (ViewPager) view.findViewById(R.id.chat_viewpager);
		radioGroup = (RadioGroup) view.findViewById(R.id.main_group);
		city = (RadioButton) view.findViewById(R.id.city);
		community = (TextView) view.findViewById(R.id.community);
		scan = (ImageView) view.findViewById(R.id.img_scan);
		city.setText(BrametraApplication.getmInstances().getCity());
		setclickListener();
		// An empty stored community name, which is also what exit() leaves behind, shows the "no
		// community selected" placeholder instead.
		if (BrametraApplication.getmInstances().getCommunityName().equals("")) {
			community.setText("未选择社区");
		} else {
			community.setText(BrametraApplication.getmInstances().getCommunityName());
		}
		initdata();
	}

	private void setclickListener() {
		city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AdressActivity.class);
				startActivity(i);
			}
		});
		community.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AdressActivity.class);
				startActivity(i);
			}
		});
	}

	// 初始化数据 以及ViewPager的监听
	private void initdata() {
		mTabs[0].setChecked(true);
		RongIM.init(getActivity());
		RongIM.getInstance();
		// All three outcomes call setOtherListener, so the listener is installed whether the token
		// connects, fails or is rejected; only the log text differs.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onSuccess(String userId) {
				Log.e("", "succ");
				RongCloudEvent.getInstance().setOtherListener();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.e("", "onError");
				RongCloudEvent.getInstance().setOtherListener();

			}

			@Override
			public void onTokenIncorrect() {
				RongCloudEvent.getInstance().setOtherListener();
				Log.e("", "in");
			}
		});
		// The adapter's constructor is also where RongCloudEvent.init is called with the activity.
		viewPager.setAdapter(new DIYViewPagerAdapter(getFragmentManager()));
		viewPager.setOnPageChangeListener(this);
		my_comments = new My_comments();
		group_chat = new Group_chat();
		neighbor = new Neighbor();
		groups = new Groups();
		// Maps main_one..main_four to pages 0..3. onPageSelected checks the matching button back,
		// and checking an already checked button fires no change, so the two listeners do not
		// loop.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_one:
					viewPager.setCurrentItem(0);
					break;
				case R.id.main_two:
					viewPager.setCurrentItem(1);
					break;
				case R.id.main_three:
					viewPager.setCurrentItem(2);
					break;
				case R.id.main_four:
					viewPager.setCurrentItem(3);
					break;
				default:
					break;
				}
			}
		});
		scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent startScan = new Intent(getActivity(), CaptureActivity.class);
				// Request code 0 is what onActivityResult matches to treat the returned data as a
				// scan result.
				startActivityForResult(startScan, 0);
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// position must be 0..3 to index mTabs; getCount keeps the pager within that range.
		mTabs[position].setChecked(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onResume() {
		// 刷新数据
		if (BrametraApplication.getmInstances().getCommunityName().equals("")) {
			community.setText("未选择社区");
		} else {
			community.setText(BrametraApplication.getmInstances().getCommunityName());
		}
		city.setText(BrametraApplication.getmInstances().getCity());
		super.onResume();
	}

	private class DIYViewPagerAdapter extends FragmentPagerAdapter {

		public DIYViewPagerAdapter(FragmentManager fm) {
			super(fm);
			RongCloudEvent.init(getActivity());
		}

		@Override
		public Fragment getItem(int position) {
			// Each position creates its fragment on first request and returns the cached instance
			// afterwards; a position outside 0..3 falls through the switch and returns null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (mConversationFragment == null) {
					ConversationListFragment fragment1 = ConversationListFragment.getInstance();
					fragment1.setAdapter(new ConversationListAdapterEx(RongContext.getInstance()));
					Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
							.appendPath("conversationlist")
							.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话非聚合显示
							.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")// 设置群组会话非聚合显示
							.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
							.appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")
							.appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
							.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
							.build();
					fragment1.setUri(uri);
					mConversationFragment = fragment1;
					fragment = mConversationFragment;
				} else {
					fragment = mConversationFragment;
				}
				break;
			case 1:
				if (mGroupChatFragment == null) {
					mGroupChatFragment = new Group_chat();
					fragment = mGroupChatFragment;
				} else {
					fragment = mGroupChatFragment;
				}
				break;
			case 2:
				if (mNeighborFragment == null) {
					mNeighborFragment = new Neighbor();
					fragment = mNeighborFragment;
				} else {
					fragment = mNeighborFragment;
				}
				break;
			case 3:
				if (mGroupFragment == null) {
					mGroupFragment = new Groups();
					fragment = mGroupFragment;
				} else {
					fragment = mGroupFragment;
				}
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("", requestCode + "=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 0 is handled; the "result" extra must pass
		// isPhoneNumberValid and is then forwarded as the "username" extra, otherwise a toast asks
		// the user to scan an in-app QR code to add friends.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) { // 处理扫描结果
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				if (RegularExpression.isPhoneNumberValid(scanResult)) {
					Intent i = new Intent(getActivity(), NeiInfosActivity.class);
					i.putExtra("username", scanResult);
					startActivity(i);
				} else {
					Toast.makeText(getActivity(), "请扫描本地控中二维码添加好友！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
