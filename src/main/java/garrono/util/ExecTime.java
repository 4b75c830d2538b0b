package garrono.util;

import java.util.HashMap;

/**
 * Times labelled pieces of work; while enabled, end prints the label and the time since its start
 * to standard error.
 */
public class ExecTime
{
	static boolean enabled = false;
	static HashMap<String, Long> starts = new HashMap<String, Long>();

	public static void enable(boolean enable)
	{
		enabled = enable;
	}

	public static void start(String label)
	{
		if (enabled) starts.put(label, System.nanoTime());
	}

	public static void end(String label)
	{
		if (!enabled) return;
		long elapsed = System.nanoTime() - starts.remove(label);
		System.err.println(label + ": " + (elapsed / 1000000.0) + " ms");
	}
}
