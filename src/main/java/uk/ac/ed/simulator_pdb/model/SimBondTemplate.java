/*
 * Keeps an ordered list of rule templates for one kind of bond and notifies listeners when it
 * changes. Adding or removing a rule first updates the list, then sends ruleAdded or ruleRemoved
 * to the registered listeners, and then fires the general change event inherited from
 * TemplateFileObject. SimBond reads getRuleTemplates only in its constructor and builds one
 * SimRule per entry, so bonds created earlier do not pick up later edits.
 */
package uk.ac.ed.simulator_pdb.model;

import java.util.ArrayList;
import java.util.EventObject;

public class SimBondTemplate extends TemplateFileObject {
    /**
     * Carries both the bond template that changed and the rule template that was added or removed;
     * the EventObject source is that same bond template.
     */
    public static class SimBondTemplateEvent extends EventObject {
	    private SimBondTemplate template;
	    private SimRuleTemplate rule;

	    public SimBondTemplateEvent(SimBondTemplate template, SimRuleTemplate rule) {
	        super(template);
		this.template = template;
		this.rule = rule;
	    }

	    public SimBondTemplate getTemplate() {
		return template;
	    }

	    public SimRuleTemplate getSimRuleTemplate() {
		return rule;
	    }
    }

    public interface SimBondTemplateListener {
	public void ruleAdded(SimBondTemplateEvent e);
	public void ruleRemoved(SimBondTemplateEvent e);
    }

    /**
     * The methods are empty, so a subclass overrides only the callbacks it needs.
     */
    public static class SimBondTemplateAdapter implements SimBondTemplateListener {
    	public void ruleAdded(SimBondTemplateEvent e) {}
		public void ruleRemoved(SimBondTemplateEvent e) {}
    }

    private ArrayList bond_template_listeners;
    private ArrayList rule_templates;

    public SimBondTemplate(String id) {
    super(id);
	rule_templates = new ArrayList();
	bond_template_listeners = new ArrayList();
    }

    public void addBondTemplateListener(SimBondTemplateListener listener) {
	bond_template_listeners.add(listener);
    }

    public void removeBondTemplateListener(SimBondTemplateListener listener) {
	bond_template_listeners.remove(listener);
    }

    /* Adds the SimRuleTemplate to the rule list */
    public void addRuleTemplate(SimRuleTemplate rule_template) {
	// Nothing is checked before appending, so the same rule template can appear more than once.
	rule_templates.add(rule_template);
	fireRuleAddedEvent(rule_template);
	fireTemplateFileObjectChangedEvent(this);
	return;
    }

    /* Removes the SimRuleTemplate from the rule list */
    public void removeRuleTemplate(SimRuleTemplate rule_template) {
	// ArrayList.remove drops only the first matching entry, and both events still fire when the
	// rule was not in the list.
	rule_templates.remove(rule_template);
	fireRuleRemovedEvent(rule_template);
	fireTemplateFileObjectChangedEvent(this);
	return;
    }

    protected void fireRuleAddedEvent(SimRuleTemplate new_sim_rule) {
	SimBondTemplateEvent event = new SimBondTemplateEvent(this, new_sim_rule);
	// Listeners are copied to an array first, so one can add or remove listeners during dispatch
	// without disturbing the loop.
	Object[] temp_listeners = bond_template_listeners.toArray();
	for(int i=0; i < temp_listeners.length; i++) {
	    SimBondTemplateListener listener = (SimBondTemplateListener) temp_listeners[i];
	    listener.ruleAdded(event);
	}
	return;
    }

    protected void fireRuleRemovedEvent(SimRuleTemplate new_sim_rule) {
	SimBondTemplateEvent event = new SimBondTemplateEvent(this, new_sim_rule);
	Object[] temp_listeners = bond_template_listeners.toArray();
	for(int i=0; i < temp_listeners.length; i++) {
	    SimBondTemplateListener listener = (SimBondTemplateListener) temp_listeners[i];
	    listener.ruleRemoved(event);
	}
	return;
    }

    /* Returns true if the rule exists in this object*/
    public boolean containsRuleTemplate(SimRuleTemplate rule_template) {
	for(int i=0; i < rule_templates.size(); i++) {
	    // Matching is by object identity, not equals, so an equal but distinct rule template is
	    // not found.
	    if (rule_templates.get(i) == rule_template) {
		return true;
	    }
	}
	return false;
    }

    /* Returns an array of SimRuleTemplates for this template*/
    public SimRuleTemplate[] getRuleTemplates() {
	// Returns a new array in insertion order on each call, so callers may change it freely.
	return (SimRuleTemplate[]) rule_templates.toArray(new SimRuleTemplate[0]);
    }

}
