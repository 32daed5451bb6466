/*
 * Keeps a running total that is passed through Calcular.round after every change, so rounding is
 * applied step by step rather than once at the end; the default scale is 2 decimals.
 */
package com.norbelia.autoventa.util.math;

public class Acumulador {
	
	private Double acumulado;
	private int decimals;
	
	public Acumulador() {
		super();
		
		this.acumulado = new Double(0);
		this.decimals = 2;
	}
	
	public Acumulador(int decimals) {
		super();
		
		this.acumulado = new Double(0);
		this.decimals = decimals;
	}
	
	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}
	
	public void add(double imp) {
		// The sum is rounded at the current decimals, so a setDecimals call affects only later
		// sums and reads.
		this.acumulado = Calcular.round(this.acumulado.doubleValue() + imp, this.decimals);
	}
	
	public void add(Double imp) {
		this.add(imp.doubleValue());
	}
	
	public void add(int imp) {
		this.add(new Double(imp));
	}
	
	public void add(Integer imp) {
		this.add(imp.doubleValue());
	}
	
	public void substract(double imp) {
		// The amount is rounded before being added, then the new sum is rounded again inside add.
		this.add(Calcular.round(- imp, this.decimals));
	}
	
	public void substract(Double imp) {
		this.substract(imp.doubleValue());
	}
	
	public void substract(int imp) {
		this.substract(new Double(imp));
	}
	
	public void substract(Integer imp) {
		this.substract(imp.doubleValue());
	}
	
	public void reset() {
		this.acumulado = new Double(0);
	}
	
	public final Double getAcumulado() {
		return Calcular.round(this.acumulado, this.decimals);
	}

}
