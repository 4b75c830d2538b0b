package garrono.gui;

import garrono.coloraxis.ColorAxis;
import garrono.coloraxis.LABBrightness;
import garrono.pixelset.PixelSet;
import garrono.pixelset.PixelSetCamera;
import garrono.pixelset.ordering.PixelSetOrder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/**
 * A view of its own: a PixelCanvas, with one button for each set it shows.
 */
public class PixelView extends JInternalFrame
{
	private static final long serialVersionUID = 1L;
	
	static int viewCount = 0;
	
	PixelCanvas canvas;
	int viewID = viewCount++;
	/** the histogram's set name is its axis's name */
	ColorAxis lightness = new LABBrightness();
	String[] setNames = { "Image", lightness.getFullName(), "Color" };

	public PixelView(MainWindow parent)
	{
		super("", true, false, true, true);
		canvas = new PixelCanvas(parent, this);
		
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (String name : setNames)
		{
			JButton button = new JButton(name);
			button.setFocusable(false);
			// The set switched to is the active one from now on, for paint that comes before the
			// next press on the canvas.
			button.addActionListener(e -> { canvas.animateToPixelSet(name); canvas.activePixelSet = name; });
			buttons.add(button);
		}
		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(canvas, BorderLayout.CENTER);
		setSize(600, 500);
	}
	
	public int getViewID()
	{
		return viewID;
	}
	
	/**
	 * Shows the image, with no selection, under "Image" (which keeps its aspect ratio), and its
	 * histogram and scatterplot built as the canvas rebuilds them after paint.
	 */
	public void setPixelSet(PixelSet image, String name)
	{
		setTitle(name);
		canvas.clear();
		canvas.clearSelection();
		canvas.addColorAxis(setNames[1], lightness);
		canvas.addColorAxis("color_x", lightness);
		canvas.addColorAxis("color_y", lightness);
		
		image.setPreserveAspectRatio(true);
		for (String set : setNames)
		{
			canvas.addPixelSet(set, set.equals("Image") ? image : new PixelSet());
			if (set.equals("Image"))
				canvas.addPixelSetOrder(set, new PixelSetOrder());
			else
				canvas.propagatePaint("Image", set);
			canvas.addPixelSetCamera(set, new PixelSetCamera());
			canvas.addDirtySelection(set);
			canvas.addDirtyPaint(set);
		}
		canvas.activePixelSet = "Image";
		canvas.pixelorder = "Image";
		canvas.repaint();
	}
}
