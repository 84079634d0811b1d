package uk.ac.ed.simulator_pdb.model;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.TreeMap;

/**
 * Represents an <code>*.xml</code> file that contains a number of
 * in-simulation object instances, termed <i>instances</i>.
 */
public class InstanceFile {
    /**
     * 2000 angstroms expressed in metres, about 2.0e-7. Because METRES_PER_ANGSTROM is a float,
     * the value is slightly rounded.
     */
    public static final double DEFAULT_SCALE = 2000.0 * Constants.METRES_PER_ANGSTROM;
    private File file;
    /**
     * Holds only SimObjects, keyed by id, so getObjects returns them in id order. Particles, bonds
     * and rules are kept in the instances list.
     */
    private TreeMap object_hashmap;
    /**
     * A flat list of particles, bonds and rules in insertion order. Duplicates are allowed.
     */
    private ArrayList instances;
    private ArrayList instance_listeners;
    /**
     * Half and inverse scale are cached. They are recomputed only in setScale, so the scale must
     * not be changed any other way.
     */
    private double half_scale;
    private double inverse_scale;
    private double scale;
    private boolean modified;

    /**
     * Constructs an <code>InstanceFile</code> from a file reference.
     *
     * @param file
     */
    public InstanceFile(File file) {
        super();

        this.file = file;
        instances = new ArrayList();
        object_hashmap = new TreeMap();
        instance_listeners = new ArrayList();

        // setScale marks even a new, empty file as modified. Its event reaches no one, since no
        // listener can be registered yet.
        setScale(DEFAULT_SCALE);
    }

    /**
     * Constructs a blank <code>InstanceFile</code>.
     */
    public InstanceFile() {
        this(null);
    }

    /**
     * Gets this <code>InstanceFile</code>'s <code>File</code> name, or
     * "New Instance File" if this <code>InstanceFile</code> is blank.
     *
     * @return this <code>InstanceFile</code>'s name
     */
    public String toString() {
        if (file != null) {
            return file.getName();
        } else {
            return "New Instance File";
        }
    }

    /**
     * Gets this <code>InstanceFile</code>'s absolute path, or
     * "New Instance File" if this <code>InstanceFile</code> is blank.
     *
     * @return this <code>InstanceFile</code>'s name
     */
    public String getName() {
        // Used as the key in InstanceBuilderModel. Every file without a File returns the same
        // text, so such files share one key there.
        if (file != null) {
            return file.getAbsolutePath();
        } else {
            return "New Instance File";
        }
    }

    /**
     * Sets the scale of this <code>InstanceFile</code>.
     *
     * @param scale a <code>double</code> value greater than zero
     */
    public void setScale(double scale) {
        // Scale must be greater than zero. Zero gives an infinite inverse, without an exception.
        // Example: with 2.0e-7, the half scale is 1.0e-7 and the inverse is 5.0e6.
        this.scale = scale;
        this.half_scale = scale * 0.5;
        this.inverse_scale = 1 / scale;
        setModified(true);
        fireScaleChangedEvent(scale);
    }

    /**
     * Gets this <code>InstanceFile</code>'s <code>File</code>.
     *
     * @return <code>this</code>'s <code>File</code>
     */
    public File getFile() {
        return file;
    }

    /**
     * Sets this <code>InstanceFile</code>'s <code>File</code>.
     *
     * @param file a <code>File</code>
     */
    public void setFile(File file) {
        // Changes getName but does not mark the file modified. A model that keyed this file under
        // the old name keeps the old key.
        this.file = file;
    }

    /**
     * Returns <code>true</code> if this is has been modified.
     *
     * @return whether this has been modified
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Sets this as having been modified or saved.
     *
     * @param modified
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Gets this <code>InstanceFile</code>'s scale.
     *
     * @return <code>this</code>'s scale
     */
    public double getScale() {
        return scale;
    }

    /**
     * Gets half this <code>InstanceFile</code>'s scale.
     *
     * @return half <code>this</code>'s scale
     */
    public double getHalfScale() {
        return half_scale;
    }

    /**
     * Gets the inverse of this <code>InstanceFile</code>'s scale.
     *
     * @return the inverse of <code>this</code>'s scale
     */
    public double getInverseScale() {
        return inverse_scale;
    }

    /**
     * Gets an <code>InstanceFileObject</code> by its id.
     *
     * @param name the id of the object to retrieve
     * 
     * @return the specified object
     */
    public InstanceFileObject getInstance(String name) {
        // Only SimObjects are stored by id. Returns null for an unknown id and for the ids of
        // particles or bonds.
        return (InstanceFileObject) object_hashmap.get(name);
    }

    /**
     * Adds a <code>SimObject</code>, <code>SimParticle</code>s,
     * <code>SimBond</code>s, and the <code>SimRules</code> to this
     * <code>InstanceFile</code>.
     *
     * @param object a <code>SimObject</code>
     */
    public void addInstance(SimObject object) {
        SimParticle[] particles_array;
        SimBond[] bonds_array;

        // An object whose id is already present replaces the earlier entry in the map.
        object_hashmap.put(object.getId(), object);
        // Back-reference used by InstanceBuilderModel.transformSelectedInstance to mark this file
        // modified.
        object.setInstanceFile(this);
        // A renamed object is filed again under its new id, while it is in this file.
        object.addInstanceListener(new InstanceFileObject.InstanceFileObjectAdapter() {
            public void instanceFileObjectChanged(InstanceFileObject.InstanceFileObjectEvent ev) {
                if (ev.getInstance().getInstanceFile() == InstanceFile.this) {
                    object_hashmap.values().remove(ev.getInstance());
                    object_hashmap.put(ev.getInstance().getId(), ev.getInstance());
                }
            }
        });

        particles_array = object.getParticles();
        for (int i = 0; i < particles_array.length; i++) {
            addInstance(particles_array[i]);
        }

        bonds_array = object.getBonds();
        for (int i = 0; i < bonds_array.length; i++) {
            addInstance(bonds_array[i]);
        }

        setModified(true);
        fireInstanceFileObjectAddedEvent(object);
    }

    /**
     * Removes a <code>SimObject</code>, along with it's
     * <code>SimParticle</code>s and <code>SimBond</code>s and the
     * <code>SimRule</code>s associated with the <code>SimBond</code>s
     * from this <code>InstanceFile</code>.
     *
     * @param object a <code>SimObject</code>
     */
    public void removeInstance(SimObject object) {
        SimParticle[] particles_array;
        SimBond[] bonds_array;

        // Children are removed before the object is unlinked. Each list removal drops only the
        // first matching entry.
        particles_array = object.getParticles();
        for (int i = 0; i < particles_array.length; i++) {
            removeInstance(particles_array[i]);
        }

        bonds_array = object.getBonds();
        for (int i = 0; i < bonds_array.length; i++) {
            removeInstance(bonds_array[i]);
        }

        object.setInstanceFile(null);
        object_hashmap.remove(object.getId());
        setModified(true);
        fireInstanceFileObjectRemovedEvent(object);
    }

    /**
     * Adds a <code>SimParticle</code> to this
     * <code>InstanceFile</code>.
     *
     * @param particle a <code>SimParticle</code>
     */
    protected void addInstance(SimParticle particle) {
        // Adding the same particle twice keeps two entries. One removeInstance call drops only the
        // first.
        instances.add(particle);
    }

    /**
     * Removes an isolated <code>SimParticle</code> from this
     * <code>InstanceFile</code>.
     *
     * @param particle a <code>SimParticle</code>
     */
    public void removeInstance(SimParticle particle) {
        instances.remove(particle);
    }

    /**
     * Adds a <code>SimBond</code> and the <code>SimRule</code>s
     * associated with it to this <code>InstanceFile</code>.
     *
     * @param bond
     */
    protected void addInstance(SimBond bond) {
        SimRule[] rules_array;

        // The bond goes into the list before its rules, so the rules follow it in the list order.
        instances.add(bond);
        rules_array = bond.getRules();

        for (int i = 0; i < rules_array.length; i++) {
            addInstance(rules_array[i]);
        }
    }

    /**
     * Removes a <code>SimBond</code>, along with it's associated
     * <code>SimRule</code>s, from this <code>InstanceFile</code>.
     *
     * @param bond
     */
    public void removeInstance(SimBond bond) {
        SimRule[] rules_array;

        // The bond's rules are removed before the bond itself, using the rules it reports now.
        // Rules added under a different set are left behind.
        rules_array = bond.getRules();
        for (int i = 0; i < rules_array.length; i++) {
            removeInstance(rules_array[i]);
        }

        instances.remove(bond);
    }

    /**
     * Adds a <code>SimRule</code> to this <code>InstanceFile</code>.
     *
     * @param rule
     */
    protected void addInstance(SimRule rule) {
        instances.add(rule);
    }

    /**
     * Removes an isolated <code>SimRule</code> from this
     * <code>InstanceFile</code>.
     *
     * @param rule
     */
    public void removeInstance(SimRule rule) {
        instances.remove(rule);
    }

    /**
     * Gets all of the <code>SimObject</code>s contained in this
     * <code>InstanceFile</code>.
     *
     * @return an array of <code>SimObject</code>s
     */
    public SimObject[] getObjects() {
        ArrayList object_list;
        Object[] objects_array;

        object_list = new ArrayList();
        objects_array = object_hashmap.values().toArray();

        for (int i = 0; i < objects_array.length; i++) {
            if (objects_array[i] instanceof SimObject) {
                object_list.add(objects_array[i]);
            }
        }

        return (SimObject[]) object_list.toArray(new SimObject[0]);
    }

    /**
     * Gets all of the <code>SimParticle</code>s contained in this
     * <code>InstanceFile</code>.
     *
     * @return an array of <code>SimParticle</code>s
     */
    public SimParticle[] getParticles() {
        ArrayList particle_list;

        particle_list = new ArrayList();

        // The result keeps insertion order. The same holds for getBonds and getRules.
        for (int i = 0; i < instances.size(); i++) {
            if (instances.get(i) instanceof SimParticle) {
                particle_list.add(instances.get(i));
            }
        }

        return (SimParticle[]) particle_list.toArray(new SimParticle[0]);
    }

    /**
     * Gets all of the <code>SimBond</code>s contained in this
     * <code>InstanceFile</code>.
     *
     * @return an array of <code>SimBond</code>s
     */
    public SimBond[] getBonds() {
        ArrayList bonds_list;

        bonds_list = new ArrayList();

        for (int i = 0; i < instances.size(); i++) {
            if (instances.get(i) instanceof SimBond) {
                bonds_list.add(instances.get(i));
            }
        }

        return (SimBond[]) bonds_list.toArray(new SimBond[0]);
    }

    /**
     * Gets all of the <code>SimRule</code>s contained in this
     * <code>InstanceFile</code>.
     *
     * @return an array of <code>SimRule</code>s
     */
    public SimRule[] getRules() {
        ArrayList rule_list;

        rule_list = new ArrayList();

        for (int i = 0; i < instances.size(); i++) {
            if (instances.get(i) instanceof SimRule) {
                rule_list.add(instances.get(i));
            }
        }

        return (SimRule[]) rule_list.toArray(new SimRule[0]);
    }

    /**
     * Adds a <code>InstanceFileListener</code> to this
     * <code>InstanceFile</code>.
     *
     * @param listener
     */
    public void addInstanceListener(InstanceFileListener listener) {
        instance_listeners.add(listener);
    }

    /**
     * Removes a <code>InstanceFileListener</code> from this
     * <code>InstanceFile</code>.
     *
     * @param listener
     */
    public void removeInstanceListener(InstanceFileListener listener) {
        instance_listeners.remove(listener);
    }

    private void fireInstanceFileObjectAddedEvent(InstanceFileObject instance_file_object) {
        Object[] listener_array;
        InstanceFileEvent event;

        // Every event also marks the file modified, in addition to any setModified call by the
        // caller.
        setModified(true);
        event = new InstanceFileEvent(this, instance_file_object);
        listener_array = instance_listeners.toArray();

        for (int i = 0; i < listener_array.length; i++) {
            ((InstanceFileListener) listener_array[i]).instanceAdded(event);
        }
    }

    private void fireInstanceFileObjectRemovedEvent(InstanceFileObject instance_file_object) {
        Object[] listener_array;
        InstanceFileEvent event;

        setModified(true);
        event = new InstanceFileEvent(this, instance_file_object);
        listener_array = instance_listeners.toArray();

        for (int i = 0; i < listener_array.length; i++) {
            ((InstanceFileListener) listener_array[i]).instanceRemoved(event);
        }
    }

    private void fireScaleChangedEvent(double scale) {
        Object[] listener_array;
        InstanceFileEvent event;

        setModified(true);
        event = new InstanceFileEvent(this, scale);
        listener_array = instance_listeners.toArray();

        for (int i = 0; i < listener_array.length; i++) {
            ((InstanceFileListener) listener_array[i]).scaleChanged(event);
        }
    }

    /**
     * Listens for scale changes and instances being added, removed or
     * transformed.
     */
    public static interface InstanceFileListener {
        public void scaleChanged(InstanceFileEvent e);

        public void instanceAdded(InstanceFileEvent e);

        public void instanceRemoved(InstanceFileEvent e);

        public void instanceTransformed(InstanceFileEvent e);
    }

    /**
     * An <code>InstanceFileListener</code> with empty methods.
     */
    public static class InstanceFileAdapter
            implements InstanceFileListener {
        public void scaleChanged(InstanceFileEvent e) {
        }

        public void instanceAdded(InstanceFileEvent e) {
        }

        public void instanceRemoved(InstanceFileEvent e) {
        }

        public void instanceTransformed(InstanceFileEvent e) {
        }
    }

    /**
     * Carries either the affected <code>InstanceFileObject</code> or
     * the new scale.
     */
    public static class InstanceFileEvent  extends EventObject {
        /**
         * Only one field is set. Object events report a scale of 0.0, and scale events a null
         * object.
         */
        private InstanceFileObject instance_file_object;
        private double scale;

        public InstanceFileEvent(Object source, InstanceFileObject instance_file_object) {
            super(source);
            this.instance_file_object = instance_file_object;
        }

        public InstanceFileEvent(Object source, double scale) {
            super(source);
            this.scale = scale;
        }

        public InstanceFileObject getInstanceFileObject() {
            return instance_file_object;
        }

        public double getScale() {
            return scale;
        }
    }
}
