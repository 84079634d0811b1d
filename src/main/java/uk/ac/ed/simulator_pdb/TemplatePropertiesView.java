/*
 * Shows the properties of whatever is selected in the template tree. The constructor builds the
 * panel for each kind of template object and then subscribes to selection changes on the template
 * model. Each change is routed by the selected object's runtime type to the matching setObject
 * overload. A null selection clears the view.
 */
package uk.ac.ed.simulator_pdb;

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

public class TemplatePropertiesView extends PropertiesView {

	public TemplatePropertiesView(Model model) {
		super(model);

		initTemplateFilePanel();
		initPDBFilePanel();
		initRuleTemplatePanel();
		initStateRuleTemplatePanel();
		initBondTemplatePanel();
		initBondSitePanel();
		initParticleTemplatePanel();
		initSubParticlePanel();
		initObjectTemplatePanel();

		// The listener is attached only after every panel has been initialised, so the first
		// selection event already finds the panels in place.
		initModelListener();
	}

	private void initModelListener() {

		// The instanceof chain narrows the selected object so that Java picks the setObject
		// overload for that type at compile time. A selected type that matches no branch leaves
		// the view showing the previous object.
		model.getTemplates().addSelectedObjectListener(new TemplateBuilderModel.SelectedObjectAdapter() {

			@Override
			public void selectedObjectChanged(
					TemplateBuilderModel.SelectedObjectEvent event) {

				if (event.getSelectedObject() instanceof TemplateFile) {
					setObject((TemplateFile) event.getSelectedObject());
				}
				else if (event.getSelectedObject() instanceof PDBFile) {
					setObject((PDBFile) event.getSelectedObject());
				}
				else if (event.getSelectedObject() instanceof SimRuleTemplate) {
					setObject((SimRuleTemplate) event.getSelectedObject());
				}
				else if (event.getSelectedObject() instanceof SimStateRuleTemplate) {
					setObject((SimStateRuleTemplate) event.getSelectedObject());
				}
				else if (event.getSelectedObject() instanceof SimSubStateRule) {
					// A sub state rule has no panel of its own, so its underlying rule template is
					// shown instead.
					setObject(((SimSubStateRule) event.getSelectedObject()).getRuleTemplate());
				}
				else if (event.getSelectedObject() instanceof SimBondTemplate) {
					setObject((SimBondTemplate) event.getSelectedObject());
				}
				else if (event.getSelectedObject() instanceof SimParticleTemplate) {
					setObject((SimParticleTemplate) event.getSelectedObject());
				}
				else if (event.getSelectedObject() instanceof SimObjectTemplate) {
					setObject((SimObjectTemplate) event.getSelectedObject());
				}				
				else if (event.getSelectedObject() instanceof SimSubParticle) {
					setObject((SimSubParticle) event.getSelectedObject());
				}				
				else if (event.getSelectedObject() instanceof SimBondSite) {
					setObject((SimBondSite) event.getSelectedObject());
				}				
				else if (event.getSelectedObject() == null) {
					clearObject();
				}
			}
		});	
	}
}
