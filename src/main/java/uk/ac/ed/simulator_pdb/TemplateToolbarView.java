/*
 * Builds the template toolbar: a New button, icon-only Open and Save buttons, and a right-aligned
 * label naming the current 3D viewpoint. The toolbar controller reads the package-visible button
 * fields to attach the actions. This class itself listens to two models. Template selection
 * changes decide whether Save is enabled, and view-position changes from the 3D model update the
 * viewpoint label.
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
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimBondSite;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;
import uk.ac.ed.simulator_pdb.model.TemplateBuilderModel;
import uk.ac.ed.simulator_pdb.model.TemplateFile;
import uk.ac.ed.simulator_pdb.model.TemplateFileObject;

public class TemplateToolbarView extends JPanel {

	ImageIcon open_icon;
	ImageIcon save_icon;

	JToolBar file_toolbar;
	JButton new_button;
	JButton open_button;
	JButton save_button;

	JLabel viewpoint;

	private Model model;
	private Java3DModel java3d_model;

	public TemplateToolbarView(Model model, Java3DModel java3d_model) {

		this.model = model;
		this.java3d_model = java3d_model;

		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		initIcons();
		initFileToolBar();
	}

	private void initIcons() {
		//Icon Setup
		open_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/simulator_pdb/icons/open.png"));
		save_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/simulator_pdb/icons/save.png"));
	}

	//File Toolbar
	private void initFileToolBar() {

		file_toolbar = new JToolBar();

		new_button = new JButton();
		new_button.setText("New");
		new_button.setToolTipText("New Template File");
		file_toolbar.add(new_button);

		open_button = new JButton();
		open_button.setIcon(open_icon);
		open_button.setToolTipText("Open File");
		file_toolbar.add(open_button);

		save_button = new JButton();
		save_button.setIcon(save_icon);
		save_button.setToolTipText("Save");
		// Save starts disabled and is re-evaluated only when the selection changes.
		save_button.setEnabled(false);
		model.getTemplates().addSelectedObjectListener(new TemplateBuilderModel.SelectedObjectAdapter() {

			@Override
			public void selectedObjectChanged(TemplateBuilderModel.SelectedObjectEvent event) {

				// Resolves the owning template file the same way the toolbar controller's Save
				// handler does, so the button is enabled only when that handler can find a file.
				TemplateFile file = null;

				if (event.getSelectedObject() instanceof TemplateFile) {
					file = (TemplateFile) event.getSelectedObject();
				}
				else if (event.getSelectedObject() instanceof TemplateFileObject) {
					file = ((TemplateFileObject) event.getSelectedObject()).getTemplateFile();
				}
				else if (event.getSelectedObject() instanceof SimSubParticle) {
					file = ((SimSubParticle) event.getSelectedObject()).getParent().getTemplateFile();
				}
				else if (event.getSelectedObject() instanceof SimBondSite) {
					file = ((SimBondSite) event.getSelectedObject()).getParent().getTemplateFile();
				}

				// Save is enabled only for a resolved template file with unsaved modifications.
				// For example, a selected PDB file leaves file null and keeps the button disabled.
				if (file != null && file.isModified()) {
					save_button.setEnabled(true);
				}
				else {
					save_button.setEnabled(false);
				}
			}

		});	
		file_toolbar.add(save_button);
		// The glue takes up the spare width, which pushes the viewpoint label to the right end of
		// the toolbar.
		file_toolbar.add(Box.createHorizontalGlue());
		
		viewpoint = new JLabel();
		// The label starts as "front", matching view position 0 in the mapping below.
		viewpoint.setText("front");
		file_toolbar.add(viewpoint);
		
		// The rigid area keeps a fixed 15-pixel gap after the label.
		file_toolbar.add(Box.createRigidArea(new Dimension(15,0)));
		
		java3d_model.addViewListener(new Java3DModel.ViewListener() {

			public void viewReset(Java3DModel.ViewEvent event) {};

			// Maps view positions 0 to 5 onto the labels front, back, left, right, top and bottom.
			// Any other value leaves the label unchanged.
			public void defaultViewPositionChanged(Java3DModel.ViewEvent event) {
				if (event.getViewPosition() == 4) {
					viewpoint.setText("top");
				}
				if (event.getViewPosition() == 5) {
					viewpoint.setText("bottom");
				}
				if (event.getViewPosition() == 0) {
					viewpoint.setText("front");
				}
				if (event.getViewPosition() == 1) {
					viewpoint.setText("back");
				}
				if (event.getViewPosition() == 2) {
					viewpoint.setText("left");
				}
				if (event.getViewPosition() == 3) {
					viewpoint.setText("right");
				}
			};

			public void defaultViewProjectionChanged(Java3DModel.ViewEvent event) {};

		});

		this.add(file_toolbar);
	}
}
