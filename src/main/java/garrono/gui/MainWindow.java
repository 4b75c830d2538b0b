package garrono.gui;

import garrono.pixelset.PixelSet;
import garrono.selection.Selection;
import garrono.util.GUIUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JColorChooser;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * The program's window: the tool palette, the linked pixel views and a colour palette on one
 * desktop, and the Examples dialog beside it.
 */
public class MainWindow extends JFrame implements GUIUtils.AdvancedKeyListener
{
	private static final long serialVersionUID = 1L;

	ArrayList<PixelView> pixelViews = new ArrayList<PixelView>();
	JDesktopPane desktop = new JDesktopPane();
	Toolbar toolbar;
	JInternalFrame colorPalette = new JInternalFrame("Colors");
	ExampleChooser examples;

	/** the photo as loaded, with its name */
	PixelSet pixelset = null;
	String imageName;

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> new MainWindow("images"));
	}

	/** opens the window and the Examples dialog on the images of imageDirectory */
	public MainWindow(String imageDirectory)
	{
		super("Pixels");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setContentPane(desktop);
		setSize(1000, 700);

		toolbar = new Toolbar(this);
		desktop.add(toolbar);
		toolbar.setVisible(true);

		JColorChooser chooser = new JColorChooser();
		chooser.getSelectionModel().addChangeListener(e -> toolbar.setPaintColor(chooser.getColor()));
		colorPalette.getContentPane().add(chooser);
		colorPalette.pack();
		colorPalette.setLocation(toolbar.getWidth() + 40, 40);
		desktop.add(colorPalette);

		// Shown first, so that the first view can be selected as the active one.
		setVisible(true);
		addFrame();
		GUIUtils.addAdvancedKeyListener(null, this, true);

		examples = new ExampleChooser(this, imageDirectory);
		examples.setLocation(getX() + getWidth(), getY());
		examples.setVisible(true);
	}

	/** adds a view that shows the current photo, with the paint and selection of the others */
	public void addFrame()
	{
		PixelView view = new PixelView(this);
		view.setLocation(toolbar.getWidth() + 20 * pixelViews.size(), 20 * pixelViews.size());
		if (pixelset != null)
		{
			PixelSet image = new PixelSet(pixelset);
			image.applyPaint(pixelViews.get(0).canvas.pixelsets.get("Image"));
			view.setPixelSet(image, imageName);
			view.canvas.setSelection(pixelViews.get(0).canvas.selection);
		}
		pixelViews.add(view);
		desktop.add(view);
		view.setVisible(true);
		try
		{
			view.setSelected(true);
		} catch (java.beans.PropertyVetoException e)
		{
		}
		view.canvas.brushPaint.setColor(pixelViews.get(0).canvas.brushPaint.getColor());
		toolbar.setMode(pixelViews.get(0).canvas.mode);
	}

	/** the selected view, or null */
	public PixelView getActivePixelView()
	{
		for (PixelView view : pixelViews)
			if (view.isSelected()) return view;
		return null;
	}

	/** every view shows its own copy of the photo, with no selection */
	public void setImage(PixelSet pixelset, String name)
	{
		this.pixelset = pixelset;
		imageName = name;
		for (PixelView view : pixelViews)
			view.setPixelSet(new PixelSet(pixelset), name);
	}

	public void setColorPaletteVisible(boolean visible)
	{
		colorPalette.setVisible(visible);
	}

	public void applyPaintForAllViews(PixelSet src)
	{
		for (PixelView view : pixelViews)
			view.canvas.setPixelSetPaint(src);
	}

	public void setSelectionForAllViews(Selection selection)
	{
		for (PixelView view : pixelViews)
		{
			view.canvas.setSelection(selection);
			view.canvas.updateSelectionBounds();
			view.canvas.repaint();
		}
	}

	/** every view but the one with that id */
	public void animateDirtyPaintForAllViews(int viewID)
	{
		for (PixelView view : pixelViews)
			if (view.getViewID() != viewID) view.canvas.animateDirtyPaint();
	}

	public void saveActivePixelSetForAllViews()
	{
		for (PixelView view : pixelViews)
			view.canvas.saveActivePixelSet();
	}

	/** every view but the one with that id */
	public void setManipulationDragForAllViews(int viewID)
	{
		for (PixelView view : pixelViews)
			if (view.getViewID() != viewID) view.canvas.setManipulationDrag();
	}

	public void unsetManipulationDragForAllViews()
	{
		for (PixelView view : pixelViews)
			view.canvas.unsetManipulationDrag();
	}

	/** no pixel of any set in any view stays marked selected */
	public void clearSelectionForAllViews()
	{
		for (PixelView view : pixelViews)
		{
			view.canvas.clearSelection();
			for (PixelSet set : view.canvas.pixelsets.values())
				set.applySelection(view.canvas.selection);
		}
	}

	/**
	 * Writes the active view's recoloured photo as PNG to a file chosen in the current image's
	 * folder; the toolbar's shortcuts are off while the dialog is open.
	 */
	public void saveImage()
	{
		PixelView view = getActivePixelView();
		if (view == null || pixelset == null) return;
		String current = examples.getCurrentImage();
		JFileChooser fc = new JFileChooser(current == null ? null : new File(current).getParent());
		toolbar.activeShortcuts(false);
		int returnVal = fc.showSaveDialog(this);
		toolbar.activeShortcuts(true);
		if (returnVal != JFileChooser.APPROVE_OPTION) return;
		pixelset.applyPaint(view.canvas.pixelsets.get("Image"));
		pixelset.saveImage(fc.getSelectedFile());
	}

	/** keys typed in this window or in the Examples dialog, not in the file dialogs */
	public void keyPressedOnce(KeyEvent e)
	{
		Component c = e.getComponent();
		Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		if (w != this && w != examples) return;

		if (e.getKeyCode() == KeyEvent.VK_RIGHT) examples.next();
		else if (e.getKeyCode() == KeyEvent.VK_LEFT) examples.previous();
		else if (e.getKeyCode() == KeyEvent.VK_DELETE) examples.deleteCurrentImage();
		else if (e.getKeyCode() == KeyEvent.VK_S && e.isControlDown()) saveImage();
	}

	public void keyRepeated(KeyEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}
}
