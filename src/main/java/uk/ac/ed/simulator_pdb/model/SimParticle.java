package uk.ac.ed.simulator_pdb.model;

import javax.vecmath.Matrix4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

/**
 * The actual simulation particle. A part of a {@link SimObject} instance.
 */
public class SimParticle {
    /** The SimParticleTemplate from which the SimParticle is constructed */
    private SimParticleTemplate template;
    /** The SimObject instance to which this sub-particle belongs. */
    private SimObject parent_object;
    /** The position and orientation of the sub-particle, relative to the origin of an object. */
    private Matrix4d transformation_matrix;
    private Matrix4d inverse_transformation_matrix;

    /**
     * Copies the template and both matrices; the parent object is not copied and stays null until
     * setObject is called.
     */
    public SimParticle(SimParticle particle) {
        this(particle.template);
        transformation_matrix = new Matrix4d(particle.transformation_matrix);
        inverse_transformation_matrix = new Matrix4d(particle.inverse_transformation_matrix);
    }
    public SimParticle(SimParticleTemplate template) {
        this(template, null, null);
    }

    /**
     * Either position or orientation may be null; the missing parts stay identity.
     */
    public SimParticle(SimParticleTemplate template, Vector3d position, Quat4d orientation) {
        setTemplate(template);
        // Init the transformation matrix to the identity matrix.
        transformation_matrix = new Matrix4d(Constants.IDENTITY_4D);
        if(orientation != null && position != null) {
            // Sets the rotation from the quaternion, the translation from position, and scale 1.0
            // in one step.
            transformation_matrix.set(orientation, position, 1.0);
        } else {
            // Apply only the parts that were given; the rest stays identity.
            if(orientation != null) {
                transformation_matrix.setRotation(orientation);
            }
            if(position != null) {
                transformation_matrix.setTranslation(position);
            }
        }

        // Invert the transformation_matrix to get its inverse.
        inverse_transformation_matrix = new Matrix4d(Constants.IDENTITY_4D);
        // Throws SingularMatrixException if the resulting matrix cannot be inverted.
        inverse_transformation_matrix.invert(transformation_matrix);
    }

    public SimParticleTemplate getTemplate() {
        return template;
    }
    /**
     * Sets the parent_object field.
     */
    public void setObject(SimObject parent_object) {
        this.parent_object = parent_object;
    }
    /**
     * Returns the parent_object field.
     */
    public SimObject getObject() {
        return parent_object;
    }
    /**
     * Copies are returned so the stored matrix and its inverse stay matched.
     */
    public Matrix4d getTransformationMatrix() {
        return new Matrix4d(transformation_matrix);
    }
    public Matrix4d getInverseTransformationMatrix() {
        return new Matrix4d(inverse_transformation_matrix);
    }
    /** Sets the transformation_matrix to transformation and sets the inverse_transformation_matrix. */
    public void setTransformationMatrix(Matrix4d transformation) {
        transformation_matrix.set(transformation);
        inverse_transformation_matrix.invert(transformation);
    }
    protected void setTemplate(SimParticleTemplate template) {
        this.template = template;
    }
}
