package uk.ac.ed.simulator_pdb;

import java.awt.BorderLayout;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix4d;

import uk.ac.ed.java3d_handler.Java3DPanel;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimulatorModel;

/**
 * CLASS NAME: SimulationJava3DView<br>
 * <br>
 * Extends the Java3DView class and handles the rendering of the simulation. <br>
 **/
public class SimulationJava3DView extends Java3DView
{
  /**
   * The SimulationJava3DView constructor.
   */
  public SimulationJava3DView(Model m)
  {
  	super(m);
  	// Initialise the panel.
  	initPanel();
  	// The handler uses panel, so the panel must be created first.
  	initModelEventHandler();
  }
  
  /*
   * This method initialises the Java3D panel component.
   */
  private void initPanel()
  {
  	panel = new Java3DPanel(275);

  	// Allow all possible view transformations.
  	panel.getModel().allowViewTransformation(9);
  	
  	// Allow the view to change between orthographic and perspective projection.
  	panel.getModel().alllowViewProjectionSwitching(1);

  	// Allow the view to change between pre-established viewpoints.
  	panel.getModel().alllowViewPositionSwitching(1);

  	// Allow the model to be saved to a file.
  	panel.getModel().allowSaving(true);
  	
  	// Enable the light(s).
  	panel.enableLight();
  	
  	// Make live the panel.
  	panel.makeLive();
  	
  	// Add the panel to the view.
  	add(panel, BorderLayout.CENTER);
  }
  
  /**
   * This method initialises the model event handler.
   */
  private void initModelEventHandler()
  {
  	model.getSimulation().addSimulationListener(new SimulatorModel.SimulationAdapter()
  			{
  			  // The spelling must match the adapter's method for this to override it. A different
  			  // name would just add a method that is never called.
  			  public void simualtionStateChanged(SimulatorModel.SimulationEvent event)
  			  {
  			    // When the simulation state changes to reset (new)
  			    // render the bounding box.
  			    if(event.getNewSimulationState() == SimulatorModel.SIMULATION_RESET)
  			    {
  			      // With no instance file, a reset adds no bounding box and leaves the scale
  			      // unchanged.
  			      if(model.getSimulation().getInstanceFile() != null)
  			      {
      			    panel.addGeometry(renderBoundingBox());
      			    // An instance-file scale of 50 gives a view scale of 5.0.
      			    setScale(model.getSimulation().getInstanceFile().getScale()/10.0);
  			      }
  			    }
  		  	}

  			  public void clusterAdded(SimulatorModel.SimulationEvent event)
  			  {
  			    // When a cluster is added render the cluster
  			    // and add it to the panel.
  			    panel.addGeometry(renderCluster(event.getCluster()));
  		  	}

  			  public void clusterRemoved(SimulatorModel.SimulationEvent event)
  			  {
  			    // When a cluster is removed call this classes
  			    // removeCluster() method and pass in the event's cluster.
  			    removeCluster(event.getCluster());
  		  	}

  			  public void clusterTransformed(SimulatorModel.SimulationEvent event)
  			  {
  			    // When a cluster is transformed get the cluster's geometry from
  			    // panel and apply the transformation matrix as a transformation
  			    // group to it.
  			    geometryTransformationMatrix(panel.getGeometry(event.getCluster()), event.getNewTransformationMatrix());
  		  	}

  			}
  	);
  }

  /**
   * The geometryTransformationMatrix() method.<br>
   * <br>
   * @param geom The BranchGroup that is to be transformed.
   * @param trans The Matrix4d transformation matrix that will produce the required transformation.
   */
  private void geometryTransformationMatrix(BranchGroup geom, Matrix4d trans)
  {
    // inverse the translation
    Matrix4d translation = new Matrix4d(trans);
    // The matrix is copied, so trans itself is left unchanged. Only the translation column is
    // multiplied by the inverse scale; the rotation terms stay as given. For example, m03 = 20
    // with an inverse scale of 0.2 becomes 4.
    translation.m03 = translation.m03 * getInverseScale();
    translation.m13 = translation.m13 * getInverseScale();
    translation.m23 = translation.m23 * getInverseScale();
    
    // If no TransformGroup is found, the geometry is left as it was, without error.
    TransformGroup t = null;
    // Find the TransformGroup that is the child of the BranchGroup.
    t = panel.getTransformGroup(geom);
    // If the TransformGroup was found...
    if(t != null)
    {
      // Apply the new transformation matrix to the TransformGroup.
      t.setTransform(new Transform3D(translation));
    }
  }	  
}
