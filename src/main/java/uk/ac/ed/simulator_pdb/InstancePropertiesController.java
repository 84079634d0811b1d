/*
 * Applies the ID typed into the properties view's ID field, on its action event, to the selected
 * SimObject when that object accepts the ID; otherwise the view shows an ID error.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimObject;

public class InstancePropertiesController extends PropertiesController {

	public InstancePropertiesController(Model model, PropertiesView view) {
		super(model, view);
		
		initEventHandlers();
	}

	private void initEventHandlers() {
		ActionListener object_id_handler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String new_id = view.object_id_text_field.getText();
				// Expects a SimObject to be selected; any other non-null selection makes this cast
				// throw ClassCastException.
				SimObject instance = (SimObject)model.getInstances().getSelectedObject();
				if(instance.isIdOk(new_id)) {
					instance.setId(new_id);
				} else {
					view.idErrorMessage();
				}
			}
		};
		view.object_id_text_field.addActionListener(object_id_handler);		
	}
}
