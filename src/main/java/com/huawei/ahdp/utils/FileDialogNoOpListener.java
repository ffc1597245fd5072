package com.huawei.ahdp.utils;

import android.content.DialogInterface;

/**
 * Dialog click handler that does nothing.
 */
final class FileDialogNoOpListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
	}
}
