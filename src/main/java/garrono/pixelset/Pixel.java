package garrono.pixelset;

/**
 * One pixel of a photo: its place in a plot, its colour (each channel 0..255), the id of the
 * photo pixel it stands for and whether it is selected.
 */
public class Pixel {
	public double x, y;
	public int r, g, b;
	public int id;
	public boolean selected = false;
	
	public Pixel() {
		
	}
	public Pixel(Pixel src) {
		copyCoordinates(src);
		copyColor(src);
		id = src.id;
		selected = src.selected;
	}
	
	/**
	 * Takes the colour from a packed 0xAARRGGBB value; alpha is dropped.
	 */
	public void setRGB(int rgb) {
		setColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
	}
	public void setColor(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
	public void copyColor(Pixel p) {
		setColor(p.r, p.g, p.b);
	}
	public void copyCoordinates(Pixel p) {
		x = p.x;
		y = p.y;
	}
	public boolean isSelected() {
		return selected;
	}
}
