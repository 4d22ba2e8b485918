/*
 * A support-library fragment whose only override calls the superclass; it defines no view of its
 * own.
 */
package com.brametra.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/*
 * 物业缴费
 */
public class Mybills_property extends Fragment{
	private View view;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
}
