// Stand-in for Minecraft's HumanoidRenderState: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity.state;

/**
 * Empty here; Minecraft's holds crouching, arm poses and more.
 */
public class HumanoidRenderState extends LivingEntityRenderState {
}
