package com.norbelia.autoventa.util.math;

import static org.junit.Assert.assertEquals;

import com.norbelia.autoventa.util.text.StringFormater;

import org.junit.Test;

/**
 * The rounding that invoice and settlement totals rest on.
 */
public class CalcularTest {

	@Test
	public void roundsHalfUpWhereTheDoubleFallsShort() {
		// 1.005 is stored as 1.00499..., which a plain half-up of the double would give as 1.0.
		assertEquals(1.01, Calcular.round(1.005, 2), 0);
		assertEquals(2.35, Calcular.round(2.345, 2), 0);
		// Below the half the value goes down.
		assertEquals(2.34, Calcular.round(2.344, 2), 0);
		// At three decimals the half is in the fourth one, and only that one moves.
		assertEquals(1.001, Calcular.round(1.0005, 3), 0);
	}

	@Test
	public void accumulatorRoundsEachStep() {
		// Each add rounds to two decimals, so 0.005 turns into 0.01 at once and two adds give
		// 0.02, where one rounding of the 0.010 total would give 0.01.
		Acumulador acumulador = new Acumulador(2);
		acumulador.add(0.005);
		acumulador.add(0.005);
		assertEquals(0.02, acumulador.getAcumulado(), 0);
		acumulador.substract(0.02);
		assertEquals(0.0, acumulador.getAcumulado(), 0);
	}

	@Test
	public void formatsAmountsAsTheMainScreenShowsThem() {
		assertEquals("1.234,50", StringFormater.format(Double.valueOf(1234.5), "##,###,###.##"));
		// The cast picks the Double overload; a null amount shows as zero.
		assertEquals("0,00", StringFormater.format((Double) null, "##,###,###.##"));
		// The value is held to what the mask can show.
		assertEquals("99", StringFormater.format(150, "##"));
		// A '0' of the mask holds a digit as '#' does.
		assertEquals("5,25", StringFormater.format(5.25, "0.00"));
	}

	@Test
	public void timeTakesTheMinutesFromTheFraction() {
		// 0.75 of an hour is 45 minutes.
		assertEquals("2:45", StringFormater.toStringTime(2.75, "hh:mm"));
	}
}
