/*
 * Wires the main window. Closing the window disposes the frame. The menu items open a chosen file
 * into the model, show the settings frame, or end the process. It also creates a controller for
 * each part of SwingView (template builder, instance builder, simulator and settings), and all of
 * them share one Model. The toolbar controllers also receive the Java3DModel of the matching
 * Java3D view's panel. Every sub-controller reads fields of the view, so SwingView must have built
 * its sub-views and panels before this constructor runs.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import uk.ac.ed.simulator_pdb.model.Model;

public class SwingController
{
  private SwingView view;
  private TemplateJava3DController template_controller;
  private TemplateToolbarController template_toolbar_controller;
  private TemplateTreeController template_tree_controller;
  private TemplatePropertiesController template_properties_controller;
  private InstanceJava3DController instance_controller;
  private InstanceToolbarController instance_toolbar_controller;
  private InstanceTreeController instance_tree_controller;
  private InstancePropertiesController instance_properties_controller;
  private SimulationToolbarController simulation_toolbar_controller;
  private SimulationJava3DController simulation_controller;
  private SettingsController settings_controller;
  
  private Model model;

  public SwingController(Model m, SwingView v)
  {
    model = m;
    view = v;
    // Window and menu handlers are attached first, then one group of sub-controllers is created
    // per part of the view.
    initWindowEventHandlers();
    initMenubarEventHandlers();
    initTemplateBuilderController();
    initInstanceBuilderController();
    initSimulatorController();
    initSettingsController();
  }

  protected void initSettingsController()
  {
    settings_controller = new SettingsController(model, view.settings_view);
  }
  
  protected void initTemplateBuilderController()
  {
    template_controller = new TemplateJava3DController(model, view.template_java3d_view);
    // The template Java3D view's panel must already exist, because its Java3DModel is handed to
    // the toolbar controller.
    template_toolbar_controller = new TemplateToolbarController(model, view.template_java3d_view.panel.getModel(), view.template_toolbar_view);
    template_tree_controller = new TemplateTreeController(model, view.template_tree_view);
    template_properties_controller = new TemplatePropertiesController(model, view.template_properties_panel);
  }

  protected void initInstanceBuilderController()
  {
    instance_tree_controller = new InstanceTreeController(model, view.instance_tree_view);
    // The instance toolbar controller, like the template one, gets the Java3DModel of its view's
    // Java3D panel.
    instance_toolbar_controller = new InstanceToolbarController(model, view.instance_java3d_view.panel.getModel(), view.instance_toolbar_view);
    instance_controller = new InstanceJava3DController(model, view.instance_java3d_view);
    instance_properties_controller = new InstancePropertiesController(model, view.instance_properties_panel);
  }

  protected void initSimulatorController()
  {
    // The simulation toolbar controller receives the simulation view panel's Java3DModel, which
    // SimulationToolbarView also uses to update its viewpoint label.
    simulation_toolbar_controller = new SimulationToolbarController(model, view.simulation_java3d_view.panel.getModel(), view.simulation_toolbar_view);
    simulation_controller = new SimulationJava3DController(model, view.simulation_java3d_view);
  }

  protected void initWindowEventHandlers() 
  {
    // Handle window closing event.
    view.addWindowListener(new WindowAdapter(){
  					public void windowClosing(WindowEvent e)
  	  				{
  		  				// When window close event occurs dispose the window.
  						view.dispose();  		  
  	  				}
  	  			}
  	  	);
   }

  protected void initMenubarEventHandlers()
  {
    // Handle the open file menu item.
    view.open_file_menu_item.addActionListener(new ActionListener(){
		   	public void actionPerformed(ActionEvent event)
		   	{
				  File file = View.selectFileToOpen();
				  // A null result is ignored, so the model is left unchanged.
				  if(file != null)
				  {
  					model.openFile(file);
				  }
		   	}
    }
   );
    
    // Handle the settings menu item.
    view.edit_settings_menu_item.addActionListener(new ActionListener(){
		   	public void actionPerformed(ActionEvent event)
		   	{
				  // The existing settings frame is shown again rather than rebuilt.
				  // SettingsController only hides it on OK or close, so its fields keep their
				  // values between openings.
				  view.settings_view.setVisible(true);
		   	}
    }
   );
   
    // Handle the exit menu item.
    view.exit_menu_item.addActionListener(new ActionListener(){
		   	public void actionPerformed(ActionEvent event)
		   	{
				  // Exit code 0 ends the JVM at once, whatever the simulation state or the other
				  // open windows.
				  System.exit(0);
		   	}
    }
   );
  }
}
