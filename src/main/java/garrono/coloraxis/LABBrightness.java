/*
 * Measures and edits colours along the L* lightness channel of CIE L*a*b*. getValue, getPannedRGB
 * and getStretchedRGB each convert through one shared ColorSpaceConverter into the shared lab
 * buffer, change only lightness, and convert back. Calls on one instance overwrite that same
 * buffer, so they must not overlap. The class also carries standalone conversion routines for D65
 * and D50 white points. These store L scaled to about 0..255 and add a 0.5 offset to all three
 * channels.
 */
package garrono.coloraxis;

import java.awt.Color;

public class LABBrightness implements ColorAxis
{
	/**
	 * Scratch buffer reused by every conversion, holding L, a and b after each RGBtoLAB call.
	 */
	double[] lab = new double[3];
	ColorSpaceConverter colorConverter = new ColorSpaceConverter();
	
	
	@Override
	public String getShortName() { return "Light"; }

	@Override
	public String getFullName() { return "Lightness"; }

	@Override
	public double getValue(int r, int g, int b)
	{
		colorConverter.RGBtoLAB(new int[]{r, g, b}, lab);
		// Dividing by 100 maps an L of 0..100 onto 0..1.
		return lab[0] / 100.0; 
	}

	@Override
	public Color[] getScaleColors()
	{
		final int    steps = 10;
		final Color res[]  = new Color[steps];
		for (int i = 0; i < steps; i++)
		{
			// i/(steps-1) spans 0 to 1 inclusive: i=0 gives black, i=9 gives white, and i=4 gives
			// a grey of about 0.444.
			double brightness = (double)i / (steps-1); 
			res[i] = new Color((float)brightness, (float)brightness, (float)brightness);
		}
		
		return res;
	}

	@Override
	public void getPannedRGB(int r, int g, int b, double delta, int[] rgb)
	{
		colorConverter.RGBtoLAB(new int[]{r, g, b}, lab);
		
		// delta is in 0..255 units and is rescaled to L units, so a delta of 51 raises L by 20.
		lab[0] += delta * 100.0/255.0;
		
		colorConverter.LABtoRGB(lab, rgb);
	}
	
	@Override
	public void getStretchedRGB(int r, int g, int b, double a_coeff, double b_coeff, int[] rgb)
	{
		colorConverter.RGBtoLAB(new int[]{r, g, b}, lab);
		
		// A linear map on L alone: with a_coeff 2 and b_coeff -50, L 50 stays 50 and L 75 becomes
		// 100, while a and b keep their values.
		lab[0] = a_coeff * lab[0] + b_coeff;
		
		colorConverter.LABtoRGB(lab, rgb);
	}
	
	
	
	
	// Lab to RGB conversion
	public void LABtoRGB(double l, double a, double b, int[] rgb)
	{	
		double Xr = 0.950469970703125;
		double Yr = 1.0;				// Illuminant
		double Zr = 1.08829998970031738;

		double eps = 216.0f / 24389.0f;
		double k   = 24389.0f / 27.0f;

		// Reverses the encoding in RGBtoLAB: l was stored as 2.55*L+0.5, so l = 255.5 gives L =
		// 100, and a and b just drop their 0.5 offset.
		double Ls = (l-0.5)/2.55f;
		double as = a-0.5;
		double bs = b-0.5;

		double yr = (Ls + 16.0) / 116.0f;
		double xr = yr + as / 500.0f;
		double zr = yr - bs / 200.0f;

		// Inverse of the piecewise f: above the eps threshold f is cubed, below it the linear
		// segment is undone.
		if (  Math.pow ( yr, 3 )  >  eps )
			yr =   Math.pow ( yr, 3 ); 
		else		
			yr = (116.0 * yr - 16.0) / k;

		if (  Math.pow ( xr, 3 )  >  eps) 
			xr =  Math.pow ( xr, 3 );
		else            
			xr = (116.0 * xr - 16.0) / k;

		if ( Math.pow ( zr, 3 )  >  eps )
			zr = Math.pow ( zr, 3 ) ;
		else               
			zr = (116.0 * zr - 16.0) / k;

		double X = xr * Xr;
		double Y = yr * Yr;
		double Z = zr * Zr;

		// Linear XYZ to linear sRGB matrix.
		double rr =  X *  3.240600109100342 - Y * 1.537199974060059 - Z * 0.498600006103516;
		double gr = -X *  0.96890002488911 + Y *  1.8758000135422 + Z * 0.04149999842047691;
		double br =  X *  0.05570000037551 - Y * 0.20399999618530273 + Z * 1.0570000410079956;

		// sRGB gamma encoding, with a linear segment below 0.0031308.
		if ( rr > 0.0031308 ) rr =  1.055 * Math.pow(rr, 1.0f/2.4f) - 0.055;
		else                   rr *= 12.92f;
		if ( gr > 0.0031308 ) gr =  1.055 * Math.pow(gr, 1.0f/2.4f) - 0.055;
		else                   gr *= 12.92f;
		if ( br > 0.0031308 ) br =  1.055 * Math.pow(br, 1.0f/2.4f) - 0.055;
		else                   br *= 12.92f;

		// Casting truncates, then each channel is clamped because out-of-gamut colours can fall
		// below 0 or above 1.
		rgb[0] = (int)(rr*255.0);
		rgb[1] = (int)(gr*255.0);
		rgb[2] = (int)(br*255.0);
		
		if(rgb[0]<0) rgb[0] = 0; if(rgb[0]>255) rgb[0] = 255; 
		if(rgb[1]<0) rgb[1] = 0; if(rgb[1]>255) rgb[1] = 255; 
		if(rgb[2]<0) rgb[2] = 0; if(rgb[2]>255) rgb[2] = 255; 
	}			
	
	// RGB to CIE-L*ab conversion
	public void RGBtoLAB (int R, int G, int B, double[] lab)
	{
		// CIE threshold and slope for the segment of f near black.
		double eps = 216.0f / 24389.0f;
		double k   = 24389.0f / 27.0f;

		double Xr = 0.95047f;        //  Observer= 2deg, Illuminant= D65
		double Yr = 1.0;        
		double Zr = 1.0883f;

		// RGB to XZY
		double r = R/255.0f;        // R 0..1
		double g = G/255.0f;        // G 0..1
		double b = B/255.0f;        // B 0..1

		// assuming sRGB (D65)
		if (  r <= 0.04045  )   r = r/12.92f;
		else                r = Math.pow((r+0.055)/1.055,2.4);

		if (  g <= 0.04045  )   g = g/12.92f;
		else                g = Math.pow((g+0.055)/1.055,2.4);

		if (  b <= 0.04045  )   b = b/12.92f;
		else                b = Math.pow((b+0.055)/1.055,2.4);

		// The rows sum to the D65 white values used above, so white (255,255,255) gives xr, yr and
		// zr close to 1.
		double X = 0.4124f * r + 0.3576f * g + 0.1805f * b;
		double Y = 0.2126f * r + 0.7152f * g + 0.0722f * b;
		double Z = 0.0193f * r + 0.1192f * g + 0.9505f * b;

		double xr = X / Xr;
		double yr = Y / Yr;
		double zr = Z / Zr;
        
        double fx, fy, fz;

        // Cube root above eps, linear segment below it, so f stays continuous and finite near
        // black.
        if ( xr > eps )
                fx =  Math.pow(xr,0.333333333333333333);
        else    fx = (( k * xr + 16.0 ) / 116.0);

        if ( yr > eps )
                fy =  Math.pow ( yr,0.333333333333333333);
        else    fy = (( k * yr + 16.0 ) / 116.0);

        if ( zr > eps )
                fz =  Math.pow ( zr,0.333333333333333333);
		else    fz = (( k * zr + 16.0 ) / 116.0);

        double Ls = ( 116.0 * fy ) - 16.0f;
        double as = 500.0f*( fx - fy );
        double bs = 200.0f*( fy - fz );

        // L is stored as 2.55*L+0.5, mapping 0..100 to 0.5..255.5, while a and b only get the 0.5
        // offset.
        lab[0] = 2.55*Ls + 0.5f;
        lab[1] = as + 0.5f;
        lab[2] = bs + 0.5f;
	}
	
	//conversion RGB to Lab:
	public void rgbtoLAB(int R, int G, int B, double[] lab){
		double eps = 216.0f / 24389.0f;
		double k   = 24389.0f / 27.0f;

		// D50 white point; the matrix rows below sum exactly to these values, so white input gives
		// xr = yr = zr = 1.
		double Xr = 0.964221f;  // reference white D50
		double Yr = 1.0;        
		double Zr = 0.825211f;

		// RGB to XYZ
		double r = R/255.0f; //R 0..1
		double g = G/255.0f; //G 0..1
		double b = B/255.0f; //B 0..1

		// assuming sRGB (D65)
		if (  r <= 0.04045  )	r = r/12.92f;
		else					r = Math.pow((r+0.055)/1.055,2.4);

		if (  g <= 0.04045  )	g = g/12.92f;
		else					g = Math.pow((g+0.055)/1.055,2.4);

		if (  b <= 0.04045  )	b = b/12.92f;
		else					b = Math.pow((b+0.055)/1.055,2.4);

		double X =  0.436052025f * r	 + 0.385081593f * g + 0.143087414f * b;
		double Y =  0.222491598f * r + 0.716886060f * g + 0.060621486f * b;
		double Z =  0.013929122f * r + 0.097097002f * g + 0.714185470f * b;
		
		double xr = X / Xr;
		double yr = Y / Yr;
		double zr = Z / Zr;

		double fx, fy, fz;

		if ( xr > eps )
				fx =  Math.pow(xr,0.333333333333333333);
		else    fx = (( k * xr + 16.0 ) / 116.0);

		if ( yr > eps )
				fy =  Math.pow ( yr,0.333333333333333333);
		else    fy = (( k * yr + 16.0 ) / 116.0);

		if ( zr > eps )
				fz =  Math.pow ( zr,0.333333333333333333);
		else    fz = (( k * zr + 16.0 ) / 116.0);

		double Ls = ( 116.0 * fy ) - 16.0;
		double as = 500.0 * ( fx - fy );
		double bs = 200.0 * ( fy - fz );

		lab[0] = 2.55*Ls + 0.5f;
		lab[1] = as + 0.5f;
		lab[2] = bs + 0.5f;
	}

}
