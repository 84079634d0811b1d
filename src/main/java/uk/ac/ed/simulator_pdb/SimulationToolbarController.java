/*
 * Connects the simulation toolbar's buttons to the model. Open asks the user to pick one of the
 * model's instance files and sets it on the simulation. Play, step, pause and stop each set one
 * simulation state constant. The buttons' enabled states change through the state listeners in
 * SimulationToolbarView, not here.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import uk.ac.ed.java3d_handler.Java3DModel;
import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimulatorModel;

public class SimulationToolbarController 
{
   private SimulationToolbarView view;
   private Model model;
   private Java3DModel java3d_model;
   
   public SimulationToolbarController(Model m, Java3DModel j3d, SimulationToolbarView v)
   {
     model = m;
     java3d_model = j3d;
     view = v;
     initToolbarEventHandlers();
   }

   private void initToolbarEventHandlers() 
   {
     // Handle the open event.
     view.open_button.addActionListener(new ActionListener(){
  		   	public void actionPerformed(ActionEvent event)
  		   	{
  				  // The selected instance file is passed to the simulation exactly as the
  				  // selection dialog returns it.
  				  InstanceFile instance_file = View.selectInstanceFile(model.getInstances());
  				  model.getSimulation().setInstanceFile(instance_file);
  		   	}
  		}
     );
     
     // Handle the play event.
     view.play_button.addActionListener(new ActionListener(){
		   	public void actionPerformed(ActionEvent event)
		   	{
		   		// Entering the playing state makes the toolbar view disable open and play and
		   		// enable pause and stop.
		   		model.getSimulation().setState(SimulatorModel.SIMULATION_PLAYING);
		   	}
      }
     );

     // Handle the step event.
     view.step_button.addActionListener(new ActionListener(){
		   	public void actionPerformed(ActionEvent event)
		   	{
		   		// The step button is enabled only while paused, as set in SimulationToolbarView.
		   		model.getSimulation().setState(SimulatorModel.SIMULATION_STEP);
		   	}
      }
     );

     // Handle the pause event.
     view.pause_button.addActionListener(new ActionListener(){
		   	public void actionPerformed(ActionEvent event)
		   	{
		   		// Entering the paused state enables the step button and disables pause.
		   		model.getSimulation().setState(SimulatorModel.SIMULATION_PAUSED);
		   	}
      }
     );

     // Handle the stop event.
     view.stop_button.addActionListener(new ActionListener(){
		   	public void actionPerformed(ActionEvent event)
		   	{
		   		// The halted state disables stop and re-enables open and play in the toolbar view.
		   		model.getSimulation().setState(SimulatorModel.SIMULATION_HAULTED);
		   	}
      }
     );
   }

   
}
