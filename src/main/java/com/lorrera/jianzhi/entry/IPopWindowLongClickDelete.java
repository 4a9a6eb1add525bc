/*
 * Callback that receives the item object when the pop-up delete is tapped.
 */
package com.lorrera.jianzhi.entry;

public interface IPopWindowLongClickDelete {
	/**
	 * 弹出popwindow的删除接口
	 */
	public void popwindowDelete(Object obj);
}
