package com.norbelia.autoventa.persist;

public class EntityUtils {

	/**
	 * Compara dos objetos.
	 * 
	 * @param entity1
	 *            el primer objeto
	 * @param entity2
	 *            el segundo objeto
	 * @return true cuando los objetos son identicos
	 * 
	 */
	public static boolean equals(Entity entity1, Entity entity2) {
		// Two nulls are equal. Otherwise this defers to entity1.equals, which for AbstractEntity
		// compares ids.
		return (entity1 != null && entity1.equals(entity2)) || (entity1 == null && entity2 == null);
	}

	/** Obtiene el nombre de la clase de configuración. */
	public static String getMappingClassName(Class clazz) {
		return getEntityClassName(clazz) + "Mapping";
	}

	/** Obtiene el nombre de la clase del objeto. */
	public static String getEntityClassName(Class clazz) {
		String className = clazz.getName();
		// Drops a trailing "Impl", so "x.ClienteImpl" maps to "x.ClienteMapping".
		return className.endsWith("Impl") ? className.substring(0, className.length() - 4) : className;
	}

}
