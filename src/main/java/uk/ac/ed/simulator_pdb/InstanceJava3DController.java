/*
 * Connects the 3D panel's picking and dragging to the instance model. A pick of a SimObject
 * becomes the model's selected object. A drag transformation has its translation rescaled from
 * view units to model units and is then applied to the selected instance. Both listeners are
 * registered on the view panel's handler while the controller is being built.
 */
package uk.ac.ed.simulator_pdb;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import uk.ac.ed.java3d_handler.Java3DHandler;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimObject;

public class InstanceJava3DController extends Java3DController {

	public InstanceJava3DController(Model model, Java3DView view) {
		super(model, view);
		
		initSelectionHandlers();
		initTransformationHandlers();
	}

	private void initSelectionHandlers() {
		Java3DHandler.SelectionListener selection_listener = new Java3DHandler.SelectionListener() {
			@Override
			public void selectedObjectChanged(Java3DHandler.SelectionEvent event) {
				// A pick of any other kind of object leaves the model's selection as it was.
				if(event.getSelectedObject() instanceof SimObject) {
					model.getInstances().setSelectedObject(event.getSelectedObject());
				}
			}
		};
		view.panel.getHandler().addSelectionListener(selection_listener);
	}

	private void initTransformationHandlers() {
		Java3DHandler.TransformListener transform_listener = new Java3DHandler.TransformListener() {
			@Override
			public void transform(Java3DHandler.TransformEvent event) {
				Matrix4d transformation = event.getTransformation();
				
				Vector3d trans = new Vector3d();
				// Matrix4d.get(Vector3d) copies out only the translation column; the rotation part
				// stays in the matrix.
				transformation.get(trans);
				
				// convert the translation from view units back to model units
				trans.scale(view.getScale());
				transformation.setTranslation(trans);
				
				model.getInstances().transformSelectedInstance(event.getTransformation());
			}
		};
		view.panel.getHandler().addTransformListener(transform_listener);		
	}
}
