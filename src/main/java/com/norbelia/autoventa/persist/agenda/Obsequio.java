/*
 * Holds an Obsequio header (serie, numero, fecha, cliente, vendedor and owning Liquidacion) and
 * loads its lineaobsequio rows by id_obsequio. String setters resolve references through the
 * workspace: cliente and vendedor by the given key, the liquidacion by splitting its text with
 * Liquidacion.parseNumeroSerie. An Obsequio counts as updatable only while a liquidacion is
 * attached.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;

import java.util.Date;
import java.util.List;

public class Obsequio  extends AbstractEntity {
	
	
	// Número de decimales
	public static int DECIMALS = 2;
	
	
	private String serie = "";
	
	
	private Integer numero = NULL_INTEGER;
	
	
	private Date fecha = new Date(System.currentTimeMillis());
	
	
	private Cliente cliente = null;
	
	
	private Vendedor vendedor = null;
	
	
	private Liquidacion liquidacion = null;
	
	

	
	
	public boolean isUpdatable () {
		return getLiquidacion() != null;
	}
	
	
	public String getSerie() {
		return serie;
	}
	
	
	public Integer getNumero() {
		return numero;
	}
	
	
	
	public Date getFecha() {
		return fecha;
	}
	
	
	public Vendedor getVendedor() {
		return vendedor;
	}
	
	
	public Cliente getCliente() {
		return cliente;
	}
	
	
	
	public Liquidacion getLiquidacion() {
		return liquidacion;
	}
	
	
	public List<Entity> getLineaObsequios() {
		// Lines come back in no requested order, since the sort argument is null.
		return getWorkspace().getEntities("lineaobsequio","id_obsequio = " + getId(), null);
	}
	
	
	
	/* Setters */
	
	
	public void setSerie(String serie) {
		this.serie = serie;
	}
	
	public void setNumero(Integer numero) {
		this.numero = numero;
	}
	
	public void setNumero(String numero) {
		setNumero (parseStringToInteger (numero));
	}
	
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	
	public void setFecha(String fecha) {
		setFecha (parseStringToDate (fecha));
	}
	
	public void setVendedor(Vendedor vendedor) {
		this.vendedor = vendedor;
	}
	
	public void setVendedor(String vendedor) {
		// When no vendedor matches the key, a second findEntity call with null keys supplies the
		// value instead, and whatever it returns is stored unchecked.
		Vendedor v = (Vendedor)getWorkspace().findEntity("vendedor",new String[]{vendedor});
		if (v == null) {
			v = (Vendedor)getWorkspace().findEntity("vendedor",null);
		}
		setVendedor (v);
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}
	
	public void setCliente(String cliente) {
		setCliente ((Cliente)getWorkspace().findEntity("cliente",new String[]{cliente}));
	}
	
	public void setLiquidacion(Liquidacion liquidacion) {
		this.liquidacion = liquidacion;
	}
	public void setLiquidacion(String liquidacion) {
		// The text must contain '/', because Liquidacion.parseNumeroSerie throws when it is
		// missing.
		setLiquidacion ((Liquidacion)getWorkspace().findEntity("liquidacion",Liquidacion.parseNumeroSerie(liquidacion)));
	}
	
	
	/** Utility method to split a string like series|number into its components */
	public static String[] parseNumeroSerie (String serieNumero) {
		// Splits at the last '|', so 'A|7' gives {'A','7'}; text with no separator at all ends up
		// as {'', '0'}.
		int idx = serieNumero.lastIndexOf('|');
		// Without '|' the text is split as Pedido.parseNumeroSerie does, at '-' or '/'.
		if (idx == -1) {
			return Pedido.parseNumeroSerie(serieNumero);
		}
		return new String[] {serieNumero.substring(0,idx),serieNumero.substring(idx + 1)};
	}
	
}
