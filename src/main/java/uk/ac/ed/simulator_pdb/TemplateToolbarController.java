/*
 * Wires the New, Open and Save buttons of the template toolbar to the template model. New adds an
 * empty template file. Open sends a chosen file to the template or PDB loader according to its
 * content checks. Save works out which template file owns the current selection, asks for a path
 * if the file has none, and then saves through the model.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import uk.ac.ed.java3d_handler.Java3DModel;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimBondSite;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;
import uk.ac.ed.simulator_pdb.model.TemplateFile;
import uk.ac.ed.simulator_pdb.model.TemplateFileObject;
import uk.ac.ed.simulator_pdb.model.neuroml_handler.NeuroMLHandler;
import uk.ac.ed.simulator_pdb.model.pdb_handler.PDBHandler;

public class TemplateToolbarController {

	private TemplateToolbarView view;
	private Model model;
	private Java3DModel	 java3d_model;

	public TemplateToolbarController(Model model, Java3DModel java3d_model, TemplateToolbarView view) {

		this.model = model;
		this.java3d_model = java3d_model;
		this.view = view;

		initFileToolbarHandleres();
	}

	private void initFileToolbarHandleres() {

		// Action Listener for New
		view.new_button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				// The new file has no path on disk yet, so its first save goes through the
				// file-save dialog.
				TemplateFile file = new TemplateFile();
				model.getTemplates().addTemplateFile(file);
			}
		});

		// Action Listener for Open
		view.open_button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {

				// A null result means no file was chosen, and nothing happens.
				File file = View.selectFileToOpen();

				if (file != null) {
					// The template-file test runs before the PDB test, so a file that passes both
					// opens as a template. A file that passes neither is ignored.
					if (NeuroMLHandler.is_sim_template_file(file)) {
						model.getTemplates().openTemplateFile(file);
					}
					else if (PDBHandler.is_pdb_file(file)) {
						model.getTemplates().openPDBFile(file);
					}
				}
			}
		});

		// Action Listener for Save
		view.save_button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				TemplateFile file = null;

				// Resolves the owning template file from the selection: the file itself, a
				// top-level object's file, or the parent object's file for sub-particles and bond
				// sites.
				if (model.getTemplates().getSelectedObject() instanceof TemplateFile) {
					file = (TemplateFile) model.getTemplates().getSelectedObject();
				}
				else if (model.getTemplates().getSelectedObject() instanceof TemplateFileObject) {
					file = ((TemplateFileObject) model.getTemplates().getSelectedObject()).getTemplateFile();
				}
				else if (model.getTemplates().getSelectedObject() instanceof SimSubParticle) {
					file = ((SimSubParticle) model.getTemplates().getSelectedObject()).getParent().getTemplateFile();
				}
				else if (model.getTemplates().getSelectedObject() instanceof SimBondSite) {
					file = ((SimBondSite) model.getTemplates().getSelectedObject()).getParent().getTemplateFile();
				}

				// Asks for a path only when the file has none, so later saves reuse the stored
				// path without prompting.
				if (file.getFile() == null) {
					file.setFile(View.selectFileToSave());
				}

				// If the save dialog returned null, the file keeps no path and the save is
				// skipped.
				if (file.getFile() != null) {
					model.getTemplates().saveTemplateFile(file);
				}
			}
		});
	}
}
