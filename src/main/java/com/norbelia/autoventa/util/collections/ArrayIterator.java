package com.norbelia.autoventa.util.collections;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Iterador para cualquier array
 */
public class ArrayIterator implements Iterator {
	
	private Object array;
	private int i;
	
	/**
	 * Constructor
	 * @param array array
	 */
	public ArrayIterator(Object array) {
		super();
		
		this.array = array;
		this.i = 0;
	}
	
	/**
	 * Constructor. El array será clonado y posteriormente ordenado usando el comparator recibido.
	 * @param array array
	 * @param c comparator
	 */
	public ArrayIterator(Object array, Comparator c) {
		super();
		
		// A null array throws NullPointerException here, unlike the one-argument constructor,
		// which accepts it until first use.
		if (array.getClass().getComponentType().isPrimitive())
			throw new IllegalArgumentException("De momento no sabemos ordenar arrays primitivos");
		
		Object a = ArrayUtil.clone(array);
		// Sorts the clone, so the caller's array keeps its order; the cast needs an object array,
		// hence the primitive check above.
		Arrays.sort((Object[]) a, c);
		
		this.array = a;
		this.i = 0;
	}

	/**
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		return this.i < Array.getLength(this.array);
	}

	/**
	 * @see java.util.Iterator#next()
	 */
	public Object next() {
		// Past the end this throws ArrayIndexOutOfBoundsException rather than
		// NoSuchElementException.
		return Array.get(this.array, this.i++);
	}

	/**
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		throw new UnsupportedOperationException("No se pueden borrar elementos de un array");
	}
}
