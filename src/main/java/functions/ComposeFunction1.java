package functions;

import kotlin.jvm.functions.Function1;

/** A one-argument function over untyped values. */
public interface ComposeFunction1 extends Function1<Object, Object> {
}
