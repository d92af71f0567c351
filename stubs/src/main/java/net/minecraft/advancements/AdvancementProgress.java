// Stand-in for Minecraft's AdvancementProgress: written from this mod's calls, not the real class.
package net.minecraft.advancements;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Which criteria of one advancement a player has met; done when all are. */
public class AdvancementProgress {
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();

    public AdvancementProgress(Collection<String> criteria) {
        for (String name : criteria) this.criteria.put(name, false);
    }

    public boolean isDone() { return !criteria.isEmpty() && !criteria.containsValue(false); }

    /** Marks the criterion met; false when unknown or already met. */
    public boolean grantProgress(String criterion) {
        return criteria.containsKey(criterion) && !criteria.put(criterion, true);
    }
    public boolean revokeProgress(String criterion) {
        return criteria.containsKey(criterion) && criteria.put(criterion, false);
    }

}
