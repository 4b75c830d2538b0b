/*
 * Holds colored points, each with a position, a color and an id, plus a list of Scale objects, and
 * moves them all as one group on a 2D plane. loadImage fills the points from an image file, one
 * per pixel in row-major order, and saveImage writes their colors back using the width and height
 * from that load. The transform methods change positions in place. translate and scale also shift
 * the scales and the cached bounds, so bounds stays current without a recount. pixelCount, not the
 * array length, marks how many slots are in use.
 */
package garrono.pixelset;

import garrono.selection.Selection;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.imgscalr.Scalr;

public class PixelSet {
	/**
	 * Slots 0 to pixelCount-1 are live; ensureArraySize can leave extra slots after them.
	 */
	Pixel[] pixels = new Pixel[0];
	ArrayList<Scale> scales = new ArrayList<Scale>();
	
	public double scale = 1.0;
	
	int pixelCount = 0;
	int w, h;
	
	Rectangle2D.Double bounds = new Rectangle2D.Double();
	boolean preserveAspectRatio = false;
	double maxWidth = Double.MAX_VALUE;
	double maxHeight = Double.MAX_VALUE;
	
	/**
	 * Per-axis factors picked by the last fitToBounds; both stay 0 until it runs.
	 */
	double scalex=0, scaley=0;
	
	public PixelSet() {
		
	}
	/**
	 * Copies the first src.pixelCount pixels into new Pixel objects, so moving the copy leaves src
	 * in place; scales, w, h and the fit factors keep their defaults.
	 */
	public PixelSet(PixelSet src) {
		
		pixels = new Pixel[src.pixelCount];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = new Pixel(src.pixels[i]);
		
		pixelCount = src.pixelCount;
		
		bounds.setRect(src.bounds);
		preserveAspectRatio = src.preserveAspectRatio;
		maxWidth = src.maxWidth;
		maxHeight = src.maxHeight;
		scale = src.scale;
	}
	
	public Pixel[] getPixels() {
		return pixels;
	}
	public Pixel getPixel(int i) {
		return pixels[i];
	}
	public int getPixelCount() {
		return pixelCount;
	}
	public Rectangle2D.Double getBounds() {
		return bounds;
	}
	
	public void setMaxSize(double maxWidth, double maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
	
	public void setPreserveAspectRatio(boolean preserveAspectRatio) {
		this.preserveAspectRatio = preserveAspectRatio;
	}
	
	public void clear() {
		
		pixels = new Pixel[0];
		pixelCount = 0;
		bounds = null;
	}
	
	/**
	 * Seeds a 1x1 box at the first pixel, then grows it over each later pixel and each scale's
	 * bounds; pixels at (0,0) and (3,2) give x 0, y 0, width 3, height 2.
	 */
	public void updateBounds() {
		bounds = null;
		for (int i = 0; i < pixelCount; i++) {
			if (bounds == null)
				bounds = new Rectangle2D.Double(pixels[i].x, pixels[i].y, 1, 1);
			else
				bounds.add(pixels[i].x, pixels[i].y);
		}
		for (Scale scale : scales) {	
			bounds.add(scale.bounds);
		}
	}
	
	public void translate(double dx, double dy) {
		if (dx == 0 && dy == 0)
			return;
		
		for (int i = 0; i < pixelCount; i++) {
			pixels[i].x += dx;
			pixels[i].y += dy;
		}
		for(Scale scale : scales) {
			scale.translate(dx, dy);
		}
		bounds.x += dx;
		bounds.y += dy;
	}
	/**
	 * Multiplies about the origin, not the bounds corner, so bounds at x 10 scaled by 2 moves to x
	 * 20 as well as doubling its width.
	 */
	public void scale(double dx, double dy) {
		if (dx == 1 && dy == 1)
			return;
		
		for (int i = 0; i < pixelCount; i++) {
			pixels[i].x *= dx;
			pixels[i].y *= dy;
		}
		
		for(Scale scale : scales) {
			scale.scale(dx, dy);
		}
		bounds.x *= dx;
		bounds.y *= dy;
		bounds.width *= dx;
		bounds.height *= dy;
	}
	/**
	 * Returns scalex from the last fitToBounds times a fixed factor, so it is 0 before any fit.
	 */
	public double getScatterZoomX() {
		return scalex*0.390;
	}
	public double getScatterZoomY() {
		return scaley*0.390;
	}
	
	/**
	 * Example: bounds 200x100 into a 400x400 b, with no size cap, gives scalex 2 and scaley 4;
	 * with preserveAspectRatio both become 2 and scale doubles, otherwise the shape stretches and
	 * scale is unchanged. Scaling is about the origin, so center is what places the result inside
	 * b.
	 */
	public void fitToBounds(Rectangle2D b) {
		double w = bounds.getWidth();
		double h = bounds.getHeight();
		double wf = Math.min(maxWidth, b.getWidth()); 
		double hf = Math.min(maxHeight, b.getHeight());
		
		scalex = wf/w;
		scaley = hf/h;
		
		if (preserveAspectRatio) {
			if (scalex > scaley)
				scalex = scaley;
			else if (scaley > scalex)
				scaley = scalex;
			scale *= scalex;
		}
		scale(scalex, scaley);
	}

	public void center(Rectangle2D b) {
		double dx = b.getCenterX() - bounds.getCenterX();
		double dy = b.getCenterY() - bounds.getCenterY();
		translate(dx, dy);
	}
	
	// Shifts all pixels by their average fractional offset so they line up with whole screen pixels
	public void alignPixelsToScreen() {
		
		// The (int) cast truncates toward zero, so 2.3 adds 0.3 and -2.3 adds -0.3.
		double avgxoffset = 0;
		double avgyoffset = 0;
		for (int i = 0; i < pixelCount; i++) {
			avgxoffset += pixels[i].x - (int)pixels[i].x;
			avgyoffset += pixels[i].y - (int)pixels[i].y;
		}
		
		avgxoffset /= pixelCount;
		avgyoffset /= pixelCount;
		
		translate(-avgxoffset, -avgyoffset);
	}	
	

	/**
	 * Sets pixelCount even when it shrinks; the array only grows, keeping existing Pixel objects
	 * and filling new slots with fresh ones.
	 */
	public void ensureArraySize(int pixelCount) {
		this.pixelCount = pixelCount;
		if (pixels.length < pixelCount) {
			Pixel[] newpixels = new Pixel[pixelCount];
			for (int i = 0; i < pixels.length; i++)
				newpixels[i] = pixels[i];
			for (int i = pixels.length; i < pixelCount; i++)
				newpixels[i] = new Pixel();
			pixels = newpixels;
		}
	}
	public void reverseOrder() {
		Pixel[] tmp = new Pixel[pixelCount];
		for (int i = 0; i < pixelCount; i++) {
			tmp[i] = pixels[pixelCount - 1 - i];
		}
		pixels = tmp;
	}
	public void shuffleOrder() {
		// Makes 4*pixelCount random swaps; a swap may pick the same slot twice.
		for (int r = 0; r < pixelCount*4; r++) {
			int swap1 = (int)(Math.random() * pixelCount);
			int swap2 = (int)(Math.random() * pixelCount);
			Pixel tmp = pixels[swap1];
			pixels[swap1] = pixels[swap2];
			pixels[swap2] = tmp;
		}
			
	}
	public void jitter(double amount) {
		for (int i = 0; i < pixelCount; i++) {
			// Each coordinate moves by a uniform value in [-amount/2, amount/2); bounds is not
			// updated.
			pixels[i].x += (Math.random()*amount - amount/2);
			pixels[i].y += (Math.random()*amount - amount/2);
		}
	}
	
	
	public void loadImage(String filename) {
		BufferedImage bim;
		
		try {
			bim = ImageIO.read(new File(filename));
		}
		catch (IOException e) {
			System.err.println("Cannot find "+filename);
			clear();
			return;
		}
		// ImageIO gives null for a format it has no reader for; that too leaves the set empty.
		if (bim == null) {
			System.err.println("Cannot read "+filename);
			clear();
			return;
		}
        
        w = bim.getWidth();
        h = bim.getHeight();
        
        pixelCount = w*h;
        
        // Large images are downscaled to keep the pixel count manageable, to 500 on the longer
        // side; an image already within that keeps its size
        if (pixelCount > 1500 && Math.max(w, h) > 500) {
        	bim = Scalr.resize(bim, Scalr.Method.QUALITY, 
        			500, Scalr.OP_ANTIALIAS);
        	
            w = bim.getWidth();
            h = bim.getHeight();
            
            pixelCount = w*h;
        }
        
        ensureArraySize(pixelCount);
        
        // getRGB returns packed ARGB values row by row with a stride of w.
        int[] rgb = bim.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < pixelCount; i++) {
        	pixels[i].setRGB(rgb[i]);
        	// With w 4, i 9 gives y 2 and x 9 - 8 = 1; id keeps this raster index even after the
        	// array is reordered.
        	pixels[i].y = i / w;
        	pixels[i].x = i - pixels[i].y * w;
        	pixels[i].id = i;
        }
        
        updateBounds();

	}

	public void saveImage(File outputfile) {
		BufferedImage bim = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

		for (int i =0; i < h; i++)
			for (int j = 0; j < w; j++) {
				int id = i*w + j;
				// The color comes from the slot at array index row*w+column and is packed as
				// 0xRRGGBB, so each channel must fit in 0..255 or it spills into the next
				// channel's bits.
				bim.setRGB(j, i, (pixels[id].r << 16) | (pixels[id].g << 8) | (pixels[id].b) );
			}
		
		try {
			ImageIO.write(bim, "png", outputfile);
		} catch (IOException e) {
			// A write failure only shows a dialog; the caller is not told.
			JOptionPane.showMessageDialog(null, "File could not be written, try again.");
		}

	}
	
	public void addScale(Scale scale) {
		scales.add(scale);
	}
	
	public void clearScales() {
		scales.clear();
	}
	
	public ArrayList<Scale> getScales() {
		return scales;
	}
	
	/**
	 * Matches by array index, not by id, so the selection needs at least pixelCount entries.
	 */
	public void applySelection(Selection selection) {
		for (int i = 0; i < pixelCount; i++)
			pixels[i].selected = 
					selection.contains(i);
	}
	
	/**
	 * Copies colors slot by slot by array index; ps needs at least pixelCount pixels, and
	 * positions are left as they are.
	 */
	public void applyPaint(PixelSet ps) {
		for (int i = 0; i < pixelCount; i++) {
			pixels[i].r = ps.pixels[i].r;
			pixels[i].g = ps.pixels[i].g;
			pixels[i].b = ps.pixels[i].b;
		}
	}
}
