package garrono.pixelset;

/**
 * Pan and zoom of one pixel set's view. Pan is kept at twice screen units: screen = world * zoom
 * + pan / 2.
 */
public class PixelSetCamera {
	double panX, panY, zoom;
	
	public PixelSetCamera() {
		reset();
	}
	public PixelSetCamera(PixelSetCamera src) {
		panX = src.panX;
		panY = src.panY;
		zoom = src.zoom;
	}
	
	public void reset() {
		panX = 0;
		panY = 0;
		zoom = 1;
	}
	
	public double getPanX() {
		return panX;
	}
	public double getPanY() {
		return panY;
	}
	public double getZoom() {
		return zoom;
	}
	public void setPanX(double panX) {
		this.panX = panX;
	}
	public void setPanY(double panY) {
		this.panY = panY;
	}
	public void setZoom(double zoom) {
		this.zoom = zoom;
	}
	public void panX(double dx) {
		panX += dx;
	}
	public void panY(double dy) {
		panY += dy;
	}
	public void zoom(double dz) {
		zoom += dz;
	}
}
