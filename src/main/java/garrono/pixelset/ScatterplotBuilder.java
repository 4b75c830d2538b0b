/*
 * Turns each source pixel into a scatterplot point whose x and y are two color-axis values of its
 * color, keeping its color and id, then attaches one labelled scale per axis.
 */
package garrono.pixelset;

import garrono.coloraxis.ColorAxis;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

public class ScatterplotBuilder {

	public static void computeScatterplot(PixelSet src, PixelSet dst, ColorAxis xaxis, ColorAxis yaxis) {
		dst.ensureArraySize(src.pixelCount);

		
		double x=0, y=0;
		for (int i = src.pixelCount-1; i >= 0; i--) {
			Pixel p = src.pixels[i];
			
			x = xaxis.getValue(p.r, p.g, p.b);
			y = yaxis.getValue(p.r, p.g, p.b);
			
			dst.pixels[i].r = p.r;
			dst.pixels[i].g = p.g;
			dst.pixels[i].b = p.b;
			dst.pixels[i].id = p.id;
			dst.pixels[i].x = x;
			dst.pixels[i].y = y;

		}
		// Spreads the points by 100 before the scales exist, so the scales, laid along the bottom
		// edge and left edge of the 0..100 square, are not multiplied too.
		dst.scale(100.0, 100.0);
		
		String title = xaxis.getFullName()+" / "+yaxis.getFullName();
		Color[] xcolors = xaxis.getScaleColors();
		double[] xpositions = HistogramBuilder.computeColorPositions(xaxis);
		Scale xscale = new Scale(title, new Rectangle2D.Double(0, 100, 100, 0), true, xcolors, xpositions); 
		
		Color[] ycolors = yaxis.getScaleColors();
		double[] ypositions = HistogramBuilder.computeColorPositions(yaxis);
		Scale yscale = new Scale(null, new Rectangle2D.Double(0, 0, 0, 100), false, ycolors, ypositions);
		
		// Clearing first keeps repeated calls from piling up scales; updateBounds runs last so
		// bounds covers both points and scales.
		dst.clearScales();
		
		dst.addScale(xscale);
		dst.addScale(yscale);
		
		dst.updateBounds();
	}

}
