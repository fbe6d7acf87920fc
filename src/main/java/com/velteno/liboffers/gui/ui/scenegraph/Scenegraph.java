package com.velteno.liboffers.gui.ui.scenegraph;

import android.content.Context;
import android.graphics.PointF;

import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The <code>Scenegraph</code> class defines the API for an SDK Offers Scenegraph.
 * <p/>
 */
public class Scenegraph {

    /** Stores the shared instance of the singleton class. */
    private static Scenegraph instance = null;

    /** Determines whether the scenegraph will logs details about the add/remove scene node methods. */
    public static final boolean ENABLE_SCENENODE_LOG = false;

    /** The list of messages to process next update. */
    private ArrayList<HashMap<String, Object>> pendingMessages;

    /** The list of nodes in the current scene. */
    private ArrayList<SceneNode> nodes;

    /** The list of nodes to be created (but are not yet added to the scene). */
    private ArrayList<HashMap<String, Object>> nodesToCreate;

    /** The list of nodes to be added to the scene next update. */
    private ArrayList<SceneNode> nodesToAdd;

    /** The list of nodes to be removed from the scene next update. */
    private ArrayList<SceneNode> nodesToRemove;

    /** Accesses the shared instance of the singleton class. If the class has not already been
     * initialised, ownership of the shared instance is assumed.
     */
    public static Scenegraph getInstance() {
        if (instance == null)
        {
            instance = new Scenegraph();
        }

        return instance;
    }

    /**
     * Release the shared instance.
     */
    public static void releaseInstance() {

        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    /**
     * Predicate to determine if the shared instance exists.
     * @return True if the shared instance exists.
     */
    public static boolean hasSharedInstance() {
        return instance != null;
    }

    /**
     * <code>Scenegraph</code> constructor. Initialises the scene graph.
     */
    Scenegraph() {

        OffersLog.d("OffersScenegraph", "Constructor", false);

        // Initialise sequential fields.
        nodes = new ArrayList<>();
        // All queues start out empty and non-null. No method ever sets them to null, so the
        // instance stays usable after shutdown.
        nodesToCreate = new ArrayList<>();
        nodesToAdd = new ArrayList<>();
        nodesToRemove = new ArrayList<>();
        pendingMessages = new ArrayList<>();
    }

    /**
     * Called when the <code>Scenegraph</code> is required to perform shutdown. Use this
     * occasion to performing some cleanup and release any resources that are engaged.
     */
    public void shutdown()
    {
        OffersLog.d("OffersScenegraph", "Scenegraph shutdown", false);

        // Pending removals are applied first so that those nodes are shut down while they are
        // still in the node list. clearNodes() then shuts down the rest.
        removeAllNodesToBeRemoved();
        removeAllNodesToBeAdded();
        // Queued creations are simply dropped. Their classes are never instantiated, so there is
        // nothing to shut down.
        removeAllNodesToBeCreated();

        clearNodes();
    }

    /**
     * Creates a node for the scene.
     * <p/>
     * @param className Specifies the fully qualified name for the <code>SceneNode</code> class.
     * @param top Set to <code>true</code> to specify that the node will be on-top of other nodes.
     * @param data Parameters to pass into the node (accepts key-value pairs).
     */
    public void createNode(String className, Boolean top, HashMap<String, Object> data) {
        createNode(className, top, data, null, null);
    }

    /**
     * Creates a node for the scene.
     * <p/>
     * @param className Specifies the fully qualified name for the <code>SceneNode</code> class.
     * @param top Set to <code>true</code> to specify that the node will be on-top of other nodes.
     * @param data Parameters to pass into the node (accepts key-value pairs).
     * @param context The <code>Context</code> to use when creating the node.
     */
    public void createNode(String className, Boolean top, HashMap<String, Object> data, Context context) {

        createNode(className, top, data, context, null);
    }

    /**
     * Creates a node for the scene.
     * <p/>
     * @param className Specifies the fully qualified name for the <code>SceneNode</code> class.
     * @param top Set to <code>true</code> to specify that the node will be on-top of other nodes.
     * @param data Parameters to pass into the node (accepts key-value pairs).
     * @param context The <code>Context</code> to use when creating the node.
     * @param delegate The delegate object to notify when the node is added.
     */
    public void createNode(String className, Boolean top, HashMap<String, Object> data, Context context,
                           ScenegraphDelegate delegate) {

        OffersLog.d("OffersScenegraph", "createNode", false);

        // Create a key for the node.
        HashMap<String, Object> key = new HashMap<String, Object>(3);
        key.put("class", className);
        // top is stored as a boxed Boolean. A null value is unboxed when the node is added and
        // throws, so that node is logged and skipped.
        key.put("top", top);

        if (data != null) {
            key.put("data", data);
        }

        if (context != null) {
            key.put("context", context);
        }

        if (delegate != null) {
            key.put("delegate", delegate);
        }

        // Add the key.
        nodesToCreate.add(key);
    }

    /**
     * Adds a node to the scene. The new node is added when the scenegraph is next updated.
     * @param node Specifies the <code>SceneNode</code> to add.
     * @throws IllegalArgumentException If an invalid argument was passed in.
     */
    public void addNode(SceneNode node) {

        if (node == null) {
            throw new IllegalArgumentException("Trying to add invalid node to scenegraph");
        }

        OffersLog.d("OffersScenegraph", "addNode", false);

        if (node != null) {
            // Adding the same node twice puts it into the scene twice.
            nodesToAdd.add(node);
        }
    }

    /**
     * Removes a node from the scene. The node is removed when the scenegraph is next updated.
     * @param node Specifies the <code>SceneNode</code> to remove.
     * @throws IllegalArgumentException If an invalid argument was passed in.
     */
    public void removeNode(SceneNode node) {

        if (node == null) {
            throw new IllegalArgumentException("Trying to remove invalid node from scenegraph");
        }

        OffersLog.d("OffersScenegraph", "removeNode", false);

        if (node != null) {

            // Add the node to the remove queue.
            nodesToRemove.add(node);
        }
    }

    /**
     * Removes all nodes of a specific class from the scene.
     * @param theClass Specifies the class which nodes must match.
     */
    public void removeAllNodesOfType(Class theClass) {

        // The exact runtime class must match, so subclasses of theClass are not removed. A node
        // already queued for removal is queued again, and it is then shut down twice.
        for (SceneNode node : nodes) {
            if (node.getClass() == theClass) {

                // Add the node to the remove queue.
                nodesToRemove.add(node);
            }
        }
    }

    /**
     * Destroys all nodes within the scene.
     */
    void clearNodes() {

        // Nodes are shut down before the list is cleared, so each node in the scene gets exactly
        // one shutdown call here.
        for (SceneNode node : nodes) {
            node.shutdown();
        }

        nodes.clear();
    }

    /**
     * Accesses the number of nodes currently in the scene.
     * @return The current number of nodes in the scene.
     */
    public Integer numberOfNodesInScene() {
        return nodes.size();
    }

    /**
    * Accesses the number of nodes currently in the scene of a specific class.
    * @param theClass The class to search for.
    * @return The current number of nodes in the scene of class <code>theClass</code>.
    */
    public Integer numberOfNodesInSceneOfType(Class theClass) {

        // Iterate over nodes to count the number of matching instances.
        Integer count = 0;

        // Pending additions are counted as well, but queued creations and removals are not. A node
        // queued for removal still counts here.
        for (SceneNode node : nodes) {
            if (node.getClass() == theClass) {
                count++;
            }
        }

        // Also iterate over nodes-to-add to count those too.
        for (SceneNode node : nodesToAdd) {
            if (node.getClass() == theClass) {
                count++;
            }
        }

        return count;
    }

    /**
     * Removes all nodes to be created next update.
     */
    public void removeAllNodesToBeCreated() {

        nodesToCreate.clear();
    }

    /**
     * Accesses the number of nodes currently queued to be created.
     * @return The current number of nodes to be created next update.
     */
    public Integer numberOfNodesToBeCreated() {
        return nodesToCreate.size();
    }

    /**
     * Accesses the number of nodes currently queued to be created of a specific class.
     * @param theClass The class to search for.
     * @return The current number of nodes queued to be created of class <code>theClass</code>.
     */
    public Integer numberOfNodesToBeCreatedOfType(Class theClass) {

        // Iterate over nodes to count the number of matching instances.
        Integer count = 0;

        for (HashMap<String, Object> elem : nodesToCreate) {

            // Attempt to look-up the class name to instantate.
            String className = (String) elem.get("class");

            if (className != null && className.length() > 0) {

                // Look up the class.
                try {
                    // The class is resolved again on every call. Names that cannot be loaded are
                    // logged and left out of the count.
                    Class nodeClass = Class.forName(className);

                    if (nodeClass == theClass) {
                        count++;
                    }
                } catch (ClassNotFoundException e) {
                    OffersLog.e("OffersScenegraph", "Class not found when counting nodes to be created");
                }
            }
        }

        return count;
    }

    /**
     * Removes all nodes to be added next update.
     */
    public void removeAllNodesToBeAdded() {

        // Queued nodes have not joined the scene yet, but they are still shut down when the queue
        // is discarded.
        for (SceneNode node : nodesToAdd) {
            node.shutdown();
        }

        nodesToAdd.clear();
    }

    /**
     * Accesses the number of nodes currently queued to be added to the scene.
     * @return The current number of nodes to be added next update.
     */
    public Integer numberOfNodesToBeAddedToScene() {
        return nodesToAdd.size();
    }

    /**
     * Accesses the number of nodes currently queued to be added to the scene of a specific class.
     * @param theClass The class to search for.
     * @return The current number of nodes to be added to the scene of class <code>theClass</code>.
     */
    public Integer numberOfNodesToBeAddedToSceneOfType(Class theClass) {

        // Iterate over nodes to count the number of matching instances.
        Integer count = 0;

        for (SceneNode node : nodesToAdd) {
            count = node.getClass() == theClass ? count + 1 : count;
        }

        return count;
    }

    /**
     * Removes all nodes to be removed next update.
     */
    public void removeAllNodesToBeRemoved() {

        for (SceneNode node : nodesToRemove) {

            OffersLog.d("OffersScenegraph", "Removing scene node from graph: " + node, false);

            node.shutdown();
            // remove() uses equals, so only the first matching entry goes. A node that is not in
            // the scene, such as one still queued for adding, is shut down anyway.
            nodes.remove(node);
        }

        nodesToRemove.clear();
    }

    /**
     * Accesses the number of nodes currently queued to be removed from the scene.
     * @return The current number of nodes to be removed next update.
     */
    public Integer numberOfNodesToBeRemovedFromScene() {
        return nodesToRemove.size();
    }

    /**
     * Places a message in the queue for processing. Processing occurs on the next scenegraph
     * update. A message contains key-value pairs. The class name is stored with the message,
     * and the message is sent to every node in the scene of exactly that class.
     * @param forClass Specifies the class to store with the message.
     * @param message Specifies the key-value pairs that should be processed.
     */
    public void sendMessageToNodesOfType(Class forClass, HashMap<String, Object> message) {

        HashMap<String, Object> kvpContainer = new HashMap<String, Object>(2);
        // Only the class name is stored with the message. It is matched against the exact
        // runtime class of each node when the message is processed.
        kvpContainer.put("class", forClass.getName());
        kvpContainer.put("message", message);

        pendingMessages.add(kvpContainer);
    }

    /**
     * Processes all pending messages (see <code>sendMessageToNodesOfType</code>).
     */
    void processMessages() {

        // Take the queued messages and clear the queue first, so they are sent only once, and
        // messages queued while processing wait for the next update.
        ArrayList<HashMap<String, Object>> messages = new ArrayList<>(pendingMessages);
        pendingMessages.clear();

        for (HashMap<String, Object> elem : messages) {

            // Look up the class name stored with the message.
            String className = (String) elem.get("class");

            if (className != null && className.length() > 0) {

                // Check for a message.
                HashMap<String, Object> message = (HashMap<String, Object>) elem.get("message");

                if (message != null) {

                    // Send out the message to every node of the stored class in the scene.
                    for (SceneNode node : nodes) {
                        if (!node.getClass().getName().equals(className)) {
                            continue;
                        }
                        // Every node gets the same map instance, so a change one node makes to it
                        // is seen by the nodes after it. A failing node is logged and skipped.
                        try {
                            node.processMessage(message);
                        } catch (Throwable t) {
                            OffersLog.e("OffersScenegraph", "Failed to process message for node " + node);
                            t.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Called to update all <code>SceneNode</code> items in the scene. Processes any messages.
     * @param timeStep Accesses the time between frame updates.
     * @param factor The timestep factor.
     */
    public void update(double timeStep, double factor) {
        try {
            // Messages are delivered before pending changes are applied. Nodes created or added in
            // this update therefore miss messages sent before it, while nodes queued for removal
            // still receive them.
            processMessages();
        } catch (Throwable t) {
            OffersLog.e("OffersScenegraph", "Failed to process messages");
            t.printStackTrace();
        }

        try {
            // Each stage is guarded separately, so a failure in one does not stop the node updates
            // that follow.
            applyPendingChanges();
        } catch (Throwable t) {
            OffersLog.e("OffersScenegraph", "Failed to update graph state");
            t.printStackTrace();
        }

        for (SceneNode elem : nodes) {

            try {
                // One failing node is logged and skipped, and the rest of the scene still updates.
                elem.update(timeStep, factor);
            } catch (Throwable t) {
                OffersLog.e("OffersScenegraph", "Failed to update node " + elem);
                t.printStackTrace();
            }
        }
    }

    /**
     * Called to apply any changes stored in the pending queues (nodes to add, to destroy, and so on).
     * @note Should only be called from <code>update()</code>.
     */
    void applyPendingChanges() {

        // Create pending nodes and append to the node list.
        for (HashMap<String, Object> elem : nodesToCreate) {

            // Attempt to look-up the class name to instantate.
            String className = (String) elem.get("class");

            if (className != null && className.length() > 0) {

                OffersLog.d("OffersScenegraph", "Creating node of class: " + className, false);

                // Create this node on-top of other nodes, or at the back the node list?
                Boolean top = (Boolean) elem.get("top");

                // Obtain the node creation data.
                HashMap<String, Object> data = (HashMap<String, Object>) elem.get("data");

                // Obtain the context (if specified).
                Context context = (Context) elem.get("context");

                // Look up the class.
                try {
                    // The class is loaded only when the queue is applied. A bad name is logged and
                    // that entry is dropped when the queue is cleared.
                    Class nodeClass = Class.forName(className);

                    if (nodeClass != null) {

                        // Now that we have a class instance, attempt to construct and initialise the
                        // node object from the class.
                        try {

                            OffersLog.d("OffersScenegraph", "Constructing scene node", false);

                            // Construct the node from the class.
                            SceneNode node = null;

                            // When a context is given, the class needs a public constructor taking
                            // exactly a Context. Otherwise it needs a public no-argument
                            // constructor. A missing constructor is logged and the node is
                            // skipped.
                            if (context != null) {

                                // Obtain the node's constructor that has a context argument.
                                Constructor contextConstructor =
                                        nodeClass.getConstructor(Context.class);

                                // Get an instance of the node via the constructor.
                                node = (SceneNode) contextConstructor.newInstance(context);
                            } else {
                                // Get a default instance of the node's constructor.
                                Constructor defaultConstructor =  nodeClass.getConstructor();

                                // Get an instance of the node via the constructor.
                                node = (SceneNode) defaultConstructor.newInstance();
                            }

                            if (node != null) {

                                // Initialise the node.
                                try {
                                    OffersLog.d("OffersScenegraph", "Initialising scene node", false);
                                    node.initialise(data);
                                } catch (Throwable t) {
                                    OffersLog.e("OffersScenegraph", "Exception occured when trying to " +
                                            "initialise node");
                                    t.printStackTrace();
                                    node.shutdown();
                                    // The node is shut down before the exception is rethrown. The
                                    // outer catch then logs it and skips adding the node, so a
                                    // failed node never joins the scene.
                                    throw t;
                                }
                            }

                            OffersLog.d("OffersScenegraph", "Adding scene node to graph: " + node, false);

                            // Add the node to the list.
                            if (top) {
                                nodes.add(node);
                            } else {
                                nodes.add(0, node);
                            }

                            // Notify any delegate.
                            if (elem.containsKey("delegate")) {
                                ScenegraphDelegate delegate =
                                        (ScenegraphDelegate)elem.get("delegate");

                                // The delegate is called after the node is in the list. An
                                // exception it throws is caught below, but the node stays added.
                                delegate.OnNodeAdded(node);
                            }

                        } catch (NoSuchMethodException e) {
                            OffersLog.e("OffersScenegraph", "No such method when trying to add node");
                        } catch (InstantiationException e) {
                            OffersLog.e("OffersScenegraph", "Instantiation exception when trying to " +
                                    "add node");
                        } catch (Throwable t) {
                            OffersLog.e("OffersScenegraph", "Exception when trying to add node");
                            t.printStackTrace();
                        }
                    }
                } catch (ClassNotFoundException e) {
                    OffersLog.e("OffersScenegraph", "Class not found when trying to add node");
                }
            }
        }

        // Clear the queue.
        nodesToCreate.clear();

        // Add pending nodes to the node list.
        for (SceneNode node : nodesToAdd) {

            OffersLog.d("OffersScenegraph", "Adding scene node to graph: " + node, false);

            // Directly added nodes always go to the end and are drawn on top of the nodes created
            // above.
            nodes.add(node);
        }

        // Clear the queue.
        nodesToAdd.clear();

        // Remove pending nodes.
        removeAllNodesToBeRemoved();
    }

    /**
     * Called to ask all <code>SceneNode</code> items in the scene to draw themselves.
     * @param proj The projection matrix.
     */
    public void drawWithProjectionMatrix(float[] proj) {

        // Nodes are drawn in list order, so later entries are drawn over earlier ones.
        for (SceneNode elem : nodes) {
            elem.draw(proj);
        }
    }

    /**
     * Predicate to determine if a collision was triggered with a node in the scene.
     * @param point The point to test with.
     * @return The node colliding with the <code>point</code> point; otherwise null.
     */
    public SceneNode pointCollision(PointF point) {

        // Nodes are tested from the end of the list, so the top-most node with collision
        // enabled wins.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            SceneNode elem = nodes.get(i);

            // Ask the node if it qualifies as a hit.
            if (elem.collisionEnabled() && elem.hitTest(point)) {
                return elem;
            }
        }

        return null;
    }

    /**
     * Predicate to determine if a collision was triggered with a node in the scene.
     * @param node The node to test with.
     * @return The node colliding with <code>node</code>; otherwise null.
     */
    public SceneNode nodeCollision(SceneNode node) {

        // Obtain the position of the 'test node'.
        PointF nodePos = node.position();
        float nodeRadius = node.radius();

        // Find the node that the 'test node' collides with.
        for (SceneNode elem : nodes) {

            // Check if the node can collide.
            if (elem != node) {

                if (elem.collisionEnabled()) {

                    // Ask the node if it can have a collision.
                    if (elem.hitTest(nodePos, nodeRadius)) {
                        return elem;
                    }
                }
            }
        }

        return null;
    }
}
