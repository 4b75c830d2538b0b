/*
 * Runs the Java2DTest program's main with System.err captured in a buffer and polls until it logs
 * that it is rendering. It then checks the order of the log lines and the pixel count, and that
 * exactly one frame is showing, centred on the primary screen. Each showing frame is disposed.
 */
package garrono;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class Java2DProgramTest
{
	@Test
	public void showsThePhotoCentredAndLogsLoadCountAndRenderTimes() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush is on, so the polling below sees each line as soon as it is printed.
		System.setErr(new PrintStream(log, true));
		try
		{
			Java2DTest.main(new String[0]);
			// 500 tries of 20 ms give the program about 10 s. A timeout does not fail here; the
			// match below fails and prints the log.
			for (int i = 0; i < 500 && !log.toString().contains("Rendering image: "); i++)
				Thread.sleep(20);
		} finally
		{
			// Restores the real stderr even when main throws.
			System.setErr(err);
		}
		// (?s) lets .* run across line breaks, so other lines may come between the three expected
		// ones.
		assertTrue(log.toString(), log.toString().matches("(?s)Loading image: .*Number of pixels: 2400\n.*Rendering image: .*"));
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
		int shown = 0;
		for (Frame f : Frame.getFrames())
			if (f.isShowing())
			{
				shown++;
				// A delta of 1 allows for integer halving when the screen and frame sizes differ
				// by an odd amount.
				assertEquals(screen.getCenterX(), f.getBounds().getCenterX(), 1);
				assertEquals(screen.getCenterY(), f.getBounds().getCenterY(), 1);
				f.dispose();
			}
		assertEquals(1, shown);
	}
}
