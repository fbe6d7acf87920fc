/*
 * Keeps one process-wide map from string keys to shader programs, so a program built once can be
 * fetched by name. releaseInstance shuts every stored program down and drops both the map and the
 * singleton. After that, getInstance builds a fresh, empty manager.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class ShaderProgramManager {

    /**
     * This lazily recreates the instance after releaseInstance and is not synchronized.
     */
    public static ShaderProgramManager getInstance()
    {
        if(instance == null) {
            instance = new ShaderProgramManager();
        }

        return instance;
    }

    public static void releaseInstance()
    {
        if(instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    private static ShaderProgramManager instance = new ShaderProgramManager();

    private ShaderProgramManager()
    {
        programs = new HashMap<String, ShaderProgram>(2);
    }

    public ShaderProgram programForKey(String programKey)
    {
        if(programKey == null || programKey.length() == 0) {
            throw new IllegalArgumentException("Trying to retrieve program with invalid key from shader program manager");
        }

        // Returns null when no program is stored under the key.
        return programs.get(programKey);
    }

    public void addProgramForKey(ShaderProgram program, String programKey)
    {
        if(program == null) {
            throw new IllegalArgumentException("Trying to add invalid program to shader program manager");
        }

        if(programKey == null || programKey.length() == 0) {
            throw new IllegalArgumentException("Trying to add program with invalid key from shader program manager");
        }

        // A program already stored under this key is replaced without being shut down.
        programs.put(programKey, program);
    }

    public void removeAllPrograms()
    {
        shutdownPrograms();
    }

    // instance methods
    void shutdown()
    {
        OffersLog.d("OffersShaderProgramManager", "ShaderProgramManager shutdown", false);

        removeAllPrograms();
        // Nulling the map makes this manager unusable, so only releaseInstance, which also drops
        // the singleton, calls this.
        programs = null;
    }

    private void shutdownPrograms()
    {
        // loop over each of the programs and shut them down properly
        for(ShaderProgram program: programs.values()) {
            program.shutdown();
        }

        programs.clear();
    }

    private HashMap<String, ShaderProgram> programs;
}
