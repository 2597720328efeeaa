package functions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A no-argument action with a result. It is also a {@code () -> Unit}, so Compose takes it as a
 * click handler: invoke() runs get() and drops the result.
 */
public interface ComposeFunction0 extends Function0<Unit> {
    Object get();

    @Override
    default Unit invoke() {
        get();
        return Unit.INSTANCE;
    }
}
