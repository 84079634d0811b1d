/*
 * Shows the SimObjects of the currently selected instance file in a 3D panel, together with a
 * fixed bounding box. When the selection moves to another file, the old file's geometry is removed
 * and the new file's objects are rendered as pickable geometry. The file listener is moved from
 * the old file to the new one, so that adding or removing an instance changes the panel only for
 * the file on show. After any selection change, a selected SimObject also has its geometry
 * selected in the panel. The constructor builds the panel before it registers the model listener,
 * because that listener draws into the panel.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.BorderLayout;

import javax.media.j3d.BranchGroup;

import uk.ac.ed.java3d_handler.Java3DPanel;
import uk.ac.ed.simulator_pdb.model.InstanceBuilderModel;
import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimObject;

public class InstanceJava3DView extends Java3DView {
	
	/**
	 * Held in a field so that the same listener object can be detached from a file when the
	 * selection leaves it; transform events are ignored here.
	 */
	protected InstanceFile.InstanceFileListener instance_file_listener  = new InstanceFile.InstanceFileAdapter() {
		@Override
		public void instanceTransformed(InstanceFile.InstanceFileEvent event) {
			
		}
		
		@Override
		public void instanceRemoved(InstanceFile.InstanceFileEvent event) {
			if(event.getInstanceFileObject() instanceof SimObject) {
				SimObject instance = (SimObject)event.getInstanceFileObject();
				// Looks up the geometry rendered for this instance and takes it out of the panel.
				panel.removeGeometry(panel.getGeometry(instance));				
			}
		}
		
		@Override
		public void instanceAdded(InstanceFile.InstanceFileEvent event) {
			if(event.getInstanceFileObject() instanceof SimObject) {
				SimObject instance = (SimObject)event.getInstanceFileObject();
				BranchGroup g = renderObject(instance);
				// Pick reporting lets Java3D include this group in pick results, so a click can be
				// traced back to the instance.
				g.setCapability(BranchGroup.ENABLE_PICK_REPORTING);
				panel.addSelectableGeometry(g);
			}
		}
	};
	protected InstanceBuilderModel.SelectedObjectAdapter selected_object_listener = new InstanceBuilderModel.SelectedObjectAdapter() {
		@Override
		public void selectedObjectTransformed(InstanceBuilderModel.SelectedObjectEvent event) {
		}
		
		@Override
		public void selectedObjectChanged(InstanceBuilderModel.SelectedObjectEvent event) {			
			// Resolves the selection to its instance file: a file stands for itself, and a
			// SimObject stands for its owning file; any other object gives null.
			InstanceFile new_selected = null;
			if(event.getSelectedObject() instanceof InstanceFile) {
				new_selected = (InstanceFile)event.getSelectedObject();
			} else if(event.getSelectedObject() instanceof SimObject) {
				new_selected = ((SimObject)event.getSelectedObject()).getInstanceFile(); 
			}

			InstanceFile old_selected = null;
			if(event.getDeselectedObject() instanceof InstanceFile) {
				old_selected = (InstanceFile)event.getDeselectedObject();
			} else if(event.getDeselectedObject() instanceof SimObject) {
				old_selected = ((SimObject)event.getDeselectedObject()).getInstanceFile(); 
			}

			// only re-render when the selection moves to a different instance file
			if(new_selected != old_selected) {
				if(old_selected != null){
					for(SimObject instance : old_selected.getObjects()) {
						panel.removeGeometry(panel.getGeometry(instance));
					}
					
					old_selected.removeInstanceListener(instance_file_listener);					
				}
				if(new_selected != null){
					// The view scale is one tenth of the file scale; for example, a file scale of
					// 100 gives 10, which InstanceJava3DController multiplies drag translations
					// by.
					setScale(new_selected.getScale() / 10.0);

					for(SimObject instance : new_selected.getObjects()) {
						BranchGroup g = renderObject(instance);
						g.setCapability(BranchGroup.ENABLE_PICK_REPORTING);
						panel.addSelectableGeometry(g);
					}
					
					// Listening only to the file on show keeps edits to other files from adding
					// geometry to this panel.
					new_selected.addInstanceListener(instance_file_listener);
				}
			}
			// Selecting a whole file highlights nothing, while selecting a SimObject highlights
			// its own geometry.
			if(event.getSelectedObject() instanceof InstanceFile){
			} else if(event.getSelectedObject() instanceof SimObject){
				panel.selectGeometry(panel.getGeometry(event.getSelectedObject()));				
			}
		}
	};

	public InstanceJava3DView(Model model) {
		super(model);
	
		initPanel();
		initModelEventHandler();
	}
	
	private void initPanel() {
		panel = new Java3DPanel(300.0);
		panel.getModel().allowViewTransformation(9);
		panel.getModel().allowSelection(1);
		panel.getModel().allowTransformation(5);
		panel.getModel().alllowViewProjectionSwitching(1);
		panel.getModel().alllowViewPositionSwitching(1);
		panel.getModel().allowSaving(true);
		panel.enableLight();
		
		panel.makeLive();
		
		// Unlike the instances, the bounding box is added as plain geometry without pick
		// reporting.
		panel.addGeometry(renderBoundingBox());
		
		add(panel, BorderLayout.CENTER);
	}

	private void initModelEventHandler() {
		model.getInstances().addSelectedObjectListener(selected_object_listener);
	}
}
