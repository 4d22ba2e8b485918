/*
 * A fragment whose view is the shared title_fragment layout with its radio_text label set to "搜索";
 * inflating with attachToRoot false leaves adding the view to the container to the fragment
 * manager.
 */
package com.quanmin.brametra.son;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brametra.app.R;

/**
 * 搜索页（Property_sousuo）创建但不显示，只有标题栏
 */
public class Property_youtiao extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.title_fragment, container, false);
		TextView tv = (TextView) view.findViewById(R.id.radio_text);
		tv.setText("搜索");
		return view;
	}
}
