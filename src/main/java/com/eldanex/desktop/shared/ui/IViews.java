package com.eldanex.desktop.shared.ui;

/**
 * View paths of the shared part; programs extend it with their own.
 */
public interface IViews {
}
