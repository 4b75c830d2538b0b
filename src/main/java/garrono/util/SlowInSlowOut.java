package garrono.util;

/**
 * Eases 0..1 in and out: slow at both ends, fast in the middle; 0 gives 0, 1 gives 1, and it never
 * goes back.
 */
public class SlowInSlowOut
{
	/**
	 * exponent sets how slow the ends are (1 is a straight line, 2 a quadratic ease); linearShare
	 * is the part, 0..1, of a straight line mixed into the ease.
	 */
	double exponent;
	double linearShare;

	public SlowInSlowOut(double exponent, double linearShare)
	{
		this.exponent = exponent;
		this.linearShare = linearShare;
	}

	public double get(double t)
	{
		double ease = t < 0.5 ? 0.5 * Math.pow(2 * t, exponent) : 1 - 0.5 * Math.pow(2 * (1 - t), exponent);
		return (1 - linearShare) * ease + linearShare * t;
	}
}
