// Stand-in for Minecraft's AvatarRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.item.ItemStack;

/** The player renderer: a humanoid model with the player layers; hands are posed and drawn as nothing. */
public class AvatarRenderer<T extends Avatar> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(createMesh(slim).bakeRoot(), slim), 0.5F);
    }

    /**
     * Only head and arms are built here; Minecraft's player mesh also has body, legs and outer
     * layers.
     */
    private static LayerDefinition createMesh(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        float arm = slim ? 3 : 4;
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().addBox(-arm + 1, -2, -2, arm, 12, 4),
                PartPose.offset(-5, 2, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().addBox(-1, -2, -2, arm, 12, 4),
                PartPose.offset(5, 2, 0));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        // Always the default skin here; Minecraft uses the rendered player's own skin.
        return Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }

    /**
     * The sleeve flag is ignored here; Minecraft shows or hides the sleeve by it.
     */
    public void renderRightHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(poseStack, collector, light, skin, model.rightArm);
    }

    public void renderLeftHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(poseStack, collector, light, skin, model.leftArm);
    }

    private void renderHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin,
                            net.minecraft.client.model.geom.ModelPart arm) {
        arm.resetPose();
        arm.zRot = 0.1F;
        collector.submitModelPart(arm, poseStack, skin, light, OverlayTexture.NO_OVERLAY);
    }

    public static HumanoidModel.ArmPose getArmPose(Avatar player, ItemStack stack, InteractionHand hand) {
        // Only EMPTY or ITEM here; Minecraft also picks bow, crossbow and other poses from item
        // use.
        return stack.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
    }
}
