/*
 * Holds a text block's content, spans and visual style as read-only values, with value equality
 * over all fourteen constructor properties. hashCode folds the same properties, so blocks that
 * compare equal field by field also hash equally unless a float field differs only in the sign of
 * zero.
 */
package text

import graphics.Color

class StyledBlock(
    val text: String,
    val spans: List<Span>,
    val weight: Int,
    val background: Color?,
    val lineHeight: Float,
    val foreground: Color?,
    val letterSpacing: Float,
    val textSize: Float,
    val alignment: Int,
    val direction: Int,
    val paddingStart: Float,
    val paddingTop: Float,
    val paddingEnd: Float,
    val paddingBottom: Float
) : TextBlock() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means a subclass instance never equals a StyledBlock, even with
        // identical fields.
        if (other == null || javaClass != other.javaClass) return false
        other as StyledBlock
        if (text != other.text) return false
        if (background != other.background) return false
        // Float fields compare by IEEE value, so with NaN in any of them two distinct instances
        // are never equal.
        if (lineHeight != other.lineHeight) return false
        if (foreground != other.foreground) return false
        if (letterSpacing != other.letterSpacing) return false
        if (textSize != other.textSize) return false
        if (alignment != other.alignment) return false
        if (direction != other.direction) return false
        if (paddingStart != other.paddingStart) return false
        if (paddingTop != other.paddingTop) return false
        if (paddingEnd != other.paddingEnd) return false
        if (paddingBottom != other.paddingBottom) return false
        if (weight != other.weight) return false
        // List equality: same spans, element by element, in the same order.
        return spans == other.spans
    }

    // weight is added last, without the factor 31
    override fun hashCode(): Int {
        // Each step adds one property's hash and multiplies by 31; with text hashing to 1 and
        // spans to 2, result goes 31, then (2 + 31) * 31 = 1023.
        var result = text.hashCode() * 31
        result = (spans.hashCode() + result) * 31
        // A null background or foreground contributes 0.
        result = (result + (background?.hashCode() ?: 0)) * 31
        result = (lineHeight.hashCode() + result) * 31
        result = (result + (foreground?.hashCode() ?: 0)) * 31
        result = (letterSpacing.hashCode() + result) * 31
        result = (textSize.hashCode() + result) * 31
        result = (alignment.hashCode() + result) * 31
        result = (direction.hashCode() + result) * 31
        result = (paddingStart.hashCode() + result) * 31
        result = (paddingTop.hashCode() + result) * 31
        result = (paddingEnd.hashCode() + result) * 31
        result = (paddingBottom.hashCode() + result) * 31
        return weight.hashCode() + result
    }
}
