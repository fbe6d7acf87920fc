/*
 * Runs a particle emitter built from Android views. initialise reads the settings map, takes the
 * per-particle property map and attaches this view, full size, to the parent view given in that
 * map. Each update spawns sprite-backed particles into that same parent until the emitter's
 * duration has passed, then moves, fades, scales and spins the live particles. It frees particles
 * whose age reaches their lifetime, and it removes the node from the scene graph once it has
 * expired and has no particles left. draw does nothing because the view hierarchy renders the
 * sprites.
 */
package com.velteno.liboffers.gui.ui.scenenodes.emitternode.imageview;

import android.content.Context;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.imageview.SpriteImageViewImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The emitter is itself a FrameLayout so that initialise can attach it over its parent. Each
 * particle's sprite goes into that same parent, not into this layout.
 */
public class EmitterNodeImageViewImpl extends FrameLayout implements SceneNode, EmitterNode
{
    // Private data:
    private PointF position;
    private PointF rotation;
    private PointF scale;
    private PointF direction;
    private float speed;
    
    // Emitter specific data
    private float elapsedTime;
    /**
     * Counts particles created since initialise. Divided by elapsedTime, it gives the running
     * emission ratio checked against emissionRate, and it also caps the total output at
     * maxEmitCount.
     */
    private int emittedCount;
    private float duration;
    private int maxActiveCount;
    private int maxEmitCount;
    private float emissionRate;
    /**
     * Always half of diameter, kept in step by both initialise and setDiameter. It is the spawn
     * radius for area and perimeter emitters.
     */
    private float emitRadius;
    private float diameter;
    private EmitterType emitterType;

    /**
     * The particles that are alive. Each one owns a sprite that has to be shut down when the
     * particle leaves this list.
     */
    private ArrayList<ImageViewParticle> activeObjects;
    /**
     * Holds the per-particle settings, which emitObject reads again on every spawn. initialise
     * also takes the parent view from it under the key parentview.
     */
    private HashMap<String, Object> objectProperties;
        
    /**
     * Leaves all state unset. initialise must run before update or shutdown, because until then
     * activeObjects and objectProperties are null.
     */
    public EmitterNodeImageViewImpl(Context context)
    {
        super(context);
    }
    
    // Lifecycle methods
    public void initialise(HashMap<String, Object> initialisationData)
    {
        // Set up the base data
        OffersLog.d("OffersEmitterNode", "Emitter Initialisation Data: " + initialisationData);

        // duration, diameter and numberOfObjectsToEmitPerSecond are unboxed from Float. A missing
        // key throws NullPointerException, and a value of another type throws ClassCastException.
        // Only the two maximum counts below are optional.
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
        // The capacity only presizes the list. maxActiveCount is what limits how many particles
        // live at once.
        activeObjects = new ArrayList<>(maxEmitCount);
        
        emitterType = (EmitterType)initialisationData.get("type");
                
        this.objectProperties = (HashMap<String, Object>)initialisationData.get("objectProperties");
        
        // set up layout params for the pane to go on the top of the
        // existing content window
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        
        // Adding this view to the parent makes getParent return the container that emitObject
        // hands to each new sprite, so this must happen before the first emission.
        ViewGroup parentView = (ViewGroup)objectProperties.get("parentview");
        parentView.addView(this, layoutParams);
      
    }
    
    /**
     * Shuts down every live particle's sprite and empties the list. Nothing here removes this view
     * from its parent.
     */
    public void shutdown()
    {
        for (ImageViewParticle particle : activeObjects)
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
        // Only a duration key is acted on. Because the new value is compared with the elapsedTime
        // already accumulated, setting it below that ends emission on the next update, and raising
        // it resumes emission.
        if (messageData.containsKey("duration"))
        {
            duration = (Float)messageData.get("duration");
        }
        
    }
    
    // Scenegraph methods
    
    // Render
    public void draw(float [] projectionMatrix)
    {
        // We have to do nothing here as we are using imageviews which
        // are drawn using a seperate view hierarchy in android
        return;
    }
    
    // Update
    public void update(double timeMillis, double nominalTimestepFactor)
    {    
        // Update the emission state
        elapsedTime += timeMillis;
        // elapsedTime and particle ages both grow by the raw timeMillis, so the emitter duration
        // and particle lifetimes must use the same unit. Once elapsedTime reaches duration no more
        // particles spawn, but live ones keep updating.
        if (elapsedTime < duration)
        {
            // The loop catches emission up to a target by emitting while emittedCount/elapsedTime
            // is below emissionRate. For example, with rate 0.01, elapsedTime 500 and 3 emitted,
            // the ratio is 0.006, so it emits twice (0.008, then 0.01) and stops. If the first
            // update has timeMillis 0, the ratio is 0/0, which is NaN, so the comparison fails and
            // nothing is emitted.
            float emissionRate = (float)emittedCount/elapsedTime;
            // The two caps end the loop when either the lifetime total or the live count is
            // reached. Without them, a high rate could spawn an unbounded number of particles in
            // one frame.
            while (emissionRate < this.emissionRate && emittedCount < maxEmitCount && activeObjects.size() < maxActiveCount)
            {
                
                OffersLog.d("OffersEmitterNode", "Emission total: " + emittedCount);
                OffersLog.d("OffersEmitterNode", "Number of objects active: " + activeObjects.size());
                OffersLog.d("OffersEmitterNode", "Emitter emission rate: " + emissionRate);
                
                emitObject(); 
                emissionRate = (float)emittedCount/elapsedTime;
            }
        }
        
        // Update the currently active objects
        ArrayList<ImageViewParticle> freeableItems = new ArrayList<>(2);
        // Ages are advanced before the lifetime check, so a particle reaching its lifetime in this
        // step is not updated again. Expired particles are only collected here and removed in the
        // next loop, because removing from activeObjects during this for-each would throw
        // ConcurrentModificationException.
        for (ImageViewParticle particle : activeObjects)
        {
            particle.age += timeMillis;
            if (particle.age < particle.lifetime)
                updateObject(particle, timeMillis, nominalTimestepFactor);
            else
                freeableItems.add(particle);
        }
        
        // Now free the expired items
        for (ImageViewParticle particle : freeableItems)
        {
            // Allow cleanup
            particle.sprite.shutdown();
            particle.sprite = null;
            // ImageViewParticle does not override equals, so remove drops only this exact
            // instance. Once the list is empty and the duration has passed, the node removes
            // itself from the scene graph below.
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
        // image and identifier are both required and checked on every emission. A bad
        // objectProperties map therefore shows up only when the first particle spawns, as an
        // IllegalArgumentException thrown out of update.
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
        
        // Each sprite is given this view's parent as its container, which is why the emitter must
        // already be attached.
        SpriteImageViewImpl sprite = new SpriteImageViewImpl(this.getContext(), identifier,imageName, (ViewGroup)this.getParent());
        if (sprite != null)
        {
            // Duration is mandatory
            if (!objectProperties.containsKey("duration"))
            {
                // A missing particle duration stops the emission before the particle is added to
                // the list or counted.
                throw new IllegalArgumentException("No duration specified for emitter object");
            }
            
            ImageViewParticle newParticle = new ImageViewParticle();
            newParticle.sprite = sprite;
            // lifetime is compared with age, which grows by timeMillis, so this duration uses the
            // same unit as the emitter's.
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
            // The direction is used as given and is not normalised, so its length scales the
            // distance moved per step. The perimeter case below replaces it with a unit vector.
            newParticle.direction = new PointF(directionX, directionY);
            
            Float speed;
            // Without a speed entry the particle keeps speed 0, and updateObject never moves it.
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
            // scale acts as a half-size, because applyTransform makes the sprite 2*scale wide and
            // high. The default of 1 therefore gives a 2 by 2 sprite.
            newParticle.scale = new PointF(scaleX, scaleY);
            
            float rotateVelocityZ = 0.0f;
            if (objectProperties.containsKey("rotateZ"))
            {
                rotateVelocityZ = (Float) objectProperties.get("rotateZ");
            }
            // updateObject adds angularVelocity*timeMillis to rotation.x on every update.
            newParticle.angularVelocity = rotateVelocityZ;
            
            float scaleFactor = 1.0f;
            if (objectProperties.containsKey("scaleFactor"))
            {
                scaleFactor = (Float) objectProperties.get("scaleFactor");
            }
            // updateObject multiplies the scale by this factor on every update, so values above 1
            // grow the particle and values below 1 shrink it. Exactly 1 skips scale work.
            newParticle.scaleFactor = scaleFactor;
            
            float alphaMult = 1.0f;
            if (objectProperties.containsKey("alphaMult"))
            {
                alphaMult = (Float) objectProperties.get("alphaMult");
            }
            newParticle.alpha = alphaMult;
            // The starting alpha is sent to the sprite now because updateObject only changes alpha
            // after 60% of the lifetime.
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
            else if (emitterType == EmitterType.ET_AREA)
            {
                // Set up a random vector to apply to the position of the emitter
                float randomDirectionDegrees = (float)(Math.random() * 360.0);
                // Area emission picks a random angle and a random length in [0, emitRadius), then
                // offsets the emitter position by that vector. sin gives x and cos gives y, so the
                // angle is measured from the +y axis. With a uniform length, spawns are denser
                // near the centre.
                float randomDirectionRadians = (float)Math.toRadians(randomDirectionDegrees);
                
                float x = FloatMath.sin(randomDirectionRadians);
                float y = FloatMath.cos(randomDirectionRadians);
                
                float randomScale = (float)Math.random();
                float randomLength = randomScale*this.emitRadius;
                x = x*randomLength;
                y = y*randomLength;
                
                x = x + position.x;
                y = y + position.y;
                newParticle.position = new PointF(x, y);
            }
            else if (emitterType == EmitterType.ET_PERIMETER)
            {
                // Randomly distribute on the perimeter
                float randomDirectionDegrees = (float)(Math.random() * 360.0);
                // Perimeter emission places the particle exactly emitRadius from the centre and
                // aims it outward along the same unit vector, replacing any directionX and
                // directionY. It also sets rotation.x to the negated angle in radians. For
                // example, 90 degrees gives direction (1, 0) and an offset of (emitRadius, 0).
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
            // Any other emitterType, including null, leaves the particle at the (0, 0) it was
            // built with. The particle joins the list only after its transform has been applied,
            // and emittedCount, which the update loop's ratio reads, rises only after a successful
            // spawn.
            this.activeObjects.add(newParticle);
            this.onObjectEmitted();
            this.emittedCount++;
        }
    }
    
    /**
     * An empty hook, called after each successful emission and before emittedCount is incremented.
     */
    void onObjectEmitted()
    {
        
    }
    
    /**
     * Advances one live particle: it moves by speed*direction*timeMillis, eases alpha late in
     * life, and compounds scale and spin. applyTransform runs once, and only if position, scale or
     * rotation changed. An alpha-only change is sent straight to the sprite.
     */
    void updateObject(ImageViewParticle particle, double timeMillis, double ntsFactor)
    {
        boolean needsUpdate = false;
        
        // Start with the kinematic solution
        if (particle.speed > 0.0f)
        {
            // For example, speed 0.1, direction (1, 0), timeMillis 16 and x = 50 give a new x of
            // 51.6.
            float dX = particle.speed*particle.direction.x;
            float dY = particle.speed*particle.direction.y;
         
            dX = (dX*(float)timeMillis) + particle.position.x;
            dY = (dY*(float)timeMillis) + particle.position.y;
            
            // A new PointF is assigned instead of changing x and y in place. A point-emitted
            // particle starts out sharing the emitter's own position object, and changing that
            // object would move the emitter.
            particle.position = new PointF(dX, dY);      
            needsUpdate = true;
            
        }
        
        // Alpha update:
        float mortalityPercentage = particle.age/particle.lifetime;
        // Once age/lifetime exceeds 0.6, alpha moves by a growing fraction of the remaining gap.
        // For example, age 700, lifetime 1000, alpha 1, target 0 and factor 1 give a step of
        // 0.7*0.15*(-1), so alpha becomes 0.895. The step scales with ntsFactor rather than
        // timeMillis, and updates stop once the gap is within 0.001.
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
            float targetScaleY = particle.scale.y*particle.scaleFactor;
            
            // Taken together, the new scale works out to scale*(1 + (scaleFactor - 1)*ntsFactor),
            // compounding on each update. For example, scale 10, factor 1.02 and ntsFactor 1 give
            // 10.2, then 10.404.
            float dX = targetScaleX - particle.scale.x;
            float dY = targetScaleY - particle.scale.y;
            
            particle.scale = new PointF(dX*(float)ntsFactor + particle.scale.x, dY*(float)ntsFactor + particle.scale.y);
            needsUpdate = true;
        }
        
        // Rotation Velocity:
        if (particle.angularVelocity != 0.0f)
        {
            // Only rotation.x accumulates spin; rotation.y is carried over unchanged.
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
    public void setPosition(PointF position)
    {
        // Save location:
        this.position = position;
        
        // Change the layout location of our view instance
        int frameX = (int)(position.x - this.radius());
        // The frame origin is the position minus radius(), which returns 0 here, so the origin
        // equals the position. The frame is diameter wide and high.
        int frameY = (int)(position.y - this.radius());
    
        // Now set the layout origin
        if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11))
        {
            // On API 11 and above the bounds are written directly, without a layout request. Older
            // versions fall back to the margins of the layout params.
            this.setLeft(frameX);
            this.setTop(frameY);
            this.setRight(frameX + (int)diameter);
            this.setBottom(frameY + (int)diameter);
        }
        else
        {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // Only margin-capable params get new margins, but the params are set again and a
            // layout is requested either way.
            if (params instanceof MarginLayoutParams)
            {
                MarginLayoutParams marginLayout = (MarginLayoutParams)params;
                marginLayout.setMargins(frameX, frameY, frameX + (int)diameter, frameY + (int)diameter);
            }
            this.setLayoutParams(params);
            this.requestLayout();
        }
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
        // Stores a unit-length copy, so (3, 4), with squared length 25, becomes (0.6, 0.8). A zero
        // vector is ignored and the previous direction is kept; that is null until a direction is
        // first set, since initialise does not set one.
        float magnitude = direction.x*direction.x + direction.y*direction.y;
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
    
    /**
     * Returns a new zero vector on each call, so changing the result affects nothing here.
     */
    public PointF velocity()
    {
        // We are always stationary:
        return new PointF(0.0f, 0.0f);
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
        // NOOP - we are a very special case and can never have a collision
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
    
    public void setAlphaMultiplier(float alphaMultiplier)
    {
        // NOOP
    }
    
    public float alphaMultiplier()
    {
        // We always return the same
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
    
    /**
     * Keeps emitRadius in step so that later area and perimeter spawns use the new size. Particles
     * already alive are not moved.
     */
    public void setDiameter(float diameter)
    {
        this.diameter = diameter;
        this.emitRadius = diameter/2.0f;
    }
    
    public void setEmitterType(EmitterType type)
    {
        this.emitterType = type;
    }
        
    // inner classes
    class ImageViewParticle
    {
        /**
         * emitObject sets sprite straight after construction. speed stays 0 unless configured, and
         * age starts at 0 and counts up in timeMillis units.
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
        
        public ImageViewParticle()
        {
            // This is a empty default ctor
        }
        
        void applyTransform()
        {
            // Centres the sprite on position by treating scale as a half-extent. For example,
            // position (100, 100) with scale (8, 8) gives a frame at (92, 92) sized 16 by 16.
            // Sizes are truncated to int, so a scale below 0.5 gives a size of 0.
            float frameX = this.position.x - this.scale.x;
            float frameY = this.position.y - this.scale.y;
            
            this.sprite.setPosition(new PointF(frameX, frameY));
            this.sprite.setWidth((int)(this.scale.x * 2.0));
            this.sprite.setHeight((int)(this.scale.y * 2.0));
            this.sprite.setRotation(this.rotation);
        }
    }
}
