package app.color;

import android.graphics.Color;
import graphics.XyzColor;

/**
 * Immutable color in the CAM16 color appearance model.
 * All fields are final.
 */
public final class CamColor {

    public final float hue;
    public final float chroma;
    public final float lightness;
    public final float brightness;
    public final float labA;
    public final float labB;

    public CamColor(float hue, float chroma, float lightness, float brightness, float labA, float labB) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.labA = labA;
        this.labB = labB;
    }

    /**
     * Converts sRGB to CAM16 under the default viewing conditions. The alpha channel is ignored,
     * and the hue comes out in degrees within [0, 360).
     */
    public static CamColor fromArgb(final int argb) {
        final ViewingConditions vc = ViewingConditions.DEFAULT;

        final float redL = ColorUtils.linearized(Color.red(argb));
        final float greenL = ColorUtils.linearized(Color.green(argb));
        final float blueL = ColorUtils.linearized(Color.blue(argb));

        // --- 1. Linear RGB to XYZ ---
        final float[][] d = ColorUtils.SRGB_TO_XYZ;
        float x = redL * d[0][0] + greenL * d[0][1] + blueL * d[0][2];
        float y = redL * d[1][0] + greenL * d[1][1] + blueL * d[1][2];
        float z = redL * d[2][0] + greenL * d[2][1] + blueL * d[2][2];

        // --- 2. XYZ to CAM16 RGB ---
        final float[][] a = ColorUtils.XYZ_TO_CAM16RGB;
        final float rT = x * a[0][0] + y * a[0][1] + z * a[0][2];
        final float gT = x * a[1][0] + y * a[1][1] + z * a[1][2];
        final float bT = x * a[2][0] + y * a[2][1] + z * a[2][2];

        // --- 3. Chromatic Adaptation ---
        final float rD = vc.rgbD[0] * rT;
        final float gD = vc.rgbD[1] * gT;
        final float bD = vc.rgbD[2] * bT;

        // --- 4. Non-linear Response Compression ---
        final float rAf = (float) Math.pow(vc.fl * Math.abs(rD) / 100.0, 0.42);
        final float gAf = (float) Math.pow(vc.fl * Math.abs(gD) / 100.0, 0.42);
        final float bAf = (float) Math.pow(vc.fl * Math.abs(bD) / 100.0, 0.42);

        final float rA = (Math.signum(rD) * 400.0f * rAf) / (rAf + 27.13f);
        final float gA = (Math.signum(gD) * 400.0f * gAf) / (gAf + 27.13f);
        final float bA = (Math.signum(bD) * 400.0f * bAf) / (bAf + 27.13f);

        // --- 5. Appearance Correlates ---
        final float a_ = (float) (gA * -12.0 + rA * 11.0 + bA) / 11.0f;
        final float b_ = (float) (rA + gA - bA * 2.0) / 9.0f;
        final float u_ = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        final float p2_ = (40.0f * rA + 20.0f * gA + bA) / 20.0f;

        final float atan2_ = (float) Math.atan2(b_, a_);
        float atDeg = (atan2_ * 180.0f) / (float) Math.PI;
        // This wraps atan2 degrees into [0, 360). For example, -90 becomes 270.
        final float hB = atDeg < 0.0f ? (atDeg + 360.0f) : (atDeg >= 360.0f ? atDeg - 360.0f : atDeg);
        final float hRad = (float) Math.PI * hB / 180.0f;

        final float aA = p2_ * vc.nbb;
        final float j = 100.0f * (float) Math.pow(aA / vc.aw, vc.z * vc.c);
        Math.sqrt(j / 100.0f);
        final float aw4 = vc.aw + 4.0f;

        // Hues below 20.14 are shifted up by 360 before the eccentricity term. For example, 10
        // becomes 370.
        final float hW = hB < 20.14 ? (360.0f + hB) : hB;
        final float eTAU = (float) (Math.cos(hW * 3.141592653589793 / 180.0 + 2.0) + 3.8) * 0.25f;
        // 3846.1538 is 50000/13.
        final float p1_ = eTAU * 3846.1538f * vc.nc * vc.ncb * (float) Math.sqrt(b_ * b_ + a_ * a_) / (u_ + 0.305f);
        final float alpha = (float) Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73) * (float) Math.pow(p1_, 0.9);
        final float c_ = alpha * (float) Math.sqrt(j / 100.0);

        final float i = vc.flRoot * c_;
        Math.sqrt(alpha * vc.c / aw4);
        // 43.85965 is 1/0.0228, so the result is ln(1 + 0.0228·i)/0.0228.
        final float mAf = (float) Math.log(i * 0.0228f + 1.0f) * 43.85965f;

        final float ma = mAf * (float) Math.cos(hRad);
        final float mb = mAf * (float) Math.sin(hRad);

        // The fourth field is 1.7J/(1 + 0.007J). For example, J = 50 gives 85/1.35 ≈ 62.96. labA
        // and labB are mAf·cos h and mAf·sin h.
        return new CamColor(
                hB, c_, j, 1.7f * j / (0.007f * j + 1.0f), ma, mb
        );
    }

    /**
     * Hue, chroma and lightness are not range-checked, and hue is stored as given without wrapping
     * into [0, 360).
     */
    public static CamColor fromJch(final float lightness, final float chroma, final float hue) {
        final ViewingConditions vc = ViewingConditions.DEFAULT;
        final double jRatio = lightness / 100.0;
        Math.sqrt(jRatio);
        final float aw4 = vc.aw + 4.0f;
        final float m = vc.flRoot * chroma;
        Math.sqrt(chroma / (float) Math.sqrt(jRatio) * vc.c / aw4);
        final float mAf = (float) Math.log(m * 0.0228 + 1.0) * 43.85965f;
        final double hRad = (float) Math.PI * hue / 180.0f;
        final float ma = mAf * (float) Math.cos(hRad);
        final float mb = mAf * (float) Math.sin(hRad);
        return new CamColor(hue, chroma, lightness, 1.7f * lightness / (0.007f * lightness + 1.0f), ma, mb);
    }

    /**
     * Inverts fromArgb under the supplied vc. Only hue, chroma and lightness are read. labA, labB
     * and brightness are ignored.
     */
    public int toArgb(final ViewingConditions vc) {
        // --- 1. Reverse Appearance Correlates ---
        final float chroma = this.chroma;
        final float lightness = this.lightness;
        double lightnessD;
        float alphaBase;
        // Zero chroma or lightness sets alphaBase to 0, which avoids dividing by sqrt(0) and
        // yields an achromatic result.
        if (chroma != 0.0 && (lightnessD = lightness) != 0.0) {
            alphaBase = chroma / (float) Math.sqrt(lightnessD / 100.0);
        } else {
            alphaBase = 0.0f;
        }
        // 1.1111… is 1/0.9, which undoes the 0.9 power applied to p1_ in fromArgb.
        final float tAtan = (float) Math.pow(alphaBase / Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73), 1.1111111111111112);
        final double hRad = this.hue * 3.1415927f / 180.0f;
        final float eTAU = (float) (Math.cos(2.0 + hRad) + 3.8) * 0.25f;

        // --- 2. Reverse Temporary Magnitude ---
        final float jL = (float) Math.pow(lightness / 100.0, 1.0 / vc.c / vc.z);
        final float aA = vc.aw * jL;
        final float p1_ = eTAU * 3846.1538f * vc.nc * vc.ncb;
        final float p2_ = aA / vc.nbb;
        final float s_atan2 = (float) Math.sin(hRad);
        final float c_atan2 = (float) Math.cos(hRad);
        final float denom = (0.305f + p2_) * 23.0f * tAtan / (tAtan * 108.0f * s_atan2 + (11.0f * tAtan * c_atan2 + p1_ * 23.0f));

        final float aA2 = c_atan2 * denom;
        final float bA2 = denom * s_atan2;
        final float p2Scaled = p2_ * 460.0f;

        // --- 3. Reverse Processing ---
        final float rA = (288.0f * bA2 + (451.0f * aA2 + p2Scaled)) / 1403.0f;
        final float gA = (p2Scaled - 891.0f * aA2 - 261.0f * bA2) / 1403.0f;
        final float bAs = (p2Scaled - aA2 * 220.0f - bA2 * 6300.0f) / 1403.0f;

        // A magnitude above 400 makes the denominator negative, and max clamps that case to 0.
        // 2.3809… is 1/0.42, which undoes the compression exponent.
        final float rCBase = (float) Math.max(0.0, Math.abs(rA) * 27.13 / (400.0 - Math.abs(rA)));
        final float signR = Math.signum(rA);
        final float flScale = 100.0f / vc.fl;
        final float rC = signR * flScale * (float) Math.pow(rCBase, 2.380952380952381);
        final float gCBase = (float) Math.max(0.0, Math.abs(gA) * 27.13 / (400.0 - Math.abs(gA)));
        final float gC = Math.signum(gA) * flScale * (float) Math.pow(gCBase, 2.380952380952381);
        final float bCBase = (float) Math.max(0.0, Math.abs(bAs) * 27.13 / (400.0 - Math.abs(bAs)));
        final float bC = Math.signum(bAs) * flScale * (float) Math.pow(bCBase, 2.380952380952381);

        // Dividing by rgbD undoes chromatic adaptation, so every rgbD entry must be non-zero.
        final float vX = rC / vc.rgbD[0];
        final float vY = gC / vc.rgbD[1];
        final float vZ = bC / vc.rgbD[2];

        final float[][] b = ColorUtils.CAM16RGB_TO_XYZ;
        return XyzColor.xyzToColor(
                vX * b[0][0] + vY * b[0][1] + vZ * b[0][2],
                vX * b[1][0] + vY * b[1][1] + vZ * b[1][2],
                vX * b[2][0] + vY * b[2][1] + vZ * b[2][2]
        );
    }
}
