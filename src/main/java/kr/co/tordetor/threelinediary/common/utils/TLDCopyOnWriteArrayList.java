/*
 * A CopyOnWriteArrayList that skips null or empty bulk adds, as judged by DiaryUtils.isEmpty, and
 * has two helpers: update swaps an equal element in place or appends it, and insert moves an
 * element to the front.
 */
package kr.co.tordetor.threelinediary.common.utils;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class TLDCopyOnWriteArrayList<E> extends CopyOnWriteArrayList<E> {

	// ============================================================================================ LIFECYCLE
	// (Creator)
	public TLDCopyOnWriteArrayList() {
		super();
	}

	public TLDCopyOnWriteArrayList(Collection<? extends E> c) {
		super();
		if(c != null) {
			addAll(c);
		}
	}

	// =============================================================================================
	// FUNCTIONAL METHODS

	@Override
	public boolean addAll(Collection<? extends E> c) {
		if(DiaryUtils.isEmpty(c)) {
			return false;
		}

		return super.addAll(c);
	}

	public boolean update(E value) {
		// Returns true only when the value is appended. For example, update(b2) on [a,b,c], where
		// b2 equals b, gives [a,b2,c] and returns false.
		int index = super.indexOf(value);

		if(index < 0) {
			return super.add(value);
		}

		super.remove(index);
		super.add(index, value);

		return false;
	}

	public void insert(E value) {
		// Only the first equal element is removed, so insert(c) on [a,b,c] gives [c,a,b].
		super.remove(value);
		super.add(0, value);
	}
}
