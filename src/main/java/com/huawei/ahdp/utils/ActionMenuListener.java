/*
 * Hooks that ActionMenu calls after opening or closing, when a listener is set.
 */
package com.huawei.ahdp.utils;

public interface ActionMenuListener
{
	void onOpen();
	void onClose();
}
