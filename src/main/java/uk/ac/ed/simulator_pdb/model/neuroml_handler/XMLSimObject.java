/*
 * Stores one placed simulation object as its id, its template id, a world position and an
 * axis-angle orientation, and rebuilds the object inside an InstanceFile. Writing folds any
 * cluster transform into the stored pose, and reading looks the template up across the supplied
 * template files.
 */
package uk.ac.ed.simulator_pdb.model.neuroml_handler;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import uk.ac.ed.simulator_pdb.model.Constants;
import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.SimObject;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

public class XMLSimObject
{
    public String id;
    public String templateId;
    public double centreOfMassX;
    public double centreOfMassY;
    public double centreOfMassZ;
    public double orientationX;
    public double orientationY;
    public double orientationZ;
    public double orientationAngle;
    
    /**
     * The defaults describe the identity pose: the origin, axis (0, 1, 0) and a zero angle.
     */
    public XMLSimObject()
    {
    	id = "";
    	templateId = "";
    	centreOfMassX = 0;
    	centreOfMassY = 0;
    	centreOfMassZ = 0;
   	    orientationX = 0;
	    orientationY = 1;
	    orientationZ = 0;
	    orientationAngle = 0;
    }
    
    public XMLSimObject(SimObject f)
    {
	this.id = f.getId();
   	this.templateId = f.getTemplate().getId();
   	Vector3d centre_of_mass = new Vector3d();
   	AxisAngle4d axis_angle = new AxisAngle4d();
   	// A clustered object's pose is the cluster matrix multiplied by the object's own matrix, so
   	// the saved position and orientation are in world terms rather than relative to the cluster.
   	if (f.getCluster()==null)
   		{
   			f.getTransformationMatrix().get(centre_of_mass);
   			Quat4d q = new Quat4d();
   			f.getTransformationMatrix().get(q);
   			axis_angle.set(q);
   		}
   	else
   		{
			Matrix4d cluster_transformation = f.getCluster().getTransformationMatrix();
			cluster_transformation.mul(f.getTransformationMatrix());
   			cluster_transformation.get(centre_of_mass);
   			axis_angle.set(cluster_transformation);
   		}
	centreOfMassX = centre_of_mass.x;
	centreOfMassY = centre_of_mass.y;
	centreOfMassZ = centre_of_mass.z;
	orientationX = axis_angle.x;
	orientationY = axis_angle.y;
	orientationZ = axis_angle.z;
	orientationAngle = axis_angle.angle;
    }
    
    public void addTo(InstanceFile f, TemplateFile[] templateFiles)
    {
	Vector3d centre_of_mass = new Vector3d(this.centreOfMassX,
					       this.centreOfMassY,
					       this.centreOfMassZ);
	Matrix3d orientation = new Matrix3d(Constants.IDENTITY_3D);
	AxisAngle4d axis_angle = new AxisAngle4d(this.orientationX,
						 this.orientationY,
						 this.orientationZ,
						 this.orientationAngle);
	orientation.set(axis_angle);
	SimObjectTemplate g = null;
	int i = 0;
	// Template files are searched in array order and the first one holding templateId supplies the
	// template; if none has it, an error is printed and no object is added.
	while (i < templateFiles.length && g==null)
	    {
		g = templateFiles[i].getSimObjectTemplate(this.templateId);
		i++;
	    }
	if (g!=null) f.addInstance(new SimObject(g, this.id, centre_of_mass, orientation));
	else System.out.println("ERROR: Template "+this.templateId+" is not loaded.");
    }
}
