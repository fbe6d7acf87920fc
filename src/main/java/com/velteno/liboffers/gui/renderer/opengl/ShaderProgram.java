/*
 * Compiles a vertex shader and a fragment shader from source into one GL program, then lets
 * callers bind attribute locations, link, store uniform locations in a fixed table and set
 * uniforms by role. The constructor compiles and attaches both shaders. Callers then use
 * addAttributeAtIndex before link, addUniformAtIndex after it, and use before setting uniforms.
 * cleanUp detaches and deletes the shaders but keeps the program, while shutdown deletes both.
 * Every call needs a GL context current on the calling thread.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLES20;

import com.velteno.liboffers.utils.OffersLog;

import java.nio.IntBuffer;

public class ShaderProgram {

    /**
     * NUM_ATTRIBUTES is a count sentinel rather than an attribute role.
     */
    public enum ATTRIBUTES {
        ATTRIB_POSITION,
        ATTRIB_COLOR,
        ATTRIB_TEXCOORD,
        NUM_ATTRIBUTES
    }

    public enum UNIFORMS {
        UNIFORM_MODELVIEWPROJECTION_MATRIX,
        UNIFORM_MODELVIEW_MATRIX,
        UNIFORM_TEXTURE,
        UNIFORM_ALPHA_MULT,
        NUM_UNIFORMS
    }

    // Attributes
    private int programId;
    /**
     * One slot per uniform role, indexed by UNIFORMS ordinal; the sentinel's ordinal makes the
     * array four long, and each slot holds 0 until addUniformAtIndex fills it.
     */
    private int[] uniformLocations = new int[ UNIFORMS.NUM_UNIFORMS.ordinal() ];
    private IntBuffer vertexShader;
    private IntBuffer fragmentShader;

    public ShaderProgram(String vertexShaderData, String fragmentShaderData)
    {
        compileShaders(vertexShaderData, fragmentShaderData);
    }


    /**
     * Null or empty source throws before any GL object is created.
     */
    private boolean compileShaders(String vShaderData, String fShaderData) throws IllegalArgumentException
    {
        boolean result = false;

        if(vShaderData == null || vShaderData.length() == 0) {
            throw new IllegalArgumentException("Trying to create shader program with invalid vertex shader data");
        }

        if(fShaderData == null || fShaderData.length() == 0) {
            throw new IllegalArgumentException("Trying to create shader program with invalid fragment shader data");
        }

        // now obtain the ID for the program
        programId = GLES20.glCreateProgram();

        OffersLog.d("OffersShaderProgram", "Created shader program with Id: " + programId, false);

        // compile each shader
        try {
            // A failure while compiling or attaching is caught here, and the program is deleted,
            // which sets programId to 0; after that, link and addAttributeAtIndex do nothing.
            vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vShaderData);
            if(vertexShader == null)
            {
                throw new IllegalStateException("Failed to compile vertex shader");
            }

            // attach each shader to the program
            GLES20.glAttachShader(programId, vertexShader.get(0));
        } catch (Throwable e) {
            OffersLog.e("OffersShaderProgram", "Failed to compile vertex shader");
            deleteProgram();
        }

        try {
            fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fShaderData);
            if(fragmentShader == null)
            {
                throw new IllegalStateException("Failed to compile fragment shader");
            }

            // attach each shader to the program
            GLES20.glAttachShader(programId, fragmentShader.get(0));
        } catch (Throwable e) {
            OffersLog.e("OffersShaderProgram", "Failed to compile fragment shader");
            deleteProgram();
        }

        // consider this a success if we created a valid program ID
        if(programId != 0)
        {
            result = true;
        }

        return result;
    }

    public void shutdown()
    {
        OffersLog.d("OffersShaderProgram", "shutdown", false);

        deleteShaders();
        deleteProgram();
    }

    public boolean link()
    {
        boolean result = false;

        // check we have a valid program ID
        if(programId != 0) {
            // A failed link only makes linkProgram return false; the shaders and program are
            // deleted only if an IllegalArgumentException escapes.
            try {
                result = linkProgram(programId);
            } catch(IllegalArgumentException error) {
                OffersLog.e("OffersShaderProgram", "Failed to link program: %d" + programId);
                error.printStackTrace();

                deleteShaders();
                deleteProgram();
            }
        }

        return result;
    }

    public void use()
    {
        // When programId is 0, no program is made current.
        GLES20.glUseProgram(programId);
    }

    /**
     * Shaders can be detached and deleted once the program is linked, because the linked program
     * keeps its compiled code; programId stays usable.
     */
    public void cleanUp()
    {
        OffersLog.d("OffersShaderProgram", "cleanUp", false);

        // detach the shaders if they are valid before cleaning up
        if(vertexShader != null) {
            GLES20.glDetachShader(programId, vertexShader.get(0));
        }

        if(fragmentShader != null) {
            GLES20.glDetachShader(programId, fragmentShader.get(0));
        }

        deleteShaders();
    }

    public void addAttributeAtIndex(int index, String attribute)
    {
        // check we have a valid program ID
        if(programId != 0) {
            // Bindings take effect at the next link, so this call only matters before link; for
            // example, index 0 would match ATTRIB_POSITION's ordinal.
            GLES20.glBindAttribLocation(programId, index, attribute);
        }
    }

    public void addUniformAtIndex(int index, String uniform)
    {
        // The index should be a UNIFORMS ordinal so that the setters below find the location. GL
        // returns -1 for a name that is not active in the linked program, and setting a uniform at
        // -1 is ignored.
        uniformLocations[index] = GLES20.glGetUniformLocation(programId, uniform);
    }

    public void setUniformForModelViewProjectionMatrix(float[] modelViewProjectionMatrix)
    {
        // Uploads one 4x4 matrix of 16 floats, read from offset 0 in column-major order without
        // transposing.
        GLES20.glUniformMatrix4fv(uniformLocations[UNIFORMS.UNIFORM_MODELVIEWPROJECTION_MATRIX.ordinal()], 1, false, modelViewProjectionMatrix, 0);
    }

    public void setUniformForModelViewMatrix(float[] modelViewMatrix)
    {
        GLES20.glUniformMatrix4fv(uniformLocations[UNIFORMS.UNIFORM_MODELVIEW_MATRIX.ordinal()], 1, false, modelViewMatrix, 0);
    }

    public void setUniformForTexture(int texture)
    {
        // Sets an integer uniform; for a sampler uniform, the value is a texture unit index.
        GLES20.glUniform1i(uniformLocations[UNIFORMS.UNIFORM_TEXTURE.ordinal()], texture);
    }

    public void setUniformForAlphaMultiplier(float alphaMult)
    {
        GLES20.glUniform1f(uniformLocations[UNIFORMS.UNIFORM_ALPHA_MULT.ordinal()], alphaMult);
    }

    public int getAttributeLocation(String attributeName)
    {
        // GL returns -1 when the name is not an active attribute of the linked program.
        return GLES20.glGetAttribLocation(programId, attributeName);
    }



    // Private Instance Methods
    private void deleteShaders()
    {
        OffersLog.d("OffersShaderProgram", "deleteShaders", false);

        // The null checks, together with nulling the fields after deletion, let cleanUp and
        // shutdown run in either order without deleting anything twice.
        if(vertexShader != null) {
            OffersLog.d("OffersShaderProgram", "Deleting vertex shader with with Id: " + vertexShader.get(0), false);
            GLES20.glDeleteShader(vertexShader.get(0));
            vertexShader = null;
        }

        if(fragmentShader != null) {
            OffersLog.d("OffersShaderProgram", "Deleting fragment shader with with Id: " + fragmentShader.get(0), false);
            GLES20.glDeleteShader(fragmentShader.get(0));
            fragmentShader = null;
        }
    }

    private void deleteProgram()
    {
        OffersLog.d("OffersShaderProgram", "deleteProgram", false);

        if(programId != 0) {
            OffersLog.d("OffersShaderProgram", "Deleting program with with Id: " + programId, false);
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    /**
     * Returns the shader id in a one-element buffer. If compilation fails, it deletes the shader
     * and returns null without reading the compile log.
     */
    private IntBuffer compileShader(int target, String shaderData)
    {
        // first we create it and obtain its ID
        final int shaderId = GLES20.glCreateShader(target);
        OffersLog.d("OffersShaderProgram", "Created shader with Id: " + shaderId, false);

        // then set its source
        GLES20.glShaderSource(shaderId, shaderData);

        // and finally compile it
        GLES20.glCompileShader(shaderId);

        IntBuffer result = null;

        // check compilation status
        IntBuffer status = IntBuffer.allocate(1);
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, status);

        if(status.get(0) == 0)
        {
            GLES20.glDeleteShader(shaderId);
        }
        else {
            result = IntBuffer.allocate(1);
            // put advances the buffer position, but callers read with get(0), which ignores the
            // position.
            result.put(shaderId);
        }

        return result;
    }

    private boolean linkProgram(int programId)
    {
        boolean result = false;

        GLES20.glLinkProgram(programId);

        IntBuffer status = IntBuffer.allocate(1);
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status);

        // GL reports a nonzero link status on success.
        if(status.get(0) != 0) {
            result = true;
        }

        return result;
    }
}
