/*
 * Shows the user's personal page, with an avatar, a nickname and a row of entries that each open
 * another screen. The layout is inflated once and cached in view, so later onCreateView calls hand
 * back the same tree and the fields bound in initView stay valid. onActivityCreated binds the
 * widgets, then registers a receiver that reloads the avatar from FileUtils.ICONADDR on a
 * FileUtils.REFRESH broadcast, then wires the header to open login or profile depending on the
 * stored cookie. onResume re-reads the nickname and onDestroy unregisters the receiver.
 */
package com.brametra.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametra.address.Utils;
import com.brametra.app.activity.LoginActivity;
import com.brametra.app.activity.My_QR;
import com.brametra.help.MyHelpActivity;
import com.brametra.myperson.My_shangpin;
import com.brametra.myperson.Person_Message;
import com.brametra.myperson.Property_person_Aboutme;
import com.brametra.myperson.Property_system;
import com.brametra.quanmin.City_Activity;
import com.brametra.surrund.Surround_Shopcar;
import com.brametra.tools.CircleImageView;
import com.brametra.tools.FileUtils;

public class PersonFragment extends Fragment implements View.OnClickListener {
	private LinearLayout my_inoutcome;
	private LinearLayout my_order;
	private LinearLayout my_qrscan;
	private LinearLayout my_alipay;
	private LinearLayout my_addr;
	private LinearLayout my_shopcar;
	private LinearLayout activity;
	private LinearLayout my_setting;
	private BroadcastReceiver receiver;
	private Bitmap icon;
	private CircleImageView icon_img;
	private TextView nick;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.main_person, null);
		}
		// A view can have only one parent. The cached view may still sit in the container of an
		// earlier view, so that container is emptied before the view is returned.
		ViewGroup p = (ViewGroup) view.getParent();

		if (p != null) {
			p.removeAllViews();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before getaction so icon_img is already bound when the receiver first
		// sets a bitmap on it.
		initView();

		getaction();

		view.findViewById(R.id.person_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 去登录界面，若已经登录则去个人信息设置

						String cookie = Utils.loadCookie(getActivity());
						// An empty cookie string opens LoginActivity; any other value opens
						// Person_Message.
						if ("".equals(cookie)) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						} else
							startActivity(new Intent(getActivity(),
									Person_Message.class));
					}
				});
	}

	private void getaction() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(FileUtils.REFRESH);

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only REFRESH is in the filter, but the action is checked again before the file
				// is decoded.
				if (FileUtils.REFRESH.equals(intent.getAction())) {
					// decodeFile returns null when the file is missing or cannot be decoded, and
					// the null check then keeps the current image.
					icon = BitmapFactory.decodeFile(FileUtils.ICONADDR);
					if (icon != null)
						icon_img.setImageBitmap(icon);
				}
			}
		};
		// The receiver is registered on the host activity, so onDestroy must unregister it from
		// that same activity.
		getActivity().registerReceiver(receiver, filter);
	}

	private void initView() {
		my_addr = (LinearLayout) view.findViewById(R.id.person_addr);
		my_alipay = (LinearLayout) view.findViewById(R.id.person_alipay);
		my_inoutcome = (LinearLayout) view.findViewById(R.id.person_inout_come);
		my_order = (LinearLayout) view.findViewById(R.id.person_order);
		my_qrscan = (LinearLayout) view.findViewById(R.id.person_qrscan);
		my_shopcar = (LinearLayout) view.findViewById(R.id.person_shopcar);
		icon_img = (CircleImageView) view.findViewById(R.id.touxiang);
		nick = (TextView) view.findViewById(R.id.nick);
		activity = (LinearLayout) view.findViewById(R.id.activity);
		// The avatar file is loaded only when the application instance holds a non-empty id;
		// otherwise the layout's default image stays.
		if (!("".equals(BrametraApplication.getmInstances().getId()))) {
			icon = BitmapFactory.decodeFile(FileUtils.ICONADDR);

			if (icon != null)
				icon_img.setImageBitmap(icon);
		}
		// An empty nickname shows the login prompt text instead; onResume repeats this check.
		if ("".equals(BrametraApplication.getmInstances().getNick()))
			nick.setText("立即登录");
		else
			nick.setText(BrametraApplication.getmInstances().getNick());
		my_addr.setOnClickListener(this);
		my_alipay.setOnClickListener(this);
		my_inoutcome.setOnClickListener(this);
		my_order.setOnClickListener(this);
		my_qrscan.setOnClickListener(this);
		my_shopcar.setOnClickListener(this);
		activity.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each entry id maps to exactly one target activity, and unknown ids do nothing. The
		// Intent declared in the first case is reused by the later cases because every case shares
		// the switch's scope.
		switch (v.getId()) {
		case R.id.person_addr:
			Intent intent = new Intent(getActivity(), MyHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.person_alipay:
			intent = new Intent(getActivity(), Property_system.class);
			startActivity(intent);
			break;
		case R.id.person_inout_come:
			intent = new Intent(getActivity(), Property_person_Aboutme.class);
			startActivity(intent);
			break;
		case R.id.person_order:
			intent = new Intent(getActivity(), My_shangpin.class);
			startActivity(intent);
			break;
		case R.id.person_qrscan:
			intent = new Intent(getActivity(), My_QR.class);
			startActivity(intent);
			break;
		case R.id.person_shopcar:
			intent = new Intent(getActivity(), Surround_Shopcar.class);
			startActivity(intent);
			break;
		case R.id.activity:
			intent = new Intent(getActivity(), City_Activity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on each return to the fragment, so a nickname set while another activity was on
		// top, such as after login, shows without rebuilding the view.
		if ("".equals(BrametraApplication.getmInstances().getNick()))
			nick.setText("立即登录");
		else {
			nick.setText(BrametraApplication.getmInstances().getNick());
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Drops only the fragment's reference to the decoded bitmap; icon_img keeps showing the
		// one it was given.
		icon = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in getaction.
		getActivity().unregisterReceiver(receiver);
	}

}
