package garrono.coloraxis;

import java.awt.Color;

/**
 * One dimension of colour that pixels can be laid out and recoloured along.
 */
public interface ColorAxis
{
	public String getShortName();

	public String getFullName();

	/** the colour's place on the axis, 0..1 */
	public double getValue(int r, int g, int b);

	/** the colours of the axis's scale, from its low end to its high end */
	public Color[] getScaleColors();

	/** the colour moved along the axis by delta, on a 0..255 scale, into rgb */
	public void getPannedRGB(int r, int g, int b, double delta, int[] rgb);

	/** the colour's axis value v replaced by a_coeff * v + b_coeff, into rgb */
	public void getStretchedRGB(int r, int g, int b, double a_coeff, double b_coeff, int[] rgb);
}
