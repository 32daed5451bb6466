/*
 * Exposes the rows of one entity type as a java.util.List backed by a Workspace. The ids are
 * queried lazily, from either a raw SQL string or a selection and order, and cached; get loads
 * each entity by id on demand, while add, set and remove write through the workspace and drop the
 * cache so the next read re-queries.
 */
package com.norbelia.autoventa.persist;

import android.util.Log;

import java.util.AbstractList;
import java.util.List;

public class ListEntities extends AbstractList<Entity> {

	private Workspace ws;
	private EntityMapping map;
	private String selection;
	private String order;
	/**
	 * Cached ids; null means they are reloaded on the next get or size.
	 */
	private List<Integer> oids = null;
	private String sql;

	/**
	 * Constructor.
	 */
	public ListEntities(Workspace ws, EntityMapping map, String sql) {
		this.ws = ws;
		this.map = map;
		this.sql = sql;
	}

	/**
	 * Constructor.
	 * 
	 * @param ws
	 *            administrador de las entidades
	 * @param map
	 *            el mapa de la entidad
	 * @param selection
	 *            la expresión con la cual se filtra
	 * @param order
	 *            la expresión con la cual se ordena
	 */
	public ListEntities(Workspace ws, EntityMapping map, String selection, String order) {
		this.ws = ws;
		this.map = map;
		this.selection = selection;
		this.order = order;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.AbstractList#get(int)
	 */
	@Override
	public Entity get(int location) {
		return ws.getEntity(map.getEntityName(), getOids().get(location));
	}

	@Override
	public boolean add(Entity e) {
		try {
			ws.store(map, e);
			oids = null;

			return true;
		} catch (PersistenceException e1) {
			Log.e(getClass().getName(), "Error al insertar", e1);
		}

		return false;
	}

	/**
	 * The location is not used: the object is stored through the workspace and returned, or null
	 * when storing fails.
	 */
	@Override
	public Entity set(int location, Entity object) {
		try {
			ws.store(map, object);
			oids = null;

			return object;
		} catch (PersistenceException e) {
			Log.e(getClass().getName(), "Error al actualizar", e);
		}

		return null;
	}

	/**
	 * Loads the entity first so it can be returned after deletion; null when deletion fails.
	 */
	@Override
	public Entity remove(int location) {
		Entity entity = get(location);

		if (!remove(entity)) {
			return null;
		}

		return entity;
	}

	@Override
	public boolean remove(Object object) {
		try {
			ws.delete(map, (Entity) object);
			oids = null;

			return true;
		} catch (PersistenceException e) {
			Log.e(getClass().getName(), "Error al borrar", e);
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.AbstractCollection#size()
	 */
	@Override
	public int size() {
		return getOids().size();
	}

	/**
	 * Drops the cache and reloads the ids at once rather than on the next read.
	 */
	public void reinitialite() {
		oids = null;
		getOids();
	}

	/**
	 * @return el oids
	 */
	private List<Integer> getOids() {
		if (oids == null) {
			if (sql == null) {
				oids = ws.getOidsEntities(map, selection, order);
			} else {
				oids = ws.getOidsEntities(sql);
			}
		}
		return oids;
	}
}
