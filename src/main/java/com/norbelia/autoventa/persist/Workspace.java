package com.norbelia.autoventa.persist;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.norbelia.autoventa.db.PersistenceManager;
import com.norbelia.autoventa.persist.agenda.CobroMapping;
import com.norbelia.autoventa.persist.agenda.FacturaMapping;
import com.norbelia.autoventa.persist.agenda.LineaFacturaMapping;
import com.norbelia.autoventa.persist.agenda.LineaObsequioMapping;
import com.norbelia.autoventa.persist.agenda.LineaPedidoMapping;
import com.norbelia.autoventa.persist.agenda.LineaReparacionMapping;
import com.norbelia.autoventa.persist.agenda.LiquidacionMapping;
import com.norbelia.autoventa.persist.agenda.ObsequioMapping;
import com.norbelia.autoventa.persist.agenda.PedidoMapping;
import com.norbelia.autoventa.persist.agenda.ReparacionMapping;
import com.norbelia.autoventa.persist.aplicacion.AplicacionMapping;
import com.norbelia.autoventa.persist.aplicacion.EmpresaMapping;
import com.norbelia.autoventa.persist.guia.ClienteMapping;
import com.norbelia.autoventa.persist.guia.MaquinaMapping;
import com.norbelia.autoventa.persist.guia.TarifaMapping;
import com.norbelia.autoventa.persist.guia.UltimaVentaMapping;
import com.norbelia.autoventa.persist.guia.VendedorMapping;
import com.norbelia.autoventa.persist.misc.FormaPagoMapping;
import com.norbelia.autoventa.persist.misc.MarcaMapping;
import com.norbelia.autoventa.persist.misc.PlantillaMapping;
import com.norbelia.autoventa.persist.misc.RutaMapping;
import com.norbelia.autoventa.persist.misc.TipoMaquinaMapping;
import com.norbelia.autoventa.persist.stock.ArticuloMapping;
import com.norbelia.autoventa.persist.stock.LoteMapping;
import com.norbelia.autoventa.persist.stock.TarifaArticuloMapping;
import com.norbelia.autoventa.xml.EntityXmlReader;

import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Gestor de entidades. Se encarga de cargar o salvar las entidades.
 */
public class Workspace
{
	private Context context = null;
	private PersistenceManager persistenceManager = null;

	private Map<String, EntityMapping> mappings;

	/**
	 * Cache con las entidades. Key formada por la concatenacion del nombre de
	 * la entidad con el id de la entidad
	 */
	private Map<String, Entity> entitiesCache;
	/**
	 * Cache con las listas de entidades. La key formada por la concatenacion
	 * del nombre de la entidad y los argumentos del where
	 */
	private Map<String, ListEntities> listEntitiesCache;

	// Mensajes
	private final static String ERROR_ACTUALIZAR_DATOS = "Error al actualizar los datos de {0}. Excepcion {1}",
			ERROR_BORRAR = "Error al borrar {0}.",
			ERROR_GRABAR_BD = "Error al grabar en la base de datos";

	private final static SimpleDateFormat SIMPLE_DATE = new SimpleDateFormat("yyyy-MM-dd"), DATE_TIME = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	public Workspace()
	{
	}

	public void setContext(Context context)
	{
		this.context = context;
		// Mappings are registered before initialize() because the PersistenceManager is built from
		// this map and the initial-data check needs the mappings for aplicacion, empresa and
		// vendedor.
		configureMappings();
		initialize();
	}

	public void close()
	{
		persistenceManager.close();
		// Setting the manager to null lets a later setContext() build a new one, since
		// initialize() only creates it when the field is null.
		persistenceManager = null;
	}

	/**
	 * Configura el mapeo de las entidades.
	 */
	protected void configureMappings()
	{
		add(new AplicacionMapping());
		add(new EmpresaMapping());
		add(new FormaPagoMapping());
		add(new RutaMapping());
		add(new VendedorMapping());
		add(new LiquidacionMapping());
		add(new ArticuloMapping());
		add(new LoteMapping());
		add(new TarifaArticuloMapping());
		add(new ClienteMapping());
		add(new FacturaMapping());
		add(new LineaFacturaMapping());
		add(new CobroMapping());
		add(new UltimaVentaMapping());
		add(new TarifaMapping());
		add(new MarcaMapping());
		add(new TipoMaquinaMapping());
		add(new MaquinaMapping());
		add(new PedidoMapping());
		add(new LineaPedidoMapping());
		add(new ReparacionMapping());
		add(new LineaReparacionMapping());
		add(new PlantillaMapping());
		add(new ObsequioMapping());
		add(new LineaObsequioMapping());
	}

	/**
	 * Anyade el mapping a la coleccion
	 * 
	 * @param mapping
	 *            Mapping a anyadir
	 */
	protected void add(EntityMapping mapping)
	{
		if (mappings == null)
		{
			// LinkedHashMap keeps registration order, so initialize() loads the tables in the
			// order they are added in configureMappings(). A mapping with an entity name already
			// present replaces the earlier one but keeps its original position.
			mappings = new LinkedHashMap<String, EntityMapping>();
		}
		mappings.put(mapping.getEntityName(), mapping);
	}

	/**
	 * Crea el gestor de persistencia y las caches. Si faltan los datos base
	 * (aplicacion, empresa o vendedor) inicializa todas las tablas.
	 */
	protected void initialize()
	{
		if (persistenceManager == null)
		{
			persistenceManager = new PersistenceManager(context, mappings);
		}

		// Both caches are rebuilt on every initialize(), so entities loaded before a new context
		// are not reused.
		entitiesCache = new TreeMap<String, Entity>();
		listEntitiesCache = new TreeMap<String, ListEntities>();

		// If any one of the three base entities is missing, every registered table is reloaded
		// from its XML resource, not only the missing ones.
		if ((findEntity("aplicacion", null) == null) || (findEntity("empresa", null) == null)
				|| (findEntity("vendedor", null) == null))
		{
			for (EntityMapping entityMapping : mappings.values())
			{
				inicializarTabla(entityMapping);
			}
		}
	}

	/**
	 * Inicializa la tabla indicada
	 * 
	 * @param entityMapping
	 *            Tabla a inicializar
	 */
	protected void inicializarTabla(EntityMapping entityMapping)
	{
		// Each mapping must supply a raw resource id; the reader gets this workspace so it can
		// resolve references to entities loaded earlier.
		InputStream is = context.getResources().openRawResource(
				entityMapping.getIdXMLResource());
		EntityXmlReader xmlReader = entityMapping.getXmlReader();
		xmlReader.setWorkspace(this);
		xmlReader.setInputStream(is);
		Log.i("PM", "Inicializando " + entityMapping.getEntityName());
		try
		{
			beginTransaction();
			List<Entity> entities = xmlReader.parse();
			for (Entity entity : entities)
			{
				cargarEntidad(entityMapping, entity);
			}
			// Each table is loaded in its own transaction; a failure rolls back only that table
			// and the loop in initialize() goes on with the next one.
			commit();
		}
		catch (PersistenceException e)
		{
			Log.e("PM", MessageFormat.format(ERROR_ACTUALIZAR_DATOS, entityMapping.getEntityName(), e.getMessage())
					, e);
			rollback();
		}
	}

	/**
	 * Guarda una fila leída de la tabla: la que ya está en el terminal por su clave pública
	 * conserva su id, la nueva recibe uno.
	 * 
	 * @param entityMapping
	 *            Tabla de la fila
	 * @param entity
	 *            Fila leída
	 */
	public void cargarEntidad(EntityMapping entityMapping, Entity entity)
			throws PersistenceException
	{
		// estado 10: persistente, estado 0: nueva
		if (exist(entityMapping, entity))
		{
			Entity entityAux = findEntity(entityMapping.getEntityName(), parsePublicKey(entityMapping, entity));
			entity.setId(entityAux.getId());
			entity.setState(Entity.STATE_UPDATE);
		}
		else
		{
			// New records take the next value of the shared id counter, so ids are unique
			// across all tables, not only within this one.
			entity.setId(getNewIdContador());
			entity.setState(Entity.STATE_NEW);
		}
		store(entityMapping, entity);
	}

	// BASIC OPERATIONS
	/**
	 * Borra una tabla
	 * 
	 * @param tableName
	 *            Nombre de la tabla
	 */
	public final void deleteTable(String tableName)
	{
		persistenceManager.delete(tableName, null, null);
	}

	/**
	 * Obtiene el mapeo propio de la entidad
	 * 
	 * @param entityName
	 *            Nombre de la Entidad
	 * @return Mapeo de la entidad
	 */
	public final EntityMapping getMapping(String entityName)
	{
		return mappings.get(entityName);
	}

	/**
	 * @return Los mapeos en el orden en que se cargan las tablas
	 */
	public final Collection<EntityMapping> getMappings()
	{
		return mappings.values();
	}

	// FINDS
	/**
	 * Obtiene una entidad por su clave unica
	 * 
	 * @param entityName
	 *            Nombre de la entidad a localizar
	 * @param publicKeys
	 *            Array con las claves publicas de la entidad
	 * @return La entidad que coincide con las claves indicadas
	 */
	public Entity findEntity(String entityName, String[] publicKeys)
	{
		EntityMapping mapping = getMapping(entityName);
		StringBuffer sb = new StringBuffer();
		if (publicKeys != null)
		{
			// The where clause lists the public-key columns in mapping order, so publicKeys must
			// hold the same number of values in the same order as parsePublicKey() produces them.
			for (Property prop : mapping.getProperties())
			{
				if (prop.isPublicKey())
				{
					if (sb.length() > 0)
					{
						sb.append(" and ");
					}
					sb.append(" ").append(prop.getColumnName()).append("=?");
				}
			}
			if (entityName.equals("pedido"))
			{
				Log.e("getEntity", sb.toString() + " args " + Arrays.toString(publicKeys));
			}
		}
		List<Integer> oids = persistenceManager.getOidsEntities(mapping,
				(publicKeys == null) ? null : sb.toString(), publicKeys, null, null, null);
		return (!oids.isEmpty()) ? getEntity(entityName, oids.get(0))
				: null;
	}

	/**
	 * Obtiene la lista de entidades de una clase con ordenacion y filtrando por
	 * una condicion.
	 * 
	 * @param entityName
	 *            Nombre de la entidad de la que se desea obtener la lista de
	 *            entidades.
	 * @param whereClause
	 *            Condicion de filtrado
	 * @param orderClause
	 *            Criterio de ordenacion
	 * @return La lista de entidades que cumple la condicion
	 */
	public List<Entity> getEntities(String entityName, String whereClause,
			String orderClause)
	{
		// The cache key joins name, where and order with "|", so a null clause becomes the text
		// "null" in the key.
		String key = entityName + "|" + whereClause + "|" + orderClause;
		ListEntities entities = listEntitiesCache.get(key);
		return (entities == null)
				? new ListEntities(this, getMapping(entityName), whereClause
						, orderClause)
				: entities;
	}

	/**
	 * Obtiene la lista de entidades de una clase filtrando por una condicion.
	 * 
	 * @param entityName
	 *            Nombre de la entidad de la que se desea obtener la lista de
	 *            entidades.
	 * @param sql
	 *            Consulta completa que devuelve los ids (select id from ...)
	 * @return La lista de entidades que cumple la condicion
	 */
	public List<Entity> getEntities(String entityName, String sql)
	{
		String key = entityName + "|" + sql;
		ListEntities entities = listEntitiesCache.get(key);
		return (entities == null)
				? new ListEntities(this, getMapping(entityName), sql)
				: entities;
	}

	/**
	 * Obtiene la lista de ids de una entidad de un tipo concreto
	 * 
	 * @param entityMapping
	 *            Mapping de la entidad
	 * @param whereClause
	 *            Clausula where de filtro de datos
	 * @param orderClause
	 *            Clausula order de ordenacion de datos
	 * @return Una lista de Integer (ids de las bbdd) que cumplen la condicion
	 * @see PersistenceManager#getOidsEntities(EntityMapping, String, String[],
	 *      String, String, String)
	 */
	public List<Integer> getOidsEntities(EntityMapping entityMapping
			, String whereClause, String orderClause)
	{
		return persistenceManager.getOidsEntities(entityMapping, whereClause,
				null, null, null, orderClause);
	}

	/**
	 * Obtiene la lista de oids que devuelve una consulta
	 * 
	 * @param sql
	 *            Consulta completa que devuelve los ids (select id from ...)
	 * @return una lista de integer con los ids que devuelve la consulta
	 */
	public List<Integer> getOidsEntities(String sql)
	{
		return persistenceManager.getOidsEntities(sql, null);
	}

	// Utils
	/**
	 * Indica si la entidad ya existe en la bbdd
	 * 
	 * @param entityMapping
	 *            Mapping de la entidad
	 * @param entity
	 *            Entidad
	 * @return true si existe la entidad, en caso contrario false
	 */
	private boolean exist(EntityMapping entityMapping, Entity entity)
	{
		return findEntity(entityMapping.getEntityName(),
				parsePublicKey(entityMapping, entity)) != null;
	}

	/**
	 * Genera una lista de tipo String con las claves publicas de la entidad
	 * 
	 * @param entityMapping
	 *            Mapeo de la entidad
	 * @param entity
	 *            Entidad
	 * 
	 * @return La lista de tipo String con las claves publicas de la entidad
	 */
	private String[] parsePublicKey(EntityMapping entityMapping, Entity entity)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (Property prp : entityMapping.getProperties())
		{
			if (prp.isPublicKey())
			{
				// For a key property that is itself an entity, the referenced entity's id is used,
				// matching the id stored in that column by getContentValues().
				if (Entity.class.isAssignableFrom(prp.getDataType()))
				{
					list.add(((Entity) getProperty(entity, prp.getPropertyName())).getId().toString());
				}
				else
				{
					list.add(getProperty(entity, prp.getPropertyName()).toString());
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * @return the isTransactionActive
	 */
	public boolean isTransactionActive()
	{
		return persistenceManager.isTransactionActive();
	}

	// TRANSACTION CONTROL Start
	// -------------------------------------------------------------------------
	/**
	 * Inicia transaccion local de base de datos
	 */
	public void beginTransaction()
	{
		persistenceManager.beginTransaction();
	}

	// CONTEXT MANAGMENT STUFF
	// -------------------------------------------------------------------------
	/**
	 * Sube la entidad tanto si es nueva como si ya estaba
	 * 
	 * @param entityName
	 *            Nombre de la entidad
	 * @param entity
	 *            Entidad a almacenar
	 */
	public void store(String entityName, Entity entity)
			throws PersistenceException
	{
		EntityMapping mapping = getMapping(entityName);
		store(mapping, entity);
	}

	public void store(EntityMapping mapping, Entity entity)
			throws PersistenceException
	{
		for (Property prp : mapping.getProperties())
		{
			// A required property is rejected when it is null, an empty String or StringBuffer, or
			// a number whose intValue() is 0. A Double of 0.5 has intValue() 0, so it is rejected
			// like 0.
			if (!prp.getPropertyName().equals("id") && prp.isRequiered())
			{
				Object value = getProperty(entity, prp.getPropertyName());

				if (value == null
						|| (prp.getDataType().equals(String.class) || prp.getDataType()
								.equals(StringBuffer.class))
						&& (value.toString().length() == 0)
						|| (prp.getDataType().equals(Integer.class) || prp.getDataType()
								.equals(Double.class))
						&& (((Number) value).intValue() == 0))
				{
					throw new PersistenceException("La Entidad " + mapping.getEntityName() + "("
							+ mapping.getPublicKey(entity) + "). Falta la propiedad "
							+ prp.getFieldName());
				}
			}
		}
		try
		{
			if (entity.isNew())
			{
				persistenceManager.insert(mapping.getEntityName(), null,
						getContentValues(entity, mapping));
				// Marking the entity persistent after the insert makes the next store() of the
				// same instance do an update by id.
				entity.setState(Entity.STATE_UPDATE);
			}
			else
			{
				persistenceManager.update(mapping.getEntityName(),
						getContentValues(entity, mapping), "id=?",
						new String[]
						{
							entity.getId().toString()
						});
			}

			// Any cached list whose key starts with this entity name is dropped, because the
			// stored row may now belong to, or leave, those results.
			for (Iterator<String> iterator = listEntitiesCache.keySet()
					.iterator(); iterator.hasNext();)
			{
				String key = iterator.next();
				if (key.startsWith(mapping.getEntityName()))
				{
					iterator.remove();
				}

			}
		}
		catch (RuntimeException e)
		{
			Log.e("PM", MessageFormat.format(ERROR_ACTUALIZAR_DATOS,
					mapping.getName(), e.getMessage()), e);
			throw new PersistenceException(MessageFormat.format(
					ERROR_ACTUALIZAR_DATOS, mapping.getName(), e.getMessage()),
					e);
		}
	}

	/**
	 * Borra la entidad de la base de datos
	 * 
	 * @param entityMapping
	 *            mapeo de la entidad a borrar
	 * @param entity
	 *            Entidad a borrar
	 * @throws PersistenceException
	 *             Se lanza cuando no se ha podido borrar la entidad
	 */
	public void delete(EntityMapping entityMapping, Entity entity)
			throws PersistenceException
	{
		// An entity that was never inserted has no row, so deleting it does nothing.
		if (!entity.isNew())
		{
			// Only a negative result counts as a failure; deleting zero rows does not throw.
			if (persistenceManager.delete(entityMapping.getEntityName(), "id="
					+ entity.getId(), null) < 0)
			{
				Log.e("PM", MessageFormat.format(ERROR_BORRAR,
						entityMapping.getName()));
				throw new PersistenceException(MessageFormat.format(
						ERROR_BORRAR, entityMapping.getName()));
			}
			entitiesCache.remove("|" + entityMapping.getEntityName() + "|" + entity.getId() + "|");
		}
	}

	/**
	 * Graba los cambios pendientes en la base de datos.
	 * 
	 * @throws PersistenceException
	 *             Se lanza cuando ha habido un error al grabar los cambios en
	 *             la base de datos
	 */
	public void commit() throws PersistenceException
	{
		try
		{
			// The transaction is marked successful before it is ended; ending it without that mark
			// discards the changes, which is how rollback() works.
			persistenceManager.commitTransaction();
			persistenceManager.endTransaction();
		}
		catch (Exception e)
		{
			Log.e("PM", ERROR_GRABAR_BD + e.getMessage(), e);
			throw new PersistenceException(
					ERROR_GRABAR_BD + e.getMessage(), e);
		}
	}

	/**
	 * Revierte la transaccion en curso
	 */
	public void rollback()
	{
		// Both caches are cleared because cached entities and lists may hold changes that the
		// rollback discards.
		listEntitiesCache.clear();
		entitiesCache.clear();
		persistenceManager.endTransaction();
	}

	/**
	 * Sets the entity to the cache
	 * 
	 * @param entityName
	 *            Name of the entity (table name)
	 * @param entity
	 *            Entity to cache
	 */
	public void setEntity(String entityName, Entity entity)
	{
		entitiesCache.put("|" + entityName + "|" + entity.getId() + "|", entity);
	}

	/**
	 * Obtiene una entidad ya cargada de memoria local o en caso contrario la
	 * carga en la cache usando el PM
	 * 
	 * @param entityName
	 *            Nombre de la entidad (Nombre de la tabla)
	 * @param oid
	 *            Id de la entidad
	 * @return La entidad cargada con todos sus valores
	 */
	public Entity getEntity(String entityName, Integer oid)
	{
		Entity entity = entitiesCache.get("|" + entityName + "|" + oid + "|");
		// For Entity.NULL_OID the database is never read: the cached value, normally null, is
		// returned.
		return (!oid.equals(Entity.NULL_OID) && (entity == null))
				? refreshEntity(entityName, oid)
				: entity;
	}

	/**
	 * Carga la entidad desde la base de datos y la mete en la cache.
	 * 
	 * @param entityName
	 *            Nombre de la entidad (Nombre de la tabla)
	 * @param oid
	 *            Id de la entidad
	 * @return La entidad cargada con todos sus valores
	 */
	public Entity refreshEntity(String entityName, Integer oid)
	{
		Entity entity = null;
		try
		{
			entity = (Entity) getMapping(entityName).getEntityClass()
					.newInstance();
			entity.setWorkspace(this);
			entity.setId(oid);
			entity.setState(Entity.STATE_UPDATE);
			// Values are read before the entity is cached, so a read failure leaves nothing in the
			// cache.
			Map<String, Object> entityValues = persistenceManager
					.getEntityValues(getMapping(entityName), oid);
			// keep this for reuse
			setEntity(entityName, entity);
			entity = loadValues(entityName, entityValues, entity);
		}
		catch (Exception e)
		{
			// On any failure the partly built entity, or null if instantiation failed, is returned
			// rather than an exception thrown.
			Log.e("LoadEntity", "Creando entidad " + entityName, e);
		}
		return entity;
	}

	/**
	 * Crea una entidad nueva con un id nuevo del contador.
	 * 
	 * @param entityName
	 *            Nombre de la entidad
	 * @return La entidad creada
	 */
	public Entity newEntity(String entityName)
	{
		Entity entity = null;
		try
		{
			entity = (Entity) getMapping(entityName).getEntityClass()
					.newInstance();
			entity.setWorkspace(this);
			// Every new entity uses one id from the counter at once, even if it is never stored.
			entity.setId(getNewIdContador());
			entity.setState(Entity.STATE_NEW);
		}
		catch (Exception e)
		{
			Log.e("newEntity", "Creando entidad " + entityName, e);
		}
		return entity;
	}

	// Acceso a la base de Datos
	// -----------------------------------------------------

	/**
	 * Obtiene el conjunto de campos a modificar en base de datos de una
	 * entidad.
	 * 
	 * @param entity
	 *            Entidad de la que se desea obtener los campos a modificar en
	 *            base de datos.
	 * @param entityMapping
	 *            Mapping de la entidad
	 * @return Campos de la clase proporcionada para insertar o modificar en
	 *         base de datos.
	 */
	private ContentValues getContentValues(Entity entity,
			EntityMapping entityMapping)
	{
		ContentValues vals = new ContentValues();
		for (Property prp : entityMapping.getProperties())
		{
			if (prp.isPersistent())
			{
				if (Entity.class.isAssignableFrom(prp.getDataType()))
				{
					Entity entityObj = (Entity) getProperty(entity, prp.getPropertyName());
					// A missing referenced entity is written as Entity.NULL_OID, which getEntity()
					// turns back into null without a database read.
					vals.put(prp.getColumnName(), (entityObj == null)
							? Entity.NULL_OID
							: entityObj.getId());

				}
				else
				{
					if (prp.getDataType().isAssignableFrom(String.class))
					{
						vals.put(prp.getColumnName(),
								(String) getProperty(entity, prp.getPropertyName()));
					}
					else if (prp.getDataType().isAssignableFrom(Integer.class))
					{
						vals.put(prp.getColumnName(),
								(Integer) getProperty(entity, prp.getPropertyName()));
					}
					else if (prp.getDataType().isAssignableFrom(Double.class))
					{
						vals.put(prp.getColumnName(),
								(Double) getProperty(entity, prp.getPropertyName()));
					}
					else if (prp.getDataType().isAssignableFrom(Date.class))
					{
						// Size decides the date format: "yyyy-MM-dd" is 10 characters, so a column
						// of size 16 gets "yyyy-MM-dd HH:mm" with hours and minutes. A null date is
						// written as null.
						Date fecha = (Date) getProperty(entity, prp.getPropertyName());
						if (prp.getSize() > 10)
						{
							vals.put(prp.getColumnName(), (fecha == null) ? null : DATE_TIME.format(fecha));
						}
						else
						{
							vals.put(prp.getColumnName(), (fecha == null) ? null : SIMPLE_DATE.format(fecha));
						}
					}
					else if (prp.getDataType().isAssignableFrom(Boolean.class))
					{
						vals.put(prp.getColumnName(),
								(Boolean) getProperty(entity, prp.getPropertyName()));
					}
					else if (prp.getDataType().isAssignableFrom(StringBuffer.class))
					{
						vals.put(prp.getColumnName(), ((StringBuffer) getProperty(entity, prp.getPropertyName()))
								.toString());
					}
				}
			}
		}
		return vals;
	}

	/**
	 * Carga los valores obtenidos en la obtencion en la bbdd en una instancia
	 * concreta de la entidad.
	 * 
	 * @param entityName
	 *            nombre de la entidad
	 * @param entityValues
	 *            mapa con los valores de base de datos de la entidad a
	 *            recuperar
	 * @param instance
	 *            entidad a la que cargar los nuevos valores
	 * @return la entidad con los nuevos valores cargados
	 */
	private Entity loadValues(String entityName
			, Map<String, Object> entityValues, Entity instance)
	{
		for (Property prop : getMapping(entityName).getProperties())
		{
			Log.e("WS", "Entity " + instance.getId() + " de la clase : "
					+ instance.getClass() + ". Cargando key " + entityName
					+ " prp " + prop.getPropertyName());
			if (prop.isPersistent())
			{
				if (Entity.class.isAssignableFrom(prop.getDataType()))
				{
					// The referenced entity name is the property name in lower case, so a property
					// "Cliente" loads from entity "cliente"; the property name must match a
					// registered entity name this way.
					setProperty(instance, prop.getPropertyName(), getEntity(prop.getPropertyName().toLowerCase(), (Integer) entityValues
							.get(prop.getColumnName())));
				}
				else
				{
					try
					{
						setProperty(instance, prop.getPropertyName(), entityValues.get(prop
								.getColumnName()));

					}
					catch (NullPointerException e)
					{
						Log.e("WS", "Entity " + instance.getId()
								+ " de la clase : " + instance.getClass()
								+ ". Cargando key " + entityName + " prp "
								+ prop.getPropertyName(), e);
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Modifica una entidad concreta los valores de una propiedad mediante la
	 * definicion de la propiedad por nombre
	 * 
	 * @param entity
	 *            entidad a modificar
	 * @param propertyName
	 *            nombre de la propiedad a cambiar
	 * @param property
	 *            valor de la propiedad a introducir
	 */
	private void setProperty(Entity entity, String propertyName, Object property)
	{
		entity.set(propertyName, property);
	}

	private Object getProperty(Entity entity, String propertyName)
	{
		return entity.get(propertyName);
	}

	/**
	 * Gets the last id used
	 * 
	 * @return id
	 */
	private Integer getIdContador()
	{
		return persistenceManager.getId();
	}

	/**
	 * Incrementa el contador de ids y devuelve el nuevo id
	 * 
	 * @return id
	 */
	private Integer getNewIdContador()
	{
		// The counter holds the last id used: with a stored value of 41 the new id is 42, and 42
		// is written back before it is returned.
		Integer newOid = new Integer(getIdContador() + 1);
		updateOidContador(newOid);
		return newOid;
	}

	/**
	 * Actualiza el contador de ids utilizado por el workspace cliente.
	 * 
	 * @param newOid
	 *            Nuevo valor del contador
	 */
	private void updateOidContador(Integer newOid)
	{
		ContentValues values = new ContentValues();
		values.put("contador", newOid);
		// The update has no where clause, so it writes the value to every row of contadoroid.
		persistenceManager.update("contadoroid", values, null, null);
	}
}
