package app.exitnode.support;

import kotlinx.serialization.KSerializer;

/** The shared empty serializer array. */
public final class EmptySerializers {
    public static final KSerializer[] EMPTY = new KSerializer[0];

    private EmptySerializers() {}
}
