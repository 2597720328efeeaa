package app.color;

/**
 * CAM16 viewing conditions: the values {@link CamColor} reads, worked out once from the white point,
 * the adapting luminance, the background lightness and the surround.
 */
public final class ViewingConditions {

    /** sRGB-like viewing: D65 white, 200/π·Y(L* 50)/100 cd/m², background L* 50, average surround. */
    public static final ViewingConditions DEFAULT = make(
            new float[] {95.047f, 100.0f, 108.883f},
            (float) (200.0 / Math.PI * ColorUtils.yFromLstar(50.0) / 100.0),
            50.0f, 2.0f, false);

    public final float aw;
    public final float nbb;
    public final float ncb;
    public final float c;
    public final float nc;
    public final float n;
    public final float[] rgbD;
    public final float fl;
    public final float flRoot;
    public final float z;

    private ViewingConditions(float n, float aw, float nbb, float ncb, float c, float nc,
                              float[] rgbD, float fl, float flRoot, float z) {
        this.n = n;
        this.aw = aw;
        this.nbb = nbb;
        this.ncb = ncb;
        this.c = c;
        this.nc = nc;
        this.rgbD = rgbD;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }

    private static ViewingConditions make(float[] whitePoint, float adaptingLuminance, float backgroundLstar,
                                  float surround, boolean discountingIlluminant) {
        final float[][] m = ColorUtils.XYZ_TO_CAM16RGB;
        final float[] rgbW = new float[3];
        for (int i = 0; i < 3; i++) {
            rgbW[i] = whitePoint[0] * m[i][0] + whitePoint[1] * m[i][1] + whitePoint[2] * m[i][2];
        }
        final float f = 0.8f + surround / 10.0f;
        final float c = f >= 0.9f ? 0.59f + 0.1f * (f - 0.9f) * 10.0f : 0.525f + 0.065f * (f - 0.8f) * 10.0f;
        float d = discountingIlluminant ? 1.0f
                : f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f));
        d = Math.max(0.0f, Math.min(1.0f, d));
        final float[] rgbD = new float[3];
        for (int i = 0; i < 3; i++) {
            rgbD[i] = d * (100.0f / rgbW[i]) + 1.0f - d;
        }
        final float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        final float k4 = k * k * k * k;
        final float k4F = 1.0f - k4;
        final float fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        final float n = ColorUtils.yFromLstar(backgroundLstar) / whitePoint[1];
        final float z = 1.48f + (float) Math.sqrt(n);
        final float nbb = 0.725f / (float) Math.pow(n, 0.2);
        final float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            final float af = (float) Math.pow(fl * rgbD[i] * rgbW[i] / 100.0, 0.42);
            rgbA[i] = 400.0f * af / (af + 27.13f);
        }
        final float aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
        return new ViewingConditions(n, aw, nbb, nbb, c, f, rgbD, fl, (float) Math.pow(fl, 0.25), z);
    }
}
