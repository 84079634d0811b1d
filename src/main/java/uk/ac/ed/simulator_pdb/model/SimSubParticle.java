/*
 * Places a particle template inside an object template with a position and an orientation, and
 * reports each change to the owning template. setParent must be called before any other setter,
 * because those setters all report through the parent. setPosition also recalculates the parent's
 * centre of mass before firing a change event, while setPositionRelativeToCOM only fires a moved
 * event.
 */
package uk.ac.ed.simulator_pdb.model;

import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

public class SimSubParticle {
    
    public static final Vector3d DEFAULT_POSITION = new Vector3d(0, 0, 0);
    /**
     * The quaternion (0,0,0,1) is the identity rotation.
     */
    public static final Quat4d DEFAULT_ORIENTATION = new Quat4d(0, 0, 0, 1);
    
    private SimParticleTemplate template;
    private Vector3d position;
    private Quat4d orientation;
    private SimObjectTemplate parent;
    
    public SimSubParticle(SimParticleTemplate particle) {
        // Copies the defaults so that later changes to this sub-particle's vectors leave the
        // shared constants untouched.
        this(particle, new Vector3d(DEFAULT_POSITION), new Quat4d(DEFAULT_ORIENTATION));
    }
    
    public SimSubParticle(SimParticleTemplate particle, Vector3d position, Quat4d orientation) {
        this.template = particle;
        // The given vectors are stored as passed, so a caller still holding them shares them with
        // this sub-particle.
        this.position = position;
        this.orientation = orientation;
    }
    
    public String toString() {
        return template.getId();
    }
    
    public SimParticleTemplate getTemplate() {
        return template;
    }
    
    public void setTemplate(SimParticleTemplate t) {
        this.template = t;
        parent.fireTemplateFileObjectChangedEvent(parent);
    }

    public Vector3d getPosition() {
        return position;
    }

    public void setPosition(Vector3d position) {
        this.position = position;
        parent.recalculateCentreOfMass();
        parent.fireTemplateFileObjectChangedEvent(parent);
    }
    
    public void setPositionRelativeToCOM(Vector3d position) {
        this.position = position;
        parent.fireSubParticleMovedEvent(this);
    }

    public Quat4d getOrientation() {
        return orientation;
    }
    
    public void setOrientation(Quat4d orientation) {
        this.orientation = orientation;
        parent.fireTemplateFileObjectChangedEvent(parent);
    }

    public SimObjectTemplate getParent() {
        return parent;
    }

    public void setParent(SimObjectTemplate parent) {
        this.parent = parent;
    }
    
}
