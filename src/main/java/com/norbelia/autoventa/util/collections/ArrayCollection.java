/*
 * Exposes any Java array, primitive ones included, as a Collection without copying it: size is the
 * reflective array length and iteration walks the elements through ArrayIterator.
 */
package com.norbelia.autoventa.util.collections;

import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Iterator;

public class ArrayCollection extends AbstractCollection {
	
	private Object array;

	/**
	 * Constructor
	 * @param array
	 */
	public ArrayCollection(Object array) {
		super();
		
		// Rejecting non-arrays here lets size and iterator assume a real array.
		if (array == null || ! array.getClass().isArray()) throw new IllegalArgumentException();
		this.array = array;
	}
	
	/* (non-Javadoc)
	 * @see java.util.AbstractCollection#iterator()
	 */
	public Iterator iterator() {
		return new ArrayIterator(this.array);
	}

	/* (non-Javadoc)
	 * @see java.util.AbstractCollection#size()
	 */
	public int size() {
		return Array.getLength(this.array);
	}

}
