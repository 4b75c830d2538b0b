/*
 * Keeps several named pixel sets (an image, histograms, scatterplots and a "temp" copy), each with
 * its own camera, draw order, color axis and dirty flags, and draws the displayed set with OpenGL
 * through glWrapper. A Swing timer animates pixels from one set to another, and a single shared
 * selection, indexed by pixel, is applied to each set lazily when the canvas animates to it. The
 * inner event handler turns mouse input into selection widgets, brush painting and drag
 * manipulation of the selection. Manipulation recolors pixels through color axes, and
 * finalizePaint then rebuilds the plot from the image and animates to the result.
 */
package garrono.gui;

import com.jogamp.opengl.util.gl2.GLUT;

import garrono.coloraxis.ColorAxis;
import garrono.pixelset.HistogramBuilder;
import garrono.pixelset.Pixel;
import garrono.pixelset.PixelSet;
import garrono.pixelset.PixelSetCamera;
import garrono.pixelset.Scale;
import garrono.pixelset.ScatterplotBuilder;
import garrono.pixelset.ordering.OrderBuilder;
import garrono.pixelset.ordering.PixelSetOrder;
import garrono.selection.Selection;
import garrono.util.GLGraphicsWrapper;
import garrono.util.GLUtils;
import garrono.util.SlowInSlowOut;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.awt.GLJPanel;
import javax.swing.Timer;

public class PixelCanvas extends GLJPanel implements GLEventListener {

	// graphics state
	Hashtable<String, PixelSet> pixelsets = new Hashtable<String, PixelSet>();
	/**
	 * Cameras, orders, color axes and the two dirty tables all use the same pixel set names as
	 * keys as pixelsets; removePixelSet and clear empty every table together so no name is left
	 * half registered.
	 */
	Hashtable<String, PixelSetCamera> pixelsetcameras = new Hashtable<String, PixelSetCamera>();
	Hashtable<String, PixelSetOrder> pixelsetorders = new Hashtable<String, PixelSetOrder>();
	Hashtable<String, ColorAxis> coloraxis = new Hashtable<String, ColorAxis>();
	/**
	 * True means this set has not yet had the current selection applied; animateToPixelSet applies
	 * the selection when it arrives at the set and resets the flag.
	 */
	Hashtable<String, Boolean> dirtyselection = new Hashtable<String, Boolean>();
	/**
	 * True means this set still lacks the latest paint; animateToPixelSet copies and rebuilds it
	 * from the source set before animating to it.
	 */
	Hashtable<String, Boolean> dirtypaint = new Hashtable<String, Boolean>();
	/**
	 * Name of the set drawn when no transition runs; it stays null until the first addPixelSet,
	 * and during an animation it switches from source to target once animation_t reaches 0.5.
	 */
	String displayedPixelSet = null;

	// Feedback control for brushing and paintbrushing animations/ castings
	public static boolean DYNAMIC_UPDATE_ACTIVE_VIEW = true;
	/**
	 * Both flags are static, so every canvas shares them. With the active flag on, panSelection
	 * and stretchSelection leave pixel positions alone and call finalizePaint, which rebuilds and
	 * animates the plot. With it off they move the pixels directly. The secondary flag makes those
	 * calls ask the parent to animate dirty paint in the other views.
	 */
	public static boolean DYNAMIC_UPDATE_SECONDARY_VIEWS = true;

	/**
	 * These control whether display draws the passive selection widget during transitions, on the
	 * image, and on histograms or scatterplots.
	 */
	private static boolean FEEDBACK_SELECTION_ANIMATION = true;
	private static boolean FEEDBACK_SELECTION_IMAGE = true;
	private static boolean FEEDBACK_SELECTION_HISTOGRAMS = true;

	/**
	 * Chooses displayStaggeredPixels over displayPixelsAllAtOnce in displayAnimatedPixels;
	 * animationStyleSwitch and setAnimationStyle flip it.
	 */
	private boolean staggeredAnimation = true;

	/**
	 * Only the animated draw paths read this; displayStaticPixels always draws unselected pixels
	 * faded.
	 */
	private boolean hideUnselected = false;

	/**
	 * One bit per pixel index, shared by every pixel set of this canvas, so the same index must
	 * denote the same source pixel in each set.
	 */
	Selection selection = new Selection();
	/**
	 * Non-null only while an animation is running; stopAnimation stops it and sets it back to
	 * null.
	 */
	Timer animationTimer = null;
	/**
	 * Maps the linear animation_t to the eased value that display uses for cameras, point sizes
	 * and pixel positions.
	 */
	SlowInSlowOut siso = new SlowInSlowOut(2, 0);
	/**
	 * fromPixelSet and toPixelSet are both non-null only during a transition; display takes its
	 * animated branch and canPanAndZoom refuses while they are set.
	 */
	String fromPixelSet;
	String toPixelSet;
	/**
	 * Name of the draw order used by all pixel drawing; animateToPixelSet sets it to the target
	 * name, so it starts as the image order.
	 */
	String pixelorder = "Image";
	/**
	 * Progress of the current transition in [0,1]; the timer advances it, and a right drag sets it
	 * directly.
	 */
	double animation_t = 0;

	// Paintbrush state
	int transparency = 6;
	/**
	 * A faded channel is (c + tr128) / tr1, which pulls c toward 128. With transparency 6, tr128
	 * is 768 and tr1 is 7, so 0 becomes 109 and 255 becomes 146; with transparency 0 the colors
	 * are unchanged. Both derived values must be recomputed whenever transparency changes.
	 */
	int tr128 = transparency * 128;
	int tr1 = transparency + 1;
	/**
	 * Holds the transparency in force before a manipulation drag, so unsetManipulationDrag can
	 * restore it.
	 */
	int transparencyDrag = 0;
	/**
	 * While true and the selection is empty, displayStaticPixels fades every pixel; the passive
	 * selection widget is also skipped.
	 */
	boolean selectionDrag = false;

	// interaction state
	PixelCanvasEventHandler evtHandler;
	// Need to save the active pixelset for manipulations which may generate
	// temporary pixelset in case of "Color Picking"
	String activePixelSet;
	/**
	 * Copy of the displayed set made on each mouse press; panSelection and stretchSelection always
	 * compute from these starting positions and colors, so successive drag events do not add up.
	 */
	PixelSet initialPixelSet;

	/**
	 * Range of x over the selected pixels of the displayed set, filled by saveLocationsBounds and
	 * used as the source interval in stretchSelection.
	 */
	double min_x;
	double max_x;

	/*************************************************************************************************************
	 * 
	 * Attempt to abstract the graphics access
	 * 
	 *************************************************************************************************************
	 */
	public GLGraphicsWrapper glWrapper;

	/*************************************************************************************************************
	 * 
	 * Components
	 * 
	 *************************************************************************************************************
	 */

	/* window that contains this canvas */
	MainWindow parent;
	/**
	 * Supplies the view ID passed to the parent window, so the parent can tell which view started
	 * a manipulation.
	 */
	PixelView parentView;

	/* histogram builder, see below */
	HistogramBuilder histogramBuilder = new HistogramBuilder();

	/* temporary selection for rectangle select, see below */
	Selection tmpSelection = new Selection();

	/* draws bitmap text for histogram tickmarks */
	GLUT glut = new GLUT();

	/*************************************************************************************************************
	 * 
	 * Canvas state
	 * 
	 *************************************************************************************************************
	 */

	public enum Mode {
		NAVIGATION, RECTANGLE_SELECTION, LASSO_SELECTION, BRUSH_SELECTION, BRUSH_PAINT, MANIPULATE_SELECTION
	}

	public enum Operation {
		REPLACE, INTERSECTION, UNION, DIFFERENCE,
	}

	/* current operation if mode=RECTANGLE_SELECT or LASSO_SELECT or BRUSH_SELECT, see below */
	Operation operation = Operation.REPLACE;

	/* current mode, see below */
	Mode mode = Mode.NAVIGATION;

	/*************************************************************************************************************
	 *
	 * User Interface
	 *
	 *************************************************************************************************************
	 */

	/* currently active selection widget, may be null, see below */
	Widget selectionWidget = null;

	/* Brush selection state */
	BrushSelection brushSelection = new BrushSelection(evtHandler,
			new Point2D.Double(0, 0), Operation.REPLACE);
	/* Paintbrush state */
	BrushPaint brushPaint = new BrushPaint(evtHandler,
			new Point2D.Double(0, 0), Color.white);

	
	/**
	 * These widgets are built while evtHandler is still null, because field initializers run
	 * before the constructor body; the PixelCanvasEventHandler constructor then hands itself to
	 * each of them through setHandler.
	 */
	ManipulateSelectionWidget manipulateSelection = new ManipulateSelectionWidget(
			evtHandler); 

	// Kind of plot shown by a pixel set, with its base point size
	private enum PlotType {
		/**
		 * The base size is multiplied by the set's scale and by the camera zoom in display; for
		 * example an image with scale 2 at zoom 1.5 draws points 1.1 * 2 * 1.5 = 3.3 units wide.
		 */
		IMAGE(1.1f), HISTOGRAM(1.2f), SCATTERPLOT(2.0f);

		private final float point_size;

		PlotType(float size) {
			point_size = size;
		}

		public float getPointSize() {
			return point_size;
		}
	};

	/*************************************************************************************************************
	 * 
	 * Cursors, see also documentation for loadCursor()
	 * 
	 *************************************************************************************************************
	 */
	static final Cursor NORMAL_CURSOR = loadCursor("cursor", 1, 1);
	/**
	 * Each cursor is loaded once, at class initialization; the two numbers give the hotspot, which
	 * is (1,1) for the pointer-style cursors and (12,12) for move and stretch.
	 */
	static final Cursor UNION_CURSOR = loadCursor("cursor-union", 1, 1);
	static final Cursor INTERSECTION_CURSOR = loadCursor("cursor-intersection",
			1, 1);
	static final Cursor DIFFERENCE_CURSOR = loadCursor("cursor-difference", 1, 1);
	static final Cursor HIDE_CURSOR = loadCursor("cursor-hidden", 1, 1);
	static final Cursor MOVE_CURSOR = loadCursor("cursor-move", 12, 12);
	static final Cursor STRETCH_CURSOR = loadCursor("cursor_stretch", 12, 12);

	/*************************************************************************************************************
	 * 
	 * Constructor
	 * 
	 *************************************************************************************************************
	 */

	/** create PixelCanvas */
	public PixelCanvas(MainWindow parent, PixelView parentView) {
		// graphics initialization
		this.parent = parent;
		// Registering as GL listener makes the panel call init, reshape and display on this
		// object.
		this.parentView = parentView;
		addGLEventListener(this);

		// handle mouse and wheel events
		evtHandler = new PixelCanvasEventHandler();
		// The handler must be created here rather than in a field initializer, so that its
		// constructor runs after the brush and manipulation widgets exist.
		addMouseListener(evtHandler);
		addMouseMotionListener(evtHandler);
		addMouseWheelListener(evtHandler);
	}

	/*************************************************************************************************************
	 * 
	 * GLEventListeners and their helpers
	 * 
	 *************************************************************************************************************
	 */

	/** initialize graphics state */
	public void init(GLAutoDrawable drawable) {
		// display and reshape use glWrapper, so they rely on this callback having run first.
		glWrapper = new GLGraphicsWrapper(drawable);
		glWrapper.init();
	}

	public void saveActivePixelSet() {
		// Temporary sets are never recorded, so activePixelSet keeps the name of the real set
		// behind a "temp" copy; getScale, getPlotType, stretchSelection and panSelection resolve
		// "temp" through it.
		if (displayedPixelSet.contains("temp"))
			return;
		activePixelSet = displayedPixelSet;
	}

	public void saveLocationsBounds() {
		// Scans only selected pixels; with none selected the bounds keep their start values.
		this.min_x = Double.MAX_VALUE;
		this.max_x = Double.MIN_VALUE;
		for (Pixel p : pixelsets.get(displayedPixelSet).getPixels()) {
			if (p.selected) {
				if (min_x > p.x)
					min_x = p.x;
				if (max_x < p.x)
					max_x = p.x;
			}
		}
	}

	/**
	 * Sets the transition progress directly; the right-drag handler uses it to scrub the
	 * animation.
	 */
	public void SetUserControledAnimation(double t) {
		this.animation_t = t;
	}

	public double GetCurrentAnimationTime() {
		return this.animation_t;
	}

	/** add a pixel set */
	public void addPixelSet(String name, PixelSet pixelset) {
		// Replacing a name keeps the other tables as they are; the new set is fitted to the canvas
		// at once.
		pixelsets.remove(name);
		pixelsets.put(name, pixelset);
		resizePixelSet(pixelset);

		// The set becomes the displayed one only when it is the only entry after insertion, which
		// means the first set added to an empty canvas.
		if (pixelsets.size() == 1)
			displayedPixelSet = name;
	}

	/** resize pixelsets to fit in canvas */
	protected void resizePixelSet(PixelSet s) {
		// Before the panel has a usable size (under 20 pixels either way), sets are left unfitted;
		// reshape fits them later.
		if (getWidth() < 20 || getHeight() < 20)
			return;

		// Plots keep a 24-pixel margin, which leaves room for the scales drawn 5 to 15 pixels
		// outside their bounds; the image only keeps 4. On an 800x600 canvas a plot is fitted into
		// (24, 24, 752, 552).
		int margin = 24;
		if (s == pixelsets.get("Image"))
			margin = 4;

		Rectangle2D b = new Rectangle2D.Double(margin, margin, getWidth()
				- margin * 2, getHeight() - margin * 2);
		s.fitToBounds(b);
		s.center(b);
		s.alignPixelsToScreen();
		// Only the image is shifted by half a unit in x and y after alignment.
		if (s == pixelsets.get("Image"))
			s.translate(.5, .5);
	}

	/** add color axis (null for color axis overrides default) */
	public void addColorAxis(String name, ColorAxis axis) {
		coloraxis.remove(name);
		coloraxis.put(name, axis);
	}

	/** add pixel set order */
	public void addPixelSetOrder(String name, PixelSetOrder pixelsetorder) {
		pixelsetorders.remove(name);
		pixelsetorders.put(name, pixelsetorder);
	}

	/** add pixel set camera */
	public void addPixelSetCamera(String name, PixelSetCamera pixelsetcamera) {
		pixelsetcameras.remove(name);
		pixelsetcameras.put(name, pixelsetcamera);
	}

	/** add dirty selection state */
	public void addDirtySelection(String name) {
		dirtyselection.remove(name);
		dirtyselection.put(name, false);
	}

	/** add dirty paint state */
	public void addDirtyPaint(String name) {
		dirtypaint.remove(name);
		dirtypaint.put(name, false);
	}

	/** remove a pixel set */
	public void removePixelSet(String set) {
		// displayedPixelSet is not changed, so callers must not remove the set on display without
		// picking another.
		pixelsets.remove(set);
		pixelsetcameras.remove(set);
		pixelsetorders.remove(set);
		coloraxis.remove(set);
		dirtyselection.remove(set);
		dirtypaint.remove(set);
	}

	/** clear canvas */
	public void clear() {
		// The timer is stopped first, so no tick runs against the emptied tables.
		stopAnimation();
		pixelsets.clear();
		pixelsetcameras.clear();
		pixelsetorders.clear();
		coloraxis.clear();
		dirtyselection.clear();
		dirtypaint.clear();
		displayedPixelSet = null;
		fromPixelSet = null;
		toPixelSet = null;
	}

	/** stop the animation */
	public void stopAnimation() {
		// fromPixelSet and toPixelSet are left as they are; animateToPixelSet overwrites them and
		// clear resets them.
		if (animationTimer == null)
			return;

		animationTimer.stop();
		animationTimer = null;
	}

	/** returns average motion between two pixel sets(pixels assumed to match) */
	protected static double getAvgPixelMotion(PixelSet ps1, PixelSet ps2) {
		// Root mean square of the per-pixel Manhattan distance, pairing pixels by array index; ps2
		// needs at least as many pixels as ps1. Two pixels moved 3+4=7 and 1 give sqrt((49+1)/2) =
		// 5.
		double motionsq = 0;
		int count = ps1.getPixelCount();
		Pixel[] ps1p = ps1.getPixels();
		Pixel[] ps2p = ps2.getPixels();
		for (int i = 0; i < count; ++i) {
			double motion = Math.abs(ps2p[i].x - ps1p[i].x)
					+ Math.abs(ps2p[i].y - ps1p[i].y);
			motionsq += motion * motion;
		}
		return Math.sqrt(motionsq / count);
	}

	/** animate to new pixel set used to parse through Histogram builder */
	public void animateToPixelSet(String name) {
		// Any running transition is cut off first; this transition starts from whatever set is
		// shown at that moment.
		stopAnimation();

		fromPixelSet = displayedPixelSet;
		toPixelSet = name;

		// propagate pending paint to the target pixel set
		if (dirtypaint.get(toPixelSet)) {
			// Paint is handled before selection: propagatePaint may rebuild the target and marks
			// its selection dirty, so the selection step that follows applies to the new set. The
			// target needs entries in both dirty tables, because the Boolean lookups are unboxed.
			propagatePaint(fromPixelSet, toPixelSet);
			dirtypaint.put(toPixelSet, false);
		}

		// apply selection
		if (dirtyselection.get(toPixelSet)) {
			pixelsets.get(toPixelSet).applySelection(selection);
			dirtyselection.put(toPixelSet, false);
		}

		// The target's draw order now governs drawing for both ends of the transition.
		pixelorder = name;
		animation_t = 0;

		// compute average pixel motion to determine animation speed
		double avgmotion = getAvgPixelMotion(pixelsets.get(fromPixelSet),
				pixelsets.get(toPixelSet));
		// Larger motion gives a slower step. An average motion of 100 gives 0.17 / 3.98, about
		// 0.043, which is roughly 24 ticks, or about 0.8 s at 33 ms. Any motion below about 5.9
		// units, including zero where the division yields infinity, hits the 0.1 cap, which means
		// 10 ticks.
		final double speed = Math.min(0.1, 0.17 / Math.pow(avgmotion, 0.3));

		// start animation timer
		animationTimer = new Timer(33, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				animation_t += speed;

				// After the halfway point the target counts as displayed, so camera calls and
				// mouse actions use the target's camera.
				displayedPixelSet = (animation_t < .5) ? fromPixelSet
						: toPixelSet;

				// On the last tick the progress is clamped, and clearing fromPixelSet and
				// toPixelSet returns display to the static branch and allows panning again.
				if (animation_t >= 1) {
					animation_t = 1;
					animationTimer.stop();
					animationTimer = null;
					fromPixelSet = null;
					toPixelSet = null;
				}

				repaint();
			}
		});
		animationTimer.start();
	}

	/** reshape canvas */
	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {
		// The wrapper is reset before any early return, so a resize with no sets still updates the
		// GL viewport state.
		glWrapper.reset(drawable);

		if (pixelsets.isEmpty())
			return;

		for (PixelSet ps : pixelsets.values()) {
			resizePixelSet(ps); // resize pixelsets
		}

		repaint();
	}

	/** returns the scale of a pixel set (temporary sets use the active one) */
	public double getScale(String pixelSet) {
		// A "temp" copy uses the scale of the set it was copied from, which activePixelSet names.
		if (pixelSet.contains("temp"))
			return pixelsets.get(activePixelSet).scale;
		return pixelsets.get(pixelSet).scale;
	}

	/** display pixelsets */
	public void display(GLAutoDrawable drawable) {
		// clear canvas
		glWrapper.clear(0, 0, 0);

		// The static branch needs no transition pair and no running timer; if the timer runs but
		// the pair is cleared, only the cleared background remains for that frame.
		GL gl = drawable.getGL();

		// check if we are in between histogram transitions
		if (fromPixelSet == null || toPixelSet == null || pixelsets == null) {
			// otherwise just draw the histogram
			if (animationTimer == null && displayedPixelSet != null) {
				// set perspective
				double panX_t = pixelsetcameras.get(displayedPixelSet)
						.getPanX();
				double panY_t = pixelsetcameras.get(displayedPixelSet)
						.getPanY();
				double zoom_t = pixelsetcameras.get(displayedPixelSet)
						.getZoom();

				glWrapper.setOrthographicPerspective(panX_t, panY_t, zoom_t);

				// set camera
				PlotType plotType = getPlotType(displayedPixelSet);
				float point_size = plotType.getPointSize();

				// draw background
				glWrapper.setColor(0.5f, 0.5f, 0.5f);
				// This rectangle covers exactly the viewport in world coordinates: its corner is
				// the world point under screen (0,0), which matches getWorldCoordinateX. With panX
				// 100 and zoom 2 on an 800-pixel width it spans x from -25 to 375.
				glWrapper.drawRectangle(-panX_t / 2 / zoom_t, -panY_t / 2
						/ zoom_t, glWrapper.getWidth() / zoom_t, glWrapper.getHeight()
						/ zoom_t, true);

				// draw pixels
				glWrapper.setPointSize((float) (point_size
						* getScale(displayedPixelSet) * zoom_t));
				displayStaticPixels(gl, pixelsets.get(displayedPixelSet));

				// draw scales
				for (Scale scale : pixelsets.get(displayedPixelSet).getScales())
					displayScale(gl, scale, 1);

				// Calling repaint from inside display schedules another frame, so while a nonempty
				// selection is shown passively the canvas keeps redrawing continuously.
				if (selection != null && !selection.isEmpty()) {
					
					if (manipulateSelection.isVisible()) {
						manipulateSelection.draw(gl);
					} else if (!selectionDrag){
						if (displayedPixelSet.contains("Image")) {
							if (FEEDBACK_SELECTION_IMAGE) {
								manipulateSelection.drawPassiveWidget(gl);
								repaint();
							}
						} else {
							if (FEEDBACK_SELECTION_HISTOGRAMS) {
								manipulateSelection.drawPassiveWidget(gl);
								repaint();

							}
						}
					}
				}

				// draw scale title
				for (Scale scale : pixelsets.get(displayedPixelSet).getScales())
					displayScaleTitle(gl, scale, 1);

				// set perspective
				glWrapper.setOrthographicPerspective(0, 0, 1);

				// draw widget overlay
				if (selectionWidget != null)
					selectionWidget.draw(gl);

				// draw brush overlay
				if (brushPaint.isVisible()) {
					// Like the selection widget above, the brushes are in screen coordinates, so
					// they are drawn only after the camera has been reset to pan 0 and zoom 1.
					brushPaint.draw(gl);
				}

				// draw brush overlay
				if (brushSelection.isVisible()) {
					brushSelection.draw(gl);
				}
			}
		} else {// otherwise animate histogram transition
				// compute interpolated camera perspective
			double t = siso.get(animation_t);
			PixelSetCamera src = pixelsetcameras.get(fromPixelSet);
			PixelSetCamera dst = pixelsetcameras.get(toPixelSet);
			double zoom_t = src.getZoom() * (1 - t) + dst.getZoom() * t;
			double panX_t = src.getPanX() * (1 - t) + dst.getPanX() * t;
			double panY_t = src.getPanY() * (1 - t) + dst.getPanY() * t;

			PlotType fromType = getPlotType(fromPixelSet);
			PlotType toType = getPlotType(toPixelSet);

			// The point size blends base size times scale at each end. From an image with scale 1
			// to a histogram with scale 2, at t = 0.5 it is 0.55 + 1.2 = 1.75, and zoom then
			// multiplies it.
			float point_size = (float) (fromType.getPointSize()
					* getScale(fromPixelSet) * (1 - t) + toType.getPointSize()
					* getScale(toPixelSet) * t);
			glWrapper.setOrthographicPerspective(panX_t, panY_t, zoom_t);
			// set camera

			// draw background
			glWrapper.setColor(0.5f, 0.5f, 0.5f);
			glWrapper.drawRectangle(-panX_t / 2 / zoom_t, -panY_t / 2 / zoom_t,
					glWrapper.getWidth() / zoom_t, glWrapper.getHeight() / zoom_t,
					true);

			// draw pixels
			glWrapper.setPointSize((float) (point_size * zoom_t));
			displayAnimatedPixels(gl, pixelsets.get(fromPixelSet),
					pixelsets.get(toPixelSet), t);

			// draw scales
			final float acc = 4.0f;
			// Controls how long the histogram widget is displayed. The smaller
			// the number, the longer.
			// When a transition to a new view is launched the histogram keeps
			// the same as the original view
			if (!fromPixelSet.contains("temp")) {
				// Scale opacity uses the raw animation_t. The source scales fade from 1 to 0 over
				// the first fifth of the run (max(0, (1-a)*5-4)) and the target scales fade in
				// over the last fifth; at a = 0.1 the source is at 0.5 and the target at 0. A
				// "temp" source is a copy of the target's kind, so the target scales are simply
				// held at full opacity.
				for (Scale scale : pixelsets.get(fromPixelSet).getScales())
					displayScale(gl, scale,
							Math.max(0, (1 - (float) animation_t) * (1 + acc)
									- acc));
				for (Scale scale : pixelsets.get(toPixelSet).getScales())
					displayScale(gl, scale, Math.max(0, (float) animation_t
							* (1 + acc) - acc));
			} else {
				for (Scale scale : pixelsets.get(toPixelSet).getScales()) {
					displayScale(gl, scale, 1f);
				}
			}

			// While a selection exists during a transition, each frame requests another, so the
			// widget follows the moving pixels.
			if (selection != null && !selection.isEmpty()){
				if (manipulateSelection.isVisible()) {
					manipulateSelection.draw(gl);
					repaint();
				} else if (FEEDBACK_SELECTION_ANIMATION) {
					manipulateSelection.drawPassiveWidget(gl);
					repaint();
				}

			}
			
			// draw scale title
			// same as above: controlling the duration of widget display
			if (!fromPixelSet.contains("temp")) {
				// Titles use the same fade windows as the scales above.
				for (Scale scale : pixelsets.get(fromPixelSet).getScales())
					displayScaleTitle(gl, scale, Math.max(0, (1 - (float) animation_t) * (1 + acc) - acc));
				for (Scale scale : pixelsets.get(toPixelSet).getScales())
					displayScaleTitle(gl, scale, Math.max(0, (float) animation_t * (1 + acc) - acc));
			} else {
				for (Scale scale : pixelsets.get(toPixelSet).getScales()) {
					displayScaleTitle(gl, scale, 1f);
				}
			}

		}
		// Every path, including an empty canvas, ends here so the cleared frame is pushed out.
		glWrapper.flush();
	}

	/** display static pixelset */
	protected void displayStaticPixels(GL gl, PixelSet pixelset) {
		if (pixelset == null)
			return;

		// Pixels are drawn in the order named by pixelorder; each order entry is an index into the
		// pixel array, and later vertices overdraw earlier ones.
		gl.getGL2().glBegin(GL.GL_POINTS);

		Pixel[] pixelsarray = pixelset.getPixels();
		int count = pixelset.getPixelCount();

		if (selection.isEmpty()) {
			PixelSetOrder pixelsorder = pixelsetorders.get(pixelorder);

			// display all pixels, faded while a selection is dragged
			for (int i = 0; i < count; ++i) {
				int i_lut = pixelsorder.getPixel(i);
				Pixel p = pixelsarray[i_lut];
				// Channels are cast to byte for glColor3ub, which reads them as unsigned, so 200
				// becomes the byte -56 and still draws as 200.
				if (!selectionDrag)
					gl.getGL2().glColor3ub((byte) p.r, (byte) p.g, (byte) p.b);
				else
					gl.getGL2().glColor3ub((byte) ((p.r + tr128) / tr1),
							(byte) ((p.g + tr128) / tr1),
							(byte) ((p.b + tr128) / tr1));
				gl.getGL2().glVertex2d(p.x, p.y);
			}
		} else {
			// Unselected pixels are drawn faded in a first pass and selected pixels in their own
			// colors in a second pass, so selected pixels always end up on top.
			PixelSetOrder pixelsorder = pixelsetorders.get(pixelorder);

			// display unselected pixels in gray pixel density mode
			for (int i = 0; i < count; ++i) {
				int i_lut = pixelsorder.getPixel(i);
				Pixel p = pixelsarray[i_lut];
				if (p.selected)
					continue;
				gl.getGL2().glColor3ub((byte) ((p.r + tr128) / tr1),
						(byte) ((p.g + tr128) / tr1),
						(byte) ((p.b + tr128) / tr1));

				gl.getGL2().glVertex2d(p.x, p.y);
			}

			// display selected pixels in their own color
			for (int i = 0; i < count; ++i) {
				int i_lut = pixelsorder.getPixel(i);
				Pixel p = pixelsarray[i_lut];
				if (!p.selected)
					continue;
				gl.getGL2().glColor3ub((byte) (p.r), (byte) (p.g), (byte) (p.b));
				gl.getGL2().glVertex2d(p.x, p.y);
			}
		}

		gl.getGL2().glEnd();
	}

	/** display animated pixel set */
	protected void displayAnimatedPixels(GL gl, PixelSet src, PixelSet dst,
			double t) {
		// When the selection is manipulated while animating into a "Color" set, the pixels move
		// together instead of staggered.
		if (staggeredAnimation) {
			if (mode == Mode.MANIPULATE_SELECTION
					&& toPixelSet.contains("Color")) {
				displayPixelsAllAtOnce(gl, src, dst, t);
			} else {
				displayStaggeredPixels(gl, src, dst, t);
			}
		}

		else
			displayPixelsAllAtOnce(gl, src, dst, t);
	}

	/** display both pixel sets and interpolate between their locations */
	protected void displayPixelsAllAtOnce(GL gl, PixelSet src, PixelSet dst,
			double t) {
		gl.getGL2().glBegin(GL.GL_POINTS);
		Pixel[] srcpixelsarray = src.getPixels();
		Pixel[] dstpixelsarray = dst.getPixels();
		int count = src.getPixelCount();

		PixelSetOrder pixelsorder = pixelsetorders.get(pixelorder);

		// The bounds start inverted, so the first selected point sets them.
		double xmin = Double.MAX_VALUE;
		double xmax = Double.MIN_VALUE;
		double ymin = Double.MAX_VALUE;
		double ymax = Double.MIN_VALUE;

		// unselected pixels are drawn faded, only when there is a selection
		if (!hideUnselected) {
			for (int i = 0; i < count; ++i) {
				int i_lut = pixelsorder.getPixel(i);
				Pixel p1 = srcpixelsarray[i_lut];
				if (selection.isEmpty() || p1.isSelected())
					continue;
				Pixel p2 = dstpixelsarray[i_lut];
				double px = p1.x * (1 - t) + p2.x * t;
				double py = p1.y * (1 - t) + p2.y * t;
				gl.getGL2().glColor3ub((byte) ((p1.r + tr128) / tr1),
						(byte) ((p1.g + tr128) / tr1),
						(byte) ((p1.b + tr128) / tr1));

				gl.getGL2().glVertex2d(px, py);

			}
		}

		// selected (or all, without selection) pixels in decreasing order
		for (int i = count - 1; i >= 0; --i) {
			int i_lut = pixelsorder.getPixel(i);
			Pixel p1 = srcpixelsarray[i_lut];
			if ((!selection.isEmpty()) && !p1.isSelected())
				continue;
			Pixel p2 = dstpixelsarray[i_lut];
			double px = p1.x * (1 - t) + p2.x * t;
			double py = p1.y * (1 - t) + p2.y * t;
			gl.getGL2().glColor3ub((byte) (p1.r), (byte) (p1.g),
					(byte) (p1.b));

			gl.getGL2().glVertex2d(px, py);

			xmin = px < xmin ? px : xmin;
			xmax = px > xmax ? px : xmax;
			ymin = py < ymin ? py : ymin;
			ymax = py > ymax ? py : ymax;

			// The widget bounds are updated on each vertex with the running extent of the
			// interpolated selected points, so after the loop they enclose the whole selection at
			// this t.
			manipulateSelection.setBounds(xmin, xmax, ymin, ymax);
		}

		gl.getGL2().glEnd();

		if (selection != null && manipulateSelection.isVisible())
			manipulateSelection.draw(gl);

	}

	/** display both pixel sets and interpolate between their locations */
	protected void displayStaggeredPixels(GL gl, PixelSet src, PixelSet dst,
			double t) {
		if (src == null || dst == null)
			return;

		double xmin = Double.MAX_VALUE;
		double xmax = Double.MIN_VALUE;
		double ymin = Double.MAX_VALUE;
		double ymax = Double.MIN_VALUE;

		Pixel[] srcpixelsarray = src.getPixels();
		Pixel[] dstpixelsarray = dst.getPixels();
		double[] p_coord = new double[2];
		int count = src.getPixelCount();
		// Each draw index starts moving delay later than the one before and travels over half the
		// t range; with 1000 pixels, draw index 400 starts at t = 0.2 and arrives at 0.7, and the
		// last pixel arrives just before t = 1.
		double delay = 0.5 / count;

		PixelSetOrder pixelsorder = pixelsetorders.get(pixelorder);

		// when animating back to the image, keep the order of the source set
		if (toPixelSet.contains("Image"))
			pixelsorder = pixelsetorders.get(fromPixelSet);

		gl.getGL2().glBegin(GL.GL_POINTS);

		if (selection.isEmpty()) {
			for (int i = 0; i < count; i++) {
				int i_lut = pixelsorder.getPixel(i);
				Pixel p1 = srcpixelsarray[i_lut];
				Pixel p2 = dstpixelsarray[i_lut];
				interpolateStaggeredCoordinates(p1, p2, t, i, delay, p_coord);
				gl.getGL2().glColor3ub((byte) (p1.r), (byte) (p1.g),
						(byte) (p1.b));

				gl.getGL2().glVertex2d(p_coord[0], p_coord[1]);
			}
		} else {

			if (!hideUnselected) {
				{// else display gray unselected pixels (in pixel density mode)
					for (int i = 0; i < count; i++) {
						int i_lut = pixelsorder.getPixel(i);

						Pixel p1 = srcpixelsarray[i_lut];
						Pixel p2 = dstpixelsarray[i_lut];
						if (p1.selected)
							continue;
						interpolateStaggeredCoordinates(p1, p2, t, i, delay,
								p_coord);
						gl.getGL2().glColor3ub(
								(byte) ((p1.r + tr128) / tr1),
								(byte) ((p1.g + tr128) / tr1),
								(byte) ((p1.b + tr128) / tr1));

						gl.getGL2().glVertex2d(p_coord[0], p_coord[1]);

					}
				}
			}
			{// display selected points in regular mode

				for (int i = 0; i < count; i++) {
					int i_lut = pixelsorder.getPixel(i);
					Pixel p1 = srcpixelsarray[i_lut];
					Pixel p2 = dstpixelsarray[i_lut];
					if (!p1.selected)
						continue;
					interpolateStaggeredCoordinates(p1, p2, t, i, delay,
							p_coord);
					double px = p_coord[0];
					double py = p_coord[1];

					gl.getGL2().glColor3ub((byte) (p1.r), (byte) (p1.g),
							(byte) (p1.b));
					gl.getGL2().glVertex2d(px, py);

					xmin = px < xmin ? px : xmin;
					xmax = px > xmax ? px : xmax;
					ymin = py < ymin ? py : ymin;
					ymax = py > ymax ? py : ymax;

					manipulateSelection.setBounds(xmin, xmax, ymin, ymax);

				}
			}
		}
		gl.getGL2().glEnd();

		if (selection != null && manipulateSelection.isVisible())
			manipulateSelection.draw(gl);
	}

	/** interpolate a pair of source/destination pixels */
	protected void interpolateStaggeredCoordinates(Pixel p1, Pixel p2, double t,
			double i, double delay, double[] p_coord) {
		// Pixel i is at its source until t reaches i_delay and at its destination from i_delay +
		// 0.5; in between it moves linearly. For i_delay = 0.2 and t = 0.45 the source weight is 1
		// - 0.25*2 = 0.5.
		double i_delay = delay * i;
		double p1factor = 1; // weight of the source position

		if (i_delay >= t) { // 1st case: only source is used
			p1factor = 1;
		} else if (0.5 + i_delay <= t) { // 2nd case: only destination is used
			p1factor = 0;
		} else { // 3rd case: linear interpolation between source and
					// destination
			p1factor = 1 - (t - i_delay) * 2;
		}

		double p2factor = 1 - p1factor;
		p_coord[0] = p1.x * p1factor + p2.x * p2factor;
		p_coord[1] = p1.y * p1factor + p2.y * p2factor;
	}

	/** apply paint modifications on the pixelset */
	public void applyPaint(Shape shape, Color color) {
		// The shape is in world coordinates of the displayed set. With an empty selection every
		// pixel inside it is recolored; otherwise only selected pixels inside it are recolored.
		PixelSet pixelset = pixelsets.get(displayedPixelSet);

		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();

		for (int i = 0; i < pixelset.getPixelCount(); ++i) {
			Pixel p = pixelset.getPixel(i);

			boolean contains = shape.contains(p.x, p.y);

			// nothing selected - change every pixel within the shape (even if
			// unselected)
			if (selection.isEmpty() && contains) {
				pixelset.getPixel(i).setColor(r, g, b);
			} else if (selection.contains(i) && contains) {
				// some are selected - change only those who are selected
				pixelset.getPixel(i).setColor(r, g, b);
			}
		}

		repaint();
	}

	/**
	 * Recolors every selected index of the displayed set, then passes the set to the parent so the
	 * other views receive the same paint.
	 */
	public void paintSelection(Color color) {
		PixelSet pixelset = pixelsets.get(displayedPixelSet);

		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();

		// need to check all selections
		boolean[] sel = selection.getItems();
		for (int i = 0; i < sel.length; ++i) {
			if (sel[i])
				pixelset.getPixel(i).setColor(r, g, b);
		}

		parent.applyPaintForAllViews(pixelset);
	}

	public PlotType getPlotType(String pixelSet) {
		// The kind is chosen by substring: a name containing "Image" is drawn as the image, one
		// containing "Color" as a scatterplot, and anything else as a histogram; "temp" resolves
		// through activePixelSet.
		String set = pixelSet.contains("temp") ? activePixelSet : pixelSet;

		if (set.contains("Image"))
			return PlotType.IMAGE;
		if (set.contains("Color"))
			return PlotType.SCATTERPLOT;
		return PlotType.HISTOGRAM;
	}

	/** propagate paint modifications from one view to all other views */
	protected void propagatePaint(String fromPixelSet, String toPixelSet) {
		// The rebuild reads its colors from the image set, so the image must already carry the new
		// paint, as finalizePaint ensures.
		PixelSet image = pixelsets.get("Image");

		// copy the paint to the target pixel set
		pixelsets.get(toPixelSet).applyPaint(pixelsets.get(fromPixelSet));

		if (!toPixelSet.contains("Image")) {

			ColorAxis axis = coloraxis.get(toPixelSet);
			PixelSet histogram = new PixelSet();

			PixelSetOrder order = new PixelSetOrder();

			// A scatterplot is rebuilt from the "color_x" and "color_y" axes; an exception is
			// printed, and the unfilled set and order are still installed below.
			if (toPixelSet.contains("Color")
					|| (toPixelSet.contains("temp") && activePixelSet
							.contains("Color"))) {
				try {
					ColorAxis xaxis = coloraxis.get("color_x");
					ColorAxis yaxis = coloraxis.get("color_y");
					ScatterplotBuilder.computeScatterplot(image, histogram,
							xaxis, yaxis);
					order = OrderBuilder.computeScatterplotOrder(histogram);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				histogramBuilder.computeHistogram(image, histogram, axis, false);
				histogram.setMaxSize(255,
						image.getBounds().getHeight() * 1.25);

				order = OrderBuilder.computeHistogramOrder(histogram);

			}

			// The rebuilt set replaces the old one and is resized by addPixelSet; it has no
			// selection yet, so it is flagged for animateToPixelSet to apply.
			dirtyselection.put(toPixelSet, true);

			addPixelSetOrder(toPixelSet, order);
			addPixelSet(toPixelSet, histogram);

		}
	}

	/**
	 * Copies colors into the displayed set only and flags every other set, so each picks up the
	 * paint when the canvas next animates to it.
	 */
	public void setPixelSetPaint(PixelSet src) {
		applyPixelSetPaint(src);
		for (String set : pixelsets.keySet())
			dirtypaint.put(set, true);
		dirtypaint.put(displayedPixelSet, false);
	}

	/**
	 * Colors are copied by index, so src needs at least as many pixels as the displayed set.
	 */
	public void applyPixelSetPaint(PixelSet src) {
		PixelSet pixelset = pixelsets.get(displayedPixelSet);
		int i = 0;
		for (Pixel p : pixelset.getPixels())
			p.copyColor(src.getPixel(i++));

		repaint();
	}

	/** animate dirty paint state on the pixels */
	public void animateDirtyPaint() {
		// Passing false keeps this view from asking the parent to animate the other views again.
		evtHandler.finalizePaint(false);
	}

	/**
	 * set pixels inside given shape and combine with selection using given
	 * operation
	 */
	protected void setSelection(Shape shape, Operation selectionop) {
		// The shape is in world coordinates. The per-pixel hits go into tmpSelection and are
		// combined with the shared selection by the operation; the result is then passed to the
		// parent for every view.
		PixelSet pixelset = pixelsets.get(displayedPixelSet);

		for (int i = 0; i < pixelset.getPixelCount(); ++i) {
			Pixel pix = pixelset.getPixel(i);
			tmpSelection.set(i, shape.contains(pix.x, pix.y));
		}

		switch (selectionop) {
		case REPLACE:
			selection.replace(tmpSelection);
			break;
		case INTERSECTION:
			selection.intersection(tmpSelection);
			break;
		case UNION:
			selection.union(tmpSelection);
			break;
		case DIFFERENCE:
			selection.difference(tmpSelection);
			break;
		default:
			break;
		}

		parent.setSelectionForAllViews(selection);
	}

	/**
	 * Only the displayed set gets the new selection at once; the other sets are flagged and
	 * receive it in animateToPixelSet.
	 */
	public void setSelection(Selection newselection) {
		selection.replace(newselection);

		PixelSet pixelset = pixelsets.get(displayedPixelSet);

		pixelset.applySelection(selection);
		// mark all pixelsets as "dirty" (not displaying current selection)
		for (String set : pixelsets.keySet())
			dirtyselection.put(set, true);
		dirtyselection.put(displayedPixelSet, false);
	}

	/**
	 * The widget bounds enclose all selected pixels of the displayed set.
	 */
	public void updateSelectionBounds() {
		PixelSet pixelset = pixelsets.get(displayedPixelSet);

		if (pixelset == null || selection == null)
			return;

		double xmin = Double.MAX_VALUE;
		double xmax = Double.MIN_VALUE;
		double ymin = Double.MAX_VALUE;
		double ymax = Double.MIN_VALUE;

		for (Pixel p : pixelset.getPixels()) {
			if (p.selected) {
				if (p.x < xmin)
					xmin = p.x;
				if (p.x > xmax)
					xmax = p.x;
				if (p.y < ymin)
					ymin = p.y;
				if (p.y > ymax)
					ymax = p.y;
			}
		}

		manipulateSelection.setBounds(xmin, xmax, ymin, ymax);
	}

	/**
	 * Stretching maps the selected x range onto a new range with x' = a*x + b and shifts each
	 * pixel's color by x' - x along the axis. With min 10, max 30 and a right-border drag of dx =
	 * 10, the target is 10..40, a = 1.5 and b = -5; a pixel at 20 goes to 25 and its color shift
	 * is 20*0.5 - 5 = 5. Equal min_x and max_x give a zero denominator.
	 */
	public void stretchSelection(double positionX, double positionY) {

		if (displayedPixelSet.contains("Image"))
			return;

		ColorAxis axis = coloraxis.get(activePixelSet);

		if (axis != null) {
			int[] rgb = new int[3];

			double dx = manipulateSelection.getDx();

			double dest_min_x = min_x
					+ (manipulateSelection.leftborder() ? dx : 0.0);
			double dest_max_x = max_x
					+ (manipulateSelection.rightborder() ? dx : 0.0);

			// transform: source --> destination
			double a = (dest_max_x - dest_min_x) / (max_x - min_x);
			double b = dest_min_x - a * min_x;

			int i = 0;
			PixelSet currentPixelSet = pixelsets.get(displayedPixelSet);

			// The starting positions and colors come from initialPixelSet, while the new colors go
			// into the widget's pixel copy at the same index.
			for (Pixel p : initialPixelSet.getPixels()) {
				if (p.selected) {
					if (!DYNAMIC_UPDATE_ACTIVE_VIEW)
						currentPixelSet.getPixel(i).x = a * p.x + b;

					axis.getPannedRGB(p.r, p.g, p.b, (p.x * (a - 1) + b), rgb);
					validateRGB(rgb);
					manipulateSelection.setPixelColor(i, rgb[0], rgb[1], rgb[2]);

				}
				++i;
			}
		}

		// The widget's recolored set is pushed to every view; with dynamic update, finalizePaint
		// rebuilds this plot from the image and animates to it.
		repaint();

		// propagate the manipulation to the other views
		parent.applyPaintForAllViews(manipulateSelection.getPixelSet());
		if (DYNAMIC_UPDATE_ACTIVE_VIEW)
			evtHandler.finalizePaint(false);
		if (DYNAMIC_UPDATE_SECONDARY_VIEWS)
			parent.animateDirtyPaintForAllViews(parentView.getViewID());
	}

	/**
	 * Clamps each channel into 0..255 in place; -12 becomes 0 and 300 becomes 255.
	 */
	public void validateRGB(int[] rgb) {
		if (rgb[0] < 0)
			rgb[0] = 0;
		else if (rgb[0] > 255)
			rgb[0] = 255;

		if (rgb[1] < 0)
			rgb[1] = 0;
		else if (rgb[1] > 255)
			rgb[1] = 255;

		if (rgb[2] < 0)
			rgb[2] = 0;
		else if (rgb[2] > 255)
			rgb[2] = 255;
	}

	/**
	 * A set with a color axis is a histogram: the drag shifts the color of each selected pixel by
	 * the horizontal world offset. Without an axis the set is taken as a scatterplot, and the x
	 * and y offsets, divided by the scatter zoom, are applied through the two color axes in turn.
	 */
	public void panSelection(double positionX, double positionY) {

		double world_dx = manipulateSelection.getDx();

		if (activePixelSet.contains("Image"))
			return;
		ColorAxis axis = coloraxis.get(activePixelSet);

		if (axis != null) {
			int[] rgb = new int[3];
			int i = 0;
			PixelSet currentPixelSet = pixelsets.get(displayedPixelSet);

			for (Pixel p : initialPixelSet.getPixels()) {
				if (p.selected) {
					if (!DYNAMIC_UPDATE_ACTIVE_VIEW)
						currentPixelSet.getPixel(i).x = p.x + world_dx;

					axis.getPannedRGB(p.r, p.g, p.b, world_dx, rgb);

					validateRGB(rgb);

					manipulateSelection.setPixelColor(i, rgb[0], rgb[1],
							rgb[2]);
				}
				++i;
			}

		} else {
			try {
				ColorAxis xaxis = coloraxis.get("color_x");
				ColorAxis yaxis = coloraxis.get("color_y");

				double world_dy = manipulateSelection.getDy();
				int[] rgb = new int[3];
				int i = 0;
				PixelSet currentPixelSet = pixelsets.get(displayedPixelSet);

				for (Pixel p : initialPixelSet.getPixels()) {
					if (p.selected) {
						if (!DYNAMIC_UPDATE_ACTIVE_VIEW) {
							currentPixelSet.getPixel(i).x = p.x + world_dx;
							currentPixelSet.getPixel(i).y = p.y + world_dy;
						}

						xaxis.getPannedRGB(p.r, p.g, p.b, world_dx
								/ currentPixelSet.getScatterZoomX(), rgb);
						yaxis.getPannedRGB(rgb[0], rgb[1], rgb[2], world_dy
								/ currentPixelSet.getScatterZoomY(), rgb);
						validateRGB(rgb);

						// A pixel whose panned color clamps to pure black is removed from the
						// widget copy, from initialPixelSet and from the shared selection, so
						// later drag events no longer move it.
						if (rgb[0] == 0 && rgb[1] == 0 && rgb[2] == 0) {
							// pixels panned to black drop out of the selection
							manipulateSelection.getPixel(i).selected = false;
							p.selected = false;
							selection.remove(p.id);
						} else {
							manipulateSelection.setPixelColor(i, rgb[0],
									rgb[1], rgb[2]);
						}
					}
					++i;
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		repaint();

		// propagate the manipulation to the other views
		parent.applyPaintForAllViews(manipulateSelection.getPixelSet());
		if (DYNAMIC_UPDATE_ACTIVE_VIEW)
			evtHandler.finalizePaint(false);

		if (DYNAMIC_UPDATE_SECONDARY_VIEWS) {
			parent.animateDirtyPaintForAllViews(parentView.getViewID());
		}
	}

	/** display histogram scale */
	protected void displayScale(GL gl, Scale scale, float opacity) {
		// Each adjacent pair of colors gives one gradient quad placed at the positions' fractions
		// of the bounds; horizontal scales lie 5 to 15 units past bounds.y, and vertical ones 5 to
		// 15 units left of bounds.x. Alpha is opacity*255, so 0.5 gives 127.
		double offset = 5; // start is 5 pixels away from bottom (of color axis)
							// or left (of color axis)
		double thickness = 10; // thickness of scale

		// Add transparency (control the overlaying of the widget)

		// Horizontal scales
		if (scale.horizontal) { // scale is drawn on the bottom
			for (int i = 0; i < scale.colors.length - 1; ++i) {
				gl.getGL2().glBegin(GL2.GL_QUADS);
				gl.getGL2().glColor4ub(
						(byte) scale.colors[i].getRed(),
						(byte) scale.colors[i].getGreen(),
						(byte) scale.colors[i].getBlue(),
						(byte) (opacity * 255));
				gl.getGL2().glVertex2d(
						scale.bounds.x + scale.positions[i] * scale.bounds.width,
						scale.bounds.y + offset);
				gl.getGL2().glVertex2d(
						scale.bounds.x + scale.positions[i] * scale.bounds.width,
						scale.bounds.y + offset + thickness);
				gl.getGL2().glColor4ub(
						(byte) scale.colors[i + 1].getRed(),
						(byte) scale.colors[i + 1].getGreen(),
						(byte) scale.colors[i + 1].getBlue(),
						(byte) (opacity * 255));
				gl.getGL2().glVertex2d(
						scale.bounds.x + scale.positions[i + 1]
								* scale.bounds.width,
						scale.bounds.y + offset + thickness);
				gl.getGL2().glVertex2d(
						scale.bounds.x + scale.positions[i + 1]
								* scale.bounds.width, scale.bounds.y + offset);
				gl.getGL2().glEnd();
			}
		} else {// vertical scale
			for (int i = 0; i < scale.colors.length - 1; ++i) {
				gl.getGL2().glBegin(GL2.GL_QUADS);
				gl.getGL2()
						.glColor4ub(
								(byte) scale.colors[i].getRed(),
								(byte) scale.colors[i].getGreen(),
								(byte) scale.colors[i].getBlue(),
								(byte) (opacity * 255));

				gl.getGL2().glVertex2d(scale.bounds.x - thickness - offset,
						scale.bounds.y + scale.positions[i] * scale.bounds.height);
				gl.getGL2().glVertex2d(scale.bounds.x - offset,
						scale.bounds.y + scale.positions[i] * scale.bounds.height);

				gl.getGL2()
						.glColor4ub(
								(byte) scale.colors[i + 1].getRed(),
								(byte) scale.colors[i + 1].getGreen(),
								(byte) scale.colors[i + 1].getBlue(),
								(byte) (opacity * 255));

				gl.getGL2()
						.glVertex2d(
								scale.bounds.x - offset,
								scale.bounds.y + scale.positions[i + 1]
										* scale.bounds.height);
				gl.getGL2().glVertex2d(
						scale.bounds.x - thickness - offset,
						scale.bounds.y + scale.positions[i + 1]
								* scale.bounds.height);
				gl.getGL2().glEnd();
			}
		}
	}

	/** display histogram scale title */
	protected void displayScaleTitle(GL gl, Scale scale, float opacity) {
		// Only horizontal scales with a title draw one. The label goes 4 units right of the scale
		// and at the top of the displayed set's bounds, over a gray box at two thirds of the
		// text's opacity.
		if (scale.horizontal && scale.title != null) // title on the top and
														// upper right corner
		{
			PixelSet pixels = pixelsets.get(displayedPixelSet);
			double x = scale.bounds.x + 4;
			double y = pixels.getBounds().y + 6;
			int w = glut.glutBitmapLength(GLUT.BITMAP_HELVETICA_18,
					scale.title);
			int h = 18;

			gl.getGL2().glColor4ub((byte) 128, (byte) 128, (byte) 128,
					(byte) (opacity * 170));

			GLUtils.drawFilledRectangle(gl, x - 1, y + 3, x + w + 1, y - h + 1);

			gl.getGL2().glColor4ub((byte) 170, (byte) 170,
					(byte) 170, (byte) (opacity * 255));

			gl.getGL2().glRasterPos2d(x, y);
			glut.glutBitmapString(GLUT.BITMAP_HELVETICA_18, scale.title);
		}
	}

	public void displayChanged(GLAutoDrawable drawable,
			boolean modeChanged, boolean deviceChanged) {
	}

	public void dispose(GLAutoDrawable drawable) {
	}

	/*************************************************************************************************************
	 * 
	 * Related to mouse event handling to support animated pixel painting
	 * 
	 * for pixel selection
	 *************************************************************************************************************
	 */

	public void setSelectionDrag() {
		// Set when a rectangle, lasso or brush drag starts and cleared on release; it fades the
		// static display while no selection exists yet.
		selectionDrag = true;
	}

	public void unsetSelectionDrag() {
		selectionDrag = false;
	}

	/**
	 * Transparency 0 makes the fade formula the identity, so unselected pixels show their true
	 * colors during the drag. Calling this or setActiveManipulationDrag twice before
	 * unsetManipulationDrag overwrites the saved value.
	 */
	public void setManipulationDrag() {
		saveLocationsBounds();
		transparencyDrag = transparency;
		transparency = 0;
		tr128 = transparency * 128;
		tr1 = transparency + 1;
		repaint();
	}

	/**
	 * Transparency 1 gives (c + 128) / 2, a light fade: 0 becomes 64 and 255 becomes 191.
	 */
	public void setActiveManipulationDrag() {
		saveLocationsBounds();
		transparencyDrag = transparency;
		transparency = 1;
		tr128 = transparency * 128;
		tr1 = transparency + 1;
		repaint();
	}

	/**
	 * Restores the transparency saved when the drag began and recomputes both derived values.
	 */
	public void unsetManipulationDrag() {
		saveLocationsBounds();
		transparency = transparencyDrag;
		tr128 = transparency * 128;
		tr1 = transparency + 1;
		repaint();
	}

	/*************************************************************************************************************
	 * 
	 * Handle mouse events
	 * 
	 *************************************************************************************************************
	 */
	public class PixelCanvasEventHandler implements MouseListener,
			MouseMotionListener, MouseWheelListener {
		/**
		 * Point of the last event: right drags measure from the press point, while left drags move
		 * it after each event so pan deltas are incremental.
		 */
		private Point mouseDown;
		private Boolean isMouseLeftDown = false;
		private Boolean isMouseRightDown = false;
		private double initialTimeAnimation;

		/**
		 * Field initializers built the widgets before this handler existed, so this is where they
		 * get their handler.
		 */
		public PixelCanvasEventHandler()
		{
			brushSelection.setHandler(this);
			brushPaint.setHandler(this);

			manipulateSelection.setHandler(this);
		}

		/**
		 * For rectangle, lasso and brush selection, a plain left click with the replace operation
		 * ends by clearing the selection; brush paint hands the click to the brush, and other
		 * modes ignore it.
		 */
		public void mouseClicked(MouseEvent evt) {
			// a left click in a selection mode clears a replacing selection
			if (evt.getButton() != MouseEvent.BUTTON1)
				return;

			switch (mode) {
			case RECTANGLE_SELECTION:
			case LASSO_SELECTION:
				break;
			case BRUSH_SELECTION:
				selectionWidget = brushSelection;
				selectionWidget.click(evt.getButton());
				break;
			case BRUSH_PAINT:
				brushPaint.click(evt.getButton());
				return;
			default:
				return;
			}

			if (operation == Operation.REPLACE)
				clearSelection();
		}

		/**
		 * Entering and leaving are forwarded to every widget that exists, so brushes can show or
		 * hide their outline.
		 */
		public void mouseEntered(MouseEvent e) {
			if (selectionWidget != null)
				selectionWidget.enter();
			if (brushSelection != null)
				brushSelection.enter();
			if (brushPaint != null)
				brushPaint.enter();

			if (manipulateSelection != null)
				manipulateSelection.enter();
		}

		public void mouseExited(MouseEvent e) {
			if (selectionWidget != null)
				selectionWidget.leave();
			if (brushSelection != null)
				brushSelection.leave();
			if (brushPaint != null)
				brushPaint.leave();

			if (manipulateSelection != null)
				manipulateSelection.leave();


		}

		/**
		 * The active set is recorded before the copy below, so a "temp" display keeps pointing at
		 * the real set; the copy of the displayed set is taken on every press, whatever the mode.
		 */
		public void mousePressed(MouseEvent evt) {

			mouseDown = evt.getPoint(); // right drag
			initialTimeAnimation = GetCurrentAnimationTime(); // right drag
			saveActivePixelSet();
			parent.saveActivePixelSetForAllViews();

			// needed to keep a permanent record of initial point set on each
			// manipulate canvas
			initialPixelSet = new PixelSet(
					pixelsets.get(displayedPixelSet));

			final int button = evt.getButton();

			if (button == MouseEvent.BUTTON1) {
				isMouseLeftDown = true;
				switch (mode) {
				case NAVIGATION:
					break;
				case RECTANGLE_SELECTION:
					if (operation == Operation.REPLACE)
						clearSelection();

					selectionWidget = new RectangleSelection(this,
							new Point2D.Double(evt.getX(), evt.getY()),
							operation);
					setSelectionDrag();
					break;
				case LASSO_SELECTION:
					if (operation == Operation.REPLACE)
						clearSelection();

					selectionWidget = new LassoSelection(this,
							new Point2D.Double(evt.getX(), evt.getY()),
							operation);

					setSelectionDrag();
					break;
				case BRUSH_SELECTION:
					if (operation == Operation.REPLACE)
						clearSelection();

					brushSelection.setOperation(operation);
					brushSelection.setHandler(this);
					selectionWidget = brushSelection;
					setSelectionDrag();
					break;
				case BRUSH_PAINT:
					break;
				case MANIPULATE_SELECTION:

					// The press point is stored in world coordinates, the coordinates the widget
					// uses for inside and border tests.
					double world_click_x = getWorldCoordinateX(mouseDown.getX());
					double world_click_y = getWorldCoordinateY(mouseDown.getY());
					manipulateSelection.setInitClick(new Point2D.Double(
							world_click_x, world_click_y));
					manipulateSelection.mousePress(button);
					manipulateSelection.setPixelSet(pixelsets
							.get(displayedPixelSet));
					// Only histogram-like sets have an axis under their own name; its range is
					// saved on the widget before the drag starts changing colors.
					ColorAxis axis = coloraxis.get(displayedPixelSet);
					if (axis != null)
						manipulateSelection
								.saveMinMaxAxis(coloraxis.get(displayedPixelSet));

					// Fades this view lightly and asks the parent to put the other views into
					// manipulation-drag state.
					setActiveManipulationDrag();
					parent.setManipulationDragForAllViews(parentView.viewID);

					break;
				default:
					break;
				}
			}

			else if (button == MouseEvent.BUTTON3) { // right button controls
												// the animation
				isMouseRightDown = true;
			}
		}

		/**
		 * The in-progress widget gets the release and is then dropped; brushes are moved to the
		 * release point so their outline follows.
		 */
		public void mouseReleased(MouseEvent e) {

			switch (mode) {
			case NAVIGATION:
				break;

			case RECTANGLE_SELECTION:
			case LASSO_SELECTION:
			case BRUSH_SELECTION:
				unsetSelectionDrag();
				break;
			case MANIPULATE_SELECTION:

				parent.unsetManipulationDragForAllViews();
			default:
				break;
			}

			if (selectionWidget != null) {
				selectionWidget.mouseRelease(e.getButton());
				selectionWidget = null;
				repaint();
			}

			brushSelection.move(new Point2D.Double(e.getX(), e.getY()));
			brushPaint.move(new Point2D.Double(e.getX(), e.getY()));

			if (mode == Mode.BRUSH_PAINT) {
				brushPaint.mouseRelease(e.getButton());
			}

			// Untoggling the boolean variables used to change the cursor and
			// actions
			isMouseLeftDown = false;
			isMouseRightDown = false;

			// give initialTimeAnimation and mouseDown values
			// from which you can animate back and forth.
			initialTimeAnimation = GetCurrentAnimationTime();
			mouseDown = e.getPoint();

			// Without dynamic update, positions changed during the drag are copied to the widget
			// here; the press copy is then emptied.
			if (mode == Mode.MANIPULATE_SELECTION) {
				if (!DYNAMIC_UPDATE_ACTIVE_VIEW)
					manipulateSelection
							.copyLocations(pixelsets.get(displayedPixelSet));
				manipulateSelection.mouseRelease(e.getButton());
				if (initialPixelSet != null)
					initialPixelSet.clear();
			}
		}

		public void mouseDragged(MouseEvent evt) {
			final Point e = evt.getPoint(); /* new position */
			if (isMouseRightDown) { // right drag
				final double maxPixelForAnimation = 400.0f;
				// 400 pixels of horizontal drag cover the whole animation: leftward drag moves
				// forward. From 0.5, dragging 100 pixels left gives 0.75. The result is clamped to
				// [0,1].
				double dist = initialTimeAnimation + ((mouseDown.x - e.x) / maxPixelForAnimation);
				if (dist > 1)
					dist = 1;
				if (dist < 0)
					dist = 0;

				SetUserControledAnimation(dist);
				repaint();

			} else if (isMouseLeftDown) { // left drag
				switch (mode) {
				case NAVIGATION:
					if (canPanAndZoom()) {
						// Screen x is zoom*world + panX/2, so changing pan by twice the mouse
						// delta moves the content exactly with the pointer.
						panX(2.0f * (e.x - mouseDown.x));
						panY(2.0f * (e.y - mouseDown.y));
					}
					break;
				case RECTANGLE_SELECTION:
				case LASSO_SELECTION:
				case BRUSH_SELECTION:
					selectionWidget.drag(new Point2D.Double(e.getX(), e.getY()));
					break;
				case BRUSH_PAINT:
					brushPaint.drag(new Point2D.Double(e.getX(), e.getY()));
					break;
				case MANIPULATE_SELECTION:
					Point2D screen_pos = evt.getPoint();
					double world_pos_x = getWorldCoordinateX(screen_pos.getX());
					double world_pos_y = getWorldCoordinateY(screen_pos.getY());
					manipulateSelection.setCurrentPosition(new Point2D.Double(
							world_pos_x, world_pos_y));

					// manipulate selection pans vertically only for the
					// scatterplot
					double panx = 0;
					double pany = 0;

					if (!displayedPixelSet.contains("Image")) {
						panx = getWorldCoordinateX(e.x)
								- getWorldCoordinateX(mouseDown.x);

						if (displayedPixelSet.contains("Color"))
							pany = getWorldCoordinateY(e.y)
									- getWorldCoordinateY(mouseDown.y);
					}

					if (!DYNAMIC_UPDATE_ACTIVE_VIEW)
						manipulateSelection.drag(new Point2D.Double(panx, pany));

					// Dragging inside the widget pans the selection's colors; dragging on a side
					// border stretches them.
					if (manipulateSelection.inside()) {
						panSelection(world_pos_x, world_pos_y);
					}

					else if (manipulateSelection.leftborder()
							|| manipulateSelection.rightborder())
						stretchSelection(e.getX(), e.getY());

					break;

				}

				mouseDown = e;
				repaint();
			}
		}

		/**
		 * Lets widgets that hold only the handler ask this canvas to redraw.
		 */
		public void repaintCanvas() {
			repaint();
		}

		/**
		 * Redraws the canvas of every view in the parent window.
		 */
		public void repaintAllCanvases() {
			for (PixelView v : parent.pixelViews) {
				v.canvas.repaint();
			}
		}

		public void mouseMoved(MouseEvent e) {
			Point2D pos = new Point2D.Double(e.getX(), e.getY());
			brushSelection.move(pos);
			brushPaint.move(pos);

			// Only manipulation mode converts the hover point to world coordinates, so the widget
			// can report inside or border for the cursor.
			if (mode == Mode.MANIPULATE_SELECTION) {
				manipulateSelection.move(new Point2D.Double(
						getWorldCoordinateX(e.getX()), getWorldCoordinateY(e
								.getY())));
				updateCursor();
			}

		}

		/**
		 * Zooms by 0.1 per wheel event, clamped to [0.1, 20], and keeps the world point under the
		 * pointer fixed. At world x 100 and zoom 1 to 1.1, dx is 10, pan changes by -20 and the
		 * screen x stays 1.1*100 - 10 = 100 plus the old offset.
		 */
		public void mouseWheelMoved(MouseWheelEvent evt) {
			if (canPanAndZoom()) {
				Point e = evt.getPoint();
				double worldX = getWorldCoordinateX(e.x);
				double worldY = getWorldCoordinateY(e.y);
				double oldZoom = getZoom();
				if (evt.getWheelRotation() < 0)
					zoom(0.1f);
				else
					zoom(-0.1f);
				if (getZoom() < 0.1)
					setZoom(0.1f);
				else if (getZoom() > 20)
					setZoom(20);
				double newZoom = getZoom();
				double dx = worldX * (newZoom - oldZoom);
				double dy = worldY * (newZoom - oldZoom);

				panX(-2.0f * dx);
				panY(-2.0f * dy);

				repaint();
			}
		}

		/**
		 * Reads the displayed set's camera, like the outer getZoom.
		 */
		public double getZoom() {
			return pixelsetcameras.get(displayedPixelSet).getZoom();
		}

		/**
		 * Points the manipulation widget at the set now displayed.
		 */
		public void initPixelSets() {
			manipulateSelection.setPixelSet(pixelsets.get(displayedPixelSet));
		}

		/**
		 * The brush's screen rectangle is converted to a world ellipse, painted into the displayed
		 * set, and the set is sent to every view right away.
		 */
		public void flushPaint(BrushPaint paintbrush) {

			Rectangle2D bounds = paintbrush.getBounds();

			double xmin_world = getWorldCoordinateX(bounds.getMinX());
			double xmax_world = getWorldCoordinateX(bounds.getMaxX());
			double ymin_world = getWorldCoordinateY(bounds.getMinY());
			double ymax_world = getWorldCoordinateY(bounds.getMaxY());

			Ellipse2D brush = new Ellipse2D.Double(xmin_world, ymin_world,
					xmax_world - xmin_world, ymax_world - ymin_world);

			Color color = paintbrush.getColor();

			applyPaint(brush, color);
			repaint();

			// apply the paint to the other views in real time
			parent.applyPaintForAllViews(pixelsets.get(displayedPixelSet));

		}

		/**
		 * Selected pixels take both color and position from the widget's copy at the same index.
		 */
		public void applyManipulateSelectionPaint() {
			PixelSet pixelset = pixelsets.get(displayedPixelSet);
			int i = 0;

			for (Pixel p : pixelset.getPixels()) {

				if (p.isSelected()) {
					p.copyColor(manipulateSelection.getPixel(i));
					p.copyCoordinates(manipulateSelection.getPixel(i));

				}

				++i;
			}

			repaint();
		}

		/**
		 * Flags every set except the displayed one as needing paint. If a plot is displayed, the
		 * image takes its paint and selection. A "temp" copy of the plot, with its order, camera
		 * and axis, is then displayed. The plot is rebuilt from the image under its own name,
		 * histogram if an axis exists for activePixelSet, scatterplot otherwise. Finally the
		 * canvas animates from the copy to the rebuilt set, so pixels glide from old to new
		 * positions.
		 */
		public void finalizePaint(boolean activeView) {
			for (String set : pixelsets.keySet())
				dirtypaint.put(set, true);
			dirtypaint.put(displayedPixelSet, false);

			PixelSet image = pixelsets.get("Image");

			if (!displayedPixelSet.contains("Image")) {
				// finalize image
				image.applyPaint(pixelsets.get(displayedPixelSet));
				image.applySelection(selection);
				dirtypaint.put("Image", false);
				dirtyselection.put("Image", false);
				dirtyselection.put("temp", true);

				// fromSet keeps its dirty-paint flag false, so animateToPixelSet does not run
				// propagatePaint for it; it still needs an entry in both dirty tables.
				String fromSet = displayedPixelSet;
				ColorAxis axis = coloraxis.get(activePixelSet);
				// update all properties to match this scatterplot

				addPixelSetOrder("temp", new PixelSetOrder(
						pixelsetorders.get(displayedPixelSet)));
				addPixelSetCamera("temp", new PixelSetCamera(
						pixelsetcameras.get(displayedPixelSet)));
				addPixelSet("temp", new PixelSet(
						pixelsets.get(displayedPixelSet)));

				if (axis != null)
					addColorAxis("temp", axis);

				displayedPixelSet = "temp";

				if (axis != null) {
					PixelSet histogram = new PixelSet();
					histogramBuilder.computeHistogram(image, histogram, axis,
							false);
					histogram.setMaxSize(255,
							image.getBounds().getHeight() * 1.25);

					PixelSetOrder histogramorder = OrderBuilder
							.computeHistogramOrder(histogram);
					addPixelSetOrder(fromSet, histogramorder);
					// The camera is copied from "temp", which was itself copied from the original,
					// so the rebuilt plot keeps the view the user had.
					PixelSetCamera camera = new PixelSetCamera(
							pixelsetcameras.get(displayedPixelSet));
					addPixelSetCamera(fromSet, camera);
					addPixelSet(fromSet, histogram);
				} else {
					try {
						ColorAxis xaxis = coloraxis.get("color_x");
						ColorAxis yaxis = coloraxis.get("color_y");
						PixelSet scatterplot = new PixelSet();

						ScatterplotBuilder.computeScatterplot(image,
								scatterplot, xaxis, yaxis);

						PixelSetOrder scatterplotorder = OrderBuilder
								.computeScatterplotOrder(scatterplot);
						addPixelSetOrder(fromSet, scatterplotorder);
						PixelSetCamera camera = new PixelSetCamera(
								pixelsetcameras.get(displayedPixelSet));
						addPixelSetCamera(fromSet, camera);
						addPixelSet(fromSet, scatterplot);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				PixelSet oldSet = pixelsets.get(fromSet);
				// The rebuilt set is new, so the selection is applied here before the animation
				// starts.
				oldSet.applySelection(selection);

				animateToPixelSet(fromSet);

			} else {
				// just repaint if there's nothing to animate
				repaint();
			}

			// Only the view that started the change tells the parent to animate the other views.
			if (activeView) {
				parent.animateDirtyPaintForAllViews(parentView.getViewID()); 
			}

		}

		/**
		 * Clears the shared selection only; the pixels' own selected flags stay until a selection
		 * is next applied.
		 */
		public void clearSelection() {
			selection.clear();
			repaint();
		}

		// brush selection flush defines the dimensions of the brush stroke
		public void flushSelection(BrushSelection updateSelection) {
			Rectangle2D bounds = updateSelection.getBounds();

			double xmin_world = getWorldCoordinateX(bounds.getMinX());
			double xmax_world = getWorldCoordinateX(bounds.getMaxX());
			double ymin_world = getWorldCoordinateY(bounds.getMinY());
			double ymax_world = getWorldCoordinateY(bounds.getMaxY());

			Ellipse2D brush = new Ellipse2D.Double(xmin_world, ymin_world,
					xmax_world - xmin_world, ymax_world - ymin_world);

			if (updateSelection.getOperation() == Operation.DIFFERENCE)
				setSelection(brush, Operation.DIFFERENCE);
			else
				setSelection(brush, Operation.UNION);

			repaint();
		}

		/**
		 * Drops the widget and fits the manipulation bounds to the new selection.
		 */
		public void endSelection() {
			selectionWidget = null;
			updateSelectionBounds();
		}

		/**
		 * The finished widget's screen geometry is converted to a world shape, combined with the
		 * selection using the widget's own operation, and the operation is then re-read from the
		 * modifier keys.
		 */
		public void createSelection(Widget newSelectionWidget) {
			selectionWidget = null;

			Shape shapeSelection = null;
			Operation operation = null;

			// Rectangle Selection
			if (newSelectionWidget instanceof RectangleSelection) {
				Rectangle2D bounds = newSelectionWidget.getBounds();

				// get world coordinates
				double world_minX = getWorldCoordinateX(bounds.getMinX());
				double world_maxX = getWorldCoordinateX(bounds.getMaxX());
				double world_minY = getWorldCoordinateY(bounds.getMinY());
				double world_maxY = getWorldCoordinateY(bounds.getMaxY());

				shapeSelection = new Rectangle2D.Double(world_minX, world_minY,
						world_maxX - world_minX, world_maxY - world_minY);

				operation = ((RectangleSelection) newSelectionWidget)
						.getOperation();
			}

			// Lasso Selection
			else if (newSelectionWidget instanceof LassoSelection) {
				Collection<Point2D> points = ((LassoSelection) newSelectionWidget)
						.getPoints();
				Polygon poly = new Polygon();

				for (Iterator<Point2D> i = points.iterator(); i.hasNext();) {
					Point2D point = i.next();
					Point2D pos = new Point2D.Double(
							getWorldCoordinateX(point.getX()),
							getWorldCoordinateY(point.getY()));
					// Polygon holds int vertices, so each world point is truncated toward zero;
					// 12.9 becomes 12.
					poly.addPoint((int) pos.getX(), (int) pos.getY());
				}

				shapeSelection = poly;
				operation = ((LassoSelection) newSelectionWidget).getOperation();
			}

			else if (newSelectionWidget instanceof BrushSelection) {
				Rectangle2D bounds = newSelectionWidget.getBounds();

				double xmin_world = getWorldCoordinateX(bounds.getMinX());
				double xmax_world = getWorldCoordinateX(bounds.getMaxX());
				double ymin_world = getWorldCoordinateY(bounds.getMinY());
				double ymax_world = getWorldCoordinateY(bounds.getMaxY());

				Ellipse2D brush = new Ellipse2D.Double(xmin_world, ymin_world,
						xmax_world - xmin_world, ymax_world - ymin_world);

				shapeSelection = brush;
				operation = ((BrushSelection) newSelectionWidget).getOperation();
			}

			setSelection(shapeSelection, operation);

			updateOperation(null);
			updateSelectionBounds();
			repaint();
		}
	}

	/**
	 * With no event, the modifier state comes from KeyState. An empty selection always forces
	 * REPLACE; otherwise shift+alt gives intersection, shift union, alt difference, and no
	 * modifier replace.
	 */
	protected void updateOperation(KeyEvent e) {
		Operation newoperation = null;

		boolean shift = e != null ? e.isShiftDown() : KeyState.shift();
		boolean alt = e != null ? e.isAltDown() : KeyState.alt();

		if (selection.isEmpty())
			newoperation = Operation.REPLACE;
		else if (shift && alt)
			newoperation = Operation.INTERSECTION;
		else if (shift)
			newoperation = Operation.UNION;
		else if (alt)
			newoperation = Operation.DIFFERENCE;
		else
			newoperation = Operation.REPLACE;

		if (newoperation == operation)
			return;
		
		operation = newoperation;

		// A rectangle or lasso in progress takes the new operation at once; lasso and rectangle
		// modes show it through the cursor, other modes pass it to the brush.
		if (selectionWidget != null) {
			if (selectionWidget instanceof LassoSelection) {
				((LassoSelection) selectionWidget).setOperation(operation);
			} else if (selectionWidget instanceof RectangleSelection) {
				((RectangleSelection) selectionWidget).setOperation(operation);
			}
		}
		if (mode == Mode.LASSO_SELECTION || mode == Mode.RECTANGLE_SELECTION)
			updateCursor();
		else
			brushSelection.setOperation(operation);

		repaint();
	}

	/** loads pre-designed icons for cursor according to mode */
	static Cursor loadCursor(String name, int point_x, int point_y) {
		// The image is looked up next to this class first; if no resource is found, the same
		// relative path is passed to the toolkit as a file name.
		String imgLocation = "cursors/" + name + ".gif";
		Toolkit tk = Toolkit.getDefaultToolkit();
		URL imageURL = PixelCanvas.class.getResource(imgLocation);
		Image img;

		// fall back to a file path when the resource is not on the classpath
		if (imageURL == null) {
			img = tk.createImage(imgLocation);
		} else {
			img = tk.createImage(imageURL);
		}

		return tk.createCustomCursor(img, new Point(point_x, point_y), name);
	}

	/**
	 * Brush modes hide the pointer because the brush outline is drawn instead; rectangle and lasso
	 * show the operation; manipulation shows move inside the widget and stretch on its borders.
	 */
	void updateCursor() {

		Cursor newcursor = NORMAL_CURSOR;

		if (mode == Mode.BRUSH_PAINT || mode == Mode.BRUSH_SELECTION) {
			newcursor = HIDE_CURSOR;
		}

		else if (mode == Mode.RECTANGLE_SELECTION
				|| mode == Mode.LASSO_SELECTION) {

			if (operation == null) {
				newcursor = NORMAL_CURSOR;
			} else if (operation == Operation.REPLACE) {
				newcursor = NORMAL_CURSOR;
			} else if (operation == Operation.UNION) {
				newcursor = UNION_CURSOR;
			} else if (operation == Operation.INTERSECTION) {
				newcursor = INTERSECTION_CURSOR;
			} else if (operation == Operation.DIFFERENCE) {
				newcursor = DIFFERENCE_CURSOR;
			}
		} else if (mode == Mode.MANIPULATE_SELECTION) {
			if (manipulateSelection.inside()) {
				newcursor = MOVE_CURSOR;
			} else if (manipulateSelection.leftborder()
					|| manipulateSelection.rightborder()) {
				newcursor = STRETCH_CURSOR;
			} else {
				newcursor = NORMAL_CURSOR;
			}
		}

		setCursor(newcursor);
	}

	/**
	 * Forwards to the parent so every view, this one included, is cleared.
	 */
	public void clearSelectionForAllViews() {
		parent.clearSelectionForAllViews();
	}

	public void clearSelection() {
		selection.clear();
		repaint();
	}

	/**
	 * Panning and zooming are refused during a transition, because the camera shown then is a
	 * blend of two cameras.
	 */
	public boolean canPanAndZoom() {
		if (fromPixelSet == null && toPixelSet == null) {
			return true;
		}
		return false;
	}

	/**
	 * These camera helpers act on the displayed set's camera, which is the "temp" camera while a
	 * copy is shown.
	 */
	public void panX(double dx) {
		pixelsetcameras.get(displayedPixelSet).panX(dx);
	}

	public void panY(double dy) {
		pixelsetcameras.get(displayedPixelSet).panY(dy);
	}

	public void zoom(double dz) {
		pixelsetcameras.get(displayedPixelSet).zoom(dz);
	}

	public void setPanY(double panY) {
		pixelsetcameras.get(displayedPixelSet).setPanY(panY);
	}

	public void setPanX(double panX) {
		pixelsetcameras.get(displayedPixelSet).setPanX(panX);
	}

	public void setZoom(double z) {
		pixelsetcameras.get(displayedPixelSet).setZoom(z);
	}

	public double getPanX() {
		return pixelsetcameras.get(displayedPixelSet).getPanX();
	}

	public double getPanY() {
		return pixelsetcameras.get(displayedPixelSet).getPanY();
	}

	public double getZoom() {
		return pixelsetcameras.get(displayedPixelSet).getZoom();
	}

	/** reset camera perspective */
	public void resetCamera() {
		pixelsetcameras.get(displayedPixelSet).reset();
	}

	/** get world coordinates from screen x coordinate */
	public double getWorldCoordinateX(double screenX) {
		// Inverse of getScreenCoordinateX. With panX 100 and zoom 2, screen 250 maps to (250 - 50)
		// / 2 = 100, and back to 2*100 + 50 = 250.
		return (screenX - getPanX() / 2) / getZoom();
	}

	/** get world coordinates from screen y coordinate */
	public double getWorldCoordinateY(double screenY) {
		return (screenY - getPanY() / 2) / getZoom();
	}

	/** get screen coordinates from world x coordinate */
	public double getScreenCoordinateX(double worldX) {
		return getZoom() * worldX + getPanX() / 2;
	}

	/** get screen coordinates from world y coordinate */
	public double getScreenCoordinateY(double worldY) {
		return getZoom() * worldY + getPanY() / 2;
	}

	public void animationStyleSwitch() {
		staggeredAnimation = !staggeredAnimation;
		System.out.println("Animation is now "
				+ (staggeredAnimation ? "staggered" : "all at once"));
	}

	public void setAnimationStyle(boolean staggered) {
		staggeredAnimation = staggered;
		System.out.println("Animation is now "
				+ (staggeredAnimation ? "staggered" : "all at once"));
	}

	/**
	 * Affects only animated drawing; the static display always shows faded unselected pixels.
	 */
	public void hideUnselected(boolean hide) {
		hideUnselected = hide;
	}

	/**
	 * Changing mode discards any widget in progress, hides the old brush, shows the new one, shows
	 * the manipulation widget only in its own mode, and refreshes the cursor.
	 */
	public void setMode(Mode mode) {
		if (this.mode != mode) {
			selectionWidget = null;

			if (this.mode == Mode.BRUSH_SELECTION) {
				brushSelection.setVisible(false);
			} else if (this.mode == Mode.BRUSH_PAINT) {
				brushPaint.setVisible(false);
			}

			if (mode == Mode.BRUSH_SELECTION) {
				brushSelection.setVisible(true);
			} else if (mode == Mode.BRUSH_PAINT) {
				brushPaint.setVisible(true);
			}

			manipulateSelection.setVisible(mode == Mode.MANIPULATE_SELECTION);

			this.mode = mode;
			updateCursor();
			repaint();
		}
	}

	/**
	 * Resets only the displayed set's camera and redraws.
	 */
	public void setDefaultCamera() {
		resetCamera();
		repaint();
	}

}
