package app.exitnode.support;

import java.util.Arrays;
import java.util.List;
import kotlinx.serialization.descriptors.SerialDescriptor;

/** Helpers of the generated serializer descriptors. */
public final class SerializerUtils {
    private static final SerialDescriptor[] EMPTY = new SerialDescriptor[0];

    private SerializerUtils() {}

    /** The list as an array; null or empty gives the shared empty array. */
    public static SerialDescriptor[] toDescriptorArray(List<SerialDescriptor> descriptors) {
        return descriptors == null || descriptors.isEmpty() ? EMPTY : descriptors.toArray(EMPTY);
    }

    /** Hash of the serial name, the type parameters and each element's name and serial name. */
    public static int hashCodeOf(GeneratedSerializer owner, SerialDescriptor[] typeParameters) {
        int result = 31 * owner.serialName.hashCode() + Arrays.hashCode(typeParameters);
        for (int i = 0; i < owner.elementNames.length; i++) {
            result = 31 * result + owner.elementNames[i].hashCode();
            result = 31 * result + owner.getElementDescriptor(i).getSerialName().hashCode();
        }
        return result;
    }
}
