package com.eldanex.desktop.shared.ui;

/**
 * A controller that takes data when its view is created.
 */
public interface IView {
	public void onCreate(Object data);

	public void onDestroy(Object data);

	public void refresh(Object data);

	public default void refresh() {
	}

	/**
	 * Writes the view's edits into its data.
	 */
	public default void update() {
	}

	public default void setReadOnly() {
	}
}
