/*
 * Tracks whether Shift, Control and Alt are held, across the whole application. It does this
 * through a global AWT listener for key and mouse events, installed when the class is first
 * initialized. The first call to any accessor triggers that initialization. The static accessors
 * read the flags that the listener writes as events are dispatched.
 */
package garrono.gui;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class KeyState
{
	static
	{
		Toolkit
		.getDefaultToolkit().addAWTEventListener(new AWTEventListener(){
		  @Override
		  public void eventDispatched(AWTEvent e){
		     if (e instanceof KeyEvent)
		     {
		         if(((KeyEvent)e).getKeyCode() == KeyEvent.VK_SHIFT)
			     {
		        	 // The OR sets the flag on KEY_PRESSED and the AND clears it on KEY_RELEASED;
		        	 // other event IDs leave it unchanged.
		        	 shift = shift | e.getID() == KeyEvent.KEY_PRESSED;
		        	 shift = shift & e.getID() != KeyEvent.KEY_RELEASED;
		         }
		         else
		         if(((KeyEvent)e).getKeyCode() == KeyEvent.VK_CONTROL)
			     {
		        	 control = control | e.getID() == KeyEvent.KEY_PRESSED;
		        	 control = control & e.getID() != KeyEvent.KEY_RELEASED;
		         }
		         else
		         if(((KeyEvent)e).getKeyCode() == KeyEvent.VK_ALT)
			     {
		        	 alt = alt | e.getID() == KeyEvent.KEY_PRESSED;
		        	 alt = alt & e.getID() != KeyEvent.KEY_RELEASED;
		         }
		     }
		     else
		     if (e instanceof MouseEvent)
		     {
		         // A modifier released in another window sends no release here, so each mouse
		         // event sets the flags to the modifiers it carries.
		         shift = ((MouseEvent)e).isShiftDown();
		         control = ((MouseEvent)e).isControlDown();
		         alt = ((MouseEvent)e).isAltDown();
		     }
		  }
		}, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	}
    /**
     * The static initializer above runs before these initializers, so the flags start false and
     * the listener changes them only once events arrive.
     */
    private static boolean shift = false;
    private static boolean control = false;
    private static boolean alt = false;
    
    //////////////////////////////////////////////////////////////////////////
    // clients
    
    public static boolean shift() { return shift; } 
    public static boolean control() { return control; } 
    public static boolean alt() { return alt; } 
}
