/*
 * Holds one repair record and derives its money totals from the repair lines stored under its id.
 * The getters for base, taxes, total and bases all call calcular. calcular reloads the lines
 * through the workspace and rebuilds the per-rate groups only while baseImponible is null, so
 * results stay cached until recalculate clears it. String setters resolve codes to related
 * entities through the workspace.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.util.math.Acumulador;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Reparacion extends AbstractEntity {
    
    /**
     * Scale given to every Acumulador this class builds. It is read when each accumulator is
     * created, so changing it later leaves acumuladorTotalReparacion, made at construction, with
     * the old value.
     */
    public static int DECIMALS = 2;
    
    private String serie = "";
    private Integer numero = NULL_INTEGER;
    private java.util.Date fecha = new java.util.Date(System.currentTimeMillis());
    private String descripcion = "";
    private String trabajoRealizado = "";
    private Cliente cliente = null;
    private Vendedor vendedor = null;
    private Maquina maquina = null;
    private Liquidacion liquidacion = null;
    private Double totalReparacion = null;
    private Double totalImpuestos = null;    
    private Double baseImponible = null;    
    /**
     * Per-rate groups keyed by the IVA and recargo percentages. The map stays null until calcular
     * first runs.
     */
    private Map<String, Base> bases;
    private Acumulador acumuladorTotalReparacion = new Acumulador(DECIMALS);    
    
    public boolean isUpdatable() {
        return getLiquidacion() != null;
    }
    
    public String getSerie() {
        return serie;
    }
    public Integer getNumero() {
        return numero;
    }
    public java.util.Date getFecha() {
        return fecha;
    }
    public Vendedor getVendedor() {
        return vendedor;
    }  
    public Maquina getMaquina() {
        return maquina;
    }
    public Cliente getCliente() {
        return cliente;
    }
    
    public Liquidacion getLiquidacion() {
        return liquidacion;
    }    
        
    public List<Entity> getLineaReparaciones() {
        // Queries the workspace on every call, filtered by this repair's id, so each cache rebuild
        // in calcular runs a fresh query.
        return getWorkspace().getEntities("lineareparacion", "id_reparacion = " + getId(), null);
    }    
    
    public Double getBaseImponible() {
        calcular();
        return baseImponible;
    }
    public Double getTotalImpuestos() {
        calcular();
        return totalImpuestos;
    }
    public Double getTotal() {
        calcular();
        return totalReparacion;
    }
    public Collection<Base> getBases() {
        calcular();
        // values() is a view of the current map. A rebuild assigns a new TreeMap, so a collection
        // returned earlier keeps showing the old groups.
        return bases.values();
    }
    
    public void setSerie(String serie) {
        this.serie = serie;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }
    
    public void setNumero(String numero) {
        setNumero(parseStringToInteger(numero));
    }

    public void setFecha(java.util.Date fecha) {
        this.fecha = fecha;
    }
    
    public void setFecha(String fecha) {
        setFecha(parseStringToDate(fecha));
    }

    public void setVendedor(Vendedor vendedor) {
        this.vendedor = vendedor;
    }

    public void setMaquina(String codigo) {
        setMaquina((Maquina)getWorkspace().findEntity("maquina", new String[]{codigo}));
    }    

    public void setMaquina(Maquina maquina) {
        this.maquina = maquina;
    }    
    
    public void setVendedor(String codigo) {
        Vendedor vendedor = (Vendedor)getWorkspace().findEntity("vendedor", new String[]{codigo});
        // When the code finds nothing, the lookup is repeated with null keys and that result is
        // stored. setMaquina and setCliente instead store the code lookup's result as it is.
        setVendedor(vendedor == null ? (Vendedor)getWorkspace().findEntity("vendedor", null) : vendedor);
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }
    
    public void setCliente(String codigo) {
        setCliente((Cliente)getWorkspace().findEntity("cliente", new String[]{codigo}));
    }
    
    public void setLiquidacion(Liquidacion liquidacion) {
        this.liquidacion = liquidacion;
    }
    
    public void setLiquidacion(String numeroSerie) {
        setLiquidacion((Liquidacion)getWorkspace().findEntity("liquidacion", Liquidacion.parseNumeroSerie(numeroSerie)));
    }
    
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
    
    public String getDescripcion() {
        return descripcion;
    }
    
    public void setTrabajoRealizado(String trabajoRealizado) {
        this.trabajoRealizado = trabajoRealizado;
    }
    
    public String getTrabajoRealizado() {
        return trabajoRealizado;
    }
    
    /**
     * Splits at the last '|', so the serie may itself contain '|'. Example: "A|B|12" gives {"A|B",
     * "12"}. A string without '|' is split as Pedido.parseNumeroSerie does, at '-' or '/'.
     */
    public static String[] parseNumeroSerie(String numeroSerie) {
        int lastIndexOf = numeroSerie.lastIndexOf('|');
        if (lastIndexOf == -1) {
            return Pedido.parseNumeroSerie(numeroSerie);
        }
        return new String[] {numeroSerie.substring(0, lastIndexOf), numeroSerie.substring(lastIndexOf + 1)}; 
    }
    
    public void setTotal(Double totalReparacion) {
        this.totalReparacion = totalReparacion;
    }
    
    
    public void setTotal(String total) {
        setTotal(parseStringToDouble(total));
    }
   
    
    /**
     * Clears the cache marker so the next getter rebuilds everything. Meanwhile it copies into
     * totalReparacion the sum the accumulator holds from the last calcular run; the lines are not
     * reread here.
     */
    public void recalculate() {
        baseImponible = null;
        setTotal(acumuladorTotalReparacion.getAcumulado());        
    }
    
    protected void calcular() {
        if (baseImponible == null) {
            bases = new TreeMap<String, Base>();
            Double iva ;
            Double recargoEquivalencia;
            String indice;
            Base base;
            for (LineaReparacion linea : (List<LineaReparacion>)(List)getLineaReparaciones()) {
                iva = linea.getIva();
                // Recargo counts only when a cliente is set and its getRecargo is TRUE; otherwise
                // the line is grouped with a recargo of 0.
                recargoEquivalencia = getCliente() != null && getCliente().getRecargo().equals(Boolean.TRUE) ? linea.getRecargoEquivalencia() : 0d;
                // The key joins both formatted percentages, so lines share a Base only when IVA
                // and recargo both match, and the TreeMap orders groups by this key. Example:
                // lines at equal rates with totals 10 and 20 both add into one Base, while a third
                // line at another IVA rate opens a second Base.
                indice = StringFormater.formatEBCDIC(iva, 5, 2) + StringFormater.formatEBCDIC(recargoEquivalencia, 5, 2);
                base = bases.get(indice);
                if (base == null ) {
                    base = new Base();
                    base.setPorcentajeIva(iva);
                    base.setPorcentajeRecargoEquivalencia(recargoEquivalencia);
                    bases.put(indice, base);
                }
                base.add(linea.getTotalLinea());
            }
            // Reset is needed because this accumulator outlives each run and would otherwise carry
            // the previous sums forward.
            acumuladorTotalReparacion.reset();
            Acumulador acumulador = new Acumulador(DECIMALS);
            Acumulador acumuladorBaseImponible = new Acumulador(DECIMALS);
            for (Base b : bases.values()) {
                acumuladorBaseImponible.add(b.getBase());
                acumulador.add(b.getTotalIva() + b.getTotalRecargoEquivalencia());
                acumuladorTotalReparacion.add(b.getTotal());
            }
            // Once baseImponible holds a value, the cache counts as filled and later getters skip
            // both loops until recalculate.
            baseImponible = acumuladorBaseImponible.getAcumulado();            
            totalImpuestos = acumulador.getAcumulado();
            totalReparacion = acumuladorTotalReparacion.getAcumulado();            
        }
    }
        
}
