package garrono.gui;

import static org.junit.Assert.*;

import garrono.gui.PixelCanvas.Mode;
import garrono.pixelset.PixelSet;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainWindowTest extends WindowTest
{
	static final String[] SETS = { "Image", "Lightness", "Color" };

	void twoViews() throws Exception
	{
		openGradient();
		edt(win::addFrame);
		ready();
	}

	@Test
	public void mainShowsTheFirstExampleAndSetImageReachesEveryView() throws Exception
	{
		open("images");
		until(() -> canvas(0).pixelsets.size() == 3);
		assertEquals(60 * 40, canvas(0).pixelsets.get("Image").getPixelCount());
		assertEquals("01piau.jpg", win.pixelViews.get(0).getTitle());
		edt(win::addFrame);
		PixelSet ps = new PixelSet();
		ps.loadImage(png(tmp.newFile("g.png"), W, H).getPath());
		// the photo comes while a view's transition runs
		edt(() -> { canvas(0).animateToPixelSet("Lightness"); win.setImage(ps, "g.png"); });
		for (PixelView v : win.pixelViews)
		{
			assertEquals("g.png", v.getTitle());
			for (String s : SETS)
				assertEquals(W * H, v.canvas.pixelsets.get(s).getPixelCount());
		}
		settle(canvas(0));
		assertTrue(canvas(0).canPanAndZoom());
	}

	@Test
	public void aSelectionShowsInEveryViewAndEClearsItEverywhere() throws Exception
	{
		twoViews();
		click(1, "Lightness");
		mode(Mode.RECTANGLE_SELECTION);
		rect(canvas(0), 2, 3, 5, 6);
		Grid inside = (x, y) -> x >= 2 && x <= 5 && y >= 3 && y <= 6;
		assertSelected(canvas(1).pixelsets.get("Lightness"), inside);
		click(1, "Image");
		assertSelected(canvas(1).pixelsets.get("Image"), inside);
		edt(() -> win.toolbar.keyPressedOnce(key('e', KeyEvent.VK_E, 0)));
		for (PixelView v : win.pixelViews)
			for (PixelSet s : v.canvas.pixelsets.values())
				assertSelected(s, (x, y) -> false);
	}

	@Test
	public void paintAndFillReachTheOtherViewAndItsImage() throws Exception
	{
		twoViews();
		PixelCanvas a = canvas(0), b = canvas(1);
		click(1, "Lightness");
		edt(() -> win.toolbar.setPaintColor(Color.red));
		mode(Mode.BRUSH_PAINT);
		drag(a, at(a, 8, 8));
		settle(b);
		mode(Mode.RECTANGLE_SELECTION);
		rect(a, 0, 0, 2, 1);
		edt(() -> win.toolbar.setPaintColor(Color.blue));
		edt(() -> win.toolbar.keyPressedOnce(key('d', KeyEvent.VK_D, 0)));
		settle(b);
		for (PixelSet s : new PixelSet[] { a.pixelsets.get("Image"), b.pixelsets.get("Image"), b.pixelsets.get("Lightness") })
			for (int i = 0; i < W * H; i++)
			{
				int x = i % W, y = i / W;
				assertEquals(x + "," + y, x <= 2 && y <= 1 ? 0xff : x == 8 && y == 8 ? 0xff0000 : gradient(x, y), rgb(s.getPixel(i)));
			}
	}

	@Test
	public void bracketsChangeTheFadeOfUnselectedPixels() throws Exception
	{
		openGradient();
		PixelCanvas c = canvas(0);
		edt(() -> win.toolbar.keyRepeated(key('[', KeyEvent.VK_OPEN_BRACKET, 0)));
		assertEquals(7 * 128, c.tr128);
		assertEquals(8, c.tr1);
		for (int i = 0; i < 9; i++)
			edt(() -> win.toolbar.keyRepeated(key(']', KeyEvent.VK_CLOSE_BRACKET, 0)));
		assertEquals(0, c.transparency);
		assertEquals(0, c.tr128);
		assertEquals(1, c.tr1);
	}

	@Test
	public void ctrlNAddsAViewWithThePaintAndSelection() throws Exception
	{
		openGradient();
		PixelCanvas a = canvas(0);
		edt(() -> win.toolbar.setPaintColor(Color.red));
		mode(Mode.BRUSH_PAINT);
		drag(a, at(a, 4, 4));
		mode(Mode.RECTANGLE_SELECTION);
		rect(a, 1, 1, 2, 2);
		edt(() -> win.toolbar.keyPressedOnce(key('\u000e', KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK)));
		assertEquals(2, win.pixelViews.size());
		PixelCanvas b = canvas(1);
		assertEquals(0xff0000, rgb(pixel(b, 4, 4)));
		assertEquals(gradient(5, 4), rgb(pixel(b, 5, 4)));
		assertSelected(b.pixelsets.get("Image"), (x, y) -> x >= 1 && x <= 2 && y >= 1 && y <= 2);
		assertEquals(Color.red, b.brushPaint.getColor());
		assertEquals(Mode.RECTANGLE_SELECTION, b.mode);
	}

	@Test
	public void aToolbarKeySwitchesTheModeOfEveryView() throws Exception
	{
		open(tmp.newFolder().getPath());
		edt(win::addFrame);
		edt(() -> win.toolbar.keyPressedOnce(key('l', KeyEvent.VK_L, 0)));
		for (PixelView v : win.pixelViews)
			assertEquals(Mode.LASSO_SELECTION, v.canvas.mode);
	}

	@Test
	public void ctrlSSavesTheRecolouredPhotoAsPng() throws Exception
	{
		File dir = tmp.newFolder();
		png(new File(dir, "g.png"), W, H);
		open(dir.getPath());
		until(() -> canvas(0).pixelsets.size() == 3);
		PixelCanvas c = canvas(0);
		edt(() -> win.toolbar.setPaintColor(Color.red));
		mode(Mode.BRUSH_PAINT);
		drag(c, at(c, 4, 3));
		File out = new File(dir, "out.png");
		SwingUtilities.invokeLater(() -> win.keyPressedOnce(key('\u0013', KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK)));
		JFileChooser[] fc = { null };
		until(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JFileChooser)
					fc[0] = (JFileChooser)((JDialog)w).getContentPane().getComponent(0);
			return fc[0] != null;
		});
		edt(() -> {
			fc[0].setSelectedFile(out);
			fc[0].approveSelection();
		});
		until(out::exists);
		BufferedImage im = ImageIO.read(out);
		assertEquals(W, im.getWidth());
		assertEquals(H, im.getHeight());
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				assertEquals(x + "," + y, x == 4 && y == 3 ? 0xff0000 : gradient(x, y), im.getRGB(x, y) & 0xffffff);
	}

	@Test
	public void examplesGoNextPreviousAndDeleteFromTheKeys() throws Exception
	{
		File dir = tmp.newFolder();
		png(new File(dir, "a.png"), 6, 4);
		png(new File(dir, "b.png"), 5, 3);
		open(dir.getPath());
		edt(win::addFrame);
		ExampleChooser ex = win.examples;
		String first = ex.getCurrentImage(), second = (String)ex.list.getModel().getElementAt(1);
		shows(first);
		for (int k : new int[] { KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT })
			edt(() -> win.keyPressedOnce(key('\uffff', k, 0)));
		shows(second);
		for (int k : new int[] { KeyEvent.VK_LEFT, KeyEvent.VK_LEFT })
			edt(() -> win.keyPressedOnce(key('\uffff', k, 0)));
		shows(first);
		edt(() -> win.keyPressedOnce(key('\u007f', KeyEvent.VK_DELETE, 0)));
		assertFalse(new File(first).exists());
		assertEquals(1, ex.list.getModel().getSize());
		shows(second);
		ExampleChooser none = new ExampleChooser(win, tmp.newFolder().getPath());
		assertEquals(0, none.list.getModel().getSize());
		none.dispose();
	}

	@Test
	public void aManipulationDragInTheColorViewThenNextDrawsTheNextPhoto() throws Exception
	{
		File dir = tmp.newFolder();
		png(new File(dir, "a.png"), W, H);
		png(new File(dir, "b.png"), W, H);
		open(dir.getPath());
		until(() -> canvas(0).pixelsets.size() == 3);
		PixelCanvas c = canvas(0);
		mode(Mode.RECTANGLE_SELECTION);
		rect(c, 2, 3, 5, 6);
		click(0, "Color");
		mode(Mode.MANIPULATE_SELECTION);
		Rectangle2D box = c.manipulateSelection.getBounds();
		Point p = new Point((int)box.getCenterX(), (int)box.getCenterY());
		drag(c, p, new Point(p.x + 10, p.y), new Point(p.x + 20, p.y + 5));
		edt(() -> win.keyPressedOnce(key('\uffff', KeyEvent.VK_RIGHT, 0)));
		until(() -> win.pixelViews.get(0).getTitle().equals("b.png"));
		settle(c);
		assertNotNull(c.pixelsetorders.get(c.pixelorder));
	}

	/** every view shows the example, after its loading */
	void shows(String path) throws Exception
	{
		String name = new File(path).getName();
		int n = name.equals("a.png") ? 24 : 15;
		until(() -> win.examples.getCurrentImage().equals(path) && win.pixelViews.stream()
				.allMatch(v -> v.getTitle().equals(name) && v.canvas.pixelsets.get("Image").getPixelCount() == n));
	}
}
