package app.exitnode.support;

import functions.ComposeFunction0;
import com.galteza.rotationcore.DescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.descriptors.StructureKind;
import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Supplies the serial descriptor named "kotlin.Unit" with the unit kind and no type-parameter
 * descriptors. The builder it passes is tied to the owning serializer.
 */
public final class UnitDescriptorSupplier implements ComposeFunction0 {
    public final String serialName;
    public final SerializerOwner owner;

    public UnitDescriptorSupplier(SerializerOwner owner) {
        this.serialName = "kotlin.Unit";
        this.owner = owner;
    }

    @Override
    public final Object get() {
        return SerialDescriptorsKt.buildSerialDescriptor(serialName, StructureKind.OBJECT.INSTANCE,
                new SerialDescriptor[0],
                new DescriptorBuilder(1, owner));
    }
}
