package garrono.pixelset;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A colour scale drawn beside a pixel set: colors[i] lies at positions[i], a fraction of the
 * bounds' width (horizontal) or height (vertical).
 */
public class Scale {
	public String title;
	public Rectangle2D.Double bounds;
	public boolean horizontal;
	public Color[] colors;
	public double[] positions;
	
	public Scale(String title, Rectangle2D.Double bounds, boolean horizontal, Color[] colors, double[] positions) {
		this.title = title;
		this.bounds = bounds;
		this.horizontal = horizontal;
		this.colors = colors;
		this.positions = positions;
	}
	
	public void translate(double dx, double dy) {
		bounds.x += dx;
		bounds.y += dy;
	}
	/**
	 * Scales about the origin, as PixelSet.scale moves its pixels.
	 */
	public void scale(double sx, double sy) {
		bounds.x *= sx;
		bounds.y *= sy;
		bounds.width *= sx;
		bounds.height *= sy;
	}
}
