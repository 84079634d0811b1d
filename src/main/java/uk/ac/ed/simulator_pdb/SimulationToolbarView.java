package uk.ac.ed.simulator_pdb;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import uk.ac.ed.java3d_handler.Java3DModel;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimulatorModel;

public class SimulationToolbarView extends JPanel
{
  ImageIcon open_icon;
  ImageIcon save_icon;
  JToolBar simulation_toolbar;
  JButton open_button;
  JButton play_button;
  JButton step_button;
  JButton pause_button;
  JButton stop_button;
  JLabel viewpoint;

  private Model model;
  private Java3DModel java3d_model;
  
  public SimulationToolbarView(Model m, Java3DModel j3d)
  {
    model = m;
    java3d_model = j3d;
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    initIcons();
    initSimulationToolBar();
  }
  
  private void initIcons()
  {
    // Create all the icons for the toolbar.
    open_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/simulator_pdb/icons/open.png"));
    save_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/simulator_pdb/icons/save.png"));
  }

  private void initSimulationToolBar()
  {
    // Create the simulation toolbar.
    simulation_toolbar = new JToolBar();
    
    // Create the open instance file button.
    open_button = new JButton();
    open_button.setText("open");
    open_button.setToolTipText("open");
    open_button.setEnabled(true); // can open an instance file in the simulator.
    // Open is disabled only while running (playing), so the instance file cannot be changed
    // mid-run.
    model.getSimulation().addSimulationListener(new SimulatorModel.SimulationAdapter(){
    	public void simualtionStateChanged(SimulatorModel.SimulationEvent event)
    	{
    	  if(event.getNewSimulationState() == SimulatorModel.SIMULATION_PLAYING)
    	  {
    	    open_button.setEnabled(false);
    	  }
    	  else
    	  {
    	  	open_button.setEnabled(true);
    	  }
    	}
    }      
    );
    simulation_toolbar.add(open_button);
    
    // Create the play button.
    play_button = new JButton();
    play_button.setText("play");
    play_button.setToolTipText("play");
    // Play is disabled only while running. Pressing it when paused or stopped sets playing again.
    play_button.setEnabled(true);
    model.getSimulation().addSimulationListener(new SimulatorModel.SimulationAdapter(){
    	public void simualtionStateChanged(SimulatorModel.SimulationEvent event)
    	{
    	  if(event.getNewSimulationState() == SimulatorModel.SIMULATION_PLAYING)
    	  {
    	    play_button.setEnabled(false);
    	  }
    	  else
    	  {
    	  	play_button.setEnabled(true);
    	  }
    	}
    }      
    );
    simulation_toolbar.add(play_button);

    // Create the step button.
    step_button = new JButton();
    step_button.setText("step");
    step_button.setToolTipText("step");
    // The button starts enabled, but after the first state change it is enabled only while
    // paused.
    step_button.setEnabled(true);
    model.getSimulation().addSimulationListener(new SimulatorModel.SimulationAdapter(){
    	public void simualtionStateChanged(SimulatorModel.SimulationEvent event)
    	{
    	  if(event.getNewSimulationState() == SimulatorModel.SIMULATION_PAUSED)
    	  {
    	    step_button.setEnabled(true);
    	  }
    	  else
    	  {
    	  	step_button.setEnabled(false);
    	  }
    	}
    }      
    );
    simulation_toolbar.add(step_button);

    // Create the pause button.
    pause_button = new JButton();
    pause_button.setText("pause");
    pause_button.setToolTipText("pause");
    // Pause starts disabled and is enabled only while running (playing).
    pause_button.setEnabled(false);
    model.getSimulation().addSimulationListener(new SimulatorModel.SimulationAdapter(){
    	public void simualtionStateChanged(SimulatorModel.SimulationEvent event)
    	{
    	  if(event.getNewSimulationState() == SimulatorModel.SIMULATION_PLAYING)
    	  {
    	    pause_button.setEnabled(true);
    	  }
    	  else
    	  {
    	  	pause_button.setEnabled(false);
    	  }
    	}
    }      
    );
    simulation_toolbar.add(pause_button);

    // Create the stop button.
    stop_button = new JButton();
    stop_button.setText("stop");
    stop_button.setToolTipText("stop");
    // Stop starts disabled. Any state other than halted enables it, including reset.
    stop_button.setEnabled(false);
    model.getSimulation().addSimulationListener(new SimulatorModel.SimulationAdapter(){
    	public void simualtionStateChanged(SimulatorModel.SimulationEvent event)
    	{
    	  if(event.getNewSimulationState() == SimulatorModel.SIMULATION_HAULTED)
    	  {
    	    stop_button.setEnabled(false);
    	  }
    	  else
    	  {
    	  	stop_button.setEnabled(true);
    	  }
    	}
    }      
    );
    simulation_toolbar.add(stop_button);
    
    // give a glue handler
    simulation_toolbar.add(Box.createHorizontalGlue());
    // create viewpoint label
    viewpoint = new JLabel();
    
    // The initial text matches what position code 0 sets below.
    viewpoint.setText("front");
    simulation_toolbar.add(viewpoint);
    simulation_toolbar.add(Box.createRigidArea(new Dimension(15,0)));

    // add a listener to the java3d model object that listens for viewpoint changes
    java3d_model.addViewListener(new Java3DModel.ViewListener(){
      public void viewReset(Java3DModel.ViewEvent event)
      {
        // When the view is reset
      }
      public void defaultViewPositionChanged(Java3DModel.ViewEvent event)
      {
        // When the view position is changed
        if(event.getViewPosition() == 4)
        {
          viewpoint.setText("top");
        }
        if(event.getViewPosition() == 5)
        {
          viewpoint.setText("bottom");
        }
        if(event.getViewPosition() == 0)
        {
          viewpoint.setText("front");
        }
        if(event.getViewPosition() == 1)
        {
          viewpoint.setText("back");
        }
        if(event.getViewPosition() == 2)
        {
          viewpoint.setText("left");
        }
        if(event.getViewPosition() == 3)
        {
          viewpoint.setText("right");
        }
      }
      public void defaultViewProjectionChanged(Java3DModel.ViewEvent event)
      {
        // When the view type is changed
      }
    }
    );
    
    add(simulation_toolbar);
  }
}
