/*
 * Receives the permission dialog's button presses: onConfirm for the set-permission button,
 * onCancel for cancel.
 */
package com.lordavia.wordcloud.component;

public interface PermissionDialogListener
{
	void onConfirm();
	void onCancel();
}
