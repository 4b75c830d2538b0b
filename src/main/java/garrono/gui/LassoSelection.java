/*
 * Collects a lasso outline: the constructor seeds it with the press point, and each drag appends
 * the mouse position. On release the whole widget goes to the handler's createSelection, which can
 * read getPoints and getOperation. It is visible from creation and is drawn as a closed, crawling
 * dashed line.
 */
package garrono.gui;

import garrono.util.GLUtils;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import com.jogamp.opengl.GL;

/**
 * A free outline drawn from its start point; on release it hands itself to the handler, which
 * selects the pixels inside.
 */
public class LassoSelection extends Widget
{
	ArrayList<Point2D> points = new ArrayList<Point2D>();
	PixelCanvas.Operation operation;

	public LassoSelection(PixelCanvas.PixelCanvasEventHandler handler, Point2D start, PixelCanvas.Operation operation)
	{
		super(handler);
		points.add(start);
		this.operation = operation;
		visible = true;
	}

	@Override
	public void drag(Point2D pos)
	{
		// Adds one point per drag event, with no thinning or duplicate check.
		points.add(pos);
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

	public ArrayList<Point2D> getPoints()
	{
		return points;
	}

	@Override
	public Rectangle2D getBounds()
	{
		// Uses the start point the constructor adds as a zero-size box, then grows it over every
		// point.
		Rectangle2D.Double bounds = new Rectangle2D.Double(points.get(0).getX(), points.get(0).getY(), 0, 0);
		for (Point2D p : points)
			bounds.add(p);
		return bounds;
	}

	@Override
	public void draw(GL gl)
	{
		GLUtils.drawDashedContour(gl, true, true, points);
	}
}
