package garrono.util;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import javax.swing.text.JTextComponent;

public class GUIUtils
{
	/**
	 * A KeyListener that also hears keyPressedOnce, once per press however long the key is held,
	 * and keyRepeated, at the press and at every auto-repeat.
	 */
	public interface AdvancedKeyListener extends KeyListener
	{
		public void keyPressedOnce(KeyEvent e);

		public void keyRepeated(KeyEvent e);
	}

	/**
	 * Sizes the window to w by h and centres it on the primary screen.
	 */
	public static void centerOnPrimaryScreen(Window window, int w, int h)
	{
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration().getBounds();
		window.setSize(w, h);
		window.setLocation(screen.x + (screen.width - w) / 2, screen.y + (screen.height - h) / 2);
	}

	/**
	 * With a null component the listener hears every key event of the program but those typed into
	 * a text component, else only the component's. With repeat false, keyRepeated is called at the
	 * press alone.
	 */
	public static void addAdvancedKeyListener(Component component, AdvancedKeyListener listener, boolean repeat)
	{
		HashSet<Integer> down = new HashSet<Integer>();
		KeyListener dispatcher = new KeyListener()
		{
			public void keyPressed(KeyEvent e)
			{
				boolean first = down.add(e.getKeyCode());
				if (first) listener.keyPressedOnce(e);
				if (first || repeat) listener.keyRepeated(e);
				listener.keyPressed(e);
			}

			public void keyReleased(KeyEvent e)
			{
				down.remove(e.getKeyCode());
				listener.keyReleased(e);
			}

			public void keyTyped(KeyEvent e)
			{
				listener.keyTyped(e);
			}
		};

		if (component != null)
		{
			component.addKeyListener(dispatcher);
			return;
		}
		Toolkit.getDefaultToolkit().addAWTEventListener(e ->
		{
			KeyEvent k = (KeyEvent) e;
			if (k.getComponent() instanceof JTextComponent) return;
			if (k.getID() == KeyEvent.KEY_PRESSED) dispatcher.keyPressed(k);
			else if (k.getID() == KeyEvent.KEY_RELEASED) dispatcher.keyReleased(k);
			else if (k.getID() == KeyEvent.KEY_TYPED) dispatcher.keyTyped(k);
		}, AWTEvent.KEY_EVENT_MASK);
	}

	/**
	 * Tints an icon with a background colour: each pixel takes the colour's hue at the pixel's own
	 * brightness times factor, keeping its alpha.
	 */
	public static Image colorize(Image image, Color color, float factor)
	{
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		res.getGraphics().drawImage(image, 0, 0, null);

		int[] bg = { color.getRed(), color.getGreen(), color.getBlue() };
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int argb = res.getRGB(x, y);
				double brightness = (((argb >> 16) & 0xff) + ((argb >> 8) & 0xff) + (argb & 0xff)) / (3 * 255.0) * factor;
				int tinted = argb & 0xff000000;
				for (int c = 0; c < 3; c++)
					tinted |= (int) Math.min(255, bg[c] * brightness) << (16 - 8 * c);
				res.setRGB(x, y, tinted);
			}
		return res;
	}
}
