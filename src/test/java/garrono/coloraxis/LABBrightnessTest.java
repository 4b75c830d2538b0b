/*
 * Checks that LABBrightness puts black, grey 119 and white at 0, about .5 and 1. It checks that a
 * pan of 25.5 adds .1 and clamps at white, and that LAB round trips hold over an RGB grid.
 */
package garrono.coloraxis;

import static org.junit.Assert.*;

import org.junit.Test;

public class LABBrightnessTest
{
	/**
	 * JUnit makes a new instance for each test, so these output buffers start fresh each time.
	 */
	LABBrightness axis = new LABBrightness();
	int[] rgb = new int[3];
	double[] lab = new double[3];

	@Test
	public void blackGreyAndWhiteLieAt0HalfAnd1()
	{
		assertEquals(0, axis.getValue(0, 0, 0), 1e-6);
		assertEquals(.5, axis.getValue(119, 119, 119), .005);
		assertEquals(1, axis.getValue(255, 255, 255), 1e-6);
	}

	@Test
	public void panningByATenthOfTheScaleAddsTenLightnessAndStopsAtWhite()
	{
		// 25.5 is a tenth of 255, so grey at .5 should come out at .6.
		axis.getPannedRGB(119, 119, 119, 25.5, rgb);
		assertEquals(.6, axis.getValue(rgb[0], rgb[1], rgb[2]), .005);
		axis.getPannedRGB(240, 240, 240, 25.5, rgb);
		assertArrayEquals(new int[] { 255, 255, 255 }, rgb);
	}

	@Test
	public void labConversionsGoThereAndBackWithinOneStep()
	{
		// Lightness here runs to 255.5 for white, so grey 119 near 128 matches its .5 value.
		axis.RGBtoLAB(255, 255, 255, lab);
		assertEquals(255.5, lab[0], .01);
		axis.RGBtoLAB(119, 119, 119, lab);
		assertEquals(128, lab[0], .2);
		ColorSpaceConverter csc = new ColorSpaceConverter();
		// A step of 15 reaches 255 exactly, giving 18 values per channel.
		for (int r = 0; r < 256; r += 15)
			for (int g = 0; g < 256; g += 15)
				for (int b = 0; b < 256; b += 15)
				{
					int[] in = { r, g, b };
					csc.RGBtoLAB(in, lab);
					csc.LABtoRGB(lab, rgb);
					assertArrayEquals(in, rgb);
					axis.RGBtoLAB(r, g, b, lab);
					axis.LABtoRGB(lab[0], lab[1], lab[2], rgb);
					for (int k = 0; k < 3; k++)
						assertEquals(r + "," + g + "," + b, in[k], rgb[k], 1);
				}
	}
}
