/*
 * Keeps a Swing tree of template files, PDB files and their template contents in step with the
 * model, and supplies a right-click menu whose entries depend on what is selected. Model file
 * events add or remove whole files. Each added template file and object template then gets one of
 * two shared listeners, which add or remove the matching child node and ask the tree to recompute
 * its layout. Selection changes reported by the model are mirrored into the tree. A right-click
 * selects the row under the pointer, then enables menu items by the type of the model's selected
 * object before showing the single popup built at construction.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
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
import uk.ac.ed.simulator_pdb.model.TemplateBuilderModel;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

/**
 * Extends the inherited tree, node-mapping and removal helpers with listener wiring and the
 * context menu; the two listener fields are shared by every file and object template this view
 * registers with.
 */
@SuppressWarnings("serial")
public class TemplateTreeView extends TreeView {
	
	/**
	 * Field initializers, including both listener fields, run after super(model) returns and
	 * before these two calls; the popup is created before the model listeners are attached.
	 */
	public TemplateTreeView(Model model) {
		super(model);
		this.initTreePopupMenu();
		this.initModelListener(model);
	}
	
	/**
	 * Registers template_listener after the superclass has handled the file, so later template
	 * additions and removals within that file reach the tree through templateAdded and
	 * templateRemoved.
	 */
	protected void addTemplateFile(TemplateFile template_file) {
		super.addTemplateFile(template_file);
		template_file.addTemplateFileListener(template_listener);
	}
	
	/**
	 * After the superclass handles the node, the object template gets object_template_listener, so
	 * its sub-particle, bond site and sub-state-rule changes update the tree; parent_node is
	 * passed through unchanged.
	 */
	protected void addSimObjectTemplate(SimObjectTemplate new_object, DefaultMutableTreeNode parent_node) {
		super.addSimObjectTemplate(new_object, parent_node);
		new_object.addObjectTemplateListener(object_template_listener);
	}
		
	/**
	 * File add and remove events map one-to-one onto the inherited add and remove helpers, and
	 * each change of the model's selected object is passed to select so the tree shows the same
	 * item.
	 */
	private void initModelListener(Model model) {
		model.getTemplates().addFileListener(new TemplateBuilderModel.FileAdapter() {
			public void templateFileAdded(TemplateBuilderModel.FileEvent event) {
				addTemplateFile(event.getTemplateFile());
			}
			
			public void templateFileRemoved(TemplateBuilderModel.FileEvent event) {
				remove(event.getTemplateFile()); 
			}
			
			public void pdbFileAdded(TemplateBuilderModel.FileEvent event) {
				addPDBFile(event.getPDBFile());
			}
			
			public void pdbFileRemoved(TemplateBuilderModel.FileEvent event) {
				remove(event.getPDBFile());
			}
		});
		
		model.getTemplates().addSelectedObjectListener(new TemplateBuilderModel.SelectedObjectAdapter
				() {
			public void selectedObjectChanged(TemplateBuilderModel.SelectedObjectEvent event) {
				Object selected_object= event.getSelectedObject();
				select(selected_object);	
			}
		});
	}
	
	/**
	 * The popup is built once; each right-click only changes which items are enabled, so between
	 * right-clicks items keep whatever state the last one left them in.
	 */
	private void initTreePopupMenu() {
		tree_popup_menu = new JPopupMenu();
		
		new_submenu = new JMenu();
		new_submenu.setText("New");
		tree_popup_menu.add(new_submenu);
	
		new_object_template_menu_item = new JMenuItem();
	    new_object_template_menu_item.setText("Object Template");
	    new_submenu.add(new_object_template_menu_item);
	    
	    new_subparticle_template_menu_item = new JMenuItem();
	    new_subparticle_template_menu_item.setText("Sub-particle...");
	    new_submenu.add(new_subparticle_template_menu_item);
	    
	    new_bondsite_template_menu_item = new JMenuItem();
	    new_bondsite_template_menu_item.setText("Bond Site...");
	    new_submenu.add(new_bondsite_template_menu_item);
	    
	    new_particle_template_menu_item = new JMenuItem();
	    new_particle_template_menu_item.setText("Particle Template");
	    new_submenu.add(new_particle_template_menu_item);
	    
	    new_bond_template_menu_item = new JMenuItem();
	    new_bond_template_menu_item.setText("Bond Template");
	    new_submenu.add(new_bond_template_menu_item);
	    
	    new_rule_template_menu_item = new JMenuItem();
	    new_rule_template_menu_item.setText("Rule Template");
	    new_submenu.add(new_rule_template_menu_item);
	    
	    new_state_rule_template_menu_item = new JMenuItem();
	    new_state_rule_template_menu_item.setText("State Rule...");
	    new_submenu.add(new_state_rule_template_menu_item);
		
		tree_popup_menu.addSeparator();
		
		copy_menu_item = new JMenuItem();
		copy_menu_item.setText("copy");
		tree_popup_menu.add(copy_menu_item);
		
		paste_menu_item = new JMenuItem();
		paste_menu_item.setText("paste");
		tree_popup_menu.add(paste_menu_item);
		
		tree_popup_menu.addSeparator();
		
		delete_menu_item = new JMenuItem();
		delete_menu_item.setText("delete");
		tree_popup_menu.add(delete_menu_item);
		
		// Only the right button (BUTTON3) configures and opens the menu; presses with other
		// buttons do nothing in this listener.
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				if (evt.getButton() == MouseEvent.BUTTON3) {
					// The row under the pointer becomes the selection before the menu is
					// configured; on empty space getPathForLocation returns null and
					// setSelectionPath(null) clears the selection.
					TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());
		            tree.setSelectionPath(path);
		            
		            // Enablement is read from the model's selected object, not from path, so it
		            // reflects whatever the model holds after the selection change above.
		            Object selected = model.getTemplates().getSelectedObject();
		            
		            // Tests run in order, so an object matching more than one type gets the first
		            // matching branch's settings. Example: right-clicking an object template
		            // enables only State Rule, Sub-particle, Bond Site and delete.
		            if (selected instanceof PDBFile) {
		            	// only copy and delete are enabled for a PDB File
		            	new_object_template_menu_item.setEnabled(false);
						new_particle_template_menu_item.setEnabled(false);
						new_bond_template_menu_item.setEnabled(false);
						new_rule_template_menu_item.setEnabled(false);
						new_state_rule_template_menu_item.setEnabled(false);
						new_subparticle_template_menu_item.setEnabled(false);	
						new_bondsite_template_menu_item.setEnabled(false);	
						copy_menu_item.setEnabled(true);
						paste_menu_item.setEnabled(false);
						delete_menu_item.setEnabled(true);
		            }
		            else if (selected instanceof TemplateFile) {
		            	// A template file accepts the four top-level New template kinds plus State
		            	// Rule, and allows paste and delete but not copy.
		            	new_object_template_menu_item.setEnabled(true);
						new_particle_template_menu_item.setEnabled(true);
						new_bond_template_menu_item.setEnabled(true);
						new_rule_template_menu_item.setEnabled(true);
						new_state_rule_template_menu_item.setEnabled(true);
						new_subparticle_template_menu_item.setEnabled(false);	
						new_bondsite_template_menu_item.setEnabled(false);	
						copy_menu_item.setEnabled(false);
						paste_menu_item.setEnabled(true);
						delete_menu_item.setEnabled(true);
		            }
		            else if (selected instanceof SimObjectTemplate) {
		            	new_object_template_menu_item.setEnabled(false);
						new_particle_template_menu_item.setEnabled(false);
						new_bond_template_menu_item.setEnabled(false);
						new_rule_template_menu_item.setEnabled(false);
						new_state_rule_template_menu_item.setEnabled(true);
						new_subparticle_template_menu_item.setEnabled(true);
						new_bondsite_template_menu_item.setEnabled(true);
						copy_menu_item.setEnabled(false);
						paste_menu_item.setEnabled(false);
						delete_menu_item.setEnabled(true);
		            }
		            else if (selected instanceof SimBondTemplate) {
		            	// A bond template allows only a new rule template and delete.
		            	new_object_template_menu_item.setEnabled(false);
						new_particle_template_menu_item.setEnabled(false);
						new_bond_template_menu_item.setEnabled(false);
						new_rule_template_menu_item.setEnabled(true);
						new_state_rule_template_menu_item.setEnabled(false);
						new_subparticle_template_menu_item.setEnabled(false);
						new_bondsite_template_menu_item.setEnabled(false);
						copy_menu_item.setEnabled(false);
						paste_menu_item.setEnabled(false);
						delete_menu_item.setEnabled(true);
		            }
		            else if ((selected instanceof SimParticleTemplate) ||
		            		 (selected instanceof SimRuleTemplate) ||
		            		 (selected instanceof SimStateRuleTemplate) ||
		            		 (selected instanceof SimSubStateRule) ||
		            		 (selected instanceof SimSubParticle) ||
		            		 (selected instanceof SimBondSite)) {
		            	// Particles, rules, state rules, sub-state rules, sub-particles and bond
		            	// sites can only be deleted from this menu.
		            	new_object_template_menu_item.setEnabled(false);
						new_particle_template_menu_item.setEnabled(false);
						new_bond_template_menu_item.setEnabled(false);
						new_rule_template_menu_item.setEnabled(false);
						new_state_rule_template_menu_item.setEnabled(false);
						new_subparticle_template_menu_item.setEnabled(false);
						new_bondsite_template_menu_item.setEnabled(false);
						copy_menu_item.setEnabled(false);
						paste_menu_item.setEnabled(false);
						delete_menu_item.setEnabled(true);
		            }
		            else {
		            	// Any other selection, including none, leaves every item disabled; the
		            	// menu is still shown.
		            	new_object_template_menu_item.setEnabled(false);
						new_particle_template_menu_item.setEnabled(false);
						new_bond_template_menu_item.setEnabled(false);
						new_rule_template_menu_item.setEnabled(false);
						new_state_rule_template_menu_item.setEnabled(false);
						new_subparticle_template_menu_item.setEnabled(false);
						new_bondsite_template_menu_item.setEnabled(false);
						copy_menu_item.setEnabled(false);
						paste_menu_item.setEnabled(false);
						delete_menu_item.setEnabled(false);
		            }
		            
		            // The menu is shown at the press location even when every item is disabled.
		            tree_popup_menu.show(evt.getComponent(), evt.getX(), evt.getY());
		        }				
			}	
		});	
	}	
	
	/**
	 * One listener instance shared by all object templates; each handler changes the tree through
	 * the inherited helpers and then calls treeDidChange so the JTree recomputes its size and
	 * repaints.
	 */
	protected SimObjectTemplate.SimObjectTemplateListener object_template_listener = 
			new SimObjectTemplate.SimObjectTemplateAdapter() {
		public void subParticleAdded(SimObjectTemplate.SimObjectTemplateEvent event) {
			SimSubParticle new_sub_particle = event.getSimSubParticle();
			addSimSubParticle(new_sub_particle);
			tree.treeDidChange();
		}
		public void subParticleRemoved(SimObjectTemplate.SimObjectTemplateEvent event) {
			SimSubParticle sub_particle = event.getSimSubParticle();
			remove(sub_particle);
			tree.treeDidChange();
		}
		public void bondSiteAdded(SimObjectTemplate.SimObjectTemplateEvent event) {
			SimBondSite new_bond_site = event.getSimBondSite();
			addSimBondSite(new_bond_site);
			tree.treeDidChange();
		}
		public void bondSiteRemoved(SimObjectTemplate.SimObjectTemplateEvent event) {
			SimBondSite bond_site = event.getSimBondSite();
			remove(bond_site);
			tree.treeDidChange();
		}
		public void subStateRuleRemoved(SimObjectTemplate.SimObjectTemplateEvent event) {
			SimSubStateRule state_rule = event.getSimSubStateRule();
			remove(state_rule);
			tree.treeDidChange();
		}
		public void subStateRuleAdded(SimObjectTemplate.SimObjectTemplateEvent event) {
			System.out.println("stateRuleAdded called");
			SimSubStateRule state_rule = event.getSimSubStateRule();
			// Unlike the other handlers, the parent node is looked up from node_mappings by the
			// event's template and passed explicitly; if that template has no mapping, the lookup
			// yields null.
			DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(event.getTemplate());
			addSimSubStateRule(state_rule, new_objects_node);
			tree.treeDidChange();
		}
	};
	
	
	/**
	 * Shared by all template files; templateAdded and templateRemoved dispatch on the template's
	 * runtime type using the same order of instanceof tests.
	 */
	protected TemplateFile.TemplateFileListener template_listener = 
			new TemplateFile.TemplateFileAdapter() {
		public void templateAdded(TemplateFile.TemplateFileEvent event) {
			if (event.getTemplate() instanceof SimObjectTemplate) {
				SimObjectTemplate new_object = (SimObjectTemplate)event.getTemplate();
				addSimObjectTemplate(new_object);
			}
			else if (event.getTemplate() instanceof SimRuleTemplate) {
				SimRuleTemplate new_rule = (SimRuleTemplate)event.getTemplate();
				addSimRuleTemplate(new_rule);
			}
			else if (event.getTemplate() instanceof SimStateRuleTemplate) {
				SimStateRuleTemplate new_state_rule = (SimStateRuleTemplate)event.getTemplate();
				addSimStateRuleTemplate(new_state_rule);
			}
			else if (event.getTemplate() instanceof SimBondTemplate) {
				SimBondTemplate new_bond = (SimBondTemplate)event.getTemplate();
				addSimBondTemplate(new_bond);
			}
			else if (event.getTemplate() instanceof SimParticleTemplate) {
				SimParticleTemplate new_particle = (SimParticleTemplate)event.getTemplate();
				addSimParticleTemplate(new_particle);
			}	
			
			// treeDidChange runs even when no branch matched, so an unrecognised template type
			// adds nothing but still triggers a relayout.
			tree.treeDidChange();
		}
		
		public void templateRemoved(TemplateFile.TemplateFileEvent event) {
			if (event.getTemplate() instanceof SimObjectTemplate) {
				SimObjectTemplate object = (SimObjectTemplate)event.getTemplate();
				remove(object);
			}
			else if (event.getTemplate() instanceof SimRuleTemplate) {
				SimRuleTemplate rule = (SimRuleTemplate)event.getTemplate();
				remove(rule);
			}
			else if (event.getTemplate() instanceof SimStateRuleTemplate) {
				SimStateRuleTemplate state_rule = (SimStateRuleTemplate)event.getTemplate();
				remove(state_rule);
			}
			else if (event.getTemplate() instanceof SimBondTemplate) {
				SimBondTemplate bond = (SimBondTemplate)event.getTemplate();
				remove(bond);
			}
			else if (event.getTemplate() instanceof SimParticleTemplate) {
				SimParticleTemplate particle = (SimParticleTemplate)event.getTemplate();
				remove(particle);
			}	

			// As in templateAdded, relayout happens whether or not a branch removed anything.
			tree.treeDidChange();
		}
	};
	
	/**
	 * Menu components created in initTreePopupMenu and re-enabled on each right-click by the mouse
	 * listener.
	 */
	JPopupMenu tree_popup_menu;
	JMenu new_submenu;
	JMenuItem new_object_template_menu_item;
	JMenuItem new_particle_template_menu_item;
	JMenuItem new_bond_template_menu_item;
	JMenuItem new_rule_template_menu_item;
	JMenuItem new_state_rule_template_menu_item;
	JMenuItem new_subparticle_template_menu_item;
	JMenuItem new_bondsite_template_menu_item;
	
	JMenuItem cut_menu_item;
	JMenuItem copy_menu_item;
	JMenuItem paste_menu_item;
	JMenuItem delete_menu_item;

}
