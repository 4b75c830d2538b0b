/*
 * Brush widget that paints in a colour. A click or a drag hands the brush to the handler's
 * flushPaint, and a click or mouse release closes the stroke with finalizePaint(true), so a single
 * click flushes and finalizes at once. draw outlines the brush shape twice: thick in the paint
 * colour, then thin in black or white for contrast.
 */
package garrono.gui;

import java.awt.Color;
import java.awt.geom.Point2D;

import com.jogamp.opengl.GL;

public class BrushPaint extends BrushWidget
{
	private Color color;
	
	
	//////////////////////////////////////////////////////////////////////////
	// CODE
	
	public BrushPaint(PixelCanvas.PixelCanvasEventHandler handler, Point2D pos, Color color)
	{
		super(handler, pos);
		this.color = color;
	}

	//////////////////////////////////////////////////////////////////////////
	// Handling interaction
	
	@Override
	public void click(int button)
	{
		handler.flushPaint(this);
		handler.finalizePaint(true);
	}

	@Override
	public void drag(Point2D pos)
	{
		// super.drag runs first, so flushPaint sees the brush after the drag is applied.
		super.drag(pos);
		handler.flushPaint(this);
	}
	
	@Override
	public void mouseRelease(int button)
	{
		handler.finalizePaint(true);
	}

	
	//////////////////////////////////////////////////////////////////////////
	// ACCESSORS
	
	public void setColor(Color color)
	{
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}
	
	
	
	//////////////////////////////////////////////////////////////////////////
	// RENDERING CODE
	
	@Override
	public void draw(GL gl)
	{
		// Nothing is drawn while the brush is hidden or outside the window.
		if (!visible || !inWindow) return;
		gl.glLineWidth(3.0f);
		gl.getGL2().glColor3f(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f);
		gl.getGL2().glBegin(GL.GL_LINE_LOOP);
		for (Point2D p : shape)
		{
			gl.getGL2().glVertex2d(p.getX(), p.getY());
		}
		gl.getGL2().glEnd();
		// Weighted sum with blue halved, tested against 390: pure red gives 255, so it is dark and
		// gets a white outline, while yellow gives 510 and gets a black one.
		boolean dark = (color.getRed() + color.getGreen() + (color.getBlue() / 2)) < 390;
		gl.glLineWidth(1.0f);
		gl.getGL2().glColor3f(dark ? 1 : 0, dark ? 1 : 0, dark ? 1 : 0);
		gl.getGL2().glBegin(GL.GL_LINE_LOOP);
		for (Point2D p : shape)
		{
			gl.getGL2().glVertex2d(p.getX(), p.getY());
		}
		gl.getGL2().glEnd();

	}
}
