package com.norbelia.autoventa.persist;

import android.util.Log;

import com.norbelia.autoventa.util.text.StringFormater;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 
 * Descripción: Clase base para implementar los objetos que se desean persistir
 * 
 */
public abstract class AbstractEntity implements Entity {
	/**
	 * Base for persisted objects: holds the workspace, the new/update state and the id, and reads
	 * or writes properties by name through reflection.
	 */
	private Workspace workspace;

	private int state;

	/**
	 * Starts as NULL_OID (-1), so an entity that has not been given an id compares equal to any
	 * other entity still at -1.
	 */
	private Integer id = NULL_OID;

	/**
	 * A SimpleDateFormat instance is not thread-safe, and this one is static and shared by every
	 * entity.
	 */
	protected static final SimpleDateFormat STRING_TO_DATE = new SimpleDateFormat("yyyyMMdd");

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norbelia.autoventa.persist.Entity#setWorkspace(com.norbelia.autoventa.persist. Workspace)
	 */
	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norbelia.autoventa.persist.Entity#setState(int)
	 */
	public void setState(int state) {
		this.state = state;

		// The state is stored even when it is neither STATE_NEW nor STATE_UPDATE; it is only
		// logged.
		if (state != STATE_NEW && state != STATE_UPDATE) {
			Log.w("Entity", "Asignando un estado incorrecto" + state);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norbelia.autoventa.persist.Entity#isNew()
	 */
	public boolean isNew() {
		return state == STATE_NEW;
	}

	public boolean isUpdate() {
		return state == STATE_UPDATE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norbelia.autoventa.persist.Entity#getId()
	 */
	public Integer getId() {
		return this.id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norbelia.autoventa.persist.Entity#setId(java.lang.Integer)
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public String getWhereDeleteClausule() {
		return "id=" + getId();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two different entities are equal when their ids match, even if their classes differ.
		// getId() must not be null on this side or the call throws NullPointerException.
		return (obj != null && obj instanceof Entity && (this == obj || getId().equals(((Entity) obj).getId())));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Taken from the id alone, as equals compares ids, so equal entities share a hash code.
		return getId() == null ? 0 : getId().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norbelia.autoventa.persist.Entity#set(java.util.Map)
	 */
	public void set(Map<String, Object> data) {
		// A null map value is assigned as null. String values are HTML-unescaped to undo the
		// escaping done in EntityMapping.toMap.
		for (String propertyName : data.keySet()) {
			if (data.get(propertyName) instanceof String) {
				set(propertyName, StringEscapeUtils.unescapeHtml(data.get(propertyName).toString()));
			} else {
				set(propertyName, data.get(propertyName));
			}
		}
	}

	/**
	 * Obtiene el valor de la propiedad.
	 * 
	 * @param propertyName
	 *            el nombre de la propiedad
	 * @return el valor de la propiedad, o null si no existe
	 */
	public Object get(String propertyName) {
		// A missing field makes findField return null, so pro.get throws; that exception is logged
		// and the result is null.
		Object propValue = null;
		try {
			Field pro = findField(getClass(), propertyName);
			propValue = pro.get(this);
		} catch (Exception e) {
			Log.e(getClass().getName(), "Obteniendo valor a la propiedad " + propertyName, e);
		}

		return propValue;
	}

	/**
	 * Asigna el valor de la propiedad.
	 * 
	 * @param propertyName
	 *            el nombre de la propiedad
	 * @param value
	 *            el valor de la propiedad
	 */
	public void set(String propertyName, Object value) {
		try {
			// A null value has no class to pick a setter by, so the field is written directly.
			// Otherwise a setter is looked up whose parameter type is exactly the value's runtime
			// class, so a subtype value finds no setter and only gets logged.
			if (value == null) {
				Field pro = findField(getClass(), propertyName);
				pro.set(this, value);
			} else {
				Method met = findMethod(getClass(), "set" + StringFormater.capitalize(propertyName), new Class[] { value.getClass() });
				met.invoke(this, value);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "Asignando valor a la propiedad " + propertyName, e);
		}
	}

	/**
	 * Walks up from clazz through its superclasses and returns the first declared field with that
	 * name, or null when no class declares it.
	 */
	private Field findField(Class<?> clazz, String fieldName) {
		Field field = null;
		if (clazz != null) {
			try {
				field = clazz.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				field = findField(clazz.getSuperclass(), fieldName);
			}
		}

		if (field != null && !field.isAccessible()) {
			field.setAccessible(true);
		}

		return field;
	}

	/**
	 * Same lookup as findField but for methods; parameter types must match exactly.
	 */
	private Method findMethod(Class<?> clazz, String methodName, Class[] params) {
		Method method = null;
		if (clazz != null) {
			try {
				method = clazz.getDeclaredMethod(methodName, params);
			} catch (NoSuchMethodException e) {
				method = findMethod(clazz.getSuperclass(), methodName, params);
			}
		}

		if (method != null && !method.isAccessible()) {
			method.setAccessible(true);
		}

		return method;
	}

	protected Workspace getWorkspace() {
		return workspace;
	}

	protected Date parseStringToDate(String x) {
		Date date = null;

		try {
			// Expects "yyyyMMdd", for example "20240131". Returns null and logs on a bad format; null
			// text gives null.
			date = x == null ? null : STRING_TO_DATE.parse(x);
		} catch (ParseException e) {
			Log.e("Parse Date", "Error al parsear la fecha " + x);
		}

		return date;
	}

	protected Integer parseStringToInteger(String x) {
		Integer i = null;

		try {
			// Returns null instead of throwing when the text is not a number, or is null.
			i = Integer.valueOf(x);
		} catch (NumberFormatException e) {
			Log.e("Parse Integer", "Error al parsear el número " + x);
		}

		return i;
	}

	protected Double parseStringToDouble(String x) {
		Double d = null;

		try {
			d = x == null ? null : Double.valueOf(x);
		} catch (NumberFormatException e) {
			Log.e("Parse Double", "Error al parsear el número " + x);
		}

		return d;
	}

	protected Boolean parseStringToBoolean(String x) {
		// Any text other than "true" (ignoring case), including null, gives false.
		return Boolean.valueOf(x);
	}
}
