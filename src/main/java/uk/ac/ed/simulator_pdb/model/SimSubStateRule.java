/*
 * Links a state rule template to the object template that holds it; toString shows the rule
 * template's own text.
 */
package uk.ac.ed.simulator_pdb.model;

public class SimSubStateRule {
	
	private SimObjectTemplate parent;
	private SimStateRuleTemplate ruleTemplate;
	
	public SimSubStateRule(SimStateRuleTemplate rule, SimObjectTemplate parent) {
		this.ruleTemplate = rule;
		this.parent = parent;
	}
	
	public SimStateRuleTemplate getRuleTemplate() {
		return ruleTemplate;
	}
	
	public void setStateRuleTemplate(SimStateRuleTemplate template) {
		this.ruleTemplate = template;
	}
	
	public SimObjectTemplate getParent() {
		return parent;
	}
	
	public void setParent(SimObjectTemplate parent) {
		this.parent = parent;
	}

	public String toString() {
		return ruleTemplate.toString();
	}
	
}
