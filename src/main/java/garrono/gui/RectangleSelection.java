/*
 * Tracks a rectangle between the press point and the latest drag point. On release the widget goes
 * to the handler's createSelection, which can read getBounds and getOperation. It is visible from
 * creation, and draw traces its bounds as a closed, crawling dashed outline.
 */
package garrono.gui;

import garrono.util.GLUtils;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import com.jogamp.opengl.GL;

/**
 * A rectangle dragged from its start point; on release it hands itself to the handler, which
 * selects the pixels inside.
 */
public class RectangleSelection extends Widget
{
	Point2D start, end;
	PixelCanvas.Operation operation;

	public RectangleSelection(PixelCanvas.PixelCanvasEventHandler handler, Point2D start, PixelCanvas.Operation operation)
	{
		super(handler);
		this.start = start;
		// Gives a zero-size rectangle until the first drag.
		this.end = start;
		this.operation = operation;
		visible = true;
	}

	@Override
	public void drag(Point2D pos)
	{
		end = pos;
	}

	@Override
	public void mouseRelease(int button)
	{
		handler.createSelection(this);
	}

	public PixelCanvas.Operation getOperation()
	{
		return operation;
	}

	public void setOperation(PixelCanvas.Operation operation)
	{
		this.operation = operation;
	}

	@Override
	public Rectangle2D getBounds()
	{
		// Works for any drag direction. For example, start (10, 20) and end (4, 30) give x 4, y
		// 20, width 6, height 10.
		Rectangle2D.Double bounds = new Rectangle2D.Double(start.getX(), start.getY(), 0, 0);
		bounds.add(end);
		return bounds;
	}

	@Override
	public void draw(GL gl)
	{
		Rectangle2D b = getBounds();
		// The corners go around in order, so the closed loop does not cross itself.
		GLUtils.drawDashedContour(gl, true, true, Arrays.asList(
				new Point2D.Double(b.getMinX(), b.getMinY()), new Point2D.Double(b.getMaxX(), b.getMinY()),
				new Point2D.Double(b.getMaxX(), b.getMaxY()), new Point2D.Double(b.getMinX(), b.getMaxY())));
	}
}
