package garrono.pixelset.ordering;

import garrono.pixelset.Pixel;
import garrono.pixelset.PixelSet;

import java.util.Arrays;
import java.util.Comparator;

public class OrderBuilder {
	
	/**
	 * Bar by bar from left to right, and up each bar (y decreasing), so a staggered transition
	 * builds the bars in turn.
	 */
	public static PixelSetOrder computeHistogramOrder(PixelSet histogram) {
		return sortedOrder(histogram, (a, b) -> a.x != b.x ? Double.compare(a.x, b.x) : Double.compare(b.y, a.y));
	}
	
	/**
	 * From left to right.
	 */
	public static PixelSetOrder computeScatterplotOrder(PixelSet scatterplot) {
		return sortedOrder(scatterplot, (a, b) -> Double.compare(a.x, b.x));
	}
	
	static PixelSetOrder sortedOrder(PixelSet set, Comparator<Pixel> pixelOrder) {
		Pixel[] pixels = set.getPixels();
		Integer[] indices = new Integer[set.getPixelCount()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = i;
		Arrays.sort(indices, (i, j) -> pixelOrder.compare(pixels[i], pixels[j]));
		
		PixelSetOrder result = new PixelSetOrder();
		result.order = new int[indices.length];
		for (int i = 0; i < indices.length; i++)
			result.order[i] = indices[i];
		return result;
	}
}
