package garrono.pixelset;

import garrono.coloraxis.ColorAxis;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

public class HistogramBuilder {
	
	/**
	 * dst takes each src pixel's colour and id at the same index. A pixel's x is its bin, the
	 * axis value times 255 (0..255); the pixels of a bin stack upwards from y = 0 (y grows
	 * downwards), one unit apart, in index order. A horizontal scale lies under the bars. The
	 * boolean is passed as false by every caller and changes nothing.
	 */
	public void computeHistogram(PixelSet src, PixelSet dst, ColorAxis axis, boolean unused) {
		dst.ensureArraySize(src.pixelCount);
		
		int[] barHeights = new int[256];
		for (int i = 0; i < src.pixelCount; i++) {
			Pixel p = src.pixels[i];
			int bin = (int)Math.round(axis.getValue(p.r, p.g, p.b) * 255);
			bin = Math.max(0, Math.min(255, bin));
			
			dst.pixels[i].r = p.r;
			dst.pixels[i].g = p.g;
			dst.pixels[i].b = p.b;
			dst.pixels[i].id = p.id;
			dst.pixels[i].x = bin;
			dst.pixels[i].y = -barHeights[bin]++;
		}
		
		dst.clearScales();
		dst.addScale(new Scale(axis.getFullName(), new Rectangle2D.Double(0, 1, 255, 0), true,
				axis.getScaleColors(), computeColorPositions(axis)));
		
		dst.updateBounds();
	}
	
	/**
	 * Where each of the axis's scale colours falls on the axis, as a fraction 0..1.
	 */
	public static double[] computeColorPositions(ColorAxis axis) {
		Color[] colors = axis.getScaleColors();
		double[] positions = new double[colors.length];
		for (int i = 0; i < colors.length; i++)
			positions[i] = axis.getValue(colors[i].getRed(), colors[i].getGreen(), colors[i].getBlue());
		return positions;
	}
}
