package uk.ac.ed.simulator_pdb.model;

import javax.vecmath.Color3f;

/**
 * Contains the information used in constructing a certain kind of particle object: the mass, shape and geometric
 * information used in simulation, and the colours and transparency used for display.
 */
public class SimParticleTemplate extends TemplateFileObject {
    /** The radius of the sphere */
    public static float[] DEFAULT_SPHERE_DIMENSIONS =  { 3.0e-9f };
    /** The x and y axis radius and height of the cylinder */
    public static float[] DEFAULT_CYLINDER_DIMENSIONS =  { 3.0e-9f, 4.0e-9f };
    /** The sizes of the x, y and z axis */
    public static float[] DEFAULT_CUBOID_DIMENSIONS =  { 3.0e-9f, 3.0e-9f, 3.0e-9f };

    /**
     * A single shared instance that every template starts with as its colour, so changing its
     * components changes the colour of every template still holding it.
     */
    public static final Color3f DEFAULT_COLOUR = new Color3f(1.0f, 0.0f, 0.0f);
    public static final String SHAPE_SPHERE = "sphere";
    public static final String SHAPE_CYLINDER = "cylinder";
    public static final String SHAPE_CUBOID = "cuboid";


    /**
     * The mass of a particle.
     */
    private double mass;
    /**
     * The shape and it's dimensions of this particle template.
     */
    private Shape shape = new Shape(SHAPE_SPHERE, DEFAULT_SPHERE_DIMENSIONS);
    /**
     * The colour of the particle when it is not bonded.
     */
    private Color3f colour = DEFAULT_COLOUR;
    /**
     * Defines the colour of a particle that is attached to one or more other particles in the assembly.
     */
    private Color3f bondedColour = new Color3f();
    /**
     * Defines the transparency value of an unbound particle.
     */
    private float alpha = 0.0f;

    /**
     * Defines the transparency value of a particle that is attached to one or more other particles in the assembly.
     */
    private float bondedAlpha = 0.0f;

    private SimLandscapeTemplate landscape;

    /**
     * Defines whether the particles will collide during a simulation.
     */
    private boolean collide = false;

    /**
     * Mass starts at 1, and the shape starts as a sphere built from DEFAULT_SPHERE_DIMENSIONS.
     */
    public SimParticleTemplate(String id) {
        super(id);
        // masses will be defaulted to 1.
        mass = 1;
    }
    /** Returns the collide field. */
    public boolean getCollide() {
        return collide;
    }
    /** Sets the collide field. */
    public void setCollide(boolean collide) {
        this.collide = collide;
    }
    /** Returns the landscape field. */
    public SimLandscapeTemplate getLandscape() {
        return landscape;
    }
    /** Sets the landscape field. */
    public void setLandscape(SimLandscapeTemplate landscape) {
        this.landscape = landscape;
        fireTemplateFileObjectChangedEvent(this);
    }
    /** Returns the mass field. */
    public double getMass() {
        return mass;
    }
    /** Sets the mass field. */
    public void setMass(double mass) {
        this.mass = mass; fireTemplateFileObjectChangedEvent(this);
    }
    /** Returns the alpha field. */
    public float getAlpha() {
        return alpha;
    }
    /** Sets the alpha field. */
    public void setAlpha(float alpha) {
        this.alpha = alpha; fireTemplateFileObjectChangedEvent(this);
    }
    /** Returns the colour field. */
    public Color3f getColour() {
        return colour;
    }
    /** Sets the colour field. */
    public void setColour(Color3f colour) {
        this.colour = colour; fireTemplateFileObjectChangedEvent(this);
    }
    /** Sets the name of the type of shape to be used to represent this particle by renderers */
    public void setShapeName(String name) {
        // Radius and volume are not recalculated here; they change only when dimensions are set
        // through setShapeDimensions or setShape.
        shape.setName(name);
        fireTemplateFileObjectChangedEvent(this);
    }
    /** Sets the shape information used to render this particle */
    public void setShapeDimensions(float[] dimensions) {
        shape.setDimensions(dimensions);
        shape.calcRadiusAndVol();
        fireTemplateFileObjectChangedEvent(this);
    }
    /** Sets the shape information used to represent this particle by renderers */
    public void setShape(String name, float[] dimensions) {
        shape.setName(name);
        shape.setDimensions(dimensions);
        shape.calcRadiusAndVol();
        fireTemplateFileObjectChangedEvent(this);
    }
    /** Returns the type of shape to represent this particle by renderers */
    public String getShapeName() {
        return shape.getName();
    }
    /** Returns the shape information used to represent this particle by renderers */
    public float[] getShapeDimensions() {
        // Returns the stored array itself; changing its elements updates neither radius nor volume
        // and fires no event.
        return shape.getDimensions();
    }
    /** Returns the radius field. */
    public double getRadius() {
        return shape.getRadius();
    }
    /** Returns the volume field. */
    public double getVolume() {
        return shape.getVolume();
    }
    /** Returns the bondedColour field. */
    public Color3f getBondedColour() {
        return bondedColour;
    }
    /** Sets the bondedColour field. */
    public void setBondedColour(Color3f bondedColour) {
        this.bondedColour = bondedColour;
        fireTemplateFileObjectChangedEvent(this);
    }
    public float getBondedAlpha() {
        return bondedAlpha;
    }
    public void setBondedAlpha(float bondedAlpha) {
        this.bondedAlpha = bondedAlpha;
        fireTemplateFileObjectChangedEvent(this);
    }

    /**
     * An inner class, so each Shape belongs to one SimParticleTemplate instance.
     */
    public class Shape {
        String name;
        float[] dimensions;
        double radius;
        double volume;
        public Shape(String name, float[] dimensions) {
            this.name = name;
            // Cloned so later changes to the caller's array, including the public default arrays,
            // do not reach this shape.
            this.dimensions = dimensions.clone();
            calcRadiusAndVol();
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setDimensions(float[] dimensions) {
            this.dimensions = dimensions.clone();
        }
        public String getName() {
            return name;
        }
        public float[] getDimensions() {
            return dimensions;
        }
        public double getRadius() {
            return radius;
        }
        public double getVolume() {
            return volume;
        }
        void calcRadiusAndVol() {
            double cylinderVolOverPI;
            // A null name throws NullPointerException. An empty name, no dimensions, or an unknown
            // name all give radius 1 and volume 1.
            if(name.equals("") || (dimensions.length == 0)) {
                radius = 1;
                volume = 1;
            } else {
                if(name.equals(SHAPE_SPHERE)) {
                    // A sphere needs at least one dimension, a cylinder two and a cuboid three;
                    // fewer throws ArrayIndexOutOfBoundsException. Example: radius 3e-9 gives a
                    // volume of about 1.13e-25.
                    radius = dimensions[0];
                    volume = 4.0f / 3.0f * Math.PI * radius * radius * radius;
                } else if(name.equals(SHAPE_CYLINDER)) {
                    // The product is taken in float before widening. Example: dimensions 3e-9 and
                    // 4e-9 give 3.6e-26, which times PI is about 1.13e-25. The height does not
                    // affect the radius.
                    cylinderVolOverPI = dimensions[0] * dimensions[0] * dimensions[1];
                    volume = cylinderVolOverPI * Math.PI;
                    radius = dimensions[0];
                } else if(name.equals(SHAPE_CUBOID)) {
                    volume = dimensions[0] * dimensions[1] * dimensions[2];
                    float longestSide = dimensions[0];
                    if(dimensions[1] > longestSide) {
                        longestSide = dimensions[1];
                    }
                    if(dimensions[2] > longestSide) {
                        longestSide = dimensions[2];
                    }
                    // The radius is the full longest side, not half of it. Example: three sides of
                    // 3e-9 give radius 3e-9 and volume 2.7e-26.
                    radius = longestSide;
                } else {
                    radius = 1;
                    volume = 1;
                }
            }
        }
    }
}
