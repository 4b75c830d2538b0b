/*
 * Converts between 8-bit sRGB channels and CIE L*a*b*. RGBtoLAB linearises each channel, mixes the
 * channels into XYZ, divides by the white point and applies f. LABtoRGB runs the same steps
 * backwards with fInverse and toChannel. Both write into arrays the caller supplies.
 */
package garrono.coloraxis;

/**
 * sRGB to and from CIE L*a*b* under the D65 white, with L on 0..100.
 */
public class ColorSpaceConverter
{
	static final double XN = 0.95047, YN = 1.0, ZN = 1.08883;
	static final double DELTA = 6.0 / 29.0;

	public void RGBtoLAB(int[] rgb, double[] lab)
	{
		double r = toLinear(rgb[0] / 255.0);
		double g = toLinear(rgb[1] / 255.0);
		double b = toLinear(rgb[2] / 255.0);

		double fx = f((0.4124564 * r + 0.3575761 * g + 0.1804375 * b) / XN);
		double fy = f((0.2126729 * r + 0.7151522 * g + 0.0721750 * b) / YN);
		double fz = f((0.0193339 * r + 0.1191920 * g + 0.9503041 * b) / ZN);

		// For example, white (255, 255, 255) is linear 1 on every channel, so XYZ equals the white
		// point and fx = fy = fz = 1, giving lab (100, 0, 0).
		lab[0] = 116.0 * fy - 16.0;
		lab[1] = 500.0 * (fx - fy);
		lab[2] = 200.0 * (fy - fz);
	}

	/**
	 * Channels are rounded and clamped to 0..255, since many L*a*b* values lie outside sRGB.
	 */
	public void LABtoRGB(double[] lab, int[] rgb)
	{
		double fy = (lab[0] + 16.0) / 116.0;
		double X = XN * fInverse(fy + lab[1] / 500.0);
		double Y = YN * fInverse(fy);
		double Z = ZN * fInverse(fy - lab[2] / 200.0);

		rgb[0] = toChannel( 3.2404542 * X - 1.5371385 * Y - 0.4985314 * Z);
		rgb[1] = toChannel(-0.9692660 * X + 1.8760108 * Y + 0.0415560 * Z);
		rgb[2] = toChannel( 0.0556434 * X - 0.2040259 * Y + 1.0572252 * Z);
	}

	static double toLinear(double c)
	{
		return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
	}

	static int toChannel(double linear)
	{
		double c = linear <= 0.0031308 ? 12.92 * linear : 1.055 * Math.pow(linear, 1 / 2.4) - 0.055;
		// Rounds before clamping, so negative values from out-of-gamut L*a*b* end at 0.
		return (int)Math.max(0, Math.min(255, Math.round(c * 255.0)));
	}

	static double f(double t)
	{
		// The cube root and the straight line meet at t = DELTA cubed, where both give DELTA,
		// which is why fInverse splits at DELTA.
		return t > DELTA * DELTA * DELTA ? Math.cbrt(t) : t / (3 * DELTA * DELTA) + 4.0 / 29.0;
	}

	static double fInverse(double t)
	{
		return t > DELTA ? t * t * t : 3 * DELTA * DELTA * (t - 4.0 / 29.0);
	}
}
