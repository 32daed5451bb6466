/*
 * Bridges the app's entity mappings and an Android SQLite database. On first open it creates a
 * row-counter table and one table per mapping; on a version change it runs every schema step newer
 * than the stored version, in ascending order. Callers then use thin wrappers for transactions,
 * insert, update and delete. Rows are read back either as lists of integer ids or as a map of
 * column values, converted to Java types according to each mapping's Property data types. The
 * mapping map given at construction is shared by table creation, upgrades and value reading, so
 * its keys must match the entity names the upgrade steps look up.
 */
package com.norbelia.autoventa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.misc.PlantillaMapping;
import com.norbelia.autoventa.persist.stock.TarifaArticuloMapping;
import com.norbelia.autoventa.util.text.StringFormater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The helper only calls onCreate or onUpgrade when a database is first obtained, which here
 * happens inside the getWritableDatabase and getReadableDatabase calls made by the wrappers below.
 */
public class PersistenceManager extends SQLiteOpenHelper { 
	/**
	 * Define la versión a la hora de actualizar.
	 */
	public static final int DATABASE_VERSION_HIGH = 10;
	
	/**
	 * Each constant marks the schema version at which one onUpgrade step was introduced; a device
	 * stored at version v runs every guarded step whose constant is greater than v.
	 */
	public static final int DATABASE_VERSION_LONG_SERVIDOR = 20;
	
	public static final int DATABASE_VERSION_FECHA_ALTA = 50;
	
	public static final int DATABASE_VERSION_DEUDA = 60;
	
	public static final int DATABASE_VERSION_CONTROL_LOTE = 70;
	
	public static final int DATABASE_VERSION_PLANTILLA = 80;

	public static final int DATABASE_VERSION_EMAIL = 91;
	
	public static final int DATABASE_VERSION_SIN_MAIL = 102;
	
	public static final int DATABASE_VERSION_TOTALES_PERS = 110;

	public static final int DATABASE_VERSION_RALLAS = 120;

	public static final int DATABASE_VERSION_TARIFAS = 130;

	public static final int DATABASE_VERSION_TARIFAS_2 = 132;
	
	public static final int DATABASE_VERSION_TARIFAS_CLIENTE = 140;
	
	public static final int DATABASE_VERSION_PEDIDOS = 150;
	
	public static final int DATABASE_VERSION_NUMERO_PEDIDO = 160;
	
	public static final int DATABASE_VERSION_TOTAL_DEUDA = 161;
	
	public static final int DATABASE_VERSION_LOTES = 162;

	public static final int DATABASE_VERSION_ORDEN_LOTES = 163;
	
	public static final int DATABASE_VERSION_CADUCIDAD_LOTES = 164;
	
	public static final int DATABASE_VERSION_MAQUINAS = 165;
	
	public static final int DATABASE_VERSION_OBSEQUIOS = 166;
	
	public static final int DATABASE_VERSION_NUMERO_OBSEQUIO = 167;

	public static final int DATABASE_VERSION_ECOLOGICO = 168;
	
	public static final int DATABASE_VERSION_NUMERO_MAQUINA = 169;
	
	public static final int DATABASE_VERSION_FORMAS_COBRO_V = 170;
	
	public static final int DATABASE_VERSION_PRECIO_FIJO = 171;
	
	public static final int DATABASE_VERSION_FAMILIA_AGRUPAR = 172;
	
	public static final int DATABASE_VERSION_TARIFA_ARTICULO = 173;
	
	public static final int DATABASE_VERSION_REPARAR = 174;
	
	public static final int DATABASE_VERSION_MULTI_CLIENTE = 175;
	
	public static final int DATABASE_VERSION_REPARACIONES = 176;
	
	public static final int DATABASE_VERSION_REPARACIONES_M = 179;
	
	public static final int DATABASE_VERSION_OBSERVACIONES_FRA = 190;
	
	public static final int DATABASE_VERSION_MAQUINA_PEDIDO = 192;
	
	public static final int DATABASE_VERSION_ARTICULO_MAQUINA = 195;
	
	public static final int DATABASE_VERSION_PEDIDO_FACTURA = 200;
	
	public static final int DATABASE_VERSION_LECTURA_MAQUINA = 210;
	
	public static final int DATABASE_VERSION_EFECTIVO_BANCO = 220;
	
	public static final int DATABASE_VERSION_SALDO_CAJA = 230 ;
	
	public static final int DATABASE_VERSION_ENVIO_FACTURA = 231 ;
	
	public static final int DATABASE_VERSION_ENVIO_FACTURA_2 = 232 ;

	public static final int DATABASE_VERSION_ULTIMA_FACTURA = 233 ;
	
	public static final int DATABASE_VERSION_LOTE_PEDIDO = 234 ;
	
	public static final int DATABASE_VERSION_FACT_PEDIDO = 235 ;
	
	public static final int DATABASE_VERSION_FACTOR_BLUETOOTH = 236 ;
	
	/**
	 * Newest step, and DATABASE_VERSION points at it, so adding a step means a higher constant, a
	 * new guarded block at the end of onUpgrade, and repointing DATABASE_VERSION.
	 */
	public static final int DATABASE_VERSION_MARGENES_IMPRESION = 237 ;
	
	/**
	 * Versión actual de la base de datos.
	 */	
	public static final int DATABASE_VERSION = DATABASE_VERSION_MARGENES_IMPRESION;
	
	/**
	 * Name of the SQLite file the helper opens; a different name would start from an empty
	 * database through onCreate instead of upgrading the existing one.
	 */
	public static final String DATABASE_NAME = "autoventa";
	
	/**
	 * Guarda los Mappings de las entidades.
	 */
	private Map<String, EntityMapping> mappings;
	
	/**
	 * Formatos para convertir cadenas en fechas.
	 */
	protected static final SimpleDateFormat STRING_TO_DATE = new SimpleDateFormat("yyyy-MM-dd"); 
	/**
	 * Used instead of the date-only format when a stored value is longer than 10 characters, as
	 * the 16-character pattern yyyy-MM-dd HH:mm produces; both formats are shared static instances
	 * used by the parse helpers at the end of the class.
	 */
	protected static final SimpleDateFormat STRING_TO_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
	
	/**
	 * Constructor, asigna el contexto y el mapa con entidades. Siempre debe pasarse el
	 * contexto.
	 */
	public PersistenceManager(Context context, Map<String, EntityMapping> mappings) {
		// Passing DATABASE_VERSION lets the helper compare it with the stored version and choose
		// between onCreate, onUpgrade or neither.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The map is kept by reference and keyed by entity name; onUpgrade fetches mappings by
		// names such as aplicacion or lote, and a missing key gives null, which makes createTable
		// fail on getEntityName.
		this.mappings = mappings;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Crea las tablas
		createTableContadorOid(db);
		// contadoroid is created and seeded before any entity table; the map's iteration order
		// decides the order of the remaining CREATE statements.
		for (EntityMapping m : this.mappings.values()) {
			this.createTable(db, m);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("PM", "Actualización de " + oldVersion + " a " + newVersion);
		// Every block tests oldVersion on its own, so upgrading from 165 runs the blocks from
		// OBSEQUIOS (166) through MARGENES_IMPRESION (237) in order; a database at version 2 skips
		// only this first block and still takes the later ones.
		if ((oldVersion < DATABASE_VERSION_HIGH) && (oldVersion != 2)) {
			// Añadir en la aplicación la resolución de la impresora
			Log.i("PM", "Actualización HIGH");
			db.execSQL("ALTER TABLE aplicacion add column highresolution boolean;");
			db.execSQL("ALTER TABLE aplicacion add column imprimircabecera boolean;");
			db.execSQL("ALTER TABLE aplicacion add column modificararticulos boolean;");
			db.execSQL("update aplicacion set highresolution = 0, imprimircabecera = 0, modificararticulos = 0;");
		}
		if (oldVersion < DATABASE_VERSION_LONG_SERVIDOR) {
			// Recrear la tabla de configuración conservando sus datos
			Log.i("PM", "Actualización LONG_SERVIDOR");
			// Renaming keeps the old rows so the table can be rebuilt from the current aplicacion
			// mapping and refilled with the listed columns; any column of the new layout not in
			// that list gets its SQL default.
			db.execSQL("ALTER TABLE aplicacion RENAME TO tmp_aplicacion;");
			createTable(db, mappings.get("aplicacion"));
			db.execSQL("INSERT INTO aplicacion (id,codigo,rutaservidor,rutaservidorlocal,usuarioservidor,passwordservidor,passwordadministrador,impresora,tipoimpresora,highresolution,imprimircabecera,modificararticulos) "+
					"SELECT id,codigo,rutaservidor,rutaservidorlocal,usuarioservidor,passwordservidor,passwordadministrador,impresora,tipoimpresora,highresolution,imprimircabecera,modificararticulos FROM tmp_aplicacion;");
		}
		if (oldVersion < DATABASE_VERSION_FECHA_ALTA) {
			// añadir la fecha de alta del cliente
			db.execSQL("ALTER TABLE cliente add column fechaalta timestamp;");
		}
		if (oldVersion < DATABASE_VERSION_DEUDA) {
			db.execSQL("ALTER TABLE cliente add column totaldeuda float;");
		}
		if (oldVersion < DATABASE_VERSION_CONTROL_LOTE) {
			db.execSQL("ALTER TABLE articulo add column controllote boolean;");
		}
		
		if (oldVersion < DATABASE_VERSION_PLANTILLA) {
			// This step and the tarifa-articulo one build fresh mapping instances instead of
			// looking them up in the shared map.
			createTable(db, new PlantillaMapping());
		}		
		if (oldVersion < DATABASE_VERSION_EMAIL) {
			db.execSQL("ALTER TABLE vendedor add column email varchar(30);");
		}
		
		if (oldVersion < DATABASE_VERSION_SIN_MAIL) {
			db.execSQL("ALTER TABLE aplicacion add column endesarrollo boolean;");
			db.execSQL("update aplicacion set endesarrollo = 0;");
		}
		
		if (oldVersion < DATABASE_VERSION_TOTALES_PERS) {
			db.execSQL("ALTER TABLE factura add column total float;");
			db.execSQL("ALTER TABLE factura add column totalpendiente float;");
		}
		if (oldVersion < DATABASE_VERSION_RALLAS) {
			db.execSQL("ALTER TABLE aplicacion add column imprimirrallas boolean;");
			// The new column copies each row's imprimircabecera value rather than starting at 0
			// like the other flags.
			db.execSQL("update aplicacion set imprimirrallas = imprimircabecera;");
		}
		if (oldVersion < DATABASE_VERSION_TARIFAS) {
			// Se añade la fecha en que se hizo la tarifa
			db.execSQL("ALTER TABLE articulo add column fechatarifa timestamp;");
			// Se añade el precio de la tarifa
			db.execSQL("ALTER TABLE ultimaventa add column preciotarifa float;");
			// Back-fills existing rows with 0 so they hold a number rather than NULL.
			db.execSQL("update ultimaventa set preciotarifa = 0;");
		}
		if (oldVersion < DATABASE_VERSION_TARIFAS_2) {
			// Se añade el precio de la tarifa en las líneas de la factura
			db.execSQL("ALTER TABLE lineafactura add column preciotarifa float;");
			db.execSQL("update lineafactura set preciotarifa = 0;");
		}
		if (oldVersion < DATABASE_VERSION_TARIFAS_CLIENTE) {
			// Se crea la tabla de tarifas
			createTable(db, mappings.get("tarifa"));
		}
		if (oldVersion < DATABASE_VERSION_PEDIDOS) {
			createTable(db, mappings.get("pedido"));
			createTable(db, mappings.get("lineapedido"));
			db.execSQL("ALTER TABLE vendedor add column numeropedido int4;");
		}
		// Kept apart from PEDIDOS so that devices at 150 to 159, which already have the column,
		// also receive the -1 start value.
		if (oldVersion < DATABASE_VERSION_NUMERO_PEDIDO) {
			db.execSQL("update vendedor set numeropedido = -1;");
		}
		if (oldVersion < DATABASE_VERSION_TOTAL_DEUDA) {
			db.execSQL("ALTER TABLE vendedor add column totalpendiente float;");
		}
		if (oldVersion < DATABASE_VERSION_LOTES) {
			createTable(db, mappings.get("lote"));
		}
		// Drop and recreate discards any stored lote rows; for versions below 162 the previous
		// block has just created the table, and the same sequence repeats in the next block,
		// leaving the table built from the current mapping.
		if (oldVersion < DATABASE_VERSION_ORDEN_LOTES) {
			db.execSQL("drop TABLE lote;");
			createTable(db, mappings.get("lote"));
		}
		if (oldVersion < DATABASE_VERSION_CADUCIDAD_LOTES) {
			db.execSQL("drop TABLE lote;");
			createTable(db, mappings.get("lote"));
		}
		if (oldVersion < DATABASE_VERSION_MAQUINAS) {
			createTable(db, mappings.get("maquina"));
			createTable(db, mappings.get("tipomaquina"));
			createTable(db, mappings.get("marca"));
		}
		if (oldVersion < DATABASE_VERSION_OBSEQUIOS) {
			createTable(db, mappings.get("obsequio"));
			createTable(db, mappings.get("lineaobsequio"));
		}
		if (oldVersion < DATABASE_VERSION_NUMERO_OBSEQUIO) {
			db.execSQL("ALTER TABLE vendedor add column numeroobsequio int4;");
			db.execSQL("update vendedor set numeroobsequio = -1;");
		}
		if (oldVersion < DATABASE_VERSION_ECOLOGICO) {
			db.execSQL("ALTER TABLE empresa add column textoecologico varchar(60);");
			db.execSQL("ALTER TABLE empresa add column codigoccpae varchar(15);");
			db.execSQL("ALTER TABLE empresa add column codigooperadorccpae varchar(15);");
			db.execSQL("ALTER TABLE articulo add column ecologico boolean;");
			db.execSQL("ALTER TABLE articulo add column productoue boolean;");
			db.execSQL("update articulo set ecologico = 0, productoue = 0;");
		}
		if (oldVersion < DATABASE_VERSION_FORMAS_COBRO_V) {
			db.execSQL("ALTER TABLE empresa add column formascobrovendedor varchar(50);");
			db.execSQL("update empresa set formascobrovendedor = '';");
						
		}
		if (oldVersion < DATABASE_VERSION_PRECIO_FIJO) {
			db.execSQL("ALTER TABLE articulo add column preciofijoventa boolean;");
			db.execSQL("update articulo set preciofijoventa = 0;");
		}
		if (oldVersion < DATABASE_VERSION_FAMILIA_AGRUPAR) {
			db.execSQL("ALTER TABLE articulo add column agruparcantidades boolean;");
			db.execSQL("ALTER TABLE articulo add column familia varchar(15);");
			db.execSQL("update articulo set agruparcantidades = 0, familia = '';");
		}
		if (oldVersion < DATABASE_VERSION_TARIFA_ARTICULO) {
			createTable(db, new TarifaArticuloMapping());
		}
		if (oldVersion < DATABASE_VERSION_MULTI_CLIENTE ) {
			db.execSQL("ALTER TABLE empresa add column multiCliente boolean;");
			db.execSQL("update empresa set multiCliente = 0;");
		}
		if (oldVersion < DATABASE_VERSION_REPARACIONES ) {
			createTable(db, mappings.get("reparacion"));
			createTable(db, mappings.get("lineareparacion"));
			db.execSQL("ALTER TABLE vendedor add column numeroreparacion int4;");
			db.execSQL("update vendedor set numeroreparacion = -1;");
		}
		// Same drop-and-recreate as for lote: a device below 176 creates both tables in the block
		// above and has them rebuilt here, while a device at 176 to 178 loses its stored repair
		// rows.
		if (oldVersion < DATABASE_VERSION_REPARACIONES_M ) {
			db.execSQL("DROP TABLE reparacion;");
			db.execSQL("DROP TABLE lineareparacion;");
			createTable(db, mappings.get("reparacion"));
			createTable(db, mappings.get("lineareparacion"));
		}		
		if (oldVersion < DATABASE_VERSION_OBSERVACIONES_FRA ) {
			db.execSQL("ALTER TABLE factura add column observaciones varchar(50);");
			db.execSQL("update factura set observaciones = '';");
		}
		if (oldVersion < DATABASE_VERSION_MAQUINA_PEDIDO ) {
			db.execSQL("ALTER TABLE pedido add column id_maquina int4;");
			db.execSQL("update pedido set id_maquina = -1;");
		}
		if (oldVersion < DATABASE_VERSION_ARTICULO_MAQUINA ) {
			db.execSQL("ALTER TABLE maquina add column id_articulo int4;");
			db.execSQL("update maquina set id_articulo = -1;");
		}
		if (oldVersion < DATABASE_VERSION_PEDIDO_FACTURA ) {
			db.execSQL("ALTER TABLE factura add column id_pedido int4;");
			db.execSQL("ALTER TABLE factura add column lecturainicial int4;");
			db.execSQL("ALTER TABLE factura add column lecturafinal int4;");
			db.execSQL("update factura set id_pedido = -1, lecturainicial = 0, lecturafinal = 0;");
		}

		if (oldVersion < DATABASE_VERSION_LECTURA_MAQUINA) {
			db.execSQL("ALTER TABLE maquina add column ultimalectura int4;");
			db.execSQL("update maquina set ultimalectura = 0;");
		}
		if (oldVersion < DATABASE_VERSION_EFECTIVO_BANCO) {
			db.execSQL("ALTER TABLE liquidacion add column ingresobanco float;");
			db.execSQL("update liquidacion set ingresobanco = 0;");
		}
		if (oldVersion < DATABASE_VERSION_SALDO_CAJA) {
			db.execSQL("ALTER TABLE vendedor add column saldocaja float;");
		}		
		
		// The e-mail column is recreated by renaming the existing one to _correoelectronico,
		// adding a varchar(50) column under the original name and copying each row's value across;
		// the renamed column stays in the table.
		if (oldVersion < DATABASE_VERSION_ENVIO_FACTURA) {
			db.execSQL("ALTER TABLE cliente add column enviarfacturas boolean;");
			db.execSQL("update cliente set enviarfacturas = 0;");
			db.execSQL("ALTER TABLE cliente rename column correoelectronico to _correoelectronico;");
			db.execSQL("ALTER TABLE cliente add column correoelectronico varchar(50);");
			db.execSQL("update cliente set correoelectronico = _correoelectronico;");
		}		
		if (oldVersion < DATABASE_VERSION_ENVIO_FACTURA_2) {
			db.execSQL("ALTER TABLE cliente add column enviarfactura boolean;");
			db.execSQL("update cliente set enviarfactura = 0;");
		}
		if (oldVersion < DATABASE_VERSION_ULTIMA_FACTURA) {
			db.execSQL("ALTER TABLE vendedor add column ultimafecha timestamp;");
			// Existing sellers get the date of the upgrade, taken from the device clock, formatted
			// with the pattern yyyy-MM-dd and embedded as a quoted literal.
			db.execSQL("update vendedor set ultimafecha = '" + StringFormater.format(new Date(System.currentTimeMillis()) ,"yyyy-MM-dd") + "';");
		}
		if (oldVersion < DATABASE_VERSION_LOTE_PEDIDO ) {
			db.execSQL("ALTER TABLE lineapedido add column lote varchar(50);");
			db.execSQL("update lineapedido set lote = '';");
		}
		if (oldVersion < DATABASE_VERSION_FACT_PEDIDO) {
			db.execSQL("ALTER TABLE pedido add column id_factura int4;");
			db.execSQL("update pedido set id_factura = -1;");
		}



		if (oldVersion < DATABASE_VERSION_FACTOR_BLUETOOTH) {
			db.execSQL("ALTER TABLE aplicacion add column factorbluetooth float;");
			// Existing configuration rows start with a factor of 1 rather than NULL.
			db.execSQL("update aplicacion set factorbluetooth = 1;");
		}
		if (oldVersion < DATABASE_VERSION_MARGENES_IMPRESION) {
			db.execSQL("ALTER TABLE aplicacion add column margensuperiorpedido int4;");
			db.execSQL("ALTER TABLE aplicacion add column margenizquierdopedido int4;");
			db.execSQL("ALTER TABLE aplicacion add column margensuperiorfactura int4;");
			db.execSQL("ALTER TABLE aplicacion add column margenizquierdofactura int4;");
			db.execSQL("update aplicacion set margensuperiorpedido = 0, margenizquierdopedido = 0, margensuperiorfactura = 0, margenizquierdofactura = 0;");
		}



	}
	/**
	 * Single-row table seeded with id 0 and contador 0; getId reads its contador column.
	 */
	private void createTableContadorOid(SQLiteDatabase db) {
		Log.i("PM", "Creando tabla contadoroid");
		db.execSQL("create table contadoroid (id int4, contador int4 );");
		db.execSQL("insert into contadoroid (id, contador ) values (0, 0);");
	}
	/**
	 * Runs the mapping's own CREATE statement, so the table layout comes entirely from
	 * EntityMapping.getCreateTable.
	 */
	private void createTable(SQLiteDatabase db, EntityMapping esquemaTabla) {
		Log.i("PM", "Creando tabla " + esquemaTabla.getEntityName());
		db.execSQL(esquemaTabla.getCreateTable());
	}
	
	
	// Controla la transacción
	
	public boolean isTransactionActive() {
		// Each transaction wrapper asks the helper for the writable database, which
		// SQLiteOpenHelper caches, so all of them act on the same connection.
		return getWritableDatabase().inTransaction();
	}
	/**
	 * Callers are expected to call beginTransaction, then commitTransaction only if the work
	 * succeeded, then endTransaction; ending without a prior commit rolls the changes back.
	 */
	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}
	public void commitTransaction() {
		// Only marks the transaction successful; the changes are committed when endTransaction
		// runs.
		getWritableDatabase().setTransactionSuccessful();
	}	
	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}	
	
	public Integer getId() {
		// Reads contador from the first row returned; an empty table gives 0, and nothing is
		// written, so the counter is left as it was.
		Cursor c = query("contadoroid", new String[] {"contador"} , null, null, null, null, null);
		int id = 0;
		if (c.moveToNext()) {
			// Coger el contador
			id = c.getInt(0);
		}
		// deactivate followed by close releases the cursor; the same two calls end every query in
		// this class.
		c.deactivate();
		c.close();
		return new Integer(id);		
	}

	/**
	 * Returns SQLiteDatabase's result: the new row id, or -1 when the insert fails.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return getWritableDatabase().insert(table, nullColumnHack, values);
	}
	
	/**
	 * Returns the number of rows changed, widened to long.
	 */
	public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}
	
	public int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	private Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		// All reads go through the readable database; when a writable one is already open the
		// helper returns that same instance.
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * Queries only the id column of the entity's table, so selection, grouping and ordering are
	 * plain SQL fragments applied to that table; no match gives an empty list, never null.
	 */
	public List<Integer> getOidsEntities(EntityMapping em, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		List<Integer> oids = new ArrayList<Integer>();
		Cursor c = query(em.getEntityName(), new String[] {PersistenceManager.COLUMN_ID}, selection, selectionArgs, groupBy, having, orderBy);
		while (c.moveToNext()) {
			oids.add(new Integer(c.getInt(0)));
		}
		// Se libera el cursor (aunque con él si queremos volver a ejecutar la consulta podemos con requery, pero hay que cargar de nuevo los datos
		c.deactivate();
		c.close();
		return oids;
	}
	
	public static final String COLUMN_ID = "id";
	/**
	 * Reads column 0 of each row as an int, so the given SQL must put the id first in its SELECT
	 * list; selectionArgs bind to ? placeholders.
	 */
	public List<Integer> getOidsEntities(String sql, String[] selectionArgs) {
		List<Integer> oids = new ArrayList<Integer>();
		Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs);
		while (c.moveToNext()) {
			oids.add(new Integer(c.getInt(0)));
		}
		// Se libera el cursor (aunque con él si queremos volver a ejecutar la consulta podemos con requery, pero hay que cargar de nuevo los datos
		c.deactivate();
		c.close();
		return oids;
	}
	
	
	public Map<String, Object> getEntityValues(EntityMapping em, Integer oid) {
		// The oid is concatenated into the WHERE text, so oid 7 becomes id=7, and a null oid
		// becomes id=null, which matches no row.
		Cursor c = query(em.getEntityName(), null, COLUMN_ID + "=" + oid, null, null, null, null);
		// Stays null when no row matches, so callers get null rather than an empty map for a
		// missing entity.
		Map<String, Object> values = null;
		if (c.moveToNext()) {
			values = new TreeMap<String, Object>();
			for (int i = 0; i < c.getColumnNames().length; i++) {
				String nombrePropiedad = c.getColumnName(i).toString();
				// Foreign-key columns are named id_ plus the property name; removing
				// COLUMN_ID.length() + 1 = 3 characters turns id_cliente into cliente so the
				// property lookup succeeds.
				if (nombrePropiedad.startsWith("id_")) {
					// Nos quitamos el id_
					nombrePropiedad = nombrePropiedad.substring(COLUMN_ID.length() + 1);
				}
				Property p = em.getProperty(nombrePropiedad);
				if (p != null) {
					Class tipoDato = p.getDataType();
					// Branches are tried in order and the first match wins; isAssignableFrom is
					// true when the property's type is the given class or one of its supertypes,
					// so a property declared as Object takes the String branch.
					if (tipoDato.isAssignableFrom(String.class)) {
						values.put(nombrePropiedad, c.getString(i));
					} else if (tipoDato.isAssignableFrom(Double.class)) {
						values.put(nombrePropiedad, new Double(c.getDouble(i)));
					} else if (tipoDato.isAssignableFrom(Integer.class)) {
						values.put(nombrePropiedad, new Integer(c.getInt(i)));
					} else if (tipoDato.isAssignableFrom(Date.class)) {
						String fecha = c.getString(i);
						Log.i("PersistenceManager", "Fecha " + fecha);
						if (fecha == null) {
							// Columna sin valor (p. ej. añadida en una actualización)
							values.put(nombrePropiedad, null);
						} else if ((fecha.length() > 10) && (p.getSize() > 10)) {
							values.put(nombrePropiedad, parseStringToDateTime(fecha));
						} else {							
							values.put(nombrePropiedad, parseStringToDate(fecha));
						}
					} else if (tipoDato.isAssignableFrom(Boolean.class)) {
						// Booleans are stored as integers; only 1 maps to true, and any other
						// stored number maps to false.
						values.put(nombrePropiedad, new Boolean(c.getInt(i) == 1));
					} else if (tipoDato.isAssignableFrom(StringBuffer.class)) {
						// Properties typed StringBuffer receive the raw byte array from the blob,
						// not a StringBuffer; a type matching none of these branches leaves the
						// property out of the map.
						values.put(nombrePropiedad, c.getBlob(i));
					} else if (Entity.class.isAssignableFrom(tipoDato)) {
						// La clave ajena es un integer
						values.put(c.getColumnName(i), new Integer(c.getInt(i)));
					}
				} else {
					// A column with no matching property is logged and skipped, and the remaining
					// columns are still read.
					Log.e("PersistenceManager", "No se encuentra propiedad " + nombrePropiedad);
				}
			}
		}
		// Se libera el cursor (aunque con él si queremos volver a ejecutar la consulta podemos con requery, pero hay que cargar de nuevo los datos
		c.deactivate();
		c.close();
		return values;
	}

	/**
	 * Returns null after logging when the text does not parse, so callers must accept a null Date.
	 */
	protected Date parseStringToDate(String fecha) {
		Date d = null;
		try {
			d = STRING_TO_DATE.parse(fecha);
		} catch (ParseException e) {
			Log.e("Parse Date", "Error al parsear la fecha " + fecha);
		}
		return d;
	}
	/**
	 * Same contract as parseStringToDate, but the text must also contain hours and minutes to
	 * parse.
	 */
	protected Date parseStringToDateTime(String fecha) {
		Date d = null;
		try {
			d = STRING_TO_DATE_TIME.parse(fecha);
		} catch (ParseException e) {
			Log.e("Parse Date", "Error al parsear la fecha " + fecha);
		}
		return d;
	}
}
