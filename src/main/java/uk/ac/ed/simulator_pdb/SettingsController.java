package uk.ac.ed.simulator_pdb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import uk.ac.ed.simulator_pdb.model.Model;

public class SettingsController
{
  private SettingsView view;
  private Model model;

  public SettingsController(Model m, SettingsView v)
  {
    model = m;
    view = v;
    initWindowEventHandlers();
    initButtonHandlers();
    initPdbSettingsPanelHandlers();
    initSimulationSettingsPanelHandlers();
  }

  private void initWindowEventHandlers() 
  {
    	// Handle window closing event.
			view.addWindowListener(new WindowAdapter(){
						// The window is hidden rather than disposed, so the settings menu item can
						// show the same frame again with its fields as they were left.
						public void windowClosing(WindowEvent e)
    	    {
    	      // When window close event occurs hide window from view.
    	      view.setVisible(false);
    	    }
    	  }
    	);
  }
	
  private void initButtonHandlers()
  {
    // Handle the "OK" button event.
    view.ok_button.addActionListener(new ActionListener(){
  	  public void actionPerformed(ActionEvent event)
  	  {
  	    // When clicked, hide the settings view from view.
  			view.setVisible(false);
  		}
  	  }
     );
  }

  private void initPdbSettingsPanelHandlers()
  {
    // nothing happens at the moment
  }

  private void initSimulationSettingsPanelHandlers()
  {
    // Handle the time value text field.
  	view.time_value_textfield.addActionListener(new ActionListener() {
  	  public void actionPerformed(ActionEvent event)
  		{
  		  // Set the new value.
  		  model.getSimulation().setTimeValue(((Number)view.time_value_textfield.getValue()).doubleValue());
  		}
  		}
  	 );

    // Handle the time unit combo box.
    view.time_unit_combo_box.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent event) {
        // This runs for both the deselected and the selected item. The selected item is reported
        // second, so its unit is the one kept.
        String option = (String)event.getItem();
        // Set the new value.
        if(option.equals("Seconds"))
          model.getSimulation().setTimeUnit(1.0);
        if(option.equals("Milliseconds"))
          model.getSimulation().setTimeUnit(Math.pow(10, -3));
        if(option.equals("Microseconds"))
          model.getSimulation().setTimeUnit(Math.pow(10, -6));
        if(option.equals("Nanoseconds"))
          model.getSimulation().setTimeUnit(Math.pow(10, -9));
        if(option.equals("Picoseconds"))
          model.getSimulation().setTimeUnit(Math.pow(10, -12));
        if(option.equals("Femtoseconds"))
          model.getSimulation().setTimeUnit(Math.pow(10, -15));

      }
    }
    );

  	// Handle the frame delay text field.
  	view.frame_delay_textfield.addActionListener(new ActionListener() {
  	  public void actionPerformed(ActionEvent event)
  		{
  		  // Set the new value (the field holds a Long).
  		  model.getSimulation().setFrameDelay(((Number)view.frame_delay_textfield.getValue()).intValue());
  		}
  		}
  	 );

  }
}
