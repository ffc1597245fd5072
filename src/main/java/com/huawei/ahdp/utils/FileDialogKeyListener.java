/*
 * On a back key press, loads the dialog's parentPath unless currentPath is "/", in which case it
 * calls finish. Every key event, back or not, is reported as handled.
 */
package com.huawei.ahdp.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class FileDialogKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (!this.dialog.currentPath.equals("/")) {
				this.dialog.loadDirectory(this.dialog.parentPath);
			} else {
				this.dialog.finish();
			}

			return true;
		}

		return true;
	}

	FileDialogKeyListener(FileDialog dialog) {
		this.dialog = dialog;
	}

	private FileDialog dialog;
}
