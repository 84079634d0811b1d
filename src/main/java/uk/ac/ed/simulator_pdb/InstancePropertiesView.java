/*
 * Keeps the properties panel in step with the instance model's selection. A selected SimObject is
 * shown in the object panel, and any other selection, including none, clears it. The object panel
 * is built before the listener is registered.
 */
package uk.ac.ed.simulator_pdb;

import uk.ac.ed.simulator_pdb.model.InstanceBuilderModel;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimObject;

public class InstancePropertiesView extends PropertiesView {

	public InstancePropertiesView(Model model) {
		super(model);
		
		initObjectPanel();
		initModelListener();
	}
	
	

	private void initModelListener() {
		model.getInstances().addSelectedObjectListener(new InstanceBuilderModel.SelectedObjectAdapter() {
			@Override
			public void selectedObjectChanged(InstanceBuilderModel.SelectedObjectEvent event) {
				if(event.getSelectedObject() instanceof SimObject) {
					setObject((SimObject)event.getSelectedObject());
				} else {
					clearObject();
				}
			}
			
		});	
	}
}
