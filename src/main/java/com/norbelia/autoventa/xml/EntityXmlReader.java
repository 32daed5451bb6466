package com.norbelia.autoventa.xml;

import android.util.Log;
import android.util.Xml;

import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.Workspace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Lee las entidades de un mapping desde un XML con la forma
 * &lt;collectionTag&gt;&lt;entityTag&gt;&lt;propiedad&gt;texto&lt;/propiedad&gt;...&lt;/entityTag&gt;&lt;/collectionTag&gt;.
 * Each value reaches the entity as text, so its set&lt;Prop&gt;(String) overloads parse it or resolve
 * the reference by public key. It neither assigns ids nor stores: Workspace.inicializarTabla does.
 */
public class EntityXmlReader {

	/**
	 * This is the key passed to workspace.getMapping, and it is also used in the messages.
	 */
	private String entityName;
	private String collectionTag;
	private String entityTag;
	private Workspace workspace;
	private InputStream inputStream;

	public EntityXmlReader(String entityName, String collectionTag, String entityTag) {
		this.entityName = entityName;
		this.collectionTag = collectionTag;
		this.entityTag = entityTag;
	}

	/**
	 * Comunicar writes what it sends with the same tags.
	 */
	public String getCollectionTag() {
		return collectionTag;
	}

	public String getEntityTag() {
		return entityTag;
	}

	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * Tags are matched to properties without regard to case; "id" and unknown tags are left aside.
	 * Each entity's texts go to AbstractEntity.set(Map), which undoes the HTML escaping of
	 * EntityMapping.toMap. The stream is closed at the end.
	 */
	public List<Entity> parse() throws PersistenceException {
		List<Entity> entities = new ArrayList<Entity>();
		try {
			// The lookup is inside the try, so a failure here also comes out as a
			// PersistenceException.
			EntityMapping mapping = workspace.getMapping(entityName);
			XmlPullParser parser = Xml.newPullParser();
			// With a null encoding, the parser takes it from the XML declaration or the byte
			// order.
			parser.setInput(inputStream, null);
			Entity entity = null;
			Map<String, Object> valores = null;
			boolean completo = false;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// The parser reaches the end of a cut document without error; only the closing of
				// the collection element tells that it arrived whole
				if (event == XmlPullParser.END_TAG) {
					// At an END_TAG the depth is that of the element being closed. It is 1 only
					// when the collection closes, and nothing can follow that.
					completo = parser.getDepth() == 1;
					// An entity's values are applied when its element closes. A depth-2 end tag of
					// another element leaves entity null and applies nothing.
					if (parser.getDepth() == 2 && entity != null) {
						entity.set(valores);
					}
				}
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if (parser.getDepth() == 1 && !tag.equalsIgnoreCase(collectionTag)) {
					throw new PersistenceException("Se esperaba <" + collectionTag + "> y se encontró <" + tag + ">");
				} else if (parser.getDepth() == 2) {
					// Any other element at depth 2 sets entity to null, so its children are
					// skipped.
					entity = null;
					if (tag.equalsIgnoreCase(entityTag)) {
						// The workspace goes in before any property: the String setters use it
						entity = (Entity) mapping.getEntityClass().newInstance();
						entity.setWorkspace(workspace);
						entities.add(entity);
						valores = new LinkedHashMap<String, Object>();
					}
				} else if (parser.getDepth() == 3 && entity != null) {
					Property property = mapping.getProperty(tag);
					if (property == null || property.getPropertyName().equals("id")) {
						Log.w("EntityXmlReader", "Se ignora <" + tag + "> en " + entityName);
					} else {
						// nextText fails on an element that has child elements. Keys are property
						// names, so a tag repeated in any case keeps its last text.
						valores.put(property.getPropertyName(), parser.nextText());
					}
				}
			}
			// For example, a document cut right after an &lt;/entityTag&gt; parses without error
			// but never closes the collection.
			if (!completo) {
				throw new PersistenceException("El XML de " + entityName + " está incompleto");
			}
		} catch (PersistenceException e) {
			// This passes the reader's own messages on unwrapped.
			throw e;
		} catch (Exception e) {
			throw new PersistenceException("Error al leer el XML de " + entityName, e);
		} finally {
			try {
				// The stream is closed even when the mapping lookup or parsing failed.
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				Log.w("EntityXmlReader", "Cerrando el XML de " + entityName, e);
			}
		}
		return entities;
	}
}
