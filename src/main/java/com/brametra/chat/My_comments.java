/*
 * Fragment that shows only the shared title bar layout, with its heading set to the text "说说". It
 * keeps no state.
 */
package com.brametra.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brametra.app.R;

/**
 * 说说（ChatFragment创建但不显示），只有标题栏
 */
public class My_comments extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.title_fragment, container, false);
		TextView tv = (TextView) view.findViewById(R.id.radio_text);
		tv.setText("说说");
		return view;
	}
}
