/*
 * Loads generated PNGs into a PixelSet and checks the count, place, colour and id of pixels by
 * row-major index. It also checks that images longer than 500 are scaled down and that a failed
 * load leaves the set empty.
 */
package garrono.pixelset;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PixelSetTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** loads a w x h PNG whose pixel x,y is (x, y, 7) */
	PixelSet load(int w, int h) throws Exception
	{
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				im.setRGB(x, y, x << 16 | y << 8 | 7);
		File f = tmp.newFile();
		ImageIO.write(im, "png", f);
		PixelSet ps = new PixelSet();
		ps.loadImage(f.getPath());
		return ps;
	}

	@Test
	public void loadsEveryPixelWithItsPlaceColourAndId() throws Exception
	{
		PixelSet ps = load(4, 3);
		assertEquals(12, ps.getPixelCount());
		// Index 7 in a 4-wide image is x 7 % 4 = 3, y 7 / 4 = 1, colour (3,1,7) and id 7.
		Pixel p = ps.getPixel(7);
		assertEquals(3, p.x, 0);
		assertEquals(1, p.y, 0);
		assertArrayEquals(new int[] { 3, 1, 7, 7 }, new int[] { p.r, p.g, p.b, p.id });
	}

	@Test
	public void anImageLongerThan500ComesBack500OnItsLongerSideAndASmallerOneKeepsItsSize() throws Exception
	{
		// 50 x 50 is under the limit, so it keeps its 2500 pixels.
		assertEquals(2500, load(50, 50).getPixelCount());
		// 1000 x 40 is halved to 500 x 20. The last index, 9999, lies at x 499, y 19.
		PixelSet ps = load(1000, 40);
		assertEquals(500 * 20, ps.getPixelCount());
		Pixel last = ps.getPixel(500 * 20 - 1);
		assertEquals(499, last.x, 0);
		assertEquals(19, last.y, 0);
	}

	@Test
	public void aMissingOrUnreadableFileLeavesTheSetEmpty() throws Exception
	{
		// Loaded first, so an empty result shows that the failed load cleared the earlier pixels.
		PixelSet ps = load(4, 3);
		ps.loadImage(new File(tmp.getRoot(), "none.png").getPath());
		assertEquals(0, ps.getPixelCount());
		File text = tmp.newFile("text.png");
		// A .png name whose bytes are text, so only the decoding can fail.
		java.nio.file.Files.writeString(text.toPath(), "not an image");
		ps = load(4, 3);
		ps.loadImage(text.getPath());
		assertEquals(0, ps.getPixelCount());
	}
}
