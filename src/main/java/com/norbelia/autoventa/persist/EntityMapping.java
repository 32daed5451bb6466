/*
 * Maps one entity type to a table: subclasses register Property entries through add, and the
 * mapping derives the CREATE and DROP TABLE text and lookups by name or position. toMap flattens
 * an entity for storage, replacing related entities by their public key, which getPublicKey builds
 * from the mapping that getMapping loads by reflection.
 */
package com.norbelia.autoventa.persist;

import android.util.Log;

import com.norbelia.autoventa.util.text.StringFormater;
import com.norbelia.autoventa.xml.EntityXmlReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringEscapeUtils;

public abstract class EntityMapping {

	protected Class<?> entityClass;

	protected String entityName;

	protected String name;

	protected String plural;

	protected String shortPlural = null;

	protected String defaultOrder;

	protected int idXMLResource;

	protected EntityXmlReader entityXmlReader;

	/** Propiedades de la entidad, indexadas por nombre en minúsculas. */
	private Map<String, Property> properties;

	public EntityMapping() {
		// Registers id first, so it gets property id 0; it is persistent, required and never part
		// of a public key.
		add(new Property("id", "Id", Integer.class, 10, false, true));
	}

	/**
	 * Returns lowercased property names, non-persistent ones included, not column names: an
	 * entity-typed cliente appears as cliente, not id_cliente.
	 */
	public String[] getColumns() {
		Set<String> ks = properties.keySet();
		return ks.toArray(new String[] {});
	}

	public String getDropTable() {
		return "drop table " + getEntityName() + ";";
	}

	protected void add(Property property) {
		if (properties == null) {
			properties = new LinkedHashMap<String, Property>();
		}

		// The id is the map size before insertion, so it equals the insertion position; keys are
		// lowercased, making getProperty case-insensitive.
		property.setId(properties.size());
		properties.put(property.getPropertyName().toLowerCase(), property);
	}

	public void remove(String propertyName) {
		if (properties == null) {
			properties = new TreeMap<String, Property>();
		}

		properties.remove(propertyName);
	}

	/**
	 * @return el entityClass
	 */
	public Class<?> getEntityClass() {
		return entityClass;
	}

	/**
	 * @return el entityName
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * @return el name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return el plural
	 */
	public String getPlural() {
		return plural;
	}

	/**
	 * @return el shortPlural
	 */
	public String getShortPlural() {
		if (shortPlural == null) {
			return getPlural();
		}

		return shortPlural;
	}

	/**
	 * @return el defaultOrder
	 */
	public String getDefaultOrder() {
		return defaultOrder;
	}

	/**
	 * @return el idXMLResource
	 */
	public int getIdXMLResource() {
		return idXMLResource;
	}

	/**
	 * For example, id, a String nombre of size 40 and an entity-typed cliente on table pedido give
	 * "create table pedido (id integer primary key,nombre varchar(40), id_cliente int4);".
	 * Non-persistent properties are skipped.
	 */
	public String getCreateTable() {
		Property property = null;
		StringBuffer table = new StringBuffer();

		for (Iterator<Property> iterator = properties.values().iterator(); iterator.hasNext();) {
			property = iterator.next();

			if (property.isPersistent()) {
				if (table.length() > 0) {
					table.append(",");
				}

				if (Entity.class.isAssignableFrom(property.getDataType())) {
					table.append(" ");
					table.append(property.getColumnName());
					table.append(" int4");
				} else {
					table.append(property.getColumnName());
					table.append(" ");

					// The declared type is asked whether it accepts each class in turn, so the
					// first match wins; a type matching none leaves the column untyped.
					if (property.getDataType().isAssignableFrom(String.class)) {
						table.append("varchar(");
						table.append(property.getSize());
						table.append(")");
					} else if (property.getDataType().isAssignableFrom(Integer.class)) {
						table.append("integer");
					} else if (property.getDataType().isAssignableFrom(Double.class)) {
						table.append("float");
					} else if (property.getDataType().isAssignableFrom(Date.class)) {
						table.append("timestamp");
					} else if (property.getDataType().isAssignableFrom(Boolean.class)) {
						table.append("boolean");
					} else if (property.getDataType().isAssignableFrom(StringBuffer.class)) {
						table.append("blob");
					}
				}
			}

			// Checked by name outside the persistence test, so the clause follows the id column.
			if (property.getPropertyName().equals("id")) {
				table.append(" primary key");
			}
		}

		table.insert(0, "create table " + getEntityName() + " (");
		table.append(");");

		return table.toString();
	}

	public int getIdProperty(String propertyName) {
		return getProperty(propertyName).getId();
	}

	public Property getProperty(String propertyName) {
		return propertyName == null ? null : properties.get(propertyName.toLowerCase());
	}

	/**
	 * Walks keys in insertion order; an index out of range leaves the name null, giving null.
	 */
	public Property getProperty(int indiceProp) {
		int indice = 0;
		String propertyName = null;

		Set<String> props = properties.keySet();
		for (Iterator<String> iter = props.iterator(); iter.hasNext();) {
			String current = iter.next();

			if (indice == indiceProp) {
				propertyName = current;
				break;
			}

			indice++;
		}

		return getProperty(propertyName);
	}

	/**
	 * Keys are lowercase, so name must be too; returns -1 when absent.
	 */
	public int indexAt(String name) {
		List<String> props = new ArrayList<String>(properties.keySet());
		return props.indexOf(name);
	}

	public Collection<Property> getProperties() {
		return properties.values();
	}

	public EntityXmlReader getXmlReader() {
		return entityXmlReader;
	}

	/**
	 * Only persistent properties are copied: a related entity becomes its public key and is left
	 * out when null, dates become "yyyyMMdd HH:mm:ss" text, strings are HTML-escaped with null as
	 * empty, and other values pass through.
	 */
	public Map<String, Object> toMap(Entity entity) {
		Map<String, Object> data = new HashMap<String, Object>();

		for (Iterator<Property> iter = getProperties().iterator(); iter.hasNext();) {
			Property property = iter.next();
			final String propertyName = property.getPropertyName();

			if (property.isPersistent()) {
				if (Entity.class.isAssignableFrom(property.getDataType())) {
					Entity relationship = (Entity) entity.get(propertyName);
					if (relationship != null) {
						EntityMapping map = getMapping(relationship.getClass());
						data.put(propertyName, map.getPublicKey(relationship));
					}
				} else if (Date.class.isAssignableFrom(property.getDataType())) {
					data.put(propertyName, StringFormater.format((Date) entity.get(propertyName), "yyyyMMdd HH:mm:ss"));
				} else if (String.class.isAssignableFrom(property.getDataType())) {
					String x = entity.get(propertyName) == null ? "" : entity.get(propertyName).toString();
					data.put(propertyName, StringEscapeUtils.escapeHtml(x));
				} else {
					data.put(propertyName, entity.get(propertyName));
				}
			}
		}

		return data;
	}

	/**
	 * Joins public-key values other than id with "|" in insertion order, so codigo "A1" and serie
	 * 3 give "A1|3"; with no public-key property the result is empty.
	 */
	public String getPublicKey(Entity entity) {
		StringBuffer key = new StringBuffer();
		for (Iterator<Property> iter = getProperties().iterator(); iter.hasNext();) {
			Property property = iter.next();
			final String propertyName = property.getPropertyName();

			if (!propertyName.equals("id") && property.isPublicKey()) {
				if (key.length() > 0) {
					key.append("|");
				}

				key.append(entity.get(propertyName));
			}
		}

		return key.toString();
	}

	/**
	 * Builds a new mapping on every call from the class name with a trailing Impl removed plus
	 * Mapping, so com.x.PedidoImpl loads com.x.PedidoMapping; failures are logged and give null.
	 */
	public EntityMapping getMapping(Class clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException();
		}

		EntityMapping map = null;
		synchronized (clazz) {
			String mappingClass = EntityUtils.getMappingClassName(clazz);
			try {
				map = (EntityMapping) Class.forName(mappingClass).newInstance();
			} catch (Exception e) {
				map = null;
				Log.e("EntityMapping", "No se pudo crear el mapping " + mappingClass, e);
			}

		}

		return map;
	}
}
