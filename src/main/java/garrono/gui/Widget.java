package garrono.gui;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import com.jogamp.opengl.GL;

/**
 * An overlay on a PixelCanvas that takes the canvas's mouse events and reports to its handler.
 * inWindow tells whether the mouse is over the canvas.
 */
public abstract class Widget
{
	PixelCanvas.PixelCanvasEventHandler handler;
	boolean visible = false;
	boolean inWindow = false;

	public Widget(PixelCanvas.PixelCanvasEventHandler handler)
	{
		this.handler = handler;
	}

	public void setHandler(PixelCanvas.PixelCanvasEventHandler handler)
	{
		this.handler = handler;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void enter()
	{
		inWindow = true;
	}

	public void leave()
	{
		inWindow = false;
	}

	public void move(Point2D pos)
	{
	}

	public void click(int button)
	{
	}

	public void drag(Point2D pos)
	{
	}

	public void mouseRelease(int button)
	{
	}

	public abstract Rectangle2D getBounds();

	public abstract void draw(GL gl);
}
