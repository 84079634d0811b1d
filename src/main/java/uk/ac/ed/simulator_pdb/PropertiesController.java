/*
 * Holds the model and a properties view, then runs an event-handler setup that registers no
 * listeners.
 */
package uk.ac.ed.simulator_pdb;

import uk.ac.ed.simulator_pdb.model.Model;

public class PropertiesController
{
  protected PropertiesView view;
  protected Model model;
	
  public PropertiesController(Model m, PropertiesView v)
  {
    model = m;
    view = v;
    initEventHandlers();	
  }

  private void initEventHandlers() 
  {
			
  }
}
