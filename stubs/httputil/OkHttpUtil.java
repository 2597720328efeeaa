/*
 * STAND-IN for the internal helpers of the HTTP client library the support helpers were built
 * against (an okhttp build whose helpers take other forms). The work is okhttp 4.12.0's own.
 */
package httputil;

import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.internal.Util;

public final class OkHttpUtil {
    private OkHttpUtil() {}

    /** The timeout in milliseconds; negative, too large or below 1 ms (but not 0) fails. */
    public static int checkDuration(long duration, TimeUnit unit) {
        return Util.checkDuration("timeout", duration, unit);
    }

    public static <T> List<T> toImmutableList(List<? extends T> list) {
        return Util.toImmutableList(list);
    }
}
