package com.norbelia.autoventa.util.collections;

import java.lang.reflect.Array;

/**
 * Clase de utilidades para Arrays
 */
public class ArrayUtil {

	
	/**
	 * Devuelve una copia de un array
	 * @param array array a clonar
	 * @return array clonado
	 */
	public static Object clone(Object array) {
		
		// Uses the component type so the copy has the same runtime array type, e.g. an int[] copy
		// stays int[].
		Class cc = array.getClass().getComponentType();
		int n = Array.getLength(array);
		Object result = Array.newInstance(cc, n);
		System.arraycopy(array, 0, result, 0, n);
		
		return result;	
	}
	
	/**
	 * Comprueba si dos Obejetos ambos array son iguales.
	 * @param arr1 el primer array
	 * @param arr2 el segundo array
	 * @return true si los dos array son iguales
	 */
	public static boolean equals(Object arr1, Object arr2) {
		
		if (arr1 == arr2) return true;
		if (arr1 == null || arr2 == null) return false;
		if (! arr1.getClass().isArray() || ! arr2.getClass().isArray()) return false;
		if (Array.getLength(arr1) != Array.getLength(arr2)) return false;
		
		// Two arrays of different component types but equal boxed values, such as int[] and
		// Integer[], count as equal.
		for (int i = 0; i < Array.getLength(arr1); i++) {
			Object a = Array.get(arr1, i);
			Object b = Array.get(arr2, i);
			// Elements compare with equals, one level deep; nested arrays compare by identity, and
			// primitives compare boxed.
			if (a != b && (a == null || !a.equals(b))) return false;
		}
		return true;
	}
	
	/**
	 * Comprueba si es un objeto y un array
	 * @return true si es un array
	 */
	public static boolean isArray(Object obj) {
		return obj != null && obj.getClass().isArray();
	}
}
