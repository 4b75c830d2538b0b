/*
 * Builds a histogram and a scatterplot from four grey pixels, with LABBrightness on the axes. It
 * checks where each pixel lands, that ids and colours keep their order, and the title, place and
 * colour stops of each scale.
 */
package garrono.pixelset;

import static org.junit.Assert.*;

import garrono.coloraxis.LABBrightness;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class PlotTest
{
	LABBrightness axis = new LABBrightness();

	/** white, black, mid grey, black, with ids 10.. */
	static PixelSet greys()
	{
		PixelSet s = new PixelSet();
		// The two blacks show how equal values stack. 0x77 is grey 119, about half lightness.
		int[] rgb = { 0xffffff, 0, 0x777777, 0 };
		s.ensureArraySize(rgb.length);
		for (int i = 0; i < rgb.length; i++)
		{
			s.pixels[i].setRGB(rgb[i]);
			s.pixels[i].id = 10 + i;
		}
		return s;
	}

	static void assertPlaced(PixelSet src, PixelSet dst, double[] x, double[] y)
	{
		assertEquals(src.pixelCount, dst.pixelCount);
		for (int i = 0; i < x.length; i++)
		{
			Pixel p = dst.pixels[i];
			assertEquals(x[i], p.x, .1);
			assertEquals(y[i], p.y, .1);
			assertEquals(10 + i, p.id);
			assertEquals(src.pixels[i].r, p.r);
		}
	}

	@Test
	public void histogramStacksEachPixelInItsLightnessBinAboveAScale()
	{
		PixelSet src = greys(), h = new PixelSet();
		new HistogramBuilder().computeHistogram(src, h, axis, false);
		// White lands at 255, grey at 128 and black at 0. The second black goes to y -1, one step
		// from the first.
		assertPlaced(src, h, new double[] { 255, 0, 128, 0 }, new double[] { 0, 0, 0, -1 });
		assertEquals(1, h.scales.size());
		Scale s = h.scales.get(0);
		assertEquals("Lightness", s.title);
		assertTrue(s.horizontal);
		// The scale is a horizontal line at y 1 spanning 0..255.
		assertEquals(new Rectangle2D.Double(0, 1, 255, 0), s.bounds);
		assertEquals(Color.black, s.colors[0]);
		assertEquals(Color.white, s.colors[s.colors.length - 1]);
		assertEquals(0, s.positions[0], 1e-6);
		assertEquals(1, s.positions[s.positions.length - 1], 1e-6);
		// Colour stop positions must rise strictly from 0 to 1.
		for (int i = 1; i < s.positions.length; i++)
			assertTrue(s.positions[i] > s.positions[i - 1]);
	}

	@Test
	public void scatterplotPlacesPixelsByBothAxesOnA100Square()
	{
		PixelSet src = greys(), s = new PixelSet();
		ScatterplotBuilder.computeScatterplot(src, s, axis, axis);
		// Both axes run 0..100, so white is at 100, grey at 50 and black at 0 on each.
		double[] at = { 100, 0, 50, 0 };
		assertPlaced(src, s, at, at);
		assertEquals(2, s.scales.size());
		Scale x = s.scales.get(0), y = s.scales.get(1);
		assertEquals("Lightness / Lightness", x.title);
		assertTrue(x.horizontal);
		// The x scale lies along y = 100 and the y scale along x = 0.
		assertEquals(new Rectangle2D.Double(0, 100, 100, 0), x.bounds);
		assertFalse(y.horizontal);
		assertEquals(new Rectangle2D.Double(0, 0, 0, 100), y.bounds);
	}
}
