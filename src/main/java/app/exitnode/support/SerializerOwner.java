package app.exitnode.support;

import java.lang.annotation.Annotation;
import java.util.List;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.serialization.descriptors.SerialDescriptor;

/** Owner of the kotlin.Unit serializer's descriptor, built on first use with these annotations. */
public final class SerializerOwner {
    public final List<Annotation> annotations;
    public final Lazy<SerialDescriptor> descriptor =
            LazyKt.lazy(() -> (SerialDescriptor) new UnitDescriptorSupplier(this).get());

    public SerializerOwner(List<Annotation> annotations) {
        this.annotations = annotations;
    }
}
