package app.exitnode.support;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Descriptor of a generated serializer: its named elements take their descriptors from the
 * provider's child serializers. The children, type parameters and hash are computed on first use.
 */
public final class GeneratedSerializer {
    public final String serialName;
    public final ChildSerializerProvider serializerProvider;
    public final String[] elementNames;
    public final Lazy<KSerializer[]> childSerializers =
            LazyKt.lazy(() -> (KSerializer[]) new ConfigSupplier(0, this).get());
    public final Lazy<SerialDescriptor[]> typeParameterDescriptors =
            LazyKt.lazy(() -> (SerialDescriptor[]) new SettingsLauncher(0, this).get());
    private final Lazy<Integer> hashCode = LazyKt.lazy(() -> (Integer) new PermissionSettingsAction(0, this).get());

    public GeneratedSerializer(String serialName, ChildSerializerProvider serializerProvider, String... elementNames) {
        this.serialName = serialName;
        this.serializerProvider = serializerProvider;
        this.elementNames = elementNames;
    }

    public SerialDescriptor getElementDescriptor(int index) {
        return childSerializers.getValue()[index].getDescriptor();
    }

    @Override
    public int hashCode() {
        return hashCode.getValue();
    }

    /** serialName(name: serialName, ...) */
    @Override
    public String toString() {
        IndexedNameFormatter formatter = new IndexedNameFormatter(this);
        StringBuilder sb = new StringBuilder(serialName).append('(');
        for (int i = 0; i < elementNames.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(formatter.invoke(i));
        }
        return sb.append(')').toString();
    }
}
