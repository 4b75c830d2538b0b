/*
 * Checks the drawing order that OrderBuilder computes for histogram and scatterplot layouts.
 */
package garrono.pixelset.ordering;

import static org.junit.Assert.*;

import garrono.pixelset.PixelSet;

import org.junit.Test;

public class OrderBuilderTest
{
	/**
	 * Pixel i is placed at xy[2i], xy[2i+1].
	 */
	static PixelSet at(double... xy)
	{
		PixelSet s = new PixelSet();
		s.ensureArraySize(xy.length / 2);
		for (int i = 0; i < xy.length / 2; i++)
		{
			s.getPixel(i).x = xy[2 * i];
			s.getPixel(i).y = xy[2 * i + 1];
		}
		return s;
	}

	@Test
	public void histogramsGoBarByBarUpEachBarAndScatterplotsLeftToRight()
	{
		PixelSetOrder h = OrderBuilder.computeHistogramOrder(at(5, 0, 0, -1, 5, -1, 0, 0, 2, 0));
		PixelSetOrder s = OrderBuilder.computeScatterplotOrder(at(3, 0, 1, 9, 2, 5));
		// Bar 0 gives 3 at y 0, then 1 at y -1; bar 2 gives 4; bar 5 gives 0, then 2. The
		// scatterplot sorts by x, so 1, 2 and 3 give indices 1, 2, 0.
		assertArrayEquals(new int[] { 3, 1, 4, 0, 2 }, h.order);
		assertArrayEquals(new int[] { 1, 2, 0 }, s.order);
	}
}
