/*
 * Draws one texture region repeated over a rectangle, using a mesh built once in the constructor
 * from the actor's position at that time. Tile size is the region's pixel size times
 * GAMEWORLD_SCALE. A partial last column or row is cropped in both geometry and UVs. Drawing
 * pauses the caller's batch and renders the mesh with its own shader and the camera's combined
 * matrix.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.lordalin.tinyhope.util.Tools;

public class RepActor extends Actor implements Disposable {

    private Camera mCamera;

    private Mesh mMesh;

    private ShaderProgram mShader;
    private TextureRegion mTexReg;

    /**
     * A w or h that is not positive falls back to one tile's size.
     */
    public RepActor(Camera camera, TextureRegion texReg, float px, float py, float w, float h) {
        setPosition(px,py);
        mCamera = camera;
        mTexReg = texReg;

        mMesh = createQuad(w,h);

        mShader = new ShaderProgram(Gdx.files.internal("shaders/default.vert"), Gdx.files.internal("shaders/default.frag"));
        if (!mShader.isCompiled()) {
            Gdx.app.log("Problem loading shader:", mShader.getLog());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // The batch is ended so the mesh can draw with its own shader, then begun again for later
        // actors.
        batch.end();

        Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl20.glEnable(GL20.GL_BLEND);

        mTexReg.getTexture().bind();

        mShader.begin();

        mShader.setUniformMatrix("u_worldView", mCamera.combined);
        // The texture was bound to the active unit, which this assumes is unit 0.
        mShader.setUniformi("u_texture", 0);

        mMesh.render(mShader, GL20.GL_TRIANGLES);

        mShader.end();

        batch.begin();
    }

    @Override
    public void dispose() {
        mShader.dispose();
        mMesh.dispose();
    }

    /**
     * Tile counts round up and the remainder gives the crop fraction: width 5 with tiles 2 wide
     * gives x = 3 and slopX = 0.5, so the last column spans 1 unit and stops its U halfway. An
     * exact multiple gives slop 0, and the last tile stays whole.
     */
    public Mesh createQuad(float width, float height) {

        float quadWidth = mTexReg.getRegionWidth() * Tools.GAMEWORLD_SCALE;
        float quadHeight = mTexReg.getRegionHeight() * Tools.GAMEWORLD_SCALE;

        if (!(width > 0))
            width = quadWidth;

        if (!(height > 0))
            height = quadHeight;

        // height / quadHeight is the total number of repetitions necessary
        int x = MathUtils.ceil(width / quadWidth);
        int y = MathUtils.ceil(height / quadHeight);
        float slopX = (width % quadWidth) / quadWidth;
        float slopY = (height % quadHeight) / quadHeight;

        int numVertices = 6;
        // Each tile is two triangles of 3 vertices, each vertex holding x, y, z, u and v, so 30
        // floats per tile.
        int size = numVertices*(3+2);

        float[] tmpVerts = new float[x*size*y];
        int idx = 0;

        // Moves u2 back toward u by the kept fraction of the last column.
        float croppedU2 = mTexReg.getU() + (mTexReg.getU2() - mTexReg.getU()) * slopX;
        float croppedV = mTexReg.getV2() + (mTexReg.getV() - mTexReg.getV2()) * slopY;

        // Uncropped tiles reach 0.05 past their far edges and overlap the next tile; the cropped
        // last tile gets no overlap.
        float boundaryOffset = 0.05f;

        for (int w = 0; w < x; w++) {
            for (int h = 0; h < y; h++) {
                float px0 = getX() + (w * quadWidth);
                float px1 = getX() + ((w + 1) * quadWidth) + boundaryOffset;
                float py0 = getY() + (h * quadHeight);
                float py1 = getY() + ((h + 1) * quadHeight) + boundaryOffset;

                float u = mTexReg.getU();
                float u2 = mTexReg.getU2();
                float v = mTexReg.getV();
                float v2 = mTexReg.getV2();

                if (w == x - 1) {
                    if (slopX > 0) {
                        px1 = (getX() + (w * quadWidth)) + ((quadWidth) * slopX);
                        u2 = croppedU2;
                    }
                }

                if (h == y - 1) {
                    if (slopY > 0) {
                        py1 = (getY() + (h * quadHeight)) + (quadHeight * slopY);
                        // The V axis runs top-down, so the cropped last row moves its top V (v)
                        // down from v2 by the kept part of the tile.
                        v = croppedV;
                    }
                }

                // tile, two triangles:
                // > 1 ------- 3
                //   |       /
                //   |     /
                //   |   /
                //   | /
                // > 0 ------- 2   <

                tmpVerts[idx++] = px0;
                tmpVerts[idx++] = py0;
                tmpVerts[idx++] = 0;

                tmpVerts[idx++] = u;
                tmpVerts[idx++] = v2;

                tmpVerts[idx++] = px0;
                tmpVerts[idx++] = py1;
                tmpVerts[idx++] = 0;

                tmpVerts[idx++] = u;
                tmpVerts[idx++] = v;

                tmpVerts[idx++] = px1;
                tmpVerts[idx++] = py0;
                tmpVerts[idx++] = 0;

                tmpVerts[idx++] = u2;
                tmpVerts[idx++] = v2;

                tmpVerts[idx++] = px0;
                tmpVerts[idx++] = py1;
                tmpVerts[idx++] = 0;

                tmpVerts[idx++] = u;
                tmpVerts[idx++] = v;

                tmpVerts[idx++] = px1;
                tmpVerts[idx++] = py1;
                tmpVerts[idx++] = 0;

                tmpVerts[idx++] = u2;
                tmpVerts[idx++] = v;

                tmpVerts[idx++] = px1;
                tmpVerts[idx++] = py0;
                tmpVerts[idx++] = 0;

                tmpVerts[idx++] = u2;
                tmpVerts[idx++] = v2;
            }
        }

        // No index buffer, so every tile lists its shared corners twice; the attribute names must
        // match the shader inputs.
        Mesh mesh = new Mesh(false, 6 * x * y, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));

        mesh.setVertices(tmpVerts);

        return mesh;
    }

}
