/*
 * Updater calls it with version name, package url and update notes.
 */
package com.obdera.frame.impl;

/**
 * 成功回调
 */
public interface ISuccessListener {
	void onSucess(String... strings);
}
