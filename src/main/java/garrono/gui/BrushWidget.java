package garrono.gui;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * A round brush of radius size around center; shape holds its outline's points, in screen
 * pixels.
 */
public abstract class BrushWidget extends Widget
{
	ArrayList<Point2D> shape = new ArrayList<Point2D>();
	Point2D center;
	double size = 10;

	public BrushWidget(PixelCanvas.PixelCanvasEventHandler handler, Point2D pos)
	{
		super(handler);
		center = pos;
		updateShape();
	}

	/** follows the mouse, and has the canvas redrawn to show it */
	@Override
	public void move(Point2D pos)
	{
		center = pos;
		updateShape();
		handler.repaintCanvas();
	}

	void updateShape()
	{
		shape.clear();
		for (int i = 0; i < 32; i++)
		{
			double angle = 2 * Math.PI * i / 32;
			shape.add(new Point2D.Double(center.getX() + size * Math.cos(angle), center.getY() + size * Math.sin(angle)));
		}
	}

	@Override
	public void drag(Point2D pos)
	{
		move(pos);
	}

	/** grows or shrinks the radius, never below 1 */
	public void incrementSize(int increment)
	{
		size = Math.max(1, size + increment);
		updateShape();
	}

	@Override
	public Rectangle2D getBounds()
	{
		return new Rectangle2D.Double(center.getX() - size, center.getY() - size, 2 * size, 2 * size);
	}
}
