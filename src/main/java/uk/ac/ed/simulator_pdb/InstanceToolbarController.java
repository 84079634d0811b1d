/*
 * Wires the instance toolbar's New, Open and Save buttons to the instance model. New adds an empty
 * instance file. Open asks the user for a file and opens it only when NeuroMLHandler recognises it
 * as a simulation instance file. Save resolves the selection to its instance file, asks for a path
 * when the file has none, and then saves the file and clears its modified flag.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import uk.ac.ed.java3d_handler.Java3DModel;
import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.InstanceFileObject;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.neuroml_handler.NeuroMLHandler;

public class InstanceToolbarController {
	private InstanceToolbarView view;
	private Model model;
	private Java3DModel java3d_model;
	
	public InstanceToolbarController(Model model, Java3DModel java3d_model, InstanceToolbarView view) {
		this.model = model;		
		this.java3d_model = java3d_model;
		this.view = view;
		
		initFileToolbarHandleres();
	}

	private void initFileToolbarHandleres() {
		view.new_button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				InstanceFile instance = new InstanceFile();
				model.getInstances().addInstanceFile(instance);
			}
		});
		
		view.open_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = View.selectFileToOpen();				
				// A null file, or one the handler rejects, is ignored with no message.
				if(file != null && NeuroMLHandler.is_sim_instance_file(file)) {
					model.getInstances().openInstanceFile(file);					
				}
			}
		});
		
		view.save_button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {				
				InstanceFile instance_file = null; 
				if(model.getInstances().getSelectedObject() instanceof InstanceFile) {
					instance_file = (InstanceFile)model.getInstances().getSelectedObject();
				} else if(model.getInstances().getSelectedObject() instanceof InstanceFileObject) {
					instance_file = ((InstanceFileObject)model.getInstances().getSelectedObject()).getInstanceFile();					
				}
				
				// Requires an instance file or one of its objects to be selected; otherwise
				// instance_file is still null here.
				if(instance_file.getFile() == null) {
					File file = View.selectFileToSave();
					// Whatever the dialog returns is stored, and the check below saves only when a
					// file is then set.
					instance_file.setFile(file);
				}
				if(instance_file.getFile() != null) {
					model.getInstances().saveInstanceFile(instance_file);
					// The modified flag is cleared only after the save call has returned.
					instance_file.setModified(false);
				}
			}
		});
	}
}
