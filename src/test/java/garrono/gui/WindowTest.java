package garrono.gui;

import static org.junit.Assert.*;

import garrono.gui.PixelCanvas.Mode;
import garrono.pixelset.Pixel;
import garrono.pixelset.PixelSet;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Opens the main window and drives its views as a user would. */
public abstract class WindowTest
{
	static final int W = 20, H = 15;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	MainWindow win;

	interface Task
	{
		void run() throws Exception;
	}

	static void edt(Task t) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				t.run();
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	static void until(BooleanSupplier cond) throws Exception
	{
		AtomicBoolean ok = new AtomicBoolean();
		for (int i = 0; i < 500; i++)
		{
			SwingUtilities.invokeAndWait(() -> ok.set(cond.getAsBoolean()));
			if (ok.get()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** a w x h gradient PNG, pixel 0 dark blue */
	static File png(File f, int w, int h) throws Exception
	{
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				im.setRGB(x, y, gradient(x, y));
		ImageIO.write(im, "png", f);
		return f;
	}

	PixelCanvas canvas(int view)
	{
		return win.pixelViews.get(view).canvas;
	}

	/** opens the window on dir and waits until every view is on screen */
	void open(String dir) throws Exception
	{
		edt(() -> win = new MainWindow(dir));
		ready();
	}

	void ready() throws Exception
	{
		until(() -> win.pixelViews.stream().allMatch(v -> v.canvas.glWrapper != null && v.canvas.getWidth() > 20));
	}

	/** opens the window on a folder with no images, then shows a W x H gradient */
	void openGradient() throws Exception
	{
		open(tmp.newFolder().getPath());
		PixelSet ps = new PixelSet();
		ps.loadImage(png(tmp.newFile("g.png"), W, H).getPath());
		edt(() -> win.setImage(ps, "g.png"));
	}

	@After
	public void close() throws Exception
	{
		edt(() -> {
			if (win == null) return;
			win.examples.dispose();
			win.dispose();
		});
	}

	void settle(PixelCanvas c) throws Exception
	{
		until(() -> c.fromPixelSet == null && c.animationTimer == null);
	}

	/** presses the view's button for the set and waits for the transition's end */
	void click(int view, String set) throws Exception
	{
		PixelView v = win.pixelViews.get(view);
		edt(() -> {
			for (Component b : ((JPanel)v.getContentPane().getComponent(0)).getComponents())
				if (((JButton)b).getText().equals(set)) ((JButton)b).doClick();
		});
		settle(v.canvas);
	}

	void mode(Mode m) throws Exception
	{
		edt(() -> win.toolbar.setMode(m));
	}

	/** every pixel of the set is flagged as sel says, by grid column and row */
	static void assertSelected(PixelSet s, Grid sel)
	{
		for (int i = 0; i < s.getPixelCount(); i++)
			assertEquals("pixel " + i, sel.test(i % W, i / W), s.getPixel(i).selected);
	}

	interface Grid
	{
		boolean test(int col, int row);
	}

	static int rgb(Pixel p)
	{
		return p.r << 16 | p.g << 8 | p.b;
	}

	static int gradient(int x, int y)
	{
		return x * 12 << 16 | y * 12 << 8 | 60;
	}

	static Pixel pixel(PixelCanvas c, int col, int row)
	{
		return c.pixelsets.get("Image").getPixel(row * W + col);
	}

	/** screen point of a place on the image's grid, with camera pan 0, zoom 1 */
	static Point at(PixelCanvas c, double col, double row)
	{
		Pixel p = pixel(c, 0, 0);
		double d = pixel(c, 1, 0).x - p.x;
		return new Point((int)Math.round(p.x + col * d), (int)Math.round(p.y + row * d));
	}

	/** a left-button press, drag through the points, release */
	static void drag(PixelCanvas c, Point... pts) throws Exception
	{
		edt(() -> {
			mouse(c, MouseEvent.MOUSE_MOVED, pts[0]);
			mouse(c, MouseEvent.MOUSE_PRESSED, pts[0]);
			for (Point p : pts)
				mouse(c, MouseEvent.MOUSE_DRAGGED, p);
			mouse(c, MouseEvent.MOUSE_RELEASED, pts[pts.length - 1]);
		});
	}

	static void mouse(PixelCanvas c, int id, Point p)
	{
		c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false,
				id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1));
	}

	/** selects the grid rectangle of columns c0..c1 and rows r0..r1 */
	static void rect(PixelCanvas c, int c0, int r0, int c1, int r1) throws Exception
	{
		drag(c, at(c, c0 - .5, r0 - .5), at(c, c1 + .5, r1 + .5));
	}

	KeyEvent key(char ch, int code, int modifiers)
	{
		return new KeyEvent(win, KeyEvent.KEY_PRESSED, 0, modifiers, code, ch);
	}
}
