/*
 * Calls finish on the given FileDialog for any button of the dialog.
 */
package com.huawei.ahdp.utils;

import android.content.DialogInterface;

final class FileDialogDoneListener implements DialogInterface.OnClickListener {
	FileDialogDoneListener(FileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.finish();
	}

	private FileDialog dialog;
}
