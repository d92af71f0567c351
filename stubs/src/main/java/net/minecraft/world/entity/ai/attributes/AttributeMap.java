// Stand-in for Minecraft's AttributeMap: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;

/** The live attributes of one entity, made from its type's supplier. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.bases().forEach((attribute, base) -> instances.put(attribute, new AttributeInstance(attribute, base)));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute);
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute);
        // A missing attribute gives its default here, unlike the game, which throws
        // IllegalArgumentException.
        return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
    }

    /** The attributes changed since the last call (what the entity's viewers are sent), no longer marked changed. */
    public List<AttributeInstance> getAttributesToSync() {
        List<AttributeInstance> changed = new ArrayList<>();
        for (AttributeInstance instance : instances.values()) {
            if (instance.dirty) changed.add(instance);
            instance.dirty = false;
        }
        return changed;
    }

}
