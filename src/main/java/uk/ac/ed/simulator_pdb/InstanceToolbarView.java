/*
 * Builds the instance toolbar, which has New, Open and Save buttons and a label naming the current
 * default view position. The buttons are package-visible so that InstanceToolbarController can
 * attach their actions. A selection listener enables Save only when the selected file, or the file
 * owning the selected object, is marked modified. A view listener on the Java3D model keeps the
 * label in step with the default view position. The icons are loaded before the toolbar is built,
 * because the Open and Save buttons use them.
 */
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
import uk.ac.ed.simulator_pdb.model.InstanceBuilderModel;
import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.InstanceFileObject;
import uk.ac.ed.simulator_pdb.model.Model;

public class InstanceToolbarView extends JPanel {
	/**
	 * These fields are package-private so that the toolbar controller in this package can reach
	 * the buttons.
	 */
	ImageIcon open_icon;
	ImageIcon save_icon;
	JToolBar file_toolbar;
	JButton new_button;
	JButton open_button;
	JButton save_button;
	JButton new_sim_object_button;
	JLabel viewpoint;
	
	private Model model;
	private Java3DModel java3d_model;
	
	public InstanceToolbarView(Model model, Java3DModel java3d_model) {
		this.model = model;
		this.java3d_model = java3d_model;
		
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		
		initIcons();
		initFileToolBar();		
	}
	
	private void initIcons() {
		// The icons are loaded as classpath resources by absolute path, so the images must be
		// packaged under that directory.
		open_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/simulator_pdb/icons/open.png"));
		save_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/simulator_pdb/icons/save.png"));
	}

	private void initFileToolBar() {
		file_toolbar = new JToolBar();
		
		new_button = new JButton();
		new_button.setText("New");
		new_button.setToolTipText("New");
		file_toolbar.add(new_button);

		open_button = new JButton();
		open_button.setIcon(open_icon);
		open_button.setToolTipText("Open");
		file_toolbar.add(open_button);

		save_button = new JButton();
		save_button.setIcon(save_icon);
		save_button.setToolTipText("Save");
		file_toolbar.add(save_button);
		
		// the save button is only enabled while the selected instance file has unsaved changes, so
		// it starts disabled, before anything is selected
		save_button.setEnabled(false);
		model.getInstances().addSelectedObjectListener(new InstanceBuilderModel.SelectedObjectAdapter() {
			@Override
			public void selectedObjectChanged(InstanceBuilderModel.SelectedObjectEvent event) {
				// Resolves a file or any object in a file to that file; any other selection leaves
				// it null, which disables Save.
				InstanceFile instance_file = null;
				if(event.getSelectedObject() instanceof InstanceFile) {
					instance_file = (InstanceFile)event.getSelectedObject();					
				} else if(event.getSelectedObject() instanceof InstanceFileObject) { 
					instance_file = ((InstanceFileObject)event.getSelectedObject()).getInstanceFile();					
				}
				// The modified flag is read only when the selection changes, so the button shows
				// the file's state at that moment.
				if(instance_file != null && instance_file.isModified()) {
					save_button.setEnabled(true);
				} else {
					save_button.setEnabled(false);					
				}
			}
		});
		// The glue pushes the view label to the right end of the toolbar, and the 15-pixel rigid
		// area keeps it clear of the edge.
		file_toolbar.add(Box.createHorizontalGlue());
		viewpoint = new JLabel();
		// Matches view position 0, which the listener below also labels "front".
		viewpoint.setText("front");

		file_toolbar.add(viewpoint);
		file_toolbar.add(Box.createRigidArea(new Dimension(15, 0)));

		// Reset and projection events are ignored; only position changes update the label.
		java3d_model.addViewListener(new Java3DModel.ViewListener() {			
			@Override
			public void viewReset(Java3DModel.ViewEvent event) {
			}
			
			@Override
			public void defaultViewProjectionChanged(Java3DModel.ViewEvent event) {					
			}
			
			@Override
			public void defaultViewPositionChanged(Java3DModel.ViewEvent event) {
				// Positions map as 0 front, 1 back, 2 left, 3 right, 4 top and 5 bottom; any other
				// value leaves the label unchanged.
				if(event.getViewPosition() == 4) {
					viewpoint.setText("top");
				}				
				if(event.getViewPosition() == 5) {
					viewpoint.setText("bottom");
				}				
				if(event.getViewPosition() == 0) {
					viewpoint.setText("front");
				}				
				if(event.getViewPosition() == 1) {
					viewpoint.setText("back");
				}				
				if(event.getViewPosition() == 2) {
					viewpoint.setText("left");
				}				
				if(event.getViewPosition() == 3) {
					viewpoint.setText("right");
				}				
			}
		});
		
		add(file_toolbar);
	}
}
