package app.exitnode.support;

import kotlinx.serialization.KSerializer;

/** The serializers a generated serializer is made of: one per element, one per type parameter. */
public interface ChildSerializerProvider {
    KSerializer[] childSerializers();

    KSerializer[] typeParametersSerializers();
}
