/*
 * Dialog offering three buttons for a head image source: taking a photo, choosing from the album,
 * or cancelling. After onCreate inflates the layout, init wires each button to onClick, which
 * reports the choice through the listener and then dismisses.
 */
package com.bralevo.guard.android.teacher.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.bralevo.guard.android.teacher.R;

/**
 * 选择头像
 */
public class ChangeImageHeadDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Button change_head_xiangce;
	private Button change_head_paizhao;
	private Button change_head_cancel;

	private final int PAIZHAO = 0;
	private final int XIANGCE = 1;

	private DatePicker datepicker;
	// 接口对象
	private OnChangeImageHeadClickListener mListener;

	public ChangeImageHeadDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only this constructor sets the listener. With the one-argument constructor mListener stays
	 * null when the photo and album buttons call it.
	 */
	public ChangeImageHeadDialog(Context context,
			OnChangeImageHeadClickListener listener, int theme) {
		super(context, theme);
		this.context = context;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_changeimagehead);

		init();
	}

	/**
	 * Must run after setContentView, since the buttons are looked up in the inflated layout.
	 */
	public void init() {
		change_head_xiangce = (Button) findViewById(R.id.change_head_xiangce);
		change_head_paizhao = (Button) findViewById(R.id.change_head_paizhao);
		change_head_cancel = (Button) findViewById(R.id.change_head_cancel);

		change_head_xiangce.setOnClickListener(this);
		change_head_paizhao.setOnClickListener(this);
		change_head_cancel.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_head_paizhao: // 拍照
			// Reports the choice code (0 photo, 1 album) with the fixed tag 102; the cancel branch
			// reports nothing.
			mListener.getText(PAIZHAO, 102);// 接收到点击响应
			dismiss();
			break;
		case R.id.change_head_xiangce:// 相册
			mListener.getText(XIANGCE, 102);// 接收到点击响应
			dismiss();
			break;
		case R.id.change_head_cancel:
			dismiss();
			break;
		}

	}

	public interface OnChangeImageHeadClickListener {
		/** 点击响应 */
		public void getText(int text, int tag);
	}

}
