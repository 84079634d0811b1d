/*
 * Creates the Swing controller from the model and the view's container, which must be a SwingView,
 * and keeps only the model.
 */
package uk.ac.ed.simulator_pdb;

import uk.ac.ed.simulator_pdb.model.Model;

public class Controller {

	private Model model;
	
	public Controller(Model model, View view) {
		this.model = model;
		
		new SwingController(model, (SwingView)view.getContainer()); 
	}
	
	
}
