/*
 * Brush widget for selections. A click and each drag step report the brush to the handler's
 * flushSelection, and a mouse release calls endSelection. draw shows the brush shape as a dashed
 * contour, plus a symbol at its centre for the current set operation.
 */
package garrono.gui;

import garrono.util.GLUtils;

import java.awt.geom.Point2D;

import com.jogamp.opengl.GL;

public class BrushSelection extends BrushWidget
{

	PixelCanvas.Operation operation;
	/**
	 * Reset to false on mouse release.
	 */
	boolean animate = false;
	//////////////////////////////////////////////////////////////////////////
	// CODE
	
	public BrushSelection(PixelCanvas.PixelCanvasEventHandler handler, Point2D pos, PixelCanvas.Operation operation)
	{
		super(handler, pos);
		this.operation = operation;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Handling interaction
	
	@Override
	public void click(int button)
	{
		handler.flushSelection(this);
	}
	
	@Override
	public void mouseRelease(int button)
	{
		handler.endSelection();
		animate = false;
	}

	@Override
	public void drag(Point2D pos)
	{
		super.drag(pos);
		handler.flushSelection(this);		
	}


	
	//////////////////////////////////////////////////////////////////////////
	// ACCESSORS
	
	public void setOperation(PixelCanvas.Operation operation)
	{
		this.operation = operation;
	}

	public PixelCanvas.Operation getOperation()
	{
		return operation;
	}
	
	
	//////////////////////////////////////////////////////////////////////////
	// RENDERING CODE

	
	@Override
	public void draw(GL gl)
	{
		if (!visible || !inWindow) return;
		GLUtils.drawDashedContour(gl, true, false, shape);
		// Operations other than these three draw only the dashed contour.
		switch (operation)
		{
		case INTERSECTION:
			GLUtils.drawIntersection(gl, center, size);
			break;
		case UNION:
			GLUtils.drawUnion(gl, center, size);
			break;			
		case DIFFERENCE:
			GLUtils.drawDifference(gl, center, size);
			break;
		default:
			break;
		}
		
	}
}
