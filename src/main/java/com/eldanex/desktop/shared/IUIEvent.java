/*
 * Two UI event kinds, SETPARAMS and VIEW_CLOSED, named by one enum.
 */
package com.eldanex.desktop.shared;

public interface IUIEvent {
	public enum EVENT { SETPARAMS, VIEW_CLOSED }
}
