package uk.ac.ed.simulator_pdb;

import uk.ac.ed.simulator_pdb.model.Model;

/**
 * Controls the modification of the Java3DView
 */
public class Java3DController {

   /**
    * The view to update
    */
   protected Java3DView view;

   /**
    * The model to base changes on
    */
   protected Model model;

   /**
    * Keeps references to the model and view only; no listeners are set up here.
    */
   public Java3DController(Model model, Java3DView view) {
      this.model = model;
      this.view = view;
   }

}
