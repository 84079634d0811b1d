package uk.ac.ed.simulator_pdb.model;

import java.util.ArrayList;
import java.util.Random;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * A SimObject is created for each instance in an assembly.
 */
public class SimObject extends InstanceFileObject {
    /**
     * Created in every constructor after setTemplate; getNextState draws its starting rule from
     * it.
     */
    private Random rand;

    /** The SimObjectTemplate from which the SimObject is constructed */
    private SimObjectTemplate template;
    /** The position and orientation of the object, relative to the origin of an object. */
    private Matrix4d transformation_matrix;
    /**
     * Kept as the inverse of transformation_matrix; every write to the forward matrix recomputes
     * it.
     */
    private Matrix4d inverse_transformation_matrix;
    /** The particles that make up the object. */
    private ArrayList particles;
    /** The rigid cluster to which this SimObject belongs. There should only be one cluster for each SimObject. */
    private SimCluster cluster;
    /** The bonds that attach the SimObject with other SimObject instances */
    private ArrayList bonds;
    /** An array of SimStateRule's that determine the next state of the SimObject */
    private ArrayList rules;

    /** This constructor is used when cloning an object. */
    public SimObject(SimObject object) {
        // Particles, bonds and rules are rebuilt fresh from the template, not copied from the
        // source object; only the two matrices below carry over.
        this(object.template, object.id);
        transformation_matrix = new Matrix4d(object.transformation_matrix);
        inverse_transformation_matrix = new Matrix4d(object.inverse_transformation_matrix);
    }
    /**
     * Sets the template, sets the id and creates the sub-particles, bonds and rule instances.
     */
    public SimObject(SimObjectTemplate template, String id) {
        this(template, id, null, null);
    }

    /**
     * Position and orientation may each be null, and that part then stays identity. setTemplate
     * runs first because it creates the particle, bond and rule lists that the add methods use.
     */
    public SimObject(SimObjectTemplate template, String id, Vector3d position, Matrix3d orientation) {
        super(id);

        // Initialise.
        setTemplate(template);
        rand = new Random();
        // Init the transformation matrix to the identity matrix.
        transformation_matrix = new Matrix4d(Constants.IDENTITY_4D);
        if(orientation != null) {
            transformation_matrix.setRotationScale(orientation);
        }
        if(position != null) {
            transformation_matrix.setTranslation(position);
        }

        // Invert the transformation_matrix to get its inverse.
        inverse_transformation_matrix = new Matrix4d(Constants.IDENTITY_4D);
        // Matrix4d.invert throws SingularMatrixException if the orientation given makes the matrix
        // singular.
        inverse_transformation_matrix.invert(transformation_matrix);
    }
    public Object clone() {
        return new SimObject(this);
    }
    /**
     * Sets the cluster field
     */
    public void setCluster(SimCluster cluster) {
        this.cluster = cluster;
    }
    /**
     * Returns the cluster field.
     */
    public SimCluster getCluster() {
        return cluster;
    }
    /**
     * Adds a particle to the particles array.
     */
    public void addParticle(SimParticle particle) {
        particles.add(particle);
        particle.setObject(this);
    }
    /**
     * Returns the particles array.
     */
    public SimParticle[] getParticles() {
        // A new array on each call; changing it does not change the particle list.
        return (SimParticle[]) particles.toArray(new SimParticle[0]);
    }
    /**
     * Returns the template.
     */
    public SimObjectTemplate getTemplate() {
        return template;
    }
    /** Create the sub-particles for this object. Also constructs the bonds and state rules. */
    public void setTemplate(SimObjectTemplate template) {
        // Replaces all three lists, so any particles, bonds or rules added earlier are dropped.
        // The template field is assigned only after everything is built.
        SimSubParticle[] sub_particles = template.getSubParticles();
        particles = new ArrayList();
        for(int i = 0; i < sub_particles.length; i++) {
            SimParticle particle = new SimParticle(sub_particles[i].getTemplate(), sub_particles[i].getPosition(), sub_particles[i].getOrientation());
            // Calls SimParticle.setObject() which will set the parent object of this particle to this object.
            addParticle(particle);
        }

        // Set the bonds
        bonds = new ArrayList();
        SimBondSite[] bond_sites = template.getBondSites();
        for(int j = 0; j < bond_sites.length; j++) {
            addBond(new SimBond(bond_sites[j]));
        }

        this.rules = new ArrayList();
        // This local array shadows the rules field, so the field is reached as this.rules.
        SimSubStateRule[] rules = template.getSubStateRules();
        for (int i = 0; i < rules.length; i++) {
            addRule(new SimStateRule(rules[i].getRuleTemplate()));
        }
        this.template = template;
    }
    /**
     * Returns a copy so a caller cannot change the stored matrix without its inverse being
     * recomputed.
     */
    public Matrix4d getTransformationMatrix() {
        return new Matrix4d(transformation_matrix);
    }
    public Matrix4d getInverseTransformationMatrix() {
        return new Matrix4d(inverse_transformation_matrix);
    }
    /** Sets the transformation_matrix to transformation and sets the inverse_transformation_matrix. */
    public void setTransformationMatrix(Matrix4d transformation) {
        // The values are copied in and the caller's matrix is not kept; the inverse is recomputed
        // from the stored copy.
        transformation_matrix.set(transformation);
        inverse_transformation_matrix.invert(transformation_matrix);
    }
    /** Calculates and returns the mass of the SimObject. */
    public double getMass() {
        // Summed afresh on each call. Example: three particles of mass 1 give 3.0.
        double mass = 0.0;
        for(int i = 0; i < particles.size(); i++) {
            mass += ((SimParticle) particles.get(i)).getTemplate().getMass();
        }
        return mass;
    }

    public void addBond(SimBond bond) {
        bonds.add(bond);
        bond.setObject(this);
    }
    public SimBond[] getBonds() {
        return (SimBond[]) bonds.toArray(new SimBond[0]);
    }
    /**
     * Adds a {@link SimStateRule} rule to this SimObject.
     */
    public void addRule(SimStateRule rule) {
        rules.add(rule);
        rule.setSimObject(this);
    }
    /**
     * Returns an array of SimStateRule instances attached to this SimObject
     */
    public SimStateRule[] getRules() {
        return (SimStateRule[]) rules.toArray(new SimStateRule[0]);
    }
    /**
     * Returns the next state for this SimObject or null if there are no rules or none of them yields a state.
     */
    public String getNextState() {
        if(rules.size() > 0) {
            // Get the index of a state rule to start from. Each state rule has an equal chance of testing true
            // by having an equal chance at being the first rule evaled.
            int start = rand.nextInt(rules.size());
            for(int i = 0; i < rules.size(); i++) {
                // Wraps around the list. Example: with 3 rules and start 2, the rules are tested
                // in the order 2, 0, 1.
                SimStateRule rule = (SimStateRule) rules.get((i + start) % rules.size());
                String result = rule.test();
                if(result != null) {
                    return result;
                }
            }
        }
        return null;
    }
}
