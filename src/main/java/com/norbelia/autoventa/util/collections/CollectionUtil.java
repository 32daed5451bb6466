package com.norbelia.autoventa.util.collections;

import java.util.Collection;
import java.util.Collections;

/**
 * Clase de utilidades para colecciones.
 */
public class CollectionUtil {

	
	/**
	 * Devuelve una colección a partir de un objeto o array. 
	 * Si es un arraj se devuelve un ArrayCollection.
	 * Si es una colleción se devuelve la colección.
	 * Cualquier otro objeto es una colección con ese objeto.
	 * @param obj Objeto transformar en colección
	 * @return la colección resultante
	 */
	public static Collection toCollection(Object obj) {
		
	    // Arrays are checked first because an array is never a Collection; a null falls through to
	    // a singleton holding null.
	    if (ArrayUtil.isArray(obj)) 
	        return new ArrayCollection(obj);
	    
	    if (obj instanceof Collection)
	        return (Collection)obj;
	    
	    // The singleton is immutable, while a Collection argument is returned as is, not copied.
	    return Collections.singleton(obj);
	}

}
