/*
 * Draws one image as a textured quad on the GL thread. Construction only validates the arguments
 * and obtains a bitmap; the first drawWithProjectionMatrix creates the texture through
 * uploadTexture, which also frees the bitmap when that is allowed. The position, size, scale and
 * rotation setters rebuild the model matrix through applyFrame, while setMatrix overwrites it
 * directly until the next such setter runs. All instances share one linked shader program from
 * ShaderProgramManager and two static vertex buffers, and shutdown hands the texture reference
 * back to the TextureManager.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.theme.Theme;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.utils.OffersLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Represents an image to be rendered with OpenGL ES 2.0: a textured quad from (-1,-1) to (1,1)
 * placed by its model matrix (set by setMatrix, or built from the frame, position, size, scale
 * and rotation). The bitmap is uploaded as a texture on the first draw, on the GL thread;
 * sprites of the same asset share one texture through the {@link TextureManager}.
 */
public class SpriteOpenGLImpl implements Sprite {

    /**
     * Key under which the linked shader is cached in ShaderProgramManager, so every sprite reuses
     * one program.
     */
    private static final String PROGRAM_KEY = "sprite";

    /**
     * Transforms each quad corner by the combined projection and model matrix, and passes the
     * texture coordinate through unchanged.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 u_mvpMatrix;\n" +
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texCoord;\n" +
            "varying vec2 v_texCoord;\n" +
            "void main() {\n" +
            "  gl_Position = u_mvpMatrix * a_position;\n" +
            "  v_texCoord = a_texCoord;\n" +
            "}\n";

    /**
     * Multiplies every channel, colour included, by u_alphaMult: at 0.5, a texel of (1,1,1,1)
     * becomes (0.5,0.5,0.5,0.5).
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D u_texture;\n" +
            "uniform float u_alphaMult;\n" +
            "varying vec2 v_texCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(u_texture, v_texCoord) * u_alphaMult;\n" +
            "}\n";

    /** Triangle strip of the quad, with y up */
    private static final float[] QUAD = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
    /** Texture coordinates, bitmap rows running downward */
    private static final float[] TEXCOORDS = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };

    protected Context context;
    protected String identifier;
    /** The bitmap still to be uploaded; null once uploaded */
    protected Bitmap bitmap;
    /** Whether the bitmap is recycled once uploaded */
    protected boolean recycleBitmap;
    /** The key of the texture in the texture manager */
    protected String textureKey;

    /**
     * The GL texture name; 0 means none is held, which makes a draw attempt an upload and makes
     * shutdown skip the release.
     */
    private int texture = 0;
    /**
     * Passed to u_alphaMult on each draw; 1 draws the texture unchanged.
     */
    private float alpha = 1.0f;
    /**
     * Places the unit quad; it stays identity until applyFrame or setMatrix changes it.
     */
    private final float[] modelMatrix = new float[16];
    /**
     * Scratch space for projection times model, reused on each draw so no array is allocated.
     */
    private final float[] mvpMatrix = new float[16];
    private PointF position = new PointF(0, 0);
    /**
     * Only x is read, by applyFrame, as the angle about the z axis; y is stored but never read in
     * this class.
     */
    private PointF rotation = new PointF(0, 0);
    private PointF scale = new PointF(1, 1);
    /**
     * Full size in the projection's units; applyFrame halves it because the quad spans 2 units per
     * side.
     */
    private int width;
    private int height;

    /**
     * For subclasses that make their own bitmap
     */
    protected SpriteOpenGLImpl(Context context) {
        this.context = context;
        // Identity, so a sprite drawn before any setter shows the bare 2x2 quad.
        Matrix.setIdentityM(modelMatrix, 0);
    }

    /**
     * Init with a bitmap, kept under the identifier.
     *
     * @param recycleBitmap whether the bitmap is recycled once uploaded
     * @throws IllegalArgumentException In case of invalid arguments provided
     */
    public SpriteOpenGLImpl(Context context, String identifier, Bitmap bitmap, boolean recycleBitmap) throws IllegalArgumentException {
        this(context);

        if ((identifier == null) || identifier.isEmpty()) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Invalid image specified for Sprite");
        }

        this.identifier = identifier;
        this.bitmap = bitmap;
        this.recycleBitmap = recycleBitmap;
        // The prefix keeps bitmap textures apart from asset and text textures in the shared
        // manager. Two bitmap sprites with the same identifier share one texture, and the second
        // sprite's bitmap is never uploaded.
        this.textureKey = "bitmap:" + identifier;
        // This only records width and height; the model matrix stays identity until a setter calls
        // applyFrame.
        setSizeFromBitmap();
    }

    /**
     * Loads the image from the active theme's images.
     *
     * @throws IllegalArgumentException In case of invalid arguments provided
     */
    public SpriteOpenGLImpl(Context context, String identifier, String assetName) throws IllegalArgumentException {
        this(context);

        if ((identifier == null) || identifier.isEmpty()) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }
        if ((assetName == null) || assetName.isEmpty()) {
            throw new IllegalArgumentException("Invalid asset specified for Sprite");
        }

        this.identifier = identifier;
        // The bitmap is decoded here and held nowhere else, so it can always be recycled after the
        // upload.
        this.recycleBitmap = true;
        // Keyed by asset name, not by identifier, so every sprite of the same image shares one
        // texture.
        this.textureKey = "asset:" + assetName;

        // A missing asset or a failed decode is only logged; the sprite then draws nothing
        final Theme theme = ThemeManager.getInstance().activeTheme();
        // Declared outside the try so that the finally block can close it.
        InputStream is = null;
        try {
            is = theme.openAsset(assetName, context, "images");
            // decodeStream returns null for data it cannot decode, without throwing, which leaves
            // bitmap null and the sprite empty.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (final IOException exception) {
            OffersLog.e("OffersSprite", "Failed to create sprite " + assetName);
            OffersLog.e("OffersSprite", exception.getLocalizedMessage());
        } catch (final NullPointerException exception) {
            OffersLog.e("OffersSprite", "Failed to create sprite " + assetName);
            OffersLog.e("OffersSprite", String.valueOf(exception.getLocalizedMessage()));
        } finally {
            if (is != null) {
                // A failure to close is ignored, because decoding has already finished.
                try { is.close(); } catch (IOException e) {}
            }
        }
        // Leaves width and height at 0 when no bitmap was obtained.
        setSizeFromBitmap();
    }

    /**
     * Subclasses call this after making their bitmap; a null bitmap keeps the current size.
     */
    protected void setSizeFromBitmap() {
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    @Override
    public void shutdown() {
        // Only a sprite that obtained a texture holds a reference, so this check keeps the shared
        // count balanced.
        if (texture != 0) {
            TextureManager.getInstance().releaseTextureForKey(textureKey);
            texture = 0;
        }
        // A bitmap passed in with recycleBitmap false belongs to the caller, so it is only
        // dropped, not recycled.
        if (bitmap != null && recycleBitmap) {
            bitmap.recycle();
        }
        // A later draw can still pick up the key's texture if other sprites keep it alive;
        // otherwise uploadTexture finds no bitmap and the draw is skipped.
        bitmap = null;
    }

    /**
     * Right and bottom are the width and height, as for the ImageView sprites.
     */
    @Override
    public void setFrame(RectF frame) {
        // Example: the frame (10, 20, 100, 50) gives a centre of (60, 45) and a size of 100 by 50.
        position = new PointF(frame.left + frame.right * 0.5f, frame.top + frame.bottom * 0.5f);
        width = (int) frame.right;
        height = (int) frame.bottom;
        // Resets the scale so that the frame size is drawn exactly.
        scale = new PointF(1, 1);
        applyFrame();
    }

    /** Keeps a copy of the model matrix */
    @Override
    public void setMatrix(float[] matrix) {
        // Stays in effect until the next setter calls applyFrame and rebuilds the matrix from the
        // stored fields. The array must hold at least 16 values, or arraycopy throws.
        System.arraycopy(matrix, 0, modelMatrix, 0, 16);
    }

    @Override
    public void updateAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        // Multiplies the size in applyFrame; (2, 1) doubles only the width.
        scale = new PointF(scaleX, scaleY);
        applyFrame();
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
        applyFrame();
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
        applyFrame();
    }

    /** x is the rotation about the z axis, in degrees */
    @Override
    public void setRotation(PointF point) {
        // The point is copied, so later changes to the caller's PointF do not move the sprite.
        rotation = new PointF(point.x, point.y);
        applyFrame();
    }

    /** The centre of the quad */
    @Override
    public void setPosition(PointF point) {
        position = new PointF(point.x, point.y);
        applyFrame();
    }

    /**
     * Draws the quad: must run on the GL thread. Uploads the texture first if needed.
     */
    @Override
    public void drawWithProjectionMatrix(float[] matrix) {
        // An upload is tried only while no texture is held. If it fails, this frame is skipped and
        // the upload is tried again on the next draw.
        if (texture == 0 && !uploadTexture()) {
            return;
        }

        // Null when the shader failed to link; the sprite is then skipped for this frame.
        ShaderProgram program = spriteProgram();
        if (program == null) {
            return;
        }
        // The program must be current before its uniforms are set, because glUniform calls target
        // the current program.
        program.use();

        // Projection times model, in that order, because matrix products do not commute; the
        // vertex shader applies the result to each corner.
        Matrix.multiplyMM(mvpMatrix, 0, matrix, 0, modelMatrix, 0);
        program.setUniformForModelViewProjectionMatrix(mvpMatrix);
        program.setUniformForAlphaMultiplier(alpha);

        // Unit 0 here and a u_texture of 0 must match, so that the sampler reads the texture bound
        // just below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        program.setUniformForTexture(0);

        // spriteProgram registered the attributes at these same ordinals, so the indexes line up
        // with a_position and a_texCoord.
        int positionIndex = ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal();
        int texCoordIndex = ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal();
        // Two floats per vertex, tightly packed (stride 0), read from the shared direct buffers.
        GLES20.glVertexAttribPointer(positionIndex, 2, GLES20.GL_FLOAT, false, 0, quadBuffer);
        GLES20.glEnableVertexAttribArray(positionIndex);
        GLES20.glVertexAttribPointer(texCoordIndex, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordIndex);

        // Four vertices drawn as a strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The arrays are disabled again, so later draws with other programs do not read them.
        GLES20.glDisableVertexAttribArray(positionIndex);
        GLES20.glDisableVertexAttribArray(texCoordIndex);
    }

    /**
     * The model matrix from position, rotation, size and scale: the quad spans the size.
     */
    void applyFrame() {
        // The quad is scaled first, then rotated, then translated, because each call multiplies on
        // the right. Example: a position of (60, 45), a rotation of 0, a size of 100 by 50 and a
        // scale of (1, 1) put the quad at x 10 to 110 and y 20 to 70.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, position.x, position.y, 0);
        Matrix.rotateM(modelMatrix, 0, rotation.x, 0, 0, 1);
        // Half the size, because the quad spans -1 to 1.
        Matrix.scaleM(modelMatrix, 0, width * 0.5f * scale.x, height * 0.5f * scale.y, 1.0f);
    }

    /** Uses the shared texture of the key, or uploads the bitmap as it */
    private boolean uploadTexture() {
        TextureManager textures = TextureManager.getInstance();
        // A hit adds a reference to the shared texture, and shutdown later releases it.
        texture = textures.textureForKey(textureKey);
        if (texture == 0) {
            // There is nothing to upload: the bitmap failed to load or was recycled after an
            // earlier upload.
            if (bitmap == null || bitmap.isRecycled()) {
                return false;
            }
            // The first sprite for this key uploads it and holds its single reference.
            texture = textures.addTextureForKey(bitmap, textureKey);
        }
        // Once a texture exists, the bitmap is freed when allowed, even if another sprite's upload
        // made the texture; later draws rely only on texture.
        if (bitmap != null && recycleBitmap) {
            bitmap.recycle();
            bitmap = null;
        }
        // A result of 0 leaves texture unset, so the next draw tries again.
        return texture != 0;
    }

    /** The sprite shader, compiled and linked once per GL context */
    private static ShaderProgram spriteProgram() {
        // Looked up on every call, so after a failed link the program is built again on the next
        // draw.
        ShaderProgramManager manager = ShaderProgramManager.getInstance();
        ShaderProgram program = manager.programForKey(PROGRAM_KEY);
        if (program == null) {
            program = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            // Attributes are added before link and uniforms after it; keep each on its own side of
            // the link call.
            program.addAttributeAtIndex(ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal(), "a_position");
            program.addAttributeAtIndex(ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal(), "a_texCoord");
            if (!program.link()) {
                OffersLog.e("OffersSprite", "Failed to link the sprite shader program");
                // Shut down and not cached, so the next call builds and links the program again.
                program.shutdown();
                return null;
            }
            program.addUniformAtIndex(ShaderProgram.UNIFORMS.UNIFORM_MODELVIEWPROJECTION_MATRIX.ordinal(), "u_mvpMatrix");
            program.addUniformAtIndex(ShaderProgram.UNIFORMS.UNIFORM_TEXTURE.ordinal(), "u_texture");
            program.addUniformAtIndex(ShaderProgram.UNIFORMS.UNIFORM_ALPHA_MULT.ordinal(), "u_alphaMult");
            program.cleanUp();
            // Cached only after a successful link, so every later sprite reuses this program.
            manager.addProgramForKey(program, PROGRAM_KEY);
        }
        return program;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float in native order, and the position reset to 0 so that GL reads from
        // the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * Direct buffers, because glVertexAttribPointer reads memory outside the Java heap; they are
     * built once and shared by all sprites.
     */
    private static final FloatBuffer quadBuffer = floatBuffer(QUAD);
    /**
     * Pairs with QUAD vertex by vertex: corner (-1,-1) gets (0,1) and corner (1,1) gets (1,0), so
     * the bitmap's first row, uploaded at t=0, lands at the top of the y-up quad.
     */
    private static final FloatBuffer texCoordBuffer = floatBuffer(TEXCOORDS);
}
