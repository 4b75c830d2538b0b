package garrono.util;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

/**
 * Holds a drawable and draws on it with plain OpenGL calls.
 */
public class GLGraphicsWrapper
{
	GLAutoDrawable drawable;

	public GLGraphicsWrapper(GLAutoDrawable drawable)
	{
		this.drawable = drawable;
	}

	GL2 gl()
	{
		return drawable.getGL().getGL2();
	}

	/** blending on, so that the scales' alpha shows */
	public void init()
	{
		gl().glEnable(GL.GL_BLEND);
		gl().glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
	}

	/** takes the drawable's new size */
	public void reset(GLAutoDrawable drawable)
	{
		this.drawable = drawable;
		gl().glViewport(0, 0, getWidth(), getHeight());
	}

	public void clear(float r, float g, float b)
	{
		gl().glClearColor(r, g, b, 1);
		gl().glClear(GL.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * screen = world * zoom + pan / 2, with y downwards: the inverse of
	 * PixelCanvas.getWorldCoordinateX/Y. (0, 0, 1) draws in plain screen pixels.
	 */
	public void setOrthographicPerspective(double panX, double panY, double zoom)
	{
		GL2 gl = gl();
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrtho(0, getWidth(), getHeight(), 0, -1, 1);
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslated(panX / 2, panY / 2, 0);
		gl.glScaled(zoom, zoom, 1);
	}

	public void setColor(float r, float g, float b)
	{
		gl().glColor3f(r, g, b);
	}

	public void drawRectangle(double x, double y, double w, double h, boolean filled)
	{
		GL2 gl = gl();
		gl.glBegin(filled ? GL2.GL_QUADS : GL.GL_LINE_LOOP);
		gl.glVertex2d(x, y);
		gl.glVertex2d(x + w, y);
		gl.glVertex2d(x + w, y + h);
		gl.glVertex2d(x, y + h);
		gl.glEnd();
	}

	public void setPointSize(float size)
	{
		gl().glPointSize(size);
	}

	public int getWidth()
	{
		return drawable.getSurfaceWidth();
	}

	public int getHeight()
	{
		return drawable.getSurfaceHeight();
	}

	public void flush()
	{
		gl().glFlush();
	}
}
