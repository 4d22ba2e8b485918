/*
 * Fragment that shows only the shared title bar layout, with its heading set to "待评价". It keeps no
 * state.
 */
package com.brametra.myperson;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brametra.app.R;

/**
 * 订单详情的“待评价”页，只有标题栏
 */
public class Person_evaluate extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.title_fragment, container, false);
		TextView tv = (TextView) view.findViewById(R.id.radio_text);
		tv.setText("待评价");
		return view;
	}
}
