// Stand-in for Forge 47's net.minecraftforge.common.capabilities.CapabilityToken, written from this mod's calls.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    protected final String getType() {
        if (getClass().getGenericSuperclass() instanceof ParameterizedType pt) {
            Type arg = pt.getActualTypeArguments()[0];
            if (arg instanceof ParameterizedType inner) arg = inner.getRawType();
            if (arg instanceof Class<?> c) return c.getName();
        }
        throw new IllegalStateException("CapabilityToken must be created as an anonymous subclass with a concrete type");
    }
}
