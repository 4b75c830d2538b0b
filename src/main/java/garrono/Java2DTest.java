/*
 * Loads one image into a PixelSet and times the load with ExecTime. It then prints the pixel count
 * and opens a window that repaints every pixel as a tiny rectangle in that pixel's colour. The
 * window is sized to the pixel set's bounds and centred on the primary screen, and closing it ends
 * the program.
 */
package garrono;

import garrono.pixelset.Pixel;
import garrono.pixelset.PixelSet;
import garrono.util.ExecTime;
import garrono.util.GUIUtils;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class Java2DTest
{
	public static void main(String[] args)
	{
		// Turned on before the first start call so both timed sections, loading here and rendering
		// in paint, are covered.
		ExecTime.enable(true);
		
		ExecTime.start("Loading image");
		PixelSet           pixels = new PixelSet();
		pixels.loadImage("images/01piau.jpg");
		ExecTime.end  ("Loading image");
		System.err.println("Number of pixels: "+pixels.getPixelCount());
		
		showPixels(pixels);
	}
		
	//////////////////////////////////////////////////////////////////////////
	// AUXILIARY METHODS
	
	public static void showPixels(PixelSet pixelset)
	{
		JFrame win = new JFrame();
		JComponent comp = new JComponent()
		{
			@Override
			public void paint(Graphics g)
			{
				ExecTime.start("Rendering image");
				
				// Only the first pixelcount entries of the array are drawn, so the count, not the
				// array length, bounds the loop.
				Pixel[] pixels     = pixelset.getPixels();
				int     pixelcount = pixelset.getPixelCount();
				
				for (int i = 0; i < pixelcount; i++)
				{
					Pixel p = pixels[i];
					g.setColor(new Color(p.r, p.g, p.b));
					// Coordinates are truncated toward zero, and drawRect with width and height 1
					// outlines a 2x2 block starting at that point.
					g.drawRect((int)p.x, (int)p.y, 1, 1);
				}
				
				ExecTime.end  ("Rendering image");
			}
		};
		win.getContentPane().add(comp);
		
		// The frame size comes from the pixel set's bounds, so the whole image fits at one screen
		// pixel per image pixel.
		GUIUtils.centerOnPrimaryScreen(win, (int)pixelset.getBounds().width, (int)pixelset.getBounds().height);
		win.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		win.setVisible(true);
	}
	

}
