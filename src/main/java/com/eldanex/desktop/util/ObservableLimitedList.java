/*
 * JavaFX observable list backed by an ArrayList; appending with add evicts the oldest element once
 * the size passes limit.
 */
package com.eldanex.desktop.util;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ModifiableObservableListBase;

/**
 * An observable list that keeps at most limit items, dropping the oldest.
 */
public class ObservableLimitedList<T> extends ModifiableObservableListBase<T> {
	private final List<T> items = new ArrayList<>();
	private final int limit;

	public ObservableLimitedList(int limit) {
		this.limit = limit;
	}

	@Override
	public boolean add(T item) {
		// Listeners see two changes, the append and then the removal at index 0; e.g. with limit 3
		// and [a, b, c], add(d) leaves [b, c, d].
		super.add(item);
		if (size() > limit)
			remove(0);
		return true;
	}

	@Override
	public T get(int index) {
		return items.get(index);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected void doAdd(int index, T item) {
		items.add(index, item);
	}

	@Override
	protected T doSet(int index, T item) {
		return items.set(index, item);
	}

	@Override
	protected T doRemove(int index) {
		return items.remove(index);
	}
}
