package app.exitnode.support;

import functions.ComposeFunction1;

/**
 * Formats element i as its name, a colon and its descriptor's serial name. The argument must be a
 * boxed Integer that is a valid index into elementNames.
 */
public final class IndexedNameFormatter implements ComposeFunction1 {
    public final GeneratedSerializer owner;

    public IndexedNameFormatter(GeneratedSerializer owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        int intValue = (Integer) obj;
        return owner.elementNames[intValue] + ": " + owner.getElementDescriptor(intValue).getSerialName();
    }
}
