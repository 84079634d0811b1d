package uk.ac.ed.simulator_pdb.model;

import javax.vecmath.Color3f;

/**
 * A wrapper class for useful <code>float</code> and
 * <code>Color3f</code> values.
 */
public class Constants {

    /**
     * The number of kilograms per Dalton, 1.66 * 10<sup>-27</sup>
     */
    public static final float KILOS_PER_DALTON = 1.66f * (float) Math.pow(10, -27);

    /**
     * The number of metres per angstrom, 1.0 * 10<sup>-10</sup>
     */
    public static final float METRES_PER_ANGSTROM = (float) Math.pow(10, -10);

    /**
     * Boltzmann's constant, 1.3807 * 10<sup>-23</sup> joules/kelvin
     */
    public static final float BOLTZMANN_CONSTANT = 1.3807f * (float) Math.pow(10, -23);

    /**
     * The mass of carbon, 12.01 Da
     */
    public static final float CARBON_MASS = 12.01f;

    /**
     * The radius of carbon, 1.2 &Aring;
     */ 
    public static final float CARBON_RADIUS = 1.2f;
    
    /**
     * The colour of carbon
     */
    public static final Color3f CARBON_COLOUR = new Color3f(0.6f, 0.6f, 0.6f);

    /**
     * The mass of oxygen, 16 Da
     */
    public static final float OXYGEN_MASS = 16f;

    /**
     * The radius of oxygen, 1 &Aring;
     */
    public static final float OXYGEN_RADIUS = 1.0f;

    /**
     * The colour of oxygen
     */
    public static final Color3f OXYGEN_COLOUR = new Color3f(1.0f, 0.2f, 0.2f);

    /**
     * The mass of nitrogen, 14.01 Da
     */
    public static final float NITROGEN_MASS = 14.01f;

    /**
     * The radius of nitrogen, 1.05 &Aring;
     */
    public static final float NITROGEN_RADIUS = 1.05f;

    /**
     * The colour of nitrogen
     */
    public static final Color3f NITROGEN_COLOUR = new Color3f(0.2f, 0.2f, 1.0f);

    /**
     * The mass of sulphur, 32.065 Da
     */
    public static final float SULPHUR_MASS = 32.065f;

    /**
     * The radius of sulphur, 1.25 &Aring;
     */
    public static final float SULPHUR_RADIUS = 1.25f;

    /**
     * The colour of sulphur
     */
    public static final Color3f SULPHUR_COLOUR = new Color3f(1.0f, 1.0f, 0.2f);

    /**
     * A 4-dimensional identity matrix
     */
    public static final double[] IDENTITY_4D = new double[] {
        1, 0, 0, 0,
        0, 1, 0, 0,
        0, 0, 1, 0,
        0, 0, 0, 1
    };

    /**
     * A 3-dimensional identity matrix
     */
    public static final double[] IDENTITY_3D = new double[] {
        1, 0, 0,
        0, 1, 0,
        0, 0, 1
    };
}
