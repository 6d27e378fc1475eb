/*
 * Builds a dialog with up to three buttons in the constructor, adding each only when its label is
 * non-null: ok as positive, cancel as neutral and close as negative. All of them start on this
 * object's no-op onClick, so a click just closes the dialog. setOkListener and setCancelListener
 * re-register the positive and neutral buttons with a caller's listener. They must run before show
 * to affect the dialog that show creates.
 */
package com.alvira.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class ConfirmAlert implements DialogInterface.OnClickListener {
	private AlertDialog.Builder builder;
	private String CANCEL = null;
	private String OK = null;
	private String CLOSE = null;
	public ConfirmAlert(Context context, String ok, String cancel,  String close ) {
		this.OK = ok;
		this.CANCEL = cancel;
		this.CLOSE = close;
		builder = new AlertDialog.Builder(context);
		if(this.OK != null){
			builder.setPositiveButton(this.OK, this);
		}
		if(this.CANCEL != null){
			builder.setNeutralButton(this.CANCEL, this);
		}
		if(this.CLOSE != null){
			builder.setNegativeButton(this.CLOSE, this);
		}
		return;
	}

	public void show(String title, String contents) {
		builder.setTitle(title);
		builder.setMessage(contents);
		builder.show();
	}
	public void show(String title, View view) {
		builder.setTitle(title);
		builder.setView(view);
		builder.show();
	}

	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		return;
	}
	public void setOkListener(DialogInterface.OnClickListener listener){
		if(builder != null){
			builder.setPositiveButton(OK, listener);
		}
	}
	public void setCancelListener(DialogInterface.OnClickListener listener){
		if(builder != null){
			builder.setNeutralButton(CANCEL, listener);
		}
	}
}
