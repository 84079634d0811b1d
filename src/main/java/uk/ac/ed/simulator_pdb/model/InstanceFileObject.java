/*
 * Base for objects that carry an id, belong to an InstanceFile and tell registered listeners when
 * their id changes. setInstanceFile must run before isIdOk, which asks the parent for an object
 * with the candidate id. setId stores the new id and then fires an InstanceFileObjectEvent to each
 * listener.
 */
package uk.ac.ed.simulator_pdb.model;

import java.util.ArrayList;
import java.util.EventObject;

/**
 * This class is a superclass of all classes which are likely to be written into NeuroML instance files.
 *
 */
public class InstanceFileObject
{
    protected InstanceFile parent;
    protected String id;
    /**
     * Holds InstanceFileObjectListener instances; the only way in is addInstanceListener, so the
     * cast during dispatch holds.
     */
    protected ArrayList instance_listeners;

    public InstanceFileObject(String id_in)
    {
        id = id_in;
        instance_listeners = new ArrayList();
    }

    public InstanceFile getInstanceFile() {
        return parent;
    }

    public void setInstanceFile(InstanceFile parent_in)
    {
        parent = parent_in;
    }

    /**
     * An id passes if the parent has no object with it or it is this object's own id. A null id
     * passes only when the parent finds nothing for it, since otherwise equals throws
     * NullPointerException.
     */
    public boolean isIdOk(String new_id)
    {
        InstanceFileObject ifo = parent.getInstance(new_id);

        if (ifo==null || new_id.equals(id)) return true;
        return false;
    }

    /**
     * Does not call isIdOk, so callers must check uniqueness first. The event fires after the
     * assignment so listeners read the new id.
     */
    public void setId(String id_in)
    {
        id = id_in;
        fireInstanceFileObjectChangedEvent(this);
    }

    public String getId()
    {
        return id;
    }

    public String toString() {
        return id;
    }

    public static class InstanceFileObjectAdapter implements InstanceFileObjectListener {
        public void instanceFileObjectChanged(InstanceFileObjectEvent ev) { }
    }

    public interface InstanceFileObjectListener {
        public void instanceFileObjectChanged(InstanceFileObjectEvent ev);
    }

    public static class InstanceFileObjectEvent extends EventObject
    {
        private InstanceFileObject instance_file_object;

        public InstanceFileObjectEvent(InstanceFileObject instance_file_object_in)
        {
            super(instance_file_object_in);
            instance_file_object = instance_file_object_in;
        }

        public InstanceFileObject getInstance()
        {
            return instance_file_object;
        }
    }

    protected void fireInstanceFileObjectChangedEvent(InstanceFileObject inst)
    {
        InstanceFileObjectEvent ev = new InstanceFileObjectEvent(inst);
        // Dispatching over an array copy lets a listener add or remove listeners without
        // disturbing this loop.
        Object[] l = instance_listeners.toArray();
        for (int i=0;i<l.length;i++) {
            ((InstanceFileObjectListener)l[i]).instanceFileObjectChanged(ev);
        }
    }

    public void addInstanceListener(InstanceFileObjectListener listener)
    {
        instance_listeners.add(listener);
    }

    public void removeInstanceListener(InstanceFileObjectListener listener)
    {
        // ArrayList.remove drops only the first equal entry, so a listener added twice keeps
        // getting one call per remaining entry.
        instance_listeners.remove(listener);
    }
}
