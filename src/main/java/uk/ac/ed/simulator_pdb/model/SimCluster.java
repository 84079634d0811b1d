/*
 * Gathers every SimObject that can be reached through connected bonds into one rigid group and
 * gives it a simulation-frame transformation. The constructor first walks the bonds from a seed
 * object to collect members, then validate computes the total mass and the mass-weighted centre,
 * places the cluster there, and rewrites each member's matrix relative to the cluster. Volume and
 * an equivalent-sphere radius are summed from the members' particles. An object taken from another
 * cluster is first converted back to simulation coordinates by removeObject.
 */
package uk.ac.ed.simulator_pdb.model;

import java.util.ArrayList;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import uk.ac.ed.java3d_handler.Java3DDebug;

public class SimCluster {
    private String id;
    private ArrayList objects;
    private Matrix4d transformation_matrix; // obj-to-sim coord matrix
    private Matrix4d inverse_transformation_matrix; // sim-to-obj coord matrix
    private double mass;
    private double radius;
    private double displacment;
    private double volume;
    private double energy;

    public SimCluster(SimObject object) {
	this.objects = new ArrayList();
	transformation_matrix = new Matrix4d(Constants.IDENTITY_4D);
	inverse_transformation_matrix = new Matrix4d(Constants.IDENTITY_4D);
	energy = 0;

	setId("Cluster." + object.getId());
	addObject(object);

	// validate must run after addObject, because it reads the collected objects and their
	// simulation-frame matrices.
	validate();
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getId() {
	return id;
    }

    private void validate() {
	double total_mass = 0;
	double mass;
	Vector3d pos;
	Vector3d centre_of_mass = new Vector3d();

	/* Get the positions of the SimObject centre of masses */
	for (int i=0; i < objects.size(); i++) {
	    /* Accumulate the mass for the centre of mass*/
	    pos = new Vector3d();
	    ((SimObject) objects.get(i)).getTransformationMatrix().get(pos);
	    // Mass-weighted sum: mass 1 at x=0 and mass 3 at x=4 give 12, which divided by a total of
	    // 4 puts the centre at x=3.
	    mass = ((SimObject) objects.get(i)).getMass();
	    total_mass += mass;
	    centre_of_mass.x += pos.x*mass;
	    centre_of_mass.y += pos.y*mass;
	    centre_of_mass.z += pos.z*mass;
	}
	this.mass = total_mass;
	// If the total mass is zero, these divisions yield NaN.
	centre_of_mass.x /= total_mass;
	centre_of_mass.y /= total_mass;
	centre_of_mass.z /= total_mass;

	/* Set the transformation matrix */
	transformation_matrix.setTranslation(centre_of_mass);
	// The rotation part is still identity here, because validate runs only from the constructor,
	// so the cluster frame is a pure translation.
	inverse_transformation_matrix.invert(transformation_matrix);

	/* Adjust the transformation matrixes of the clustered objects */
	for (int i=0; i < objects.size(); i++) {
	    SimObject object = ((SimObject) objects.get(i));
	    Matrix4d tr_matrix = object.getTransformationMatrix();
	    // Inverse times the object's matrix expresses the object in the cluster frame: an object
	    // at x=4 with the centre at x=3 ends up at local x=1.
	    Matrix4d t_matrix = new Matrix4d(inverse_transformation_matrix);
	    t_matrix.mul(tr_matrix);
	    object.setTransformationMatrix(t_matrix);
	}

    /* Calculate the volume of the cluster of objects */
    double volume = 0;
    for(int i=0; i < objects.size(); i++) {
        SimParticle[] particles = ((SimObject)objects.get(i)).getParticles();
        for(int j=0; j < particles.length; j++) {
        	volume += particles[j].getTemplate().getVolume();
        }
    }

	this.volume = volume;
	// Radius of a sphere with the same volume, r = cbrt(3V/4π): for V = 32π/3 this gives r = 2.
	double r = 3.0*volume/(4.0*Math.PI);
	r = Math.pow(r, 1.0f/3.0f);
	this.radius = r; // Radius of a sphere with the same volume

	return;
    }

    public SimObject[] getObjects() {
	return (SimObject[]) objects.toArray(new SimObject[0]);
    }

    /* Should really only have one object here */
    public SimObject getObject() {
	// Returns the first object in insertion order, which is the seed unless it was removed.
	return ((SimObject) objects.get(0));
    }

    public int getNumberOfObjects() {
	return objects.size();
    }

    /* Gets all of the particles contained within the clustered objects*/
	public SimParticle[] getParticles() {
		// Particles are listed object by object, in each object's own order.
		ArrayList particles = new ArrayList();
		SimObject[] objects = getObjects();
		for(int i=0; i < objects.length; i++) {
			SimParticle[] p = objects[i].getParticles();
			for(int j=0; j < p.length; j++) {
			    particles.add(p[j]);
			}
		}
		return (SimParticle[]) particles.toArray(new SimParticle[0]);
	}

    /* Cluster methods */
    public Vector3d getCentreOfMass() {
	Vector3d centre = new Vector3d();
	transformation_matrix.get(centre);
	return centre;
    }

    public void setCentreOfMass(Vector3d position) {
	// The inverse is recomputed after every change, so both matrices always stay consistent.
	transformation_matrix.setTranslation(position);
	inverse_transformation_matrix.invert(transformation_matrix);
    }

    public Quat4d getOrientation() {
	Quat4d quat4d = new Quat4d();
	Java3DDebug.setQuatToMatrix(quat4d, transformation_matrix);
	return quat4d;
    }

    public void setOrientation(Matrix3d orientation) {
	transformation_matrix.setRotationScale(orientation);
	inverse_transformation_matrix.invert(transformation_matrix);
    }

    public Matrix4d getTransformationMatrix() {
	// A copy is returned, so callers cannot change the cluster's matrix directly.
	return new Matrix4d(transformation_matrix);
    }

    public Matrix4d getInverseTransformationMatrix() {
	return new Matrix4d(inverse_transformation_matrix);
    }

    public void setTransformationMatrix(Matrix4d transformation_matrix) {
	// The values are copied into the existing matrix rather than keeping the caller's instance.
	this.transformation_matrix.set(transformation_matrix);
	this.inverse_transformation_matrix.invert(this.transformation_matrix);
    }

    public double getDisplacment() {
	return displacment;
    }

    public void setDisplacment(double displacment) {
	this.displacment = displacment;
    }

    public double getEnergy() {
		return energy;
    }

    public void setEnergy(double energy) {
		this.energy = energy;
    }

    public double getMass() {
	return mass;
    }

    public double getRadius() {
	return radius;
    }

    /* End of cluster methods */

    public String toString() {
	return id;
    }

    protected void addObject(SimObject new_object) {
	ArrayList queue = new ArrayList();
	queue.add(new_object);

	/* Search each bond looking for a list of objects that are connected
	 * Add them all to the same cluster */
	while (queue.size() > 0) {
	    // The FIFO queue makes this a breadth-first walk over the bond graph.
	    SimObject object = (SimObject) queue.remove(0);
	    // This check stops cycles and objects reached by several bonds from being added twice.
	    if (!objects.contains(object)) {
		if (object.getCluster() != null) {
		    // The object is converted back to simulation coordinates before joining, so validate
		    // later sees a simulation-frame matrix.
		    object.getCluster().removeObject(object);
		}
		object.setCluster(this);
		objects.add(object);

		SimBond[] bonds = object.getBonds();
		for (int i=0; i < bonds.length; i++) {
		    SimBond connected = bonds[i].getConnectedBond();
		    if (connected != null) {
			SimObject new_obj = connected.getObject();
			if (!objects.contains(new_obj)) {
			    queue.add(new_obj);
			}
		    }
		}
	    }
	}
	return;
    }

    protected void removeObject(SimObject object) {
	/* Set the objects transformation matrix relative to the simulation */
	Matrix4d transform_matrix = object.getTransformationMatrix();
	// Cluster matrix times the object's local matrix undoes the step in validate and gives the
	// object's placement in the simulation frame.
	Matrix4d temp_matrix = new Matrix4d(transformation_matrix);
	temp_matrix.mul(transform_matrix);
	object.setTransformationMatrix(temp_matrix);
	// This only removes the object from its old cluster's list; the caller then sets the object's
	// new cluster.
	object.getCluster().objects.remove(object);
	return;
    }
}
