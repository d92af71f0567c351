// Stand-in for Minecraft's CubeListBuilder: written from this mod's calls, not the real class.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** Collects a part's boxes with their texture offsets. */
public class CubeListBuilder {
    private final List<Cube> cubes = new ArrayList<>();
    private int texU, texV;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.texU = u;
        this.texV = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        cubes.add(new Cube(texU, texV, x, y, z, width, height, depth, deformation));
        return this;
    }

    public List<Cube> getCubes() {
        return List.copyOf(cubes);
    }

    public record Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                       CubeDeformation deformation) {
    }
}
