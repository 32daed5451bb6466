package com.norbelia.autoventa.persist;

import java.util.Date;
import java.util.Map;

public interface Entity {

	/**
	 * The only two states AbstractEntity.setState accepts without logging a warning.
	 */
	public static final int STATE_NEW = 0;
	public static final int STATE_UPDATE = 10;

	/**
	 * Identificacion literal para un objeto nulo de tipo <code>String</code>.
	 */
	public static final String NULL_STRING = "";

	/**
	 * Identificacion numerica para un objeto nulo de tipo <code>Integer</code>.
	 */
	public static final Integer NULL_OID = new Integer(-1);

	/**
	 * Identificacion numerica para un objeto nulo de tipo <code>Double</code>.
	 */
	public static final Double NULL_DOUBLE = new Double(0.0d);

	/**
	 * Identificacion numerica para un objeto nulo de tipo <code>Integer</code>.
	 */
	public static final Integer NULL_INTEGER = new Integer(0);

	/**
	 * Identificacion para un objeto nulo de tipo <code>Boolean</code>.
	 */
	public static final Boolean NULL_BOOLEAN = Boolean.FALSE;

	/**
	 * Identificacion para un objeto nulo de tipo <code>Date</code>.
	 */
	public static final Date NULL_DATE = new Date();

	/**
	 * Identificacion para un objeto nulo de tipo <code>StringBuffer</code>.
	 */
	public static final StringBuffer NULL_STRINGBUFFER = new StringBuffer(NULL_STRING);

	public void setWorkspace(Workspace workspace);

	public void setState(int state);

	public boolean isNew();

	public Object get(String propertyName);

	public void set(String propertyName, Object propertyVale);

	public void setId(Integer id);

	public Integer getId();

	public void set(Map<String, Object> data);
}
