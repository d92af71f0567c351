// Stand-in for Fabric's LevelRenderEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

public final class LevelRenderEvents {
    @FunctionalInterface
    public interface BeforeBlockOutline {
        boolean beforeBlockOutline(Context context, Object outline);
    }

    public static final Event<BeforeBlockOutline> BEFORE_BLOCK_OUTLINE = new Event<>(ls -> (context, outline) -> {
        for (BeforeBlockOutline l : ls) if (!l.beforeBlockOutline(context, outline)) return false;
        return true;
    });

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(Context context);
    }

    public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>(ls -> (context) -> {
        for (CollectSubmits l : ls) l.collectSubmits(context);
    });

    private LevelRenderEvents() {}

    /** What a level-render callback sees of the frame. */
    public record Context(LevelRenderer levelRenderer, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
    }
}
