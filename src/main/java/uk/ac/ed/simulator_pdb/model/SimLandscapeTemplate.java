package uk.ac.ed.simulator_pdb.model;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * The landscape kind comes from the id: "membrane", "hydrophilic", "static", "below" or "below
 * membrane". Any other id leaves type at 0, the same as MEMBRANE.
 */
public class SimLandscapeTemplate extends TemplateFileObject {
    public final static int MEMBRANE = 0;
    public final static int HYDROPHILIC = 1;
    public final static int STATIC = 2;
	public final static int BELOW_MEMBRANE = 3;
    
    private int type;

    public SimLandscapeTemplate(String id) {
	super(id);
	if (id.equals("membrane")) {
	    type = MEMBRANE;
	}  else if (id.equals("hydrophilic")) {
	    type = HYDROPHILIC;
	} else if (id.equals("static")) {
	    type = STATIC;
		} else if (id.equals("below") || id.equals("below membrane")){
		type = BELOW_MEMBRANE;			  		
		}
    }

    /* TemplateFileObject methods */
    public int getNumberOfProperties() { return 1; }
    public String getPropertyName(int index) { return "id";   }
    public Object getPropertyValue(int index) { return getId(); }

    public int getType() {
	return type;
    }

    /* Restricts the change from old_matrix to new_matrix according to the
     * landscape type; returns null where no adjustment applies */    
    public Matrix4d adjustOrientation(Matrix4d new_matrix, Matrix4d old_matrix) {
		Matrix4d tr_matrix, t_matrix;
		switch (type) {
			case MEMBRANE:
				{
					// The relative motion is inverse(old) * new. For a pure Y turn, m02 is the
					// sine of the angle. Only that angle is kept, so tilts about X and Z are
					// dropped.
					tr_matrix = new Matrix4d(old_matrix);
					tr_matrix.invert();
					tr_matrix.mul(new_matrix);
					// Make the motion around Y axis only
					double angle = Math.asin(tr_matrix.m02);
					t_matrix = new Matrix4d();
					t_matrix.rotY(angle);
					// Compose matrix together
					tr_matrix = new Matrix4d(old_matrix);
					tr_matrix.mul(t_matrix);
					return tr_matrix;
				}
			case STATIC:
				{
					tr_matrix = new Matrix4d(old_matrix);
					return tr_matrix;
				}
			default:
				return null;
		}
	}
    
	/**
	 * A null result means this type places no restriction.
	 */
	public Matrix4d adjustPosition(Matrix4d new_matrix, Matrix4d old_matrix) {
		Matrix4d tr_matrix;
		switch (type) {
			case BELOW_MEMBRANE:
				{
					tr_matrix = new Matrix4d(new_matrix);
					// Move it no further than the membrane
					if(tr_matrix.m13 > -8e-09){
			    			tr_matrix.m13 = old_matrix.m13;
			    		}
			    		return tr_matrix;
				}
			case MEMBRANE:
				{
					tr_matrix = new Matrix4d(new_matrix);
					// Membrane objects move only in X and Z; the height is held.
					tr_matrix.m13 = old_matrix.m13;
					return tr_matrix;
				}
			case STATIC:
				{
					tr_matrix = new Matrix4d(old_matrix);
					return tr_matrix;
				}
			default:
				return null;
		}		
	}
    
	/**
	 * Works on the whole matrix. For MEMBRANE only the X and Z translation come from new_matrix,
	 * so the rotation stays as in old_matrix.
	 */
	public Matrix4d adjustTransformationMatrix(Matrix4d new_matrix, Matrix4d old_matrix) {
		Matrix4d result;
		switch (type) {
			case MEMBRANE:
				{
					result = new Matrix4d(old_matrix);
					result.m03 = new_matrix.m03;
					result.m23 = new_matrix.m23;
					break;
				}
			case BELOW_MEMBRANE:
				{
					result = new Matrix4d(new_matrix); //to start with
					// Null here means the new height is already below the limit and needs no
					// change.
					if(result.m13 > -8e-09){
			    			result.m13 = old_matrix.m13;
			    		}else{ result = null; }
					break;
				}				
	    	case STATIC:
	    		{
	    			result = new Matrix4d(old_matrix);
					break;
				} 
	    	default:
	    		{
	    			result =  null;
					break;
	    		}
	    	
		}
	return result;
	}

    /* Returns the value of the landscape at the pos position
     * This will always be in relation to the simulation,
     * so does not need a transformation matrix*/
    public float valueAt(Vector3d pos) {
	switch(type) {
	case MEMBRANE:	    
	    return valueAtMembrane(pos);
	case HYDROPHILIC:
	    return valueAtHydrophilic(pos);
	case STATIC:
	    return valueAtStatic(pos);
	case BELOW_MEMBRANE:
	    return valueAtFlat(pos);
	default:
	    return valueAtFlat(pos);
	}
    }
    
    /* There is no landscape it is completely flat */
    public float valueAtStatic(Vector3d pos) {
	return 1;
    }

    /* Zero at y = 0, falling linearly with the distance from it */
    public float valueAtHydrophilic(Vector3d pos) {
	// Distance is measured in units of 1e-9. For example, y = 2e-9 gives -4.
	return -2*(float)Math.abs(pos.y / (float) Math.pow(10, -9));
    }

    /* Grows linearly with the distance from y = 0, never below 4 */
    public float valueAtMembrane(Vector3d pos) {
	// For example, y = ±3e-9 gives 12. Anywhere within ±1e-9 the value is raised to 4.
	float val = 4*(float)Math.abs(pos.y / (float) Math.pow(10, -9));
	if(val < 4) {
	    val = 4; 
	}
	return val;
    }

    /* Constant everywhere */
    public float valueAtFlat(Vector3d pos) {
		return 1;
    }

    public String toString() {
	switch(type) {
	case MEMBRANE:
	    return "membrane (SimLandscapeTemplate)";
	case HYDROPHILIC:
	    return "hydrophilic (SimLandscapeTemplate)";
	case STATIC:
	    return "static (SimLandscapeTemplate)";
	case BELOW_MEMBRANE:
	    return "below membrane (SimLandscapeTemplate)";
	default:
	    return "unknown (SimLandscapeTemplate)";
	}
    }

	
}
