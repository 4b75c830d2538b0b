/*
 * A floating palette of tool buttons that switches the editing mode of every pixel view's canvas
 * in the parent window, and routes keyboard shortcuts to the same actions. Buttons are built from
 * the buttons table in order, so a button's index in the content pane equals its table index, and
 * getButtonWithIconName relies on that. Buttons that share a mode group behave as mutually
 * exclusive toggles. setMode both updates the canvases and presses the matching button, so modes
 * chosen by key also show on the toolbar.
 */
package garrono.gui;

import garrono.gui.PixelCanvas.Mode;
import garrono.util.GUIUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JInternalFrame;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Toolbar extends JInternalFrame implements GUIUtils.AdvancedKeyListener
{
	
	/**
	 * When false, keyPressedOnce ignores every key, but keyRepeated and keyReleased still act.
	 */
	private boolean shortcuts = true;
	
	/**
	 * One toolbar entry: the base name used to build its icon file paths, a mode group (-1 gives a
	 * plain push button, any other value joins a set of exclusive toggle buttons) and an optional
	 * action.
	 */
	public static class ToolButton
	{
		String iconName;
		int modeGroup;
		ActionListener action;
		
		ToolButton(String newIconName, int newModeGroup, ActionListener newAction)
		{
			iconName  = newIconName;
			modeGroup = newModeGroup;
			action    = newAction;
		}
	}
	
	/**
	 * Order matters, because index 1 ("nav") starts selected and each index is also the component
	 * index. "logo" has group -1 and no action, so its button does nothing. "palette" is alone in
	 * group 1, so it toggles independently and passes its own selected state to showColorPalette.
	 */
	ToolButton[] buttons =
	{
		new ToolButton("logo"     , -1, null),
		new ToolButton("nav"      ,  0, new ActionListener() { public void actionPerformed(ActionEvent e) { setMode(Mode.NAVIGATION            ); } }),
		new ToolButton("transform",  0, new ActionListener() { public void actionPerformed(ActionEvent e) { setMode(Mode.MANIPULATE_SELECTION   ); } }),
		new ToolButton("rectangle",  0, new ActionListener() { public void actionPerformed(ActionEvent e) { setMode(Mode.RECTANGLE_SELECTION   ); } }),
		new ToolButton("lassoo"   ,  0, new ActionListener() { public void actionPerformed(ActionEvent e) { setMode(Mode.LASSO_SELECTION       ); } }),
		new ToolButton("brushsel" ,  0, new ActionListener() { public void actionPerformed(ActionEvent e) { setMode(Mode.BRUSH_SELECTION       ); } }),
		new ToolButton("brush"    ,  0, new ActionListener() { public void actionPerformed(ActionEvent e) { setMode(Mode.BRUSH_PAINT           ); } }),
		new ToolButton("palette"  ,  1, new ActionListener() { public void actionPerformed(ActionEvent e) { showColorPalette(((AbstractButton) e.getSource()).isSelected()); } }),
	};

	MainWindow parent;



	public Toolbar(MainWindow parent)
	{
		// The frame has no title text and cannot be resized, closed, maximized or iconified.
		super("", false, false, false, false);

		this.parent = parent;

		putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
		setFrameIcon(null);
		setFocusable(false);

		addComponents();

		// Registers this toolbar with GUIUtils to receive the keyPressedOnce, keyRepeated and key
		// release callbacks below.
		GUIUtils.addAdvancedKeyListener(null,this,true);
    }

    protected void addComponents()
    {
		Container c = getContentPane();
		int nbuttons = buttons.length;
		// One column with a row per button, 4 pixels horizontal and 6 pixels vertical gap.
		c.setLayout(new GridLayout(nbuttons, 1, 4, 6));

		Color bgcolor = new Color(215,228,242);
		c.setBackground(bgcolor);

		// Collects toggle buttons by mode group; the listeners below read this same map when they
		// fire, so each group is complete by then.
		Hashtable<Integer, ArrayList<AbstractButton>> buttongroups = new Hashtable<Integer, ArrayList<AbstractButton>>();

		for(int i=0;i<nbuttons;i++)
		{
			int modeGroup = buttons[i].modeGroup;
			AbstractButton but;

			if(modeGroup!=-1)
			{
				but = new JToggleButton();
				
				if (!buttongroups.containsKey(modeGroup))
				{
					buttongroups.put(modeGroup, new ArrayList<AbstractButton>());
				}
				buttongroups.get(modeGroup).add(but);

				// only one toggle button of a group can be selected at a time
				but.addMouseListener(new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
						for(AbstractButton b : buttongroups.get(modeGroup) )
						{
							if(b!=but) b.setSelected(false);
						}
					}
				});
				
				// Handles selection made in code, such as pressButton from a keyboard shortcut,
				// which triggers no mouse event.
				but.addChangeListener(new ChangeListener()
				{
					public void stateChanged(ChangeEvent e)
					{
						if(but.isSelected())
						{
							for(AbstractButton b : buttongroups.get(modeGroup) )
							{
								if(b!=but) b.setSelected(false);
							}
						}
					}
				});
			}
			else
			{
				but = new JButton();
			}
			if(buttons[i].action!=null) but.addActionListener(buttons[i].action);

			// Marks "nav" selected at start; setSelected does not fire the action listener, so no
			// canvas mode is set here.
			if(i==1) but.setSelected(true);

			// Icons are loaded from file paths relative to the working directory; the "off" image
			// is passed through GUIUtils.colorize with the background colour, and the "on" image
			// serves as both selected and pressed icon.
			ImageIcon off = new ImageIcon("images/gui/"+buttons[i].iconName+"-off.png");
			Image img = GUIUtils.colorize(off.getImage(), bgcolor, 1.08f);
			but.setIcon(new ImageIcon(img));
			but.setSelectedIcon(new ImageIcon("images/gui/"+buttons[i].iconName+"-on.png"));
			but.setPressedIcon (new ImageIcon("images/gui/"+buttons[i].iconName+"-on.png"));

			but.setBorder(null);
			
			// Keeps keyboard focus away from the buttons when they are clicked.
			but.setFocusable(false);

			c.add(but);
		}

		pack();
	}

	/**
	 * Linear search by icon name. An unknown name leaves i equal to buttons.length, so
	 * getComponent throws.
	 */
	protected AbstractButton getButtonWithIconName(String iconName)
	{
		int i=0;
		while(i<buttons.length && !buttons[i].iconName.equals(iconName))
		{
			i++;
		}
		return (AbstractButton) getContentPane().getComponent(i);
	}

	public void pressButton(String iconName)
	{
		AbstractButton b = getButtonWithIconName(iconName);

		// Selecting fires the change listener, which deselects the other buttons in the group.
		if(!b.isSelected()) b.setSelected(true);
	}

	public void releaseButton(String iconName)
	{
		AbstractButton b = getButtonWithIconName(iconName);

		if(b.isSelected()) b.setSelected(false);
	}



	/**
	 * Applies the mode to every view, then syncs the toolbar. pressButton uses setSelected, which
	 * fires no action, so this never calls back into setMode.
	 */
	public void setMode(Mode mode)
	{
		for(PixelView view : parent.pixelViews)
		{
			PixelCanvas canvas = view.canvas;

			canvas.setMode(mode);
			canvas.updateCursor();
		}

		if      (mode==Mode.NAVIGATION            ) pressButton("nav"      );
		else if (mode==Mode.MANIPULATE_SELECTION  ) pressButton("transform");
		else if (mode==Mode.RECTANGLE_SELECTION   ) pressButton("rectangle");
		else if (mode==Mode.LASSO_SELECTION       ) pressButton("lassoo"   );
		else if (mode==Mode.BRUSH_SELECTION       ) pressButton("brushsel" );
		else if (mode==Mode.BRUSH_PAINT           ) pressButton("brush"    );
	}



	/**
	 * Passes the key event only to canvases in one of the three selection modes; runs after each
	 * handled key press and on each key release.
	 */
	public void updateOperation(KeyEvent e)
	{
		for(PixelView view : parent.pixelViews)
		{
			PixelCanvas canvas = view.canvas;

			if
			(
				canvas.mode == Mode.RECTANGLE_SELECTION ||
				canvas.mode == Mode.LASSO_SELECTION ||
				canvas.mode == Mode.BRUSH_SELECTION
			)
			{
				canvas.updateOperation(e);
				canvas.updateCursor();
			}
		}
	}



	public void setAnimationStyle(boolean staggered)
	{
		for(PixelView view : parent.pixelViews)
		{
			PixelCanvas canvas = view.canvas;

			canvas.setAnimationStyle(staggered);
		}
	}

	public void switchAnimationStyle()
	{
		for(PixelView view : parent.pixelViews)
		{
			PixelCanvas canvas = view.canvas;

			canvas.animationStyleSwitch();
		}
	}

	public void hideUnselected(boolean hide)
	{
		for(PixelView view : parent.pixelViews)
		{
			PixelCanvas canvas = view.canvas;

			canvas.hideUnselected(hide);
		}
	}


	/**
	 * Resizes whichever brush matches each canvas's mode; other modes leave sizes unchanged, but
	 * every cursor is refreshed.
	 */
	public void incrementBrushSize(int increment)
	{
		for(PixelView view : parent.pixelViews)
		{
			PixelCanvas canvas = view.canvas;

			if(canvas.mode == Mode.BRUSH_SELECTION) canvas.brushSelection.incrementSize(increment);
			else if(canvas.mode == Mode.BRUSH_PAINT) canvas.brushPaint.incrementSize(increment);

			canvas.updateCursor();
		}
	}



	/**
	 * Acts on the active view only, and does nothing when there is none.
	 */
	public void setDefaultCamera()
	{
		PixelView view = parent.getActivePixelView();

		if(view!=null)
		{
			PixelCanvas canvas = view.canvas;

			canvas.setDefaultCamera();
		}
	}



	/**
	 * Fills the selection with the current paint colour, then calls the event handler's
	 * finalizePaint.
	 */
	public void fillSelection()
	{
		PixelView view = parent.getActivePixelView();

		if(view!=null)
		{
			PixelCanvas canvas = view.canvas;

			canvas.paintSelection(canvas.brushPaint.getColor());
			canvas.evtHandler.finalizePaint(true);
		}
	}



	public void cleanSelection()
	{
		PixelView view = parent.getActivePixelView();

		if(view!=null)
		{
			PixelCanvas canvas = view.canvas;

			canvas.clearSelectionForAllViews();
		}
	}


	/**
	 * Clamps transparency to 0..255 and recomputes the values derived from it. For example, 255
	 * plus 1 gives 256, which is clamped to 255, so tr128 becomes 32640 and tr1 becomes 256.
	 */
	public void incrementTransparency(int increment)
	{
		PixelView view = parent.getActivePixelView();

		if(view!=null)
		{
			PixelCanvas canvas = view.canvas;

			canvas.transparency+=increment;
			if(canvas.transparency<0) canvas.transparency=0;
			if(canvas.transparency>255) canvas.transparency=255;
			canvas.tr128 = canvas.transparency * 128;
			canvas.tr1 = canvas.transparency + 1;

			canvas.repaint();
		}
	}


	
	/**
	 * A null colour, which JColorChooser returns when cancelled, leaves every brush unchanged.
	 */
	public void setPaintColor(Color color)
	{
		if(color!=null)
		{
			for(PixelView v : parent.pixelViews)
			{
				PixelCanvas c = v.canvas;
				c.brushPaint.setColor(color);
				c.repaint();
			}
		}
	}


	
	/**
	 * Seeds the chooser with the first view's brush colour; with no views it returns at once.
	 * showDialog blocks until the dialog closes.
	 */
	public void showColorPicker()
	{
		if(parent.pixelViews.size()==0) return;
		PixelView view = parent.pixelViews.get(0);
		PixelCanvas canvas = view.canvas;
		
		Color defaultColor = canvas.brushPaint.getColor();
		Color newColor = JColorChooser.showDialog(parent, "Dialog Title", defaultColor);
		
		setPaintColor(newColor);
		repaint();
	}
	
	public void showColorPalette(boolean visible)
	{
		parent.setColorPaletteVisible(visible);
	}
	
	public void activeShortcuts(boolean active)
	{
		shortcuts = active;
	}



	/**
	 * Ctrl+N adds a frame and skips everything else, including updateOperation. Otherwise letters
	 * match in either case, and digits 0 and 6 to 9 set a fixed preset colour on every canvas's
	 * brush. updateOperation then runs for every such key, even unmatched ones.
	 */
	public void keyPressedOnce(KeyEvent e)
	{
		if(!shortcuts) return;
		
		if(e.getKeyCode()==KeyEvent.VK_N && e.isControlDown())
		{
			parent.addFrame();
		}
		else
		{
			switch(e.getKeyChar())
			{
				case 'l':
				case 'L': setMode(Mode.LASSO_SELECTION);             break;
				case 'p':
				case 'P': setMode(Mode.BRUSH_PAINT);                 break;
				case 'r':
				case 'R': setMode(Mode.RECTANGLE_SELECTION);         break;
				case 't':
				case 'T': setMode(Mode.MANIPULATE_SELECTION);        break;
				case 'b':
				case 'B': setMode(Mode.BRUSH_SELECTION);             break;
				case 'n':
				case 'N': setMode(Mode.NAVIGATION);                  break;

				case 's':
				case 'S': switchAnimationStyle();                      break;

				case 'D':
				case 'd': fillSelection();                           break;

				case 'E':
				case 'e': cleanSelection();                          break;

				case '1': setDefaultCamera();                        break;

				case '0':
				{
					Color newColor = new Color(247,242,203);
					for(PixelView v : parent.pixelViews)
					{
						PixelCanvas c = v.canvas;
						c.brushPaint.setColor(newColor);
						c.repaint();
					}
				} break;

				case '6':
				{
					Color newColor = new Color(113,150,159);
					for(PixelView v : parent.pixelViews)
					{
						PixelCanvas c = v.canvas;
						c.brushPaint.setColor(newColor);
						c.repaint();
					}
				} break;

				case '7':
				{
					Color newColor = new Color(210,204,168);
					for(PixelView v : parent.pixelViews)
					{	
						PixelCanvas c = v.canvas;
						c.brushPaint.setColor(newColor);
						c.repaint();
					}
				} break;

				case '8':
				{
					Color newColor = new Color(215,26,33);
					for(PixelView v : parent.pixelViews)
					{	
						PixelCanvas c = v.canvas;
						c.brushPaint.setColor(newColor);
						c.repaint();
					}
				} break;

				case '9':
				{
					Color newColor = new Color(0,50,75);
					for(PixelView v : parent.pixelViews)
					{	
						PixelCanvas c = v.canvas;
						c.brushPaint.setColor(newColor);
						c.repaint();
					}
				} break;
				
				case '*':
				{
					showColorPicker();
				} break;

				default: ;
			}

			updateOperation(e);
		}
	}



	/**
	 * Runs on each repeat and ignores the shortcuts flag. '[' raises transparency and ']' lowers
	 * it, on the active view only.
	 */
	public void keyRepeated(KeyEvent e)
	{
		switch(e.getKeyChar())
		{
			case '+': incrementBrushSize(1);              break;
			case '-': incrementBrushSize(-1);             break;
			case '[': incrementTransparency(1);           break;
			case ']': incrementTransparency(-1);          break;

			default: ;
		}
	}



	public void keyPressed(KeyEvent e)
	{
	}



	/**
	 * Lets selection-mode canvases react to the key being let go.
	 */
	public void keyReleased(KeyEvent e)
	{
		updateOperation(e);
	}



	public void keyTyped(KeyEvent e)
	{
	}
}
