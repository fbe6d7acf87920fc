/*
 * Reference-counts GL textures by string key using two maps that are always updated together:
 * textures holds each GL name and references holds its count. textureForKey both looks up and
 * takes a reference, so each nonzero lookup and each add must be matched by one
 * releaseTextureForKey. Replacing a key or shutting down deletes textures whatever their counts.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

/**
 * Keeps the GL textures by key, so sprites of the same image share one texture. Each sprite
 * that uses a texture holds a reference; the texture is deleted when the last one is released,
 * or when the manager is released. Textures are made and deleted on the GL thread.
 */
public class TextureManager {

    /**
     * A lazy singleton with no synchronisation, used from the GL thread only.
     */
    public static TextureManager getInstance()
    {
        if(instance == null) {
            instance = new TextureManager();
        }
        return instance;
    }

    /**
     * Deletes every texture, which needs their GL context, and drops the instance; the next
     * getInstance call creates a new one.
     */
    public static void releaseInstance()
    {
        if(instance != null) {
            instance.shutdown();
            // Cleared, so the next getInstance makes a fresh, empty manager.
            instance = null;
        }
    }

    private static TextureManager instance = null;

    private TextureManager()
    {
        textures = new HashMap<String, Integer>(4);
        references = new HashMap<String, Integer>(4);
    }

    /**
     * The texture for the key, or 0 if none has been made. A texture found is referenced once
     * more.
     */
    public int textureForKey(String textureKey)
    {
        checkKey(textureKey);

        Integer texture = textures.get(textureKey);
        // A miss takes no reference.
        if(texture == null) {
            return 0;
        }
        // Example: a key at count 1 goes to 2 when a second sprite looks it up. The count is never
        // absent here, because both maps always hold the same keys.
        references.put(textureKey, references.get(textureKey) + 1);
        return texture;
    }

    /**
     * Uploads the bitmap as the texture for the key, referenced once.
     *
     * @return the texture name
     */
    public int addTextureForKey(Bitmap bitmap, String textureKey)
    {
        checkKey(textureKey);
        if(bitmap == null) {
            throw new IllegalArgumentException("Trying to add a texture with no bitmap to the texture manager");
        }

        int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, names[0]);
        // Linear filtering without mipmaps, so the minify filter needs no mip levels beyond the
        // one level 0 uploaded below.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp to edge stops edge texels from wrapping, and it lets non-power-of-two bitmaps work
        // in OpenGL ES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads level 0 from the bitmap, in the bitmap's own format, into the texture bound
        // above.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        OffersLog.d("OffersTextureManager", "Created texture " + names[0] + " for " + textureKey, false);

        // A texture already held under the key is replaced and deleted
        deleteTexture(textureKey);
        textures.put(textureKey, names[0]);
        // Any count the replaced texture had is discarded, and the new one starts at 1.
        references.put(textureKey, 1);
        return names[0];
    }

    /**
     * Drops one reference to the key's texture, deleting it with the last one.
     */
    public void releaseTextureForKey(String textureKey)
    {
        checkKey(textureKey);

        // No entry means the texture was already deleted, by a replacement or by shutdown, so the
        // release does nothing.
        Integer count = references.get(textureKey);
        if(count == null) {
            return;
        }
        // Example: a count of 2 drops to 1 and the texture stays; a count of 1 deletes it.
        if(count > 1) {
            references.put(textureKey, count - 1);
        } else {
            deleteTexture(textureKey);
        }
    }

    // instance methods
    void shutdown()
    {
        OffersLog.d("OffersTextureManager", "TextureManager shutdown", false);
        // The keys are copied first, because deleteTexture removes entries from the map being
        // iterated.
        for(String key : textures.keySet().toArray(new String[textures.size()])) {
            deleteTexture(key);
        }
    }

    private void deleteTexture(String textureKey)
    {
        // Both maps are changed together to keep them in step; a missing key is ignored.
        Integer texture = textures.remove(textureKey);
        references.remove(textureKey);
        if(texture != null) {
            // Needs the GL context current on this thread.
            GLES20.glDeleteTextures(1, new int[] { texture }, 0);
        }
    }

    private void checkKey(String textureKey)
    {
        // Every public method rejects null and empty keys through this check.
        if(textureKey == null || textureKey.length() == 0) {
            throw new IllegalArgumentException("Invalid texture key for the texture manager");
        }
    }

    /**
     * Maps each key to its GL texture name.
     */
    private HashMap<String, Integer> textures;
    /**
     * Maps each key to its number of holders, and always has exactly the keys of textures.
     */
    private HashMap<String, Integer> references;
}
