package garrono.util;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.Collection;

/**
 * Overlay shapes drawn with the current colour and matrices.
 */
public class GLUtils
{
	/**
	 * A black and white dashed line through the points; closed joins the last point to the first,
	 * animated makes the dashes crawl as time passes.
	 */
	public static void drawDashedContour(GL gl, boolean closed, boolean animated, Collection<Point2D> points)
	{
		GL2 gl2 = gl.getGL2();
		int shift = animated ? (int) (System.currentTimeMillis() / 60 % 16) : 0;
		short pattern = (short) ((0x00ff << shift | 0x00ff >>> (16 - shift)) & 0xffff);

		gl.glLineWidth(1.0f);
		gl2.glColor3f(1, 1, 1);
		drawLine(gl2, closed, points);
		gl2.glEnable(GL2.GL_LINE_STIPPLE);
		gl2.glLineStipple(1, pattern);
		gl2.glColor3f(0, 0, 0);
		drawLine(gl2, closed, points);
		gl2.glDisable(GL2.GL_LINE_STIPPLE);
	}

	static void drawLine(GL2 gl, boolean closed, Collection<Point2D> points)
	{
		gl.glBegin(closed ? GL.GL_LINE_LOOP : GL.GL_LINE_STRIP);
		for (Point2D p : points)
			gl.glVertex2d(p.getX(), p.getY());
		gl.glEnd();
	}

	/** a plus beside the brush of radius size */
	public static void drawUnion(GL gl, Point2D center, double size)
	{
		double s = pen(gl);
		drawSegment(gl, center.getX() + size, center.getY() - size - s, center.getX() + size, center.getY() - size + s);
		drawSegment(gl, center.getX() + size - s, center.getY() - size, center.getX() + size + s, center.getY() - size);
	}

	/** a minus beside the brush of radius size */
	public static void drawDifference(GL gl, Point2D center, double size)
	{
		double s = pen(gl);
		drawSegment(gl, center.getX() + size - s, center.getY() - size, center.getX() + size + s, center.getY() - size);
	}

	/** an intersection sign (an arch) beside the brush of radius size */
	public static void drawIntersection(GL gl, Point2D center, double size)
	{
		double s = pen(gl);
		double x = center.getX() + size;
		double y = center.getY() - size;
		GL2 gl2 = gl.getGL2();
		gl2.glBegin(GL.GL_LINE_STRIP);
		gl2.glVertex2d(x - s, y + s);
		for (int i = 0; i <= 8; i++)
			gl2.glVertex2d(x - s * Math.cos(Math.PI * i / 8), y - s * Math.sin(Math.PI * i / 8));
		gl2.glVertex2d(x + s, y + s);
		gl2.glEnd();
	}

	/** sets the pen for an operation sign and returns the sign's half size */
	static double pen(GL gl)
	{
		gl.glLineWidth(2.0f);
		gl.getGL2().glColor3f(1, 1, 1);
		return 4;
	}

	static void drawSegment(GL gl, double x1, double y1, double x2, double y2)
	{
		GL2 gl2 = gl.getGL2();
		gl2.glBegin(GL.GL_LINES);
		gl2.glVertex2d(x1, y1);
		gl2.glVertex2d(x2, y2);
		gl2.glEnd();
	}

	public static void drawFilledRectangle(GL gl, double x1, double y1, double x2, double y2)
	{
		GL2 gl2 = gl.getGL2();
		gl2.glBegin(GL2.GL_QUADS);
		gl2.glVertex2d(x1, y1);
		gl2.glVertex2d(x2, y1);
		gl2.glVertex2d(x2, y2);
		gl2.glVertex2d(x1, y2);
		gl2.glEnd();
	}
}
