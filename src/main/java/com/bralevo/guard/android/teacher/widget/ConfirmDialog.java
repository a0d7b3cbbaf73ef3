/*
 * A dialog that takes its message and its confirm and cancel texts at construction. onCreate
 * inflates dialog_confirm, fills the three text views and sends each button's click to the
 * listener given to setClicklistener. The listener is read only at click time, so it has to be set
 * before either button is tapped. The dialog never dismisses itself on a click; closing it is left
 * to the listener.
 */
package com.bralevo.guard.android.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;

/**
 * A question with a confirm and a cancel button.
 */
public class ConfirmDialog extends Dialog {
	private String msg;
	private String confirmText;
	private String cancelText;
	/**
	 * Read only inside the two click handlers, never in onCreate, so it can be set before or after
	 * show().
	 */
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public ConfirmDialog(Context context, String msg, String confirmText, String cancelText) {
		super(context, R.style.progress_dialog);
		this.msg = msg;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
		TextView confirm = (TextView) findViewById(R.id.confirm);
		TextView cancel = (TextView) findViewById(R.id.cancel);
		tv_msg.setText(msg);
		confirm.setText(confirmText);
		cancel.setText(cancelText);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListenerInterface.doConfirm();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListenerInterface.doCancel();
			}
		});
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
