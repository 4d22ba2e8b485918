/*
 * Builds a themed dialog for editing one profile value, with the layout chosen by which
 * constructor is used. The six-argument constructor shows a text field prefilled from the
 * application's stored nick, skills or produce for type 1, 2 or 3; its confirm button passes the
 * text to OnClickButtonListener, or calls OnEmptyListener when the text is empty. The
 * four-argument constructor shows a radio group instead. The single-argument constructor inflates
 * no layout, and the dialog never dismisses itself on confirm, leaving that to the listeners.
 */
package com.brametra.app.activity.mymessage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;

public class MyMessageDialog extends Dialog {

	private Context context;
	private OnClickButtonListener mClickListener;
	private OnEmptyListener mEmptyListener;
	private Button btn;
	private TextView title;
	private EditText edit;
	private String titles;
	/**
	 * Picks the field height and prefill in initview; any value other than 1 to 3 leaves the field
	 * at its layout height and empty.
	 */
	private int type;

	public MyMessageDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyMessageDialog(Context context, int theme, int type,
			String titles, OnClickButtonListener onClickListener,
			OnEmptyListener onEmptyListener) {
		super(context, theme);
		this.context = context;
		this.mClickListener = onClickListener;
		this.mEmptyListener = onEmptyListener;
		this.titles = titles;
		this.type = type;
		initview();
	}

	public MyMessageDialog(Context context, int theme, String titles,
			OnClickButtonListener onClickListener) {
		super(context, theme);
		this.context = context;
		this.mClickListener = onClickListener;
		this.titles = titles;
		initviews();

	}

	private void initviews() {
		View inflate = View.inflate(context, R.layout.message_toos_type, null);

		title = (TextView) inflate.findViewById(R.id.title);
		final RadioGroup group = (RadioGroup) inflate
				.findViewById(R.id.message_tools_group);
		btn = (Button) inflate.findViewById(R.id.add_sure);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any checked id other than radio_1, including no selection, reports "女".
				if (group.getCheckedRadioButtonId() == R.id.radio_1) {
					mClickListener.onSuccess("男");
				} else {
					mClickListener.onSuccess("女");
				}
			}
		});
		title.setText(titles);
		setContentView(inflate);

	}

	private void initview() {
		View inflate = View.inflate(context, R.layout.message_toos_dialog, null);
		title = (TextView) inflate.findViewById(R.id.title);
		edit = (EditText) inflate.findViewById(R.id.edit);
		// Larger types get taller fields: 40, 70 and 100 dp.
		if (type == 1) {
			edit.setHeight(Dp2Px(40));
			edit.setText(BrametraApplication.getmInstances().getNick());

		} else if (type == 2) {
			edit.setHeight(Dp2Px(70));
			edit.setText(BrametraApplication.getmInstances().getSkills());
		} else if (type == 3) {
			edit.setHeight(Dp2Px(100));
			edit.setText(BrametraApplication.getmInstances().getProduce());
		}
		btn = (Button) inflate.findViewById(R.id.add_sure);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mEdit = edit.getText().toString();

				if ("".equals(mEdit)) {
					// Only the six-argument constructor sets mEmptyListener, which is the one that
					// builds this field.
					mEmptyListener.onEmpty();
				} else {
					mClickListener.onSuccess(mEdit);
				}
			}
		});
		title.setText(titles);
		setContentView(inflate);
	}

	public interface OnClickButtonListener {
		public void onSuccess(String edit);
	}

	public interface OnEmptyListener {
		public void onEmpty();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int Dp2Px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 41 dp at density
		// 1.5 gives 61.5 + 0.5 = 62.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int Px2Dp(float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse; for example, 62 px at density 1.5 gives 41.33 + 0.5, truncated
		// to 41.
		return (int) (pxValue / scale + 0.5f);
	}

}
