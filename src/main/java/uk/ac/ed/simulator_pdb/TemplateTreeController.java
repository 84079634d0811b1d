/*
 * Connects the template tree view to the template model. A tree selection becomes the model's
 * selected object, and each context-menu action then works on that selected object. Menu items
 * create new top-level templates in a selected file, attach existing templates to a selected
 * object or bond template, and copy and paste PDB files between template files. The delete action
 * removes the selected item from its parent file, object template or the model. Because every
 * action reads the current selection, the tree and properties view stay in step through the
 * model's selection listeners.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.PDBFile;
import uk.ac.ed.simulator_pdb.model.SimBondSite;
import uk.ac.ed.simulator_pdb.model.SimBondTemplate;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimParticleTemplate;
import uk.ac.ed.simulator_pdb.model.SimRuleTemplate;
import uk.ac.ed.simulator_pdb.model.SimStateRuleTemplate;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;
import uk.ac.ed.simulator_pdb.model.SimSubStateRule;
import uk.ac.ed.simulator_pdb.model.TemplateFile;
import uk.ac.ed.simulator_pdb.model.TemplateFileObject;

public class TemplateTreeController extends TreeController {

	private TemplateTreeView view;
	private Model model;

	/**
	 * Holds one copied PDB file between a copy action and the next successful paste into a
	 * template file.
	 */
	private PDBFile clipboard;

	public TemplateTreeController(Model model, TemplateTreeView view) {
		this.model = model;
		this.view = view;

		initTreeSelectionEventHandlers();
		initTreeMenuEventHandlers();

	}

	private void initTreeSelectionEventHandlers() {

		//Listen for tree node selections
		view.tree.addTreeSelectionListener(new TreeSelectionListener() {

			public void valueChanged(TreeSelectionEvent event) {

				TreePath path = event.getPath();

				// Only paths being added are forwarded. A path that is only being deselected does
				// not overwrite the model's selection.
				if (event.isAddedPath(path)) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
					model.getTemplates().setSelectedObject(node.getUserObject());
				}
			}
		});
	}

	private void initTreeMenuEventHandlers() {

		// Add action listener for new object template menu
		view.new_object_template_menu_item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Assumes the selection is a template file; any other selection makes this cast
				// throw a ClassCastException. The same holds for the particle and bond menu items
				// below.
				TemplateFile selected_file = (TemplateFile) model.getTemplates().getSelectedObject();

				// The file supplies the next free object id, so the new template's id follows
				// those already in the file.
				String id = selected_file.getNextObjectId();
				SimObjectTemplate new_object_template = new SimObjectTemplate(id);
				selected_file.addTemplateFileObject(new_object_template);
			}
		});

		// Add action listener for new particle template menu
		view.new_particle_template_menu_item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				TemplateFile selected_file = (TemplateFile) model.getTemplates().getSelectedObject();

				String id = selected_file.getNextParticleId();
				SimParticleTemplate new_particle_template = new SimParticleTemplate(id);
				selected_file.addTemplateFileObject(new_particle_template);
			}
		});

		// Add action listener for new bond template menu
		view.new_bond_template_menu_item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				TemplateFile selected_file = (TemplateFile) model.getTemplates().getSelectedObject();

				String id = selected_file.getNextBondId();
				SimBondTemplate new_bond_template = new SimBondTemplate(id);
				selected_file.addTemplateFileObject(new_bond_template);
			}
		});

		// Add action listener for new rule template menu
		view.new_rule_template_menu_item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// The same menu item does two things. On a template file it creates a new rule
				// template. On a bond template it links an existing rule chosen from that bond's
				// file.
				Object selected = model.getTemplates().getSelectedObject();

				if (selected instanceof TemplateFile) {

					TemplateFile selected_file = (TemplateFile) selected;
					String id = selected_file.getNextRuleId();
					SimRuleTemplate new_rule_template = new SimRuleTemplate(id);
					selected_file.addTemplateFileObject(new_rule_template);
				}
				else if (selected instanceof SimBondTemplate) {
					SimBondTemplate selected_bond_template = (SimBondTemplate) selected;

					// The dialog offers only rules from the bond template's own file. A null
					// result leaves the bond unchanged.
					SimRuleTemplate new_rule_template = View.selectSimRuleTemplate(selected_bond_template.getTemplateFile());

					if (new_rule_template != null) {
						selected_bond_template.addRuleTemplate(new_rule_template);
					}
				}
			}
		});

		// Add action listener for new state rule template menu
		view.new_state_rule_template_menu_item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				Object selected = model.getTemplates().getSelectedObject();

				if (selected instanceof TemplateFile) {

					TemplateFile selected_file = (TemplateFile) selected;
					String id = selected_file.getNextStateRuleId();
					SimStateRuleTemplate new_state_rule_template = new SimStateRuleTemplate(id);
					selected_file.addTemplateFileObject(new_state_rule_template);
				}
				else if (selected instanceof SimObjectTemplate) {
					SimObjectTemplate selected_object_template = (SimObjectTemplate) selected;

					SimStateRuleTemplate new_state_rule_template = View.selectStateRuleTemplate(selected_object_template.getTemplateFile());

					// The duplicate check stops the same state rule template from being attached
					// to one object twice.
					if (new_state_rule_template != null && !selected_object_template.hasStateRuleTemplate(new_state_rule_template)) {
						selected_object_template.addStateRuleTemplate(new_state_rule_template);
					}
				}
			}
		});

		// Add action listener for new subparticle templater menu
		view.new_subparticle_template_menu_item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {	
				// Assumes an object template is selected; the bond-site handler below makes the
				// same assumption.
				SimObjectTemplate selected_object_template = (SimObjectTemplate) model.getTemplates().getSelectedObject();

				SimParticleTemplate new_particle_template = View.selectSimParticleTemplate(selected_object_template.getTemplateFile());

				if (new_particle_template != null) {
					// The chosen particle template is wrapped in a new sub-particle, so the object
					// refers to the shared template rather than owning a copy.
					SimSubParticle new_sub_particle = new SimSubParticle(new_particle_template);
					selected_object_template.addSubParticle(new_sub_particle);
				}
			}
		});

		// Add action listener for new bondsite template menu
		view.new_bondsite_template_menu_item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				SimObjectTemplate selected_object_template = (SimObjectTemplate) model.getTemplates().getSelectedObject();

				SimBondTemplate new_bond_template = View.selectSimBondTemplate(selected_object_template.getTemplateFile());

				if (new_bond_template != null) {
					SimBondSite new_bond_site = new SimBondSite(new_bond_template);
					selected_object_template.addBondSite(new_bond_site);
				}
			}
		});

		// Add action listener for copy menu menu
		view.copy_menu_item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				Object selected_object = model.getTemplates().getSelectedObject();

				// Copy only records PDB files. Any other selection leaves the clipboard as it was.
				if (selected_object instanceof PDBFile) {
					clipboard = (PDBFile) selected_object;
				}
			}
		});

		// Add action listener for paste menu item
		view.paste_menu_item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				if (clipboard != null) {

					Object selected_object = model.getTemplates().getSelectedObject();

					// Pasting works only onto a template file. The clipboard is then emptied, so
					// each copy can be pasted once.
					if (selected_object instanceof TemplateFile) {
						clipboard.addTo((TemplateFile) selected_object);
						clipboard = null;
					}
				}
			}
		});

		// Add action listener for delete menu item
		view.delete_menu_item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				Object selected_object = model.getTemplates().getSelectedObject();

				// Child items are checked before the general template-file-object case, so each
				// one is removed from the object template that holds it.
				if (model.getTemplates().getSelectedObject() != null) {
					//If subparticle is selected
					if (selected_object instanceof SimSubParticle) {

						SimSubParticle sub_particle = (SimSubParticle) selected_object;
						SimObjectTemplate parent = sub_particle.getParent();
						// The selection moves to the parent before the child is removed, so
						// selection listeners never keep pointing at the removed item.
						model.getTemplates().setSelectedObject(parent);
						parent.removeSubParticle(sub_particle);	
					}
					//If bondsite is selected
					else if (selected_object instanceof SimBondSite) {

						SimBondSite bond_site = (SimBondSite) selected_object;
						SimObjectTemplate parent = bond_site.getParent();
						model.getTemplates().setSelectedObject(parent);
						parent.removeBondSite(bond_site);	
					}
					//If substaterule is selected
					else if (selected_object instanceof SimSubStateRule) {

						SimSubStateRule state_rule = (SimSubStateRule) selected_object;
						SimObjectTemplate parent = state_rule.getParent();
						model.getTemplates().setSelectedObject(parent);
						parent.removeSubStateRule(state_rule);	
					}
					// If filetemplateobject is selected
					else if (selected_object instanceof TemplateFileObject) {
						TemplateFileObject selected_template_file_objectt = (TemplateFileObject) model.getTemplates().getSelectedObject();
						// Clearing the selection first makes the properties view clear itself and
						// disables Save before the object leaves its file.
						model.getTemplates().setSelectedObject(null);
						selected_template_file_objectt.getTemplateFile().removeTemplateFileObject(selected_template_file_objectt);
					}
					//Selected Templatefile object
					else if (selected_object instanceof TemplateFile) {
						TemplateFile template_file = (TemplateFile) selected_object;
						// Template files and PDB files are removed from the model itself, not from
						// a parent.
						model.getTemplates().removeTemplateFile(template_file);
					}
					// Selected pdb file object
					else if (selected_object instanceof PDBFile) {
						PDBFile pdb_file = (PDBFile) selected_object;
						model.getTemplates().removePDBFile(pdb_file);
					}
				}
			}
		});
	}
}
