package garrono.pixelset.ordering;

/**
 * Maps each draw rank to a pixel index, holding every index once. An order with no table is the
 * identity, as the image's is.
 */
public class PixelSetOrder {
	int[] order = null;
	
	public PixelSetOrder() {
		
	}
	public PixelSetOrder(PixelSetOrder src) {
		if (src.order != null)
			order = src.order.clone();
	}
	
	public int getPixel(int rank) {
		return order == null ? rank : order[rank];
	}
}
