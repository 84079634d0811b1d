/*
 * Holds a bond template together with the position and orientation of one bond site on a
 * SimObjectTemplate. Each setter stores the new value and then tells the parent template: a
 * position change fires a bond-site-moved event, and a template or orientation change fires the
 * general change event.
 */
package uk.ac.ed.simulator_pdb.model;

import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

public class SimBondSite {
    public final static Vector3d DEFAULT_POSITION = new Vector3d(0,0,0);
    public final static Quat4d DEFAULT_ORIENTATION = new Quat4d(0,0,0,1);

    private SimBondTemplate template;
    private Vector3d position;
    private Quat4d orientation;

    private SimObjectTemplate parent;

    /* Create a new SimBondSite with:
     *   - The default position of (0,0,0)
     *   - The default orientation of (0,0,0,1);
     */
    public SimBondSite(SimBondTemplate template) {
	// The default constants are copied, so editing the vector or quaternion returned by the
	// getters cannot alter the shared defaults.
	this(template, new Vector3d(DEFAULT_POSITION), new Quat4d(DEFAULT_ORIENTATION));
    }

    public SimBondSite(SimBondTemplate template, Vector3d position, Quat4d orientation) {
	this.template = template;
	// The vectors are kept by reference, so the getters hand back these same objects.
	this.position = position;
	this.orientation = orientation;
    }

    public String toString() {
	return template.getId();
    }

    public SimBondTemplate getTemplate() {
	return template;
    }

    public void setTemplate(SimBondTemplate template) {
	this.template = template;
	// Each setter dereferences parent, so setParent must have been called before any setter is
	// used.
	parent.fireTemplateFileObjectChangedEvent(parent);
	return;
    }

    public Vector3d getPosition() {
	return position;
    }

    public void setPosition(Vector3d position) {
	this.position = position;
	parent.fireBondSiteMovedEvent(this);
	return;
    }

    public Quat4d getOrientation() {
	return orientation;
    }

    public void setOrientation(Quat4d orientation) {
	this.orientation = orientation;
	parent.fireTemplateFileObjectChangedEvent(parent);
	return;
    }

    public SimObjectTemplate getParent() {
	return parent;
    }

    protected void setParent(SimObjectTemplate parent) {
	this.parent = parent;
    }
}
