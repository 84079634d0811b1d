/*
 * Builds the settings frame: a border-layout panel with an OK button at the bottom and a tabbed
 * pane in the centre holding one "Simulator Settings" tab. The tab shows the simulation's time
 * step value, a unit combo box preselected from the model's time unit, and a frame delay in
 * milliseconds. The widget fields are package-private so that SettingsController can attach
 * listeners to them. The init methods must run in the constructor's order, because later ones add
 * to the panel and tabbed pane that earlier ones create.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import uk.ac.ed.simulator_pdb.model.Model;

public class SettingsView extends Frame 
{
  JPanel panel;
  JTabbedPane tabbedPane;
  JPanel button_panel;
  JButton ok_button;
  JComboBox landscape_combobox;
  JComboBox clustering_type_combobox;
  JTextField number_of_clusters_textfield;
  JFormattedTextField time_value_textfield;
  JComboBox time_unit_combo_box;
  JFormattedTextField frame_delay_textfield;
  
  private Model model;

	public SettingsView(Model m)
	{
		// This is the constructor.
		try
		{
			// Set the title of the frame
			setTitle("Settings");
			setName("Settings");
			setSize(320, 240);
			// Any exception in this block is ignored, so the frame is still built if the Metal
			// look and feel cannot be set. The size set above is replaced by the pack() call at
			// the end of the constructor.
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		}
		catch(Exception exception)
		{
		}
        
		// Initialise the model object.
		model = m;
				
		// Call the method that creates the contents of the frame. 
		initPanel();
		// initPanel must come first because these methods add to its panel, and
		// initSimulatorSettingsPanel needs the tabbed pane from initTabbedPane.
		initButtonPanel();
		initTabbedPane();
		initSimulatorSettingsPanel();
		
		// Resizes the window to ideal size.
		pack();
	}	
    
  private void initPanel()
  {
    // This method creates and initialises the panel.  	
  	panel = new JPanel();
  	panel.setLayout(new BorderLayout());
  	add(panel);
  }
  
  private void initButtonPanel()
  {
    // This method creates and initialises the button panel.
  	button_panel = new JPanel();
  	panel.add(button_panel, BorderLayout.SOUTH);
  	
  	// Bottom Ok button.
  	ok_button = new JButton("OK");
  	button_panel.add(ok_button);
  }
  
  private void initTabbedPane()
  {
    // This method creates and initialises the tabbed pane.
  	tabbedPane = new JTabbedPane();
  	panel.add(tabbedPane, BorderLayout.CENTER);
  }
  
  private void initSimulatorSettingsPanel()
  {
    // This method creates and initialises the simulator settings panel.
  	JPanel panel = new JPanel();
  	// This local panel shadows the field. The 2 by 3 grid takes label, field and unit in each row:
  	// time step on the first row, frame delay on the second.
  	panel.setLayout(new GridLayout(2, 3));
  	tabbedPane.addTab("Simulator Settings", panel);
  	
  	panel.add(new Label("Time step: "));
  	time_value_textfield = new JFormattedTextField();
  	// The Double set here fixes the field's value type, which SettingsController reads back as a
  	// Number and converts with doubleValue.
  	time_value_textfield.setValue(new Double(model.getSimulation().getTimeValue()));
  	panel.add(time_value_textfield);
  	
  	time_unit_combo_box = new JComboBox();
  	time_unit_combo_box.addItem("Seconds");
  	// Each unit is selected right after it is added when the model's unit equals it exactly, using
  	// the same Math.pow values that SettingsController stores, for example 1e-3 for Milliseconds.
  	// If none match, the first item added stays selected.
  	if(model.getSimulation().getTimeUnit() == 1)
  	time_unit_combo_box.setSelectedIndex(0);
  	time_unit_combo_box.addItem("Milliseconds");
    if(model.getSimulation().getTimeUnit() == Math.pow(10, -3))
  	time_unit_combo_box.setSelectedIndex(1);
    time_unit_combo_box.addItem("Microseconds");
    if(model.getSimulation().getTimeUnit() == Math.pow(10, -6))
  	time_unit_combo_box.setSelectedIndex(2);
    time_unit_combo_box.addItem("Nanoseconds");
    if(model.getSimulation().getTimeUnit() == Math.pow(10, -9))
  	time_unit_combo_box.setSelectedIndex(3);
    time_unit_combo_box.addItem("Picoseconds");
    if(model.getSimulation().getTimeUnit() == Math.pow(10, -12))
  	time_unit_combo_box.setSelectedIndex(4);
    time_unit_combo_box.addItem("Femtoseconds");
    if(model.getSimulation().getTimeUnit() == Math.pow(10, -15))
  	time_unit_combo_box.setSelectedIndex(5);
    
  	panel.add(time_unit_combo_box);
  	

  	panel.add(new Label("Frame Delay: "));
  	frame_delay_textfield = new JFormattedTextField();
  	// The field holds a Long, which SettingsController narrows with intValue when the user commits
  	// a new delay.
  	frame_delay_textfield.setValue(new Long(model.getSimulation().getFrameDelay()));
  	panel.add(frame_delay_textfield);
  	// This unit label fills the third cell of the second grid row.
  	panel.add(new Label("Milliseconds"));
  }
}
