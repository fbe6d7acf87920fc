/*
 * Runs a particle emitter drawn with OpenGL ES 2.0. initialise reads the settings map and keeps
 * the per-particle property map. Each update spawns sprites until the emitter's duration has
 * passed, then moves, fades, scales and spins the live particles, frees those whose age reaches
 * their lifetime, and removes the node from the scene graph once it has expired and is empty. Each
 * particle turns its position, scale and rotation into a 4x4 matrix for its sprite. draw then
 * renders every live sprite with the projection matrix it is given.
 */
package com.velteno.liboffers.gui.ui.scenenodes.emitternode.opengl;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.FloatMath;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Not a view. The emitter keeps the Context it is given and renders its particles in draw itself.
 */
public class EmitterNodeOpenGLImpl implements SceneNode, EmitterNode
{
    // Private data:
    private PointF position;
    private PointF rotation;
    private PointF scale;
    private PointF direction;
    private float speed;
    
    // Emitter specific data
    private float elapsedTime;
    private int emittedCount;
    private float duration;
    private int maxActiveCount;
    private int maxEmitCount;
    private float emissionRate;
    private float emitRadius;
    private float diameter;
    private EmitterType emitterType;

    private ArrayList<OpenGLParticle> activeObjects;
    private HashMap<String, Object> objectProperties;
    
    // Scenegraph context
    private Context context;
    
    /**
     * Only stores the context. initialise must still run before update, draw or shutdown, since
     * all three read activeObjects.
     */
    public EmitterNodeOpenGLImpl(Context context)
    {
        // Set ourselves up for the scene grpah context
        this.context = context;
    }
    
    // Lifecycle methods
    public void initialise(HashMap<String, Object> initialisationData)
    {
        // Set up the base data
        OffersLog.d("OffersEmitterNode", "Emitter Initialisation Data: " + initialisationData, false);

        // duration, diameter and numberOfObjectsToEmitPerSecond are unboxed from Float, so a
        // missing key throws NullPointerException. The two maximum counts are optional and default
        // to 100.
        duration = (Float)initialisationData.get("duration");
        position = (PointF)initialisationData.get("position");
        rotation = (PointF)initialisationData.get("rotation");
        scale = (PointF)initialisationData.get("scale");
        diameter = (Float)initialisationData.get("diameter");
        emitRadius = diameter/2.0f;
        
        // Set up defaults for data
        elapsedTime = 0;
        emittedCount = 0;
        maxEmitCount = 100;
        if (initialisationData.containsKey("maximumNumberOfObjectsToEmit"))
        {
            maxEmitCount = (int)((Integer)initialisationData.get("maximumNumberOfObjectsToEmit"));
        }
        
        maxActiveCount = 100;
        if (initialisationData.containsKey("maximumNumberOfObjectsActive"))
        {
            maxActiveCount = (int)((Integer)initialisationData.get("maximumNumberOfObjectsActive"));
        }
        
        emissionRate = (Float)initialisationData.get("numberOfObjectsToEmitPerSecond");
        
        // maxEmitCount only presizes the list. The live count is bounded by maxActiveCount.
        activeObjects = new ArrayList<>(maxEmitCount);
        
        emitterType = (EmitterType)initialisationData.get("type");
        
        activeObjects = new ArrayList<>(maxEmitCount);
        
        // The map is kept by reference and read on every emission, so later changes to it affect
        // particles spawned after the change.
        this.objectProperties = (HashMap<String, Object>)initialisationData.get("objectProperties");
        
    }
    
    /**
     * Shuts down each live particle's sprite and empties the list, so a later draw renders nothing
     * until new particles are emitted.
     */
    public void shutdown()
    {
        // Clean up our active objects
        for (OpenGLParticle particle : activeObjects)
        {
            // Let particle clean up its resources
            particle.sprite.shutdown();
            particle.sprite = null;
            
        }
        
        // Empty out data
        activeObjects.clear();
    }
    
    // Message Handling
    public void processMessage(HashMap<String, Object> messageData)
    {
        // Only duration is honoured. Since it is compared with the elapsedTime already
        // accumulated, a smaller value can end emission at once, and a larger one resumes it.
        if (messageData.containsKey("duration"))
        {
            duration = (Float)messageData.get("duration");
        }
        
    }
    
    // Scenegraph methods
    
    // Render
    public void draw(float [] projectionMatrix)
    {
        // Draw our active objects
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
        // Opengl gets handled by the sprites
        for (OpenGLParticle particle : this.activeObjects)
        {
            // Each sprite draws with the shared projection matrix combined with the matrix its
            // particle last sent in applyTransform. The blend function set above makes the alpha
            // values from updateObject visible.
            particle.sprite.drawWithProjectionMatrix(projectionMatrix);
        }
    }
    
    // Update
    public void update(double timeMillis, double nominalTimestepFactor)
    {    
        // Update the emission state
        elapsedTime += timeMillis;
        // elapsedTime and particle ages both advance by raw timeMillis, so duration and particle
        // lifetimes share its unit. Emission stops at duration, but live particles keep updating.
        if (elapsedTime < duration)
        {
            // The loop emits while emittedCount/elapsedTime is below emissionRate. For example,
            // rate 0.02, elapsedTime 200 and 2 emitted give 0.01, so it emits twice (0.015, then
            // 0.02). A first update with timeMillis 0 gives NaN, so the comparison fails and
            // nothing spawns.
            float emissionRate = (float)emittedCount/elapsedTime;
            // The loop also stops at the lifetime total or the live limit, whichever is reached
            // first.
            while (emissionRate < this.emissionRate && emittedCount < maxEmitCount && activeObjects.size() < maxActiveCount)
            {
                
                OffersLog.d("OffersEmitterNode", "Emission total: " + emittedCount, false);
                OffersLog.d("OffersEmitterNode", "Number of objects active: " + activeObjects.size(), false);
                OffersLog.d("OffersEmitterNode", "Emitter emission rate: " + emissionRate, false);
                
                emitObject(); 
                emissionRate = (float)emittedCount/elapsedTime;
            }
        }
        
        // Update the currently active objects
        ArrayList<OpenGLParticle> freeableItems = new ArrayList<>(2);
        // Particles reaching their lifetime are only collected here. They are removed in the next
        // loop, because removing during the for-each would throw ConcurrentModificationException.
        for (OpenGLParticle particle : activeObjects)
        {
            particle.age += timeMillis;
            if (particle.age < particle.lifetime)
                updateObject(particle, timeMillis, nominalTimestepFactor);
            else
                freeableItems.add(particle);
        }
        
        // Now free the expired items
        for (OpenGLParticle particle : freeableItems)
        {
            // Allow cleanup
            particle.sprite.shutdown();
            particle.sprite = null;
            // The sprite is shut down before removal. The node removes itself from the scene graph
            // only once its duration has passed and no particles remain.
            activeObjects.remove(particle);
        }
        
        // Are we expired and is all our objects expired?
        if (elapsedTime >= duration && activeObjects.size() == 0)
        {
            // We can kill ourselves as we are not needed by anything
            Scenegraph.getInstance().removeNode(this);
        }
    }
    
    // Internal functionality
    void emitObject()
    {
        // We will actually emit one now
        String imageName = null;
        // imageName and identifier are required and checked on every spawn. A missing or empty
        // value surfaces as an IllegalArgumentException thrown out of update.
        if (objectProperties.containsKey("image"))
        {
            imageName = (String)objectProperties.get("image");
        }
        
        if (imageName == null || imageName.isEmpty())
        {
            // Imagename is mandatory
            throw new IllegalArgumentException("Invalid imageName for emitted object");
        }
        
        String identifier = null;
        if (objectProperties.containsKey("identifier"))
        {
            identifier = (String)objectProperties.get("identifier");
        }
        
        if (identifier == null || identifier.isEmpty())
        {
            // Identifier is mandatory
            throw new IllegalArgumentException("Invalid identifier for emitted object");
        }
        
        // The sprite is built from the constructor's context alone, so no parent view is needed.
        SpriteOpenGLImpl sprite = new SpriteOpenGLImpl(this.getContext(), identifier,imageName);
        if (sprite != null)
        {
            // Duration is mandatory
            if (!objectProperties.containsKey("duration"))
            {
                // Without a particle duration the spawn is abandoned before anything is added to
                // the list or counted.
                throw new IllegalArgumentException("No duration specified for emitter object");
            }
            
            OpenGLParticle newParticle = new OpenGLParticle();
            newParticle.sprite = sprite;
            // lifetime is compared with age, which grows by timeMillis.
            newParticle.lifetime = (Float)objectProperties.get("duration");
            
            // parse through the other properties to init the vo
            float directionX = 0.0f;
            if (objectProperties.containsKey("directionX"))
            {
                directionX = (Float)objectProperties.get("directionX");
            }
            
            float directionY = 0.0f;
            if (objectProperties.containsKey("directionY"))
            {
                directionY = (Float)objectProperties.get("directionY");
            }
            // Used as given and not normalised, so its length scales movement. Perimeter emitters
            // overwrite it below with an outward unit vector.
            newParticle.direction = new PointF(directionX, directionY);
            
            Float speed;
            // With no speed entry the particle's speed stays 0, and it never moves.
            if (objectProperties.containsKey("speed"))
            {
                speed = (Float) objectProperties.get("speed");
                newParticle.speed = speed; 
            }
            
            float scaleX = 1.0f;
            if (objectProperties.containsKey("scaleX"))
            {
                scaleX = (Float)objectProperties.get("scaleX");
            }
            
            float scaleY = 1.0f;
            if (objectProperties.containsKey("scaleY"))
            {
                scaleY = (Float)objectProperties.get("scaleY");
            }
            // Passed to scaleM in applyTransform, so it multiplies the sprite's coordinates
            // directly. The default of 1 leaves them unchanged.
            newParticle.scale = new PointF(scaleX, scaleY);
            
            float rotateVelocityZ = 0.0f;
            if (objectProperties.containsKey("rotateZ"))
            {
                rotateVelocityZ = (Float) objectProperties.get("rotateZ");
            }
            // A spin rate: updateObject adds angularVelocity*timeMillis to rotation.x, which
            // applyTransform reads as radians.
            newParticle.angularVelocity = rotateVelocityZ;
            
            float scaleFactor = 1.0f;
            if (objectProperties.containsKey("scaleFactor"))
            {
                scaleFactor = (Float) objectProperties.get("scaleFactor");
            }
            // Compounds on every update. Above 1 grows the particle, below 1 shrinks it, and
            // exactly 1 disables scaling.
            newParticle.scaleFactor = scaleFactor;
            
            float alphaMult = 1.0f;
            if (objectProperties.containsKey("alphaMult"))
            {
                alphaMult = (Float) objectProperties.get("alphaMult");
            }
            newParticle.alpha = alphaMult;
            // Sent to the sprite now, because updateObject changes alpha only after 60% of the
            // lifetime.
            newParticle.sprite.updateAlpha(alphaMult);
            
            float targetAlpha = 1.0f;
            if (objectProperties.containsKey("targetAlphaMult"))
            {
                targetAlpha = (Float) objectProperties.get("targetAlphaMult");
            }
            newParticle.targetAlpha = targetAlpha;
            
            // Depending on the type we set up the position of the item
            if (this.emitterType == EmitterType.ET_POINT)
            {
                // We leave the position fixed to the emitter
                newParticle.position = position;
            }
            else if (this.emitterType == EmitterType.ET_AREA)
            {
                // Set up a random vector to apply to the position of the emitter
                float randomDirectionDegrees = (float)(Math.random() * 360.0);
                // Area emission offsets the emitter position by a vector with a random angle and a
                // random length in [0, emitRadius). x comes from sin and y from cos, so 0 degrees
                // points along +y.
                float randomDirectionRadians = (float)Math.toRadians(randomDirectionDegrees);
                
                float x = FloatMath.sin(randomDirectionRadians);
                float y = FloatMath.cos(randomDirectionRadians);
                
                float randomScale = (float)(Math.random() * 100.0)/100.0f;
                float randomLength = randomScale*this.emitRadius;
                x = x*randomLength;
                y = y*randomLength;
                
                x = x + position.x;
                y = y + position.y;
                newParticle.position = new PointF(x, y);
            }
            else if (this.emitterType == EmitterType.ET_PERIMETER)
            {
                // Randomly distribute on the perimeter
                float randomDirectionDegrees = (float)(Math.random() * 360.0);
                // Perimeter emission puts the particle exactly emitRadius out along a random angle
                // and aims it outward. It also sets rotation.x to minus that angle in radians. For
                // example, 0 degrees gives direction (0, 1) and position (x, y + emitRadius).
                float randomDirectionRadians = (float)Math.toRadians(randomDirectionDegrees);
                
                float x = FloatMath.sin(randomDirectionRadians);
                float y = FloatMath.cos(randomDirectionRadians);
                newParticle.rotation = new PointF(-randomDirectionRadians, 0.0f);
                newParticle.direction = new PointF(x, y);
                
                x = x*this.emitRadius;
                y = y*this.emitRadius;
                
                x = x + this.position.x;
                y = y + this.position.y;
                newParticle.position = new PointF(x, y);
            }
            
            // Perform the transform on the sprite
            newParticle.applyTransform();
            // Any other emitterType, including null, leaves the particle at (0, 0). The particle
            // is counted only after its transform has been applied and it has joined the list.
            this.activeObjects.add(newParticle);
            this.onObjectEmitted();
            this.emittedCount++;
            
        }
    }
    
    void onObjectEmitted()
    {
        
    }
    
    /**
     * One step for a live particle: it moves by speed*direction*timeMillis, alpha eases late in
     * life, and scale and spin compound. The matrix is rebuilt only if position, scale or rotation
     * changed; an alpha-only change goes straight to the sprite.
     */
    void updateObject(OpenGLParticle particle, double timeMillis, double ntsFactor)
    {
        boolean needsUpdate = false;
        
        // Start with the kinematic solution
        if (particle.speed > 0.0f)
        {
            // For example, speed 0.05, direction (0, -1), timeMillis 20 and y = 300 give a new y
            // of 299.
            float dX = particle.speed*particle.direction.x;
            float dY = particle.speed*particle.direction.y;
         
            dX = (dX*(float)timeMillis) + particle.position.x;
            dY = (dY*(float)timeMillis) + particle.position.y;
            
            // A new PointF is assigned rather than changing the old one in place. A point-emitted
            // particle starts out sharing the emitter's position object, so changing it would move
            // the emitter.
            particle.position = new PointF(dX, dY);      
            needsUpdate = true;
            
        }
        
        // Alpha update:
        float mortalityPercentage = particle.age/particle.lifetime;
        // Past 60% of the lifetime, alpha moves toward the target by age/lifetime*0.15 of the gap,
        // times ntsFactor. For example, age 800, lifetime 1000, alpha 0.5, target 1 and factor 1
        // give 0.5 + 0.8*0.15*0.5 = 0.56. It stops once the gap is within 0.001.
        float alphaDiff = particle.targetAlpha - particle.alpha;
        if (mortalityPercentage > 0.6f && Math.abs(alphaDiff) > 0.001f)
        {
            // Exceeded our mortality
            particle.alpha = particle.alpha + (mortalityPercentage*0.15f*alphaDiff*(float)ntsFactor);
            particle.sprite.updateAlpha(particle.alpha);
        }
        
        // Scale Update:
        if (particle.scaleFactor != 1.0f)
        {
            // Increment the scale by the scaleFactor
            float targetScaleX = particle.scale.x*particle.scaleFactor;
            // The result is scale*(1 + (scaleFactor - 1)*ntsFactor). For example, scale 1, factor
            // 0.9 and ntsFactor 2 give 0.8.
            float targetScaleY = particle.scale.y*particle.scaleFactor;
            
            float dX = targetScaleX - particle.scale.x;
            float dY = targetScaleY - particle.scale.y;
            
            particle.scale = new PointF(dX*(float)ntsFactor + particle.scale.x, dY*(float)ntsFactor + particle.scale.y);
            needsUpdate = true;
        }
        
        // Rotation Velocity:
        if (particle.angularVelocity != 0.0f)
        {
            // rotation.x accumulates spin in radians, and rotation.y is kept as is.
            float newZRotation =particle.rotation.x + (particle.angularVelocity*(float)timeMillis);
            particle.rotation = new PointF(newZRotation, particle.rotation.y);
            needsUpdate = true;
        }
        
        if (needsUpdate)
        {
            particle.applyTransform();
        }
        
        
    }
    
    
    // hit tests
    public boolean hitTest(PointF touch)
    {
        // emitters can never be hit
        return false;
    }
    
    public boolean hitTest(PointF touch, float radius)
    {
        // Emitters can never be hit
        return false;
    }

    // Property manipulation:
    public Context getContext()
    {
        // emitObject uses this context to construct each particle's sprite.
        return this.context;
    }
    
    /**
     * Only stores the position, which is where later particles spawn. Live particles keep the
     * position they already have.
     */
    public void setPosition(PointF position)
    {
        // Save location:
        this.position = position;
    }
    
    public PointF position()
    {
        return this.position;
    }
    
    public void setSpeed(float speed)
    {
        this.speed = speed;
    }
    
    public float speed()
    {
        return this.speed;
    }
    
    public void setDirection(PointF direction)
    {
        // Normalises to unit length, so (0, 2) becomes (0, 1). A zero vector is ignored, and
        // direction stays null until it is first set.
        float magnitude = (direction.x*direction.x + direction.y*direction.y);
        if (magnitude > 0.0f)
        {
            float root = FloatMath.sqrt(magnitude);
            float x = direction.x/root;
            float y = direction.y/root;
            
            this.direction = new PointF(x,y);
        }
    }
    
    public PointF direction()
    {
        return this.direction;
    }
    
    public PointF velocity()
    {
        // We are always stationary:
        return new PointF(0.0f,0.0f);
    }
    
    public void setScale(PointF scale)
    {
        this.scale = scale;
    }
    
    public PointF scale()
    {
        return this.scale;
    }
    
    public void setRotation(PointF rotation)
    {
        this.rotation = rotation;
    }
    
    public PointF rotation()
    {
        return this.rotation;
    }
    
    public float radius()
    {
        // We have no radius
        return 0.0f;
    }
    
    public void setCollisionEnabled(boolean enabled)
    {
        // NOOP
    }
    
    public boolean collisionEnabled()
    {
        // NOOP - we have no collision
        return false;
    }
        
    public void setAllowCollisionChanges(boolean isAllowed)
    {
        // NOOP
    }
    
    public boolean allowCollisionChanges()
    {
        // Collision changes are never allowed
        return false;
    }
    
    public void setAlphaMultiplier(float alpha)
    {
        // NOOP
    }
    
    public float alphaMultiplier()
    {
        // Alpha multiplier is always 1.0
        return 1.0f;
    }
    
    // Emitter properties
    public void setDuration(float duration)
    {
        this.duration = duration;
    }
    
    public void setNumberOfObjectsToEmitPerSecond(float numberOfObjectsToEmitPerSecond)
    {
        this.emissionRate = numberOfObjectsToEmitPerSecond;
    }
    
    public void setMaximumNumberOfObjectsActive(int maximumNumberOfObjectsActive)
    {
        this.maxActiveCount = maximumNumberOfObjectsActive;
    }
    
    public void setMaximumNumberOfObjectsToEmit(int maximumNumberOfObjectsToEmit)
    {
        this.maxEmitCount = maximumNumberOfObjectsToEmit;
    }
    
    public void setDiameter(float diameter)
    {
        this.diameter = diameter;
        // emitRadius follows the diameter, so later area and perimeter spawns use the new size.
        this.emitRadius = diameter/2.0f;
    }
    
    public void setEmitterType(EmitterType type)
    {
        this.emitterType = type;
    }
        
    // inner classes
    class OpenGLParticle
    {
        /**
         * sprite is set by emitObject straight after construction. age starts at 0 and grows by
         * timeMillis until it reaches lifetime.
         */
        private Sprite sprite;
        private PointF position = new PointF(0.0f, 0.0f);
        private PointF rotation = new PointF(0.0f, 0.0f);
        private PointF scale = new PointF(0.0f, 0.0f);
        private PointF direction = new PointF(0.0f, 0.0f);
        private float speed;
        private float angularVelocity;
        private float lifetime;
        private float scaleFactor;
        private float alpha;
        private float targetAlpha;
        private float age;
        
        public OpenGLParticle()
        {
            // This is a empty default ctor
        }
        
        void applyTransform()
        {
            // A new array is built on every call and handed to the sprite. Matrix.rotateM takes
            // degrees, so rotation.x, which is kept in radians, is converted first.
            float [] matrix = new float [16];
            Matrix.setIdentityM(matrix, 0);
            
            // Apply user transform: rotation -> scale -> translate
            Matrix.translateM(matrix, 0, this.position.x, this.position.y, 0.0f);
            Matrix.scaleM(matrix, 0, this.scale.x, this.scale.y,  1.0f);
            Matrix.rotateM(matrix, 0, (float)Math.toDegrees(rotation.x), 0.0f, 0.0f, 1.0f);
            
            this.sprite.setMatrix(matrix);
        }
    }
}
