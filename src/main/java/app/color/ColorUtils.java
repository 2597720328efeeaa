package app.color;

/**
 * sRGB linearization and the matrices between linear sRGB, CIE XYZ (D65, Y in 0..100) and the
 * CAM16 cone space.
 */
final class ColorUtils {
    private ColorUtils() {}

    static final float[][] SRGB_TO_XYZ = {
            {0.41233895f, 0.35762064f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.95034478f},
    };

    static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f},
    };

    /** Inverse of {@link #XYZ_TO_CAM16RGB}. */
    static final float[][] CAM16RGB_TO_XYZ = {
            {1.8620678551f, -1.0112546305f, 0.1491867754f},
            {0.3875265432f, 0.6214474419f, -0.0089739852f},
            {-0.0158414988f, -0.034122938f, 1.0499644369f},
    };

    /** An 8-bit sRGB channel as linear light in 0..100. */
    static float linearized(int channel) {
        final double n = channel / 255.0;
        return (float) (n <= 0.040449936 ? n / 12.92 : Math.pow((n + 0.055) / 1.055, 2.4)) * 100.0f;
    }

    /** CIE L* as relative luminance Y in 0..100. */
    static float yFromLstar(double lstar) {
        final double ft = (lstar + 16.0) / 116.0;
        final double ft3 = ft * ft * ft;
        return (float) (100.0 * (ft3 > 216.0 / 24389.0 ? ft3 : (116.0 * ft - 16.0) / (24389.0 / 27.0)));
    }
}
