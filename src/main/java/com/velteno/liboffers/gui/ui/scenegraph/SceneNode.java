package com.velteno.liboffers.gui.ui.scenegraph;

import android.content.Context;
import android.graphics.PointF;

import java.util.HashMap;

/**
 * The <code>SceneNode</code> interface defines the API for an SDK Offers SceneNode.
 * <p/>
 */
public interface SceneNode {

    /**
     * Initialise the <code>SceneNode</code>. Subclasses must implement this method.
     * <p/>
     * @param settings Hash map containing key-value parameter pairs.
     */
    public abstract void initialise(HashMap<String, Object> settings);

    /**
     * Called when the <code>SceneNode</code> is required to perform shutdown. On this
     * occasion you may wish to performing some cleanup and release any resources that are
     * engaged. Subclasses must implement the method.
     */
    public abstract void shutdown();

    /**
     * Accesses the <<code>SceneNode</code>>'s <code>Context</code>.
     * <p/>
     * @return The <<code>SceneNode</code>>'s context.
     */
    public abstract Context getContext();

    /**
     * Accesses the <<code>SceneNode</code>>'s position.
     * <p/>
     * @return The <<code>SceneNode</code>>'s position as a <code>PointF</code>.
     */
    public abstract PointF position();

    /**
     * Sets the position of the <<code>SceneNode</code>>.
     * <p/>
     * @param position A <code>PointF</code> specifying the position of the node.
     */
    public abstract void setPosition(PointF position);

    /**
     * Accesses the <<code>SceneNode</code>>'s velocity.
     * <p/>
     * @return The <<code>SceneNode</code>>'s velocity as a <code>PointF</code>.
     */
    public abstract PointF velocity();

    /**
     * Accesses the <<code>SceneNode</code>>'s speed.
     * <p/>
     * @return The <<code>SceneNode</code>>'s speed.
     */
    public abstract float speed();

    /**
     * Sets the speed of the <<code>SceneNode</code>>.
     * <p/>
     * @param speed The speed of the <<code>SceneNode</code>>.
     */
    public abstract void setSpeed(float speed);

    /**
     * Accesses the <<code>SceneNode</code>>'s direction.
     * <p/>
     * @return The <<code>SceneNode</code>>'s direction as a <code>PointF</code>.
     */
    public abstract PointF direction();

    /**
     * Sets the direction of the <<code>SceneNode</code>>.
     * <p/>
     * @param direction A <code>PointF</code> specifying the direction of the node.
     */
    public abstract void setDirection(PointF direction);

    /**
     * Accesses the <code>SceneNode</code>'s scale.
     * <p/>
     * @return The <<code>SceneNode</code>>'s scale as a <code>PointF</code>.
     */
    public abstract PointF scale();

    /**
     * Sets the scale of the <<code>SceneNode</code>>.
     * <p/>
     * @param scale A <code>PointF</code> specifying the scale of the node.
     */
    public abstract void setScale(PointF scale);

    /**
     * Accesses the <<code>SceneNode</code>>'s rotation.
     * <p/>
     * @return The <<code>SceneNode</code>>'s rotation as a <code>PointF</code>.
     */
    public abstract PointF rotation();

    /**
     * Sets the rotation of the <<code>SceneNode</code>>.
     * <p/>
     * @param rot A <code>PointF</code> specifying the rotation of the node.
     */
    public abstract void setRotation(PointF rot);

    /**
     * Modifies the alpha state of the <<code>SceneNode</code>>.
     * <p/>
     * @param alpha Specifies the alpha value to use for requests to draw the node.
     */
    public abstract void setAlphaMultiplier(float alpha);

    /**
     * Accesses the alpha state of the <<code>SceneNode</code>>.
     * <p/>
     * @return The alpha value of the node.
     */
    public abstract float alphaMultiplier();

    /**
     * Predicate to determine whether the <<code>SceneNode</code>> should collide with other nodes.
     * @return <code>true</code> when the node should collide.
     */
    public abstract boolean collisionEnabled();

    /**
     * Sets whether the <<code>SceneNode</code>> should collide with other nodes.
     * <p/>
     * @param collisionEnabled <code>true</code> when the node should collide.
     */
    public abstract void setCollisionEnabled(boolean collisionEnabled);

    /**
     * Sets whether <<code>SceneNode</code>> allows 'collision enabled' to be changed.
     * <p/>
     * @param changesAllowed <code>true</code> when changes are allowed.
     */
    public abstract void setAllowCollisionChanges(boolean changesAllowed);

    /**
     * Predicate to determine whether <<code>SceneNode</code>> allows 'collision enabled' changes.
     * <p/>
     * @return <code>true</code> when changes are allowed.
     */
    public abstract boolean allowCollisionChanges();

    /**
     * Obtains the collision radius for the <<code>SceneNode</code>>.
     * @return Radius of collision.
     */
    public abstract float radius();

    /**
     * Performs a hit-test on a point.
     * <p/>
     * @param point Specifies the point to test for.
     * @return <code>true</code>if the point hits the node.
     */
    public abstract boolean hitTest(PointF point);

    /**
     * Performs a hit-test on another node.
     * <p/>
     * @param point Specifies the position of the node to test for.
     * @param radius Specifies the radius of the node to test for.
     * @return <code>true</code>if the other node hits this one.
     */
    public abstract boolean hitTest(PointF point, float radius);

    /**
     * Called when the <<code>SceneNode</code>> is required to update its state. This method
     * is called each time the scene is updated.
     * <p/>
     * @param timeStep The time delta since the last update.
     * @param factor The timestep factor.
     **/
    public abstract void update(double timeStep, double factor);

    /**
     * Called when the <<code>SceneNode</code>> is required to draw itself.
     */
    public abstract void draw(float[] projMatrix);

    /**
     * Processes a message. Subclasses should implement this method. Post messages to
     * the scenegraph using the <code>sendMessageToNodesOfType</code> method.
     * <p/>
     * @param message Specifies the key-value pairs that should be processed.
     */
    public abstract void processMessage(HashMap<String, Object> message);
}
