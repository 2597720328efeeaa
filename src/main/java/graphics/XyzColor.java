package graphics;

/** CIE XYZ (D65, Y in 0..100) to packed sRGB. */
public final class XyzColor {
    private XyzColor() {}

    private static final double[][] XYZ_TO_SRGB = {
            {3.2413774792, -1.5376652403, -0.4988536685},
            {-0.9691452513, 1.8758853451, 0.0415658562},
            {0.0556209369, -0.2039552456, 1.0571799111},
    };

    /** Opaque ARGB of the colour; channels outside the sRGB gamut are clamped. */
    public static int xyzToColor(float x, float y, float z) {
        int argb = 0xFF000000;
        for (int i = 0; i < 3; i++) {
            final double[] m = XYZ_TO_SRGB[i];
            final double linear = (x * m[0] + y * m[1] + z * m[2]) / 100.0;
            final double encoded = linear <= 0.0031308 ? linear * 12.92 : 1.055 * Math.pow(linear, 1.0 / 2.4) - 0.055;
            argb |= (int) Math.max(0, Math.min(255, Math.round(encoded * 255.0))) << (16 - 8 * i);
        }
        return argb;
    }
}
