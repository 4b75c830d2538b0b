package garrono.gui;

import garrono.coloraxis.ColorAxis;
import garrono.pixelset.Pixel;
import garrono.pixelset.PixelSet;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

/**
 * The box around the selected pixels, in world coordinates: a drag inside it shifts their colours,
 * a drag on its left or right border stretches them. It keeps its own copy of the set that the
 * drag recolours.
 */
public class ManipulateSelectionWidget extends Widget
{
	/** the box is drawn PAD units around the pixels; each border is a band BORDER units wide */
	static final double PAD = 2, BORDER = 6;

	double xmin, xmax, ymin, ymax;
	boolean inside, leftborder, rightborder;
	/** while pressed, the part under the mouse at the press holds */
	boolean pressed = false;
	Point2D initClick = new Point2D.Double(), currentPosition = new Point2D.Double();
	PixelSet pixelset;
	/** the selected pixels' range on the axis at the press, shown above the box; null without axis */
	String axisRange = null;
	GLUT glut = new GLUT();

	public ManipulateSelectionWidget(PixelCanvas.PixelCanvasEventHandler handler)
	{
		super(handler);
	}

	public void setBounds(double xmin, double xmax, double ymin, double ymax)
	{
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
	}

	@Override
	public Rectangle2D getBounds()
	{
		return new Rectangle2D.Double(xmin, ymin, xmax - xmin, ymax - ymin);
	}

	/** finds the part of the box under the mouse, and has the canvas redrawn to show it */
	@Override
	public void move(Point2D pos)
	{
		if (pressed) return;
		boolean iny = pos.getY() >= ymin - PAD && pos.getY() <= ymax + PAD;
		inside = iny && pos.getX() >= xmin - PAD && pos.getX() <= xmax + PAD;
		leftborder = iny && pos.getX() < xmin - PAD && pos.getX() >= xmin - PAD - BORDER;
		rightborder = iny && pos.getX() > xmax + PAD && pos.getX() <= xmax + PAD + BORDER;
		handler.repaintCanvas();
	}

	public boolean inside()
	{
		return inside;
	}

	public boolean leftborder()
	{
		return leftborder;
	}

	public boolean rightborder()
	{
		return rightborder;
	}

	public void mousePress(int button)
	{
		pressed = true;
	}

	@Override
	public void mouseRelease(int button)
	{
		pressed = false;
		axisRange = null;
	}

	public void setInitClick(Point2D p)
	{
		initClick = p;
		currentPosition = p;
	}

	public void setCurrentPosition(Point2D p)
	{
		currentPosition = p;
	}

	public double getDx()
	{
		return currentPosition.getX() - initClick.getX();
	}

	public double getDy()
	{
		return currentPosition.getY() - initClick.getY();
	}

	public void setPixelSet(PixelSet pixelset)
	{
		this.pixelset = new PixelSet(pixelset);
	}

	public PixelSet getPixelSet()
	{
		return pixelset;
	}

	public Pixel getPixel(int i)
	{
		return pixelset.getPixel(i);
	}

	public void setPixelColor(int i, int r, int g, int b)
	{
		pixelset.getPixel(i).setColor(r, g, b);
	}

	/** keeps the selected pixels' lowest and highest value on the axis, to show while dragging */
	public void saveMinMaxAxis(ColorAxis axis)
	{
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < pixelset.getPixelCount(); i++)
		{
			Pixel p = pixelset.getPixel(i);
			if (!p.selected) continue;
			double v = axis.getValue(p.r, p.g, p.b);
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		if (min <= max) axisRange = String.format("%s %.2f - %.2f", axis.getShortName(), min, max);
	}

	/** moves the box by the drag's step */
	@Override
	public void drag(Point2D step)
	{
		setBounds(xmin + step.getX(), xmax + step.getX(), ymin + step.getY(), ymax + step.getY());
	}

	/** takes the set's pixel positions into this widget's copy */
	public void copyLocations(PixelSet set)
	{
		for (int i = 0; i < pixelset.getPixelCount(); i++)
			pixelset.getPixel(i).copyCoordinates(set.getPixel(i));
	}

	@Override
	public void draw(GL gl)
	{
		GL2 gl2 = gl.getGL2();
		gl2.glColor3f(1, 0.9f, 0.2f);
		if (leftborder) drawBox(gl2, xmin - PAD - BORDER, xmin - PAD, true);
		if (rightborder) drawBox(gl2, xmax + PAD, xmax + PAD + BORDER, true);
		gl.glLineWidth(2.0f);
		drawBox(gl2, xmin - PAD, xmax + PAD, false);
		if (axisRange != null)
		{
			gl2.glRasterPos2d(xmin - PAD, ymin - PAD - 4);
			glut.glutBitmapString(GLUT.BITMAP_HELVETICA_12, axisRange);
		}
	}

	public void drawPassiveWidget(GL gl)
	{
		gl.getGL2().glColor3f(0.9f, 0.9f, 0.9f);
		gl.glLineWidth(1.0f);
		drawBox(gl.getGL2(), xmin - PAD, xmax + PAD, false);
	}

	void drawBox(GL2 gl, double x1, double x2, boolean filled)
	{
		gl.glBegin(filled ? GL2.GL_QUADS : GL.GL_LINE_LOOP);
		gl.glVertex2d(x1, ymin - PAD);
		gl.glVertex2d(x2, ymin - PAD);
		gl.glVertex2d(x2, ymax + PAD);
		gl.glVertex2d(x1, ymax + PAD);
		gl.glEnd();
	}
}
