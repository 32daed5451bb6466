package com.norbelia.autoventa.persist;

/**
 * Descripción: contendrá todo lo referente a una columna de una tabla
 * 
 */
public class Property {
	/**
	 * Position within the owning EntityMapping, assigned by EntityMapping.add.
	 */
	private int id;

	/** Property name of the persistent object field. */
	private String propertyName;

	/** Database column name of the persistent field. */
	private String columnName;

	/** Field name of the persistent object. */
	private String fieldName;

	/** Data type of the persistent object. */
	private Class<?> dataType;

	/** Persistence property */
	private boolean persistent;

	/** Flag that shows if the field is required. */
	private boolean requiered;

	/** Size of the persistent field. Only used for Strings. */
	private int size;

	/** Clave publica de la propiedad */
	private boolean publicKey;

	public Property(String propertyName, String fieldName, Class<?> dataType, int size, boolean idPublico, boolean requerido) {
		this(propertyName, fieldName, dataType, size, idPublico, requerido, true);
	}

	public Property(String propertyName, String fieldName, Class<?> dataType, int size, boolean idPublico, boolean requerido, boolean esPersistente) {
		setPropertyName(propertyName);
		setFieldName(fieldName);
		setDataType(dataType);
		setSize(size);
		setPublicKey(idPublico);
		setRequiered(requerido);
		setPersistent(esPersistente);

		// Entity-typed properties get the column name "id_" plus the property name in its original
		// case, for example "id_Cliente". Every other property uses the lowercase name.
		final String columnName = propertyName.toLowerCase();
		setColumnName(Entity.class.isAssignableFrom(dataType) ? "id_" + propertyName : columnName);
	}

	/**
	 * @return el id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return el propertyName
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * @return el columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @return el fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @return el dataType
	 */
	public Class<?> getDataType() {
		return dataType;
	}

	/**
	 * @return el persistent
	 */
	public boolean isPersistent() {
		return persistent;
	}

	/**
	 * @return el requiered
	 */
	public boolean isRequiered() {
		return requiered;
	}

	/**
	 * @return el size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @return el idPublico
	 */
	public boolean isPublicKey() {
		return publicKey;
	}

	/**
	 * @param id
	 *            el id a establecer
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param propertyName
	 *            el propertyName a establecer
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	/**
	 * @param columnName
	 *            el columnName a establecer
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @param fieldName
	 *            el fieldName a establecer
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @param dataType
	 *            el dataType a establecer
	 */
	public void setDataType(Class<?> dataType) {
		this.dataType = dataType;
	}

	/**
	 * @param requiered
	 *            el requiered a establecer
	 */
	public void setRequiered(boolean requiered) {
		this.requiered = requiered;
	}

	/**
	 * @param idPublico
	 *            el idPublico a establecer
	 */
	public void setPublicKey(boolean idPublico) {
		this.publicKey = idPublico;
	}

	/**
	 * @param size
	 *            el size a establecer
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @param persistent
	 *            el persistent a establecer
	 */
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}
}
