/*
 * Draws an animated water surface as a single quad with its own shader. It blends two textures:
 * the water on unit 0 and a displacement map on unit 1. Time is added to on each act and sent to
 * the shader as a phase. The texture repeats horizontally by the ratio of the actor's width to the
 * texture's world width.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Tools;

public class ToxicWaterActor extends Actor implements Disposable {

    private Camera mCamera;

    /**
     * Starts at 1 and grows by each frame's delta.
     */
    private float time;

    private Texture texWater, texWaterDispl;
    private Mesh waterMesh;
    private ShaderProgram mShader;

    public ToxicWaterActor(Camera camera, float px, float py, float width, float height) {

        mCamera = camera;

        setPosition(px,py);

        texWater = AssetsHandler.getTexture("toxic_water.png");
        texWater.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        texWater.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);

        float w = texWater.getWidth() * Tools.GAMEWORLD_SCALE;
        float h = texWater.getHeight() * Tools.GAMEWORLD_SCALE;
        // Zero means the texture's own world size; the scale is requested over texture size, so a
        // texture 4 units wide on a width of 10 gives scaleX 2.5.
        setSize(width == 0 ? w : width, height == 0 ? h : height);
        setScale(getWidth()/w, getHeight()/h);

        texWaterDispl = AssetsHandler.getTexture("toxic_water_displ.jpg");
        texWaterDispl.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        mShader = new ShaderProgram(Gdx.files.internal("shaders/water.vert"), Gdx.files.internal("shaders/water.frag"));
        if (!mShader.isCompiled()) {
            Gdx.app.log("Problem loading shader:", mShader.getLog());
        }

        waterMesh = createQuad(0,0,getWidth(),0, getWidth(),getHeight(), 0,getHeight());

        time = 1;
    }

    @Override
    public void act(float delta) {
        time += delta;

        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.end();
        render();
        batch.begin();
    }

    public void render() {

        float twoPI = MathUtils.PI2;

        // Reduced by at most one 2π: time 1.25 gives 2.5π, then 0.5π, and the shader gets -0.5π.
        float t = (time * twoPI);
        if (t > twoPI){
            t = t - twoPI;
        }

        Gdx.gl20.glEnable(GL20.GL_BLEND);
        // Source times alpha is added to what is already drawn, so the water only lightens what
        // lies beneath.
        Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

        //Here it's important that the texture must be loaded in same order as it's bind!!
        texWater.bind(0);
        texWaterDispl.bind(1);

        mShader.begin();

        mShader.setUniformMatrix("u_worldView", mCamera.combined);
        mShader.setUniformi("u_texture", 0);
        mShader.setUniformi("u_texture_displacement", 1);
        mShader.setUniformf("timedelta", -t);

        waterMesh.render(mShader, GL20.GL_TRIANGLE_FAN);

        mShader.end();

        // Binding to unit 1 left that unit active, so unit 0 is selected again for later binds.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
    }

    /**
     * Corners are relative to the actor's position and go in fan order. U runs from scaleX at the
     * first corner to 0 at the second, and V from scaleY on the first two corners to 0 on the last
     * two.
     */
    public Mesh createQuad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {

        float[] verts = new float[20];

        verts[0] = getX() + x1;
        verts[1] = getY() + y1;
        verts[2] = 0;

        verts[3] = getScaleX() * 1f;
        verts[4] = getScaleY() * 1f;

        verts[5] = getX() + x2;
        verts[6] = getY() + y2;
        verts[7] = 0;

        verts[8] = getScaleX() * 0f;
        verts[9] = getScaleY() * 1f;

        verts[10] = getX() + x3;
        verts[11] = getY() + y3;
        verts[12] = 0;
        verts[13] = getScaleX() * 0f;
        verts[14] = getScaleY() * 0f;

        verts[15] = getX() + x4;
        verts[16] = getY() + y4;
        verts[17] = 0;
        verts[18] = getScaleX() * 1f;
        verts[19] = getScaleY() * 0f;

        Mesh mesh = new Mesh(false, 4, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords"));

        mesh.setVertices(verts);

        return mesh;
    }

    @Override
    public void dispose() {
        waterMesh.dispose();
        mShader.dispose();
    }
}
