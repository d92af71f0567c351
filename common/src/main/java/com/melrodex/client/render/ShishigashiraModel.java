/*
 * Defines the lion-head model's geometry as a cube layer on a 128×64 texture, with three movable
 * parts. The constructor looks up the jaw and both ears by the names given in createLayer, so
 * those names must stay in step. pose then sets their rotations as offsets from the rest angles
 * used when the layer was built.
 */
package com.melrodex.client.render;

import com.melrodex.MelroDex;
import com.melrodex.platform.client.ModRenderTypes;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;

/**
 * The lion's head: skull, brow, eyes, nose, upper teeth, mane, a hinged jaw with lower teeth,
 * and two ears.
 */
public class ShishigashiraModel extends Model<Unit> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(MelroDex.id("shishigashira"), "main");
	public static final Identifier TEXTURE = MelroDex.id("textures/entity/shishigashira.png");

			public static final float RIM_Y = -6;
			public static final float RIM_Z = 6.3f;
			public static final float RIM_HALF_WIDTH = 6.6f;
	public static final float JAW_REST = 0.05f;
	public static final float EAR_REST = 0.50f;

	public final ModelPart jaw;
	public final ModelPart earRight;
	public final ModelPart earLeft;

	public ShishigashiraModel(ModelPart root) {
		// Model parts are drawn through the entity cutout render type.
		super(root, ModRenderTypes::entityCutout);
		// These child names must match those registered in createLayer, or the lookups fail.
		jaw = root.getChild("jaw");
		earRight = root.getChild("ear_r");
		earLeft = root.getChild("ear_l");
	}

	public static LayerDefinition createLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// Skull shell
		root.addOrReplaceChild("skull", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-6, -12, -9, 12, 8, 13),
				PartPose.ZERO);
		// ---- brow ledge over the forehead ----
		root.addOrReplaceChild("brow", CubeListBuilder.create()
				.texOffs(50, 0).addBox(-6.5f, -13, -9.5f, 13, 3, 3),
				PartPose.ZERO);
		// ---- eyes and nose on the face ----
		root.addOrReplaceChild("eye_r", CubeListBuilder.create()
				.texOffs(50, 6).addBox(-5.5f, -10.5f, -10, 4, 3, 1),
				PartPose.ZERO);
		// Right and left pieces sit at mirrored x ranges, −5.5..−1.5 and 1.5..5.5.
		root.addOrReplaceChild("eye_l", CubeListBuilder.create()
				.texOffs(60, 6).addBox(1.5f, -10.5f, -10, 4, 3, 1),
				PartPose.ZERO);
		root.addOrReplaceChild("nose", CubeListBuilder.create()
				.texOffs(50, 10).addBox(-2.5f, -8.5f, -10.5f, 5, 3, 2),
				PartPose.ZERO);
		// ---- upper teeth ----
		root.addOrReplaceChild("teeth_top", CubeListBuilder.create()
				.texOffs(64, 10).addBox(-5, -4f, -8.6f, 10, 1, 1),
				PartPose.ZERO);

		// ---- mane over the crown ----
			root.addOrReplaceChild("mane", CubeListBuilder.create()
					.texOffs(82, 0).addBox(-5.5f, -13.5f, -2, 11, 2, 7),
					PartPose.ZERO);
			// back of the mane
			root.addOrReplaceChild("mane_back", CubeListBuilder.create()
					.texOffs(86, 9).addBox(-6, -12, 4, 12, 7, 2),
					PartPose.ZERO);
		// ---- hinged jaw ----
				root.addOrReplaceChild("jaw", CubeListBuilder.create()
						.texOffs(0, 21).addBox(-5.5f, 0, -12, 11, 3, 12)
						// lower teeth
						.texOffs(64, 12).addBox(-5, -1f, -10.8f, 10, 1, 1),
						PartPose.offsetAndRotation(0, -3, 3, JAW_REST, 0, 0));

		// ---- ears ----
		root.addOrReplaceChild("ear_r", CubeListBuilder.create()
				.texOffs(50, 15).addBox(-1, 0, -2, 1, 5, 4),
				PartPose.offsetAndRotation(-6, -11, -1, 0, 0, EAR_REST));
		root.addOrReplaceChild("ear_l", CubeListBuilder.create()
				.texOffs(60, 15).addBox(0, 0, -2, 1, 5, 4),
				PartPose.offsetAndRotation(6, -11, -1, 0, 0, -EAR_REST));

		// 128×64 is the texture size that every texOffs above assumes.
		return LayerDefinition.create(mesh, 128, 64);
	}

	/** Opens the jaw and flaps the ears by the given amounts on top of their rest angles. */
	public void pose(float jawDrop, float earFan) {
		// Angles are assigned, not accumulated, so repeated calls don't drift and pose(0, 0)
		// restores the built shape; e.g. pose(0.1, 0) gives the jaw JAW_REST+0.1.
		jaw.xRot = JAW_REST + jawDrop;
		earRight.zRot = EAR_REST + earFan;
		// The left ear takes the negated angle so that a positive earFan fans both ears outward
		// together.
		earLeft.zRot = -EAR_REST - earFan;
	}
}
