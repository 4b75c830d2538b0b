/*
 * Drives view 0 of a main window that shows the W x H gradient, using synthetic mouse and key
 * events on the event thread. It checks each selection mode and the four combine operations, brush
 * painting, a lightness pan done by manipulating the selection, and navigation pan, zoom and
 * reset. It also checks the advanced key listener's counts and that keys typed in a file dialog
 * reach no shortcut. The inherited @After closes the window.
 */
package garrono.gui;

import static org.junit.Assert.*;

import garrono.coloraxis.LABBrightness;
import garrono.gui.PixelCanvas.Mode;
import garrono.gui.PixelCanvas.Operation;
import garrono.pixelset.Pixel;
import garrono.pixelset.PixelSet;
import garrono.util.GUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

public class CanvasTest extends WindowTest
{
	/**
	 * Set again before each test, once the gradient is on screen.
	 */
	PixelCanvas c;

	@Before
	public void show() throws Exception
	{
		openGradient();
		c = canvas(0);
	}

	@Test
	public void rectangleSelectsThePixelsInside() throws Exception
	{
		mode(Mode.RECTANGLE_SELECTION);
		rect(c, 2, 3, 5, 6);
		// The rectangle takes columns 2..5 and rows 3..6 inclusive. The loop then checks that each
		// pixel's flag agrees with the canvas selection.
		assertSelected(c.pixelsets.get("Image"), (x, y) -> x >= 2 && x <= 5 && y >= 3 && y <= 6);
		for (int i = 0; i < W * H; i++)
			assertEquals(c.pixelsets.get("Image").getPixel(i).selected, c.selection.contains(i));
	}

	@Test
	public void lassoSelectsThePixelsInside() throws Exception
	{
		mode(Mode.LASSO_SELECTION);
		// The vertices sit at half steps, so the hypotenuse is x + y = 8.5. For example (4,4) is
		// inside and (4,5) is not, and column 0 and row 0 lie outside the .5 edges.
		drag(c, at(c, .5, .5), at(c, 8, .5), at(c, .5, 8));
		assertSelected(c.pixelsets.get("Image"), (x, y) -> x >= 1 && y >= 1 && x + y <= 8);
	}

	@Test
	public void operationsCombineAsNamed() throws Exception
	{
		mode(Mode.RECTANGLE_SELECTION);
		int shift = InputEvent.SHIFT_DOWN_MASK, alt = InputEvent.ALT_DOWN_MASK;
		int[] mods = { 0, shift, alt, shift | alt };
		// Paired by index with mods: no modifier replaces, Shift unites, Alt subtracts, Shift and
		// Alt intersect.
		Operation[] ops = { Operation.REPLACE, Operation.UNION, Operation.DIFFERENCE, Operation.INTERSECTION };
		// a is the first rectangle and b the second. For example, difference keeps (0,0) but drops
		// (3,2).
		Grid a = (x, y) -> x <= 4 && y <= 4, b = (x, y) -> x >= 3 && x <= 6 && y >= 2 && y <= 6;
		Grid[] want = { b, (x, y) -> a.test(x, y) || b.test(x, y), (x, y) -> a.test(x, y) && !b.test(x, y),
				(x, y) -> a.test(x, y) && b.test(x, y) };
		for (int k = 0; k < 4; k++)
		{
			rect(c, 0, 0, 4, 4);
			int m = mods[k];
			edt(() -> win.toolbar.updateOperation(key('\uffff', KeyEvent.VK_SHIFT, m)));
			assertEquals(ops[k], c.operation);
			rect(c, 3, 2, 6, 6);
			assertSelected(c.pixelsets.get("Image"), want[k]);
		}
		// a Shift pressed here and released in another window adds to one drag, not to every one after
		edt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, shift, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED)));
		rect(c, 0, 0, 1, 1);
		rect(c, 3, 2, 6, 6);
		// Only b remains, so the second drag replaced the selection rather than adding to it.
		assertSelected(c.pixelsets.get("Image"), b);
	}

	@Test
	public void brushPaintsOnlyPixelsUnderItThatAreSelected() throws Exception
	{
		edt(() -> win.toolbar.setPaintColor(Color.red));
		mode(Mode.BRUSH_PAINT);
		// With nothing selected, this stroke paints columns 2..4 of row 2.
		drag(c, at(c, 2, 2), at(c, 3, 2), at(c, 4, 2));
		mode(Mode.BRUSH_SELECTION);
		drag(c, at(c, 3, 5));
		mode(Mode.BRUSH_PAINT);
		// With only (3,5) selected, the same kind of stroke over row 5 changes that pixel alone.
		drag(c, at(c, 2, 5), at(c, 3, 5), at(c, 4, 5));
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				assertEquals(x + "," + y, (y == 2 && x >= 2 && x <= 4) || (y == 5 && x == 3) ? 0xff0000 : gradient(x, y),
						rgb(pixel(c, x, y)));
	}

	@Test
	public void manipulationPanLightensTheSelectedPixels() throws Exception
	{
		LABBrightness axis = new LABBrightness();
		PixelSet before = new PixelSet(c.pixelsets.get("Image"));
		click(0, "Lightness");
		// The drag runs from 2 px above-left of the Lightness plot to its horizontal centre, so it
		// selects the pixels plotted in the plot's left half.
		Rectangle2D h = c.pixelsets.get("Lightness").getBounds();
		mode(Mode.RECTANGLE_SELECTION);
		drag(c, new Point((int)h.getX() - 2, (int)h.getY() - 2), new Point((int)h.getCenterX(), (int)h.getMaxY() + 2));
		// Cloned so that later changes to the selection do not alter the mask compared below.
		boolean[] sel = c.selection.getItems().clone();
		mode(Mode.MANIPULATE_SELECTION);
		Rectangle2D box = c.manipulateSelection.getBounds();
		Point p = new Point((int)box.getCenterX(), (int)box.getCenterY());
		// A 40 px drag to the right pans the selected pixels along the lightness axis.
		drag(c, p, new Point(p.x + 40, p.y));
		settle(c);
		int n = 0;
		for (int i = 0; i < W * H; i++)
		{
			Pixel a = before.getPixel(i), b = c.pixelsets.get("Image").getPixel(i);
			if (!sel[i]) assertEquals(rgb(a), rgb(b));
			else
			{
				n++;
				double dl = (axis.getValue(b.r, b.g, b.b) - axis.getValue(a.r, a.g, a.b)) * 100;
				// In percent, 40 px on the 255 scale is about 15.7, so the change must lie between
				// 10 and about 16.7. Unselected pixels must keep their colour exactly.
				assertTrue(dl > 10 && dl < 40 * 100 / 255.0 + 1);
			}
		}
		// Guards against an empty selection passing the loop trivially.
		assertTrue(n > 10);
	}

	@Test
	public void navigationPansZoomsAboutTheCursorAndResets() throws Exception
	{
		// A drag of 30 by 10 at zoom 1 pans the view, so screen point (130,110) now shows world
		// (100,100).
		drag(c, new Point(100, 100), new Point(130, 110));
		assertEquals(100, c.getWorldCoordinateX(130), 1e-9);
		assertEquals(100, c.getWorldCoordinateY(110), 1e-9);
		// One wheel notch up at (200,150). World x under 200 was 170 before the zoom and stays
		// 170, so the zoom keeps the cursor fixed.
		edt(() -> c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, 0, 0, 200, 150, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		assertEquals(1.1, c.getZoom(), 1e-6);
		assertEquals(170, c.getWorldCoordinateX(200), 1e-6);
		// Key 1 resets the zoom to 1 and the pan to 0.
		edt(() -> win.toolbar.keyPressedOnce(key('1', KeyEvent.VK_1, 0)));
		assertEquals(1, c.getZoom(), 0);
		assertEquals(0, c.getPanX(), 0);
	}

	@Test
	public void advancedKeyListenerHearsAHeldKeyOnceAndEveryRepeat() throws Exception
	{
		int[] once = { 0 }, repeated = { 0 };
		GUIUtils.addAdvancedKeyListener(null, new GUIUtils.AdvancedKeyListener()
		{
			public void keyPressedOnce(KeyEvent e)
			{
				once[0]++;
			}

			public void keyRepeated(KeyEvent e)
			{
				repeated[0]++;
			}

			public void keyPressed(KeyEvent e)
			{
			}

			public void keyReleased(KeyEvent e)
			{
			}

			public void keyTyped(KeyEvent e)
			{
			}
		}, true);
		edt(() -> {
			// Three presses, a release, then a press. The two first presses give keyPressedOnce 2
			// calls, and with repeat true every press gives keyRepeated, 4 in all.
			for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_PRESSED, KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED, KeyEvent.KEY_PRESSED })
				c.dispatchEvent(new KeyEvent(c, id, 0, 0, KeyEvent.VK_A, 'a'));
		});
		assertEquals(2, once[0]);
		assertEquals(4, repeated[0]);
	}

	@Test
	public void keysTypedInAFileDialogReachNoShortcutButOnAViewDo() throws Exception
	{
		mode(Mode.RECTANGLE_SELECTION);
		rect(c, 2, 3, 5, 6);
		// Queued with invokeLater rather than run through edt, so the test thread is not held on
		// the click while the dialog is up.
		SwingUtilities.invokeLater(win.examples.addImageButton::doClick);
		Component[] field = { null };
		// Waits until focus is in a text component inside the chooser.
		until(() -> (field[0] = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()) instanceof JTextComponent);
		for (Component target : new Component[] { field[0], c })
		{
			edt(() -> {
				// N then E. On the view these switch to navigation and clear the selection; in the
				// field neither may happen.
				for (int code : new int[] { KeyEvent.VK_N, KeyEvent.VK_E })
					for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED })
						target.dispatchEvent(new KeyEvent(target, id, 0, 0, code, (char)Character.toLowerCase(code)));
			});
			boolean view = target == c;
			assertEquals(view ? Mode.NAVIGATION : Mode.RECTANGLE_SELECTION, c.mode);
			assertSelected(c.pixelsets.get("Image"), (x, y) -> !view && x >= 2 && x <= 5 && y >= 3 && y <= 6);
			// Cancels the chooser so that it does not stay open for the next target or for close.
			if (!view) edt(((JFileChooser)SwingUtilities.getAncestorOfClass(JFileChooser.class, field[0]))::cancelSelection);
		}
	}
}
