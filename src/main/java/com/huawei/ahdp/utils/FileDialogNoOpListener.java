package com.huawei.ahdp.utils;

import android.content.DialogInterface;

/**
 * Dialog click handler that does nothing. The dialog argument is not kept.
 */
final class FileDialogNoOpListener implements DialogInterface.OnClickListener {
	FileDialogNoOpListener(FileDialog dialog) {
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
	}
}
