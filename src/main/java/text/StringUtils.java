package text;

/** String helpers for Java callers. */
public final class StringUtils {
    private StringUtils() {}

    /** True when other occurs in text, case-sensitive. */
    public static boolean contains(CharSequence text, CharSequence other) {
        return text.toString().contains(other);
    }
}
