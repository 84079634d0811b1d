package uk.ac.ed.simulator_pdb;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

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

/**
    Controller is the glue that makes the view and model act as
    a single application.
*/
public class TemplatePropertiesController extends PropertiesController
{
	/**
	 * Controller initialisation: adds event handlers to the view. 
	 */
	public TemplatePropertiesController(Model model, PropertiesView view)
	{
		// The super call must come first. Every handler added below reads the model and view
		// fields it sets up.
		super(model, view);
		initEventHandlers();
	}

	/**
	 * Set up view event handlers for events relevant to the template properties section of the view.
	 */
	private void initEventHandlers()
	{
		//Event handler for the PDBFile template type chooser combobox
		view.pdbfile_type_combobox.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					String type = (String)view.pdbfile_type_combobox.getSelectedItem();
					PDBFile pdb_file = (PDBFile)model.getTemplates().getSelectedObject();
					// The combobox labels map to types: "Atoms" sets ATOMS and "Amino Acids" sets
					// AMINO_ACIDS. Any other label leaves the type unchanged. The cast assumes a
					// PDBFile is the selected template whenever this combobox fires.
					if(type.equals("Atoms"))
						pdb_file.setType(PDBFile.ATOMS);
					else if(type.equals("Amino Acids"))
						pdb_file.setType(PDBFile.AMINO_ACIDS);
				}
			}
		);
		//Event handler for PDBFile template clustering checkbox
		view.pdbfile_clustered_checkbox.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					PDBFile pdb_file = (PDBFile)model.getTemplates().getSelectedObject();
					pdb_file.setClustered(view.pdbfile_clustered_checkbox.isSelected());
				}
			}
		);
		//Event listener for PDBFile file clustering number of clusters field
		view.pdbfile_number_of_cluster.addChangeListener(
			new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt)
				{
					PDBFile pdb_file = (PDBFile)model.getTemplates().getSelectedObject();
					// The spinner value must be an Integer for this cast to succeed.
					pdb_file.setNumberOfClusters((Integer)view.pdbfile_number_of_cluster.getValue());
				}
			}
		);
		//Event handler for the object template id text field (such fields all
		//have very similar event handlers, each associated with a different
		//template field).
		view.object_template_id_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					String id = view.object_template_id_text_field.getText();
					SimObjectTemplate template = (SimObjectTemplate) model.getTemplates().getSelectedObject();
					// setId runs only when isIdOk accepts the text. Otherwise the id is unchanged,
					// an error is shown, and the field keeps the rejected text.
					if(template.isIdOk(id)) {
						template.setId(id);
					} else {
						view.idErrorMessage();
					}
				}
			}
		);
		//Event handler for the subParticle template position text field. Such
		//fields all have very similar event handlers.
		view.subparticle_position_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					Vector3d pos = (Vector3d)view.subparticle_position_text_field.getValue();
					SimSubParticle template = (SimSubParticle)model.getTemplates().getSelectedObject();
					template.setPosition(pos);
				}
			}
		);
		//Event handler for the subParticle template orientation text field. Such
		//fields all have very similar event handlers.
		view.subparticle_orientation_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					Quat4d orient = (Quat4d)view.subparticle_orientation_text_field.getValue();
					SimSubParticle template = (SimSubParticle)model.getTemplates().getSelectedObject();
					template.setOrientation(orient);
				}
			}
		);
		//Event handler for the bondSite template position text field. Such
		//fields all have very similar event handlers.
		view.bondsite_position_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					Vector3d pos = (Vector3d)view.bondsite_position_text_field.getValue();
					SimBondSite template = (SimBondSite)model.getTemplates().getSelectedObject();
					template.setPosition(pos);
				}
			}
		);
		//Event handler for the bondSite template orientation text field. Such
		//fields all have very similar event handlers.
		view.bondsite_orientation_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					Quat4d orient = (Quat4d)view.bondsite_orientation_text_field.getValue();
					SimBondSite template = (SimBondSite)model.getTemplates().getSelectedObject();
					template.setOrientation(orient);
				}
			}
		);
		//Event handler for the particle template id text field. Such
		//fields all have very similar event handlers.
		view.particle_template_id_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					String id = view.particle_template_id_text_field.getText();
					SimParticleTemplate template = (SimParticleTemplate) model.getTemplates().getSelectedObject();
					if(template.isIdOk(id)) {
						template.setId(id);
					} else {
						view.idErrorMessage();
					}
				}
			}
		);
		//Event handler for the particle template mass text field. Such
		//fields all have very similar event handlers.
		view.particle_template_mass_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// Casting to Number accepts any numeric value the formatter produces. The
					// radius, height, width and breadth fields instead require a Float.
					double mass = ((Number)view.particle_template_mass_text_field.getValue()).doubleValue();
					SimParticleTemplate template = (SimParticleTemplate) model.getTemplates().getSelectedObject();
					template.setMass(mass);
				}
			}
		);
		//Event handler for the particle template transparency text field. Such
		//fields all have very similar event handlers.
		view.particle_template_transparency_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					float alpha = ((Number)view.particle_template_transparency_text_field.getValue()).floatValue();
					SimParticleTemplate template = (SimParticleTemplate) model.getTemplates().getSelectedObject();
					template.setAlpha(alpha);
				}
			}
		);
		//Event handler for the particle template shape combo box. Such
		//comboboxes all have very similar event handlers.
		view.particle_template_shape_combobox.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					String new_shape_name = (String)view.particle_template_shape_combobox.getSelectedItem();
					SimParticleTemplate template = (SimParticleTemplate)model.getTemplates().getSelectedObject();
					// Dimensions are reset to the shape's defaults only when the shape actually
					// changes, so re-choosing the current shape keeps any edited dimensions. A
					// name other than sphere, cylinder or cuboid changes nothing.
					if(!new_shape_name.equals(template.getShapeName()))
					{
						if(new_shape_name.equals("sphere"))
							template.setShape(new_shape_name, SimParticleTemplate.DEFAULT_SPHERE_DIMENSIONS);
						else if(new_shape_name.equals("cylinder"))
							template.setShape(new_shape_name, SimParticleTemplate.DEFAULT_CYLINDER_DIMENSIONS);
						else if(new_shape_name.equals("cuboid"))
							template.setShape(new_shape_name, SimParticleTemplate.DEFAULT_CUBOID_DIMENSIONS);
					}
				}
			}
		);
		//Event handler for the particle template radius text field. Such
		//fields all have very similar event handlers.
		view.particle_template_radius_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					float new_radius = ((Float)view.particle_template_radius_text_field.getValue()).floatValue();
					SimParticleTemplate template = (SimParticleTemplate)model.getTemplates().getSelectedObject();
					// The whole dimensions array is written back through setShapeDimensions, so
					// the change goes through the setter however the getter hands out the array.
					float[] dimensions = template.getShapeDimensions();
					// Index 0 is the slot the radius field edits.
					dimensions[0] = new_radius;
					template.setShapeDimensions(dimensions);
				}
			}
		);
		//Event handler for the particle template height text field. Such
		//fields all have very similar event handlers.
		view.particle_template_height_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					float new_height = ((Float)view.particle_template_height_text_field.getValue()).floatValue();
					SimParticleTemplate template = (SimParticleTemplate)model.getTemplates().getSelectedObject();
					float[] dimensions = template.getShapeDimensions();
					// Index 1 is the slot the height field edits.
					dimensions[1] = new_height;
					template.setShapeDimensions(dimensions);
				}
			}
		);
		//Event handler for the particle template width text field. Such
		//fields all have very similar event handlers.
		view.particle_template_width_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					float new_width = ((Float)view.particle_template_width_text_field.getValue()).floatValue();
					SimParticleTemplate template = (SimParticleTemplate)model.getTemplates().getSelectedObject();
					float[] dimensions = template.getShapeDimensions();
					// The width field edits index 0, the same slot the radius field writes.
					dimensions[0] = new_width;
					template.setShapeDimensions(dimensions);
				}
			}
		);
		//Event handler for the particle template breadth text field. Such
		//fields all have very similar event handlers.
		view.particle_template_breadth_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					float new_breadth = ((Float)view.particle_template_breadth_text_field.getValue()).floatValue();
					SimParticleTemplate template = (SimParticleTemplate)model.getTemplates().getSelectedObject();
					float[] dimensions = template.getShapeDimensions();
					// Index 2 is the slot the breadth field edits.
					dimensions[2] = new_breadth;
					template.setShapeDimensions(dimensions);
				}
			}
		);
		//Event handler for the particle template colour editor dialog.
		view.particle_template_color_editor.addOKButtonActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					Color c = view.particle_template_color_editor.getColor();
					// The Color3f(Color) constructor scales 0-255 components to 0.0-1.0. For
					// example, (255, 128, 0) becomes (1.0, about 0.502, 0.0).
					Color3f color = new Color3f(c);
					SimParticleTemplate template = (SimParticleTemplate)model.getTemplates().getSelectedObject();
					template.setColour(color);
				}
			}
		);
		//Event handler for the bond template id text field. Such
		//fields all have very similar event handlers.
		view.bond_template_id_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					String id = view.bond_template_id_text_field.getText();
					SimBondTemplate template = (SimBondTemplate) model.getTemplates().getSelectedObject();
					if(template.isIdOk(id)) {
						template.setId(id);
					} else {
						view.idErrorMessage();
					}
				}
			}
		);
		//Event handler for bond template new rule add button. Such
		//buttons have very similar event handlers.
		view.bond_template_new_rule_button.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					SimBondTemplate bondTemplate = (SimBondTemplate)model.getTemplates().getSelectedObject();
					TemplateFile templateFile = bondTemplate.getTemplateFile();
					// A null result means no rule was picked, so the bond template is left
					// unchanged.
					SimRuleTemplate new_rule = View.selectSimRuleTemplate(templateFile);
					if(new_rule != null)
						bondTemplate.addRuleTemplate(new_rule);
				}
			}
		);
		//Event handler for bond template rule remove button. Such
		//buttons have very similar event handlers.
		view.bond_template_remove_rule_button.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					int selected_index = view.bond_template_rules.getSelectedIndex();
					SimBondTemplate bondTemplate = (SimBondTemplate)model.getTemplates().getSelectedObject();
					// With no rule row selected there is nothing to remove.
					if(!view.bond_template_rules.isSelectionEmpty())
					{
						SimRuleTemplate ruleTemplate = (SimRuleTemplate)view.bond_template_rules_model.getElementAt(selected_index);
						bondTemplate.removeRuleTemplate(ruleTemplate);
					}
				}
			}
		);
		//Event handler for the rule template id text field. Such
		//fields all have very similar event handlers.
		view.rule_template_id_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					String id = view.rule_template_id_text_field.getText();
					SimRuleTemplate template = (SimRuleTemplate) model.getTemplates().getSelectedObject();
					if(template.isIdOk(id)) {
						template.setId(id);
					} else {
						view.idErrorMessage();
					}
				}
			}
		);
		//Event handler for the rule template type combobox. Such
		//comboboxes all have very similar event handlers.
		view.rule_template_type_combobox.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// The combobox index is used directly as the type code, so the order of the
					// items must match the codes setType expects.
					int type = view.rule_template_type_combobox.getSelectedIndex();
					SimRuleTemplate template = (SimRuleTemplate) model.getTemplates().getSelectedObject();
					template.setType(type);
				}
			}
		);
		//Event handler for the "if" clause text field: adds a new clause, or
		//replaces (or removes, if the text is blank) the selected one.
		view.rule_template_if_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					String new_if = view.rule_template_if_text_field.getText();
					int selected_index = view.rule_template_ifs.getSelectedIndex();
					SimRuleTemplate ruleTemplate = (SimRuleTemplate)model.getTemplates().getSelectedObject();
					// With no clause selected, the text is always added as a new clause, even when
					// it is blank. With a clause selected, blank text deletes it and any other
					// text replaces it.
					if(view.rule_template_ifs.isSelectionEmpty())
						ruleTemplate.addIfClause(new_if);
					else
					{
						if(new_if.trim().equals(""))
						{
							ruleTemplate.removeIfClause((String)view.rule_template_ifs_model.getElementAt(selected_index));
						}
						else
						{
							String old_if = (String)view.rule_template_ifs_model.getElementAt(selected_index);
							// A replacement is a remove followed by an add. The new clause lands
							// wherever addIfClause places it, not necessarily at the old position.
							ruleTemplate.removeIfClause(old_if);
							ruleTemplate.addIfClause(new_if);
						}
					}
					// Selection and text are cleared so that the next entry starts as a fresh add
					// rather than editing the old row.
					view.rule_template_ifs.clearSelection();
					view.rule_template_if_text_field.setText("");
				}
			}
		);
		//Event handler for the "if" clause remove button. Such buttons have very
		//similar event handlers.
		view.rule_template_remove_if_button.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// The text field is cleared whether or not a clause is selected.
					view.rule_template_if_text_field.setText("");
					int selected_index = view.rule_template_ifs.getSelectedIndex();
					if(!view.rule_template_ifs.isSelectionEmpty())
					{
						SimRuleTemplate ruleTemplate = (SimRuleTemplate)model.getTemplates().getSelectedObject();
						ruleTemplate.removeIfClause((String)view.rule_template_ifs_model.getElementAt(selected_index));
					}
				}
			}
		);
		//Event handler for the Likelyhood probability text field. Such fields have very
		//similar event handlers.
		view.rule_template_prob_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// Both the probability and time fields are read, so pressing Enter in either
					// one commits the pair as a single likelihood. Both values must be Doubles.
					double new_likely_prob = ((Double)view.rule_template_prob_text_field.getValue()).doubleValue();
					double new_likely_time = ((Double)view.rule_template_time_text_field.getValue()).doubleValue();
					SimRuleTemplate ruleTemplate = (SimRuleTemplate)model.getTemplates().getSelectedObject();
					if(view.rule_template_likelyhoods.isSelectionEmpty())
						ruleTemplate.addLikelyhood(new_likely_prob, new_likely_time);
					else
					{
						// An edit is a remove of the selected likelihood followed by an add of the
						// new pair.
						ruleTemplate.removeLikelyhood((SimRuleTemplate.Likelyhood)view.rule_template_likelyhoods.getSelectedValue());
						ruleTemplate.addLikelyhood(new_likely_prob, new_likely_time);
					}
					// Clearing the selection and both fields makes the next entry an add.
					view.rule_template_likelyhoods.clearSelection();
					view.rule_template_prob_text_field.setText("");
					view.rule_template_time_text_field.setText("");
				}
			}
		);
		//Event handler for the Likelyhood time text field. Such fields have very
		//similar event handlers.
		view.rule_template_time_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// This mirrors the probability field handler, so committing from either field
					// has the same effect.
					double new_likely_prob = ((Double)view.rule_template_prob_text_field.getValue()).doubleValue();
					double new_likely_time = ((Double)view.rule_template_time_text_field.getValue()).doubleValue();
					SimRuleTemplate ruleTemplate = (SimRuleTemplate)model.getTemplates().getSelectedObject();
					if(view.rule_template_likelyhoods.isSelectionEmpty())
						ruleTemplate.addLikelyhood(new_likely_prob, new_likely_time);
					else
					{
						ruleTemplate.removeLikelyhood((SimRuleTemplate.Likelyhood)view.rule_template_likelyhoods.getSelectedValue());
						ruleTemplate.addLikelyhood(new_likely_prob, new_likely_time);
					}
					view.rule_template_likelyhoods.clearSelection();
					view.rule_template_prob_text_field.setText("");
					view.rule_template_time_text_field.setText("");
				}
			}
		);
		//Event handler for rule template likelyhood remove button. Such buttons have very
		//similar event handlers.
		view.rule_template_remove_likelyhood_button.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					view.rule_template_prob_text_field.setText("");
					view.rule_template_time_text_field.setText("");
					SimRuleTemplate ruleTemplate = (SimRuleTemplate)model.getTemplates().getSelectedObject();
					// The selected likelihood is passed as it stands, and the fields are cleared
					// first in every case.
					ruleTemplate.removeLikelyhood((SimRuleTemplate.Likelyhood)view.rule_template_likelyhoods.getSelectedValue());
				}
			}
		);
		// StateRuleTemplate listeners
		//Event handler for the state rule template id text field. Such
		//fields all have very similar event handlers. This handler also
		//functions for ruleSubRule, as these should be identical.
		view.state_rule_template_id_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					String id = view.state_rule_template_id_text_field.getText();
					// getSelectedStateRuleTemplate returns null unless a state rule or a sub state
					// rule is selected. This handler assumes one of them is.
					SimStateRuleTemplate template = getSelectedStateRuleTemplate();
					if(template.isIdOk(id)) {
						template.setId(id);
					} else {
						view.idErrorMessage();
					}
				}
			}
		);
		//Event handler for the state rule template other id text field. Such
		//fields all have very similar event handlers.
		view.state_rule_template_other_id_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					String id = view.state_rule_template_other_id_field.getText();
					SimStateRuleTemplate template = getSelectedStateRuleTemplate();
					// The other template id is stored as typed, without the isIdOk check the
					// own-id handlers apply.
					template.setOtherTemplateID(id);
				}
			}
		);
		//Event handler for the state rule template "if" clause text field. Such fields have very
		//similar event handlers. This handler is also used by rule subrule, as these are identical.
		view.state_rule_template_if_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					String new_if = view.state_rule_template_if_text_field.getText();
					int selected_index = view.state_rule_template_ifs.getSelectedIndex();
					SimStateRuleTemplate stateRuleTemplate = getSelectedStateRuleTemplate();
					// The same add, delete or replace rules as the rule template "if" field apply
					// here.
					if(view.state_rule_template_ifs.isSelectionEmpty()) {
						stateRuleTemplate.addIfClause(new_if);
					}
					else
					{
						if(new_if.trim().equals(""))
						{
							stateRuleTemplate.removeIfClause((String)view.state_rule_template_ifs_model.getElementAt(selected_index));
						}
						else
						{
							String old_if = (String)view.state_rule_template_ifs_model.getElementAt(selected_index);
							stateRuleTemplate.removeIfClause(old_if);
							stateRuleTemplate.addIfClause(new_if);
						}
					}
					view.state_rule_template_ifs.clearSelection();
					view.state_rule_template_if_text_field.setText("");
				}
			}
		);
		//Event handler for the state rule template "if" clause remove button. Such buttons have very
		//similar event handlers. This handler is also used by rule subrule, as these are identical.
		view.state_rule_template_remove_if_button.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					view.state_rule_template_if_text_field.setText("");
					int selected_index = view.state_rule_template_ifs.getSelectedIndex();
					if(!view.state_rule_template_ifs.isSelectionEmpty())
					{
						SimStateRuleTemplate ruleTemplate = getSelectedStateRuleTemplate();
						// Only runs when a clause row is selected, so selected_index is never -1
						// here.
						ruleTemplate.removeIfClause((String)view.state_rule_template_ifs_model.getElementAt(selected_index));
					}
				}
			}
		);
		//Event handler for the StateRule probability text field. This handler
		//also functions for StateSubRuleTemplate, as these should be identical.
		view.state_rule_template_prob_text_field.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					double new_prob = ((Double)view.state_rule_template_prob_text_field.getValue()).doubleValue();
					SimStateRuleTemplate ruleTemplate = getSelectedStateRuleTemplate();
					// The probability is passed as entered, with no range check in this handler.
					ruleTemplate.setChangeProbability(new_prob);
				}
			}
		);
	}

	/**
	 * Returns the SimStateRuleTemplate currently selected by the
	 * user, or null if no SimStateRuleTemplate is selected.
	 */
	private SimStateRuleTemplate getSelectedStateRuleTemplate()
	{
		// Stays null when the selection is neither a state rule nor a sub state rule.
		SimStateRuleTemplate stateRuleTemplate = null;
		Object selected = model.getTemplates().getSelectedObject();
		if (selected instanceof SimStateRuleTemplate)
		{
			stateRuleTemplate = (SimStateRuleTemplate) selected;
		} else if(selected instanceof SimSubStateRule) {
			SimSubStateRule subRule = (SimSubStateRule) selected;
			stateRuleTemplate = subRule.getRuleTemplate();
		}
		return stateRuleTemplate;
	}

}
