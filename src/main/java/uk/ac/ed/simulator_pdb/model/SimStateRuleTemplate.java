/*
 * Stores a state rule's if clauses, its change probability and the id of the template to change
 * to. Clause edits and setRule notify listeners, while the separate setters for the id and the
 * probability do not.
 */
package uk.ac.ed.simulator_pdb.model;

import java.util.ArrayList;

public class SimStateRuleTemplate extends TemplateFileObject {
	
	private ArrayList<String> if_clauses;
	private double changeProbability;
	private String otherTemplateID;

    public SimStateRuleTemplate(String id) {
    	super(id);
    	
    	// At the default of 0 the rule never fires, since SimStateRule needs a draw strictly below
    	// it.
    	changeProbability = 0;
    	if_clauses = new ArrayList<String>();
    	otherTemplateID = null;
    	
    }
    
    public String[] getIfClauses() {
    	return if_clauses.toArray(new String[0]);
    }
    
    public void addIfClause(String clause) {
    	if_clauses.add(clause);
        fireTemplateFileObjectChangedEvent(this);
    }
    
    public void removeIfClause(String clause) {
    	if_clauses.remove(clause);
    	fireTemplateFileObjectChangedEvent(this);
    }
    
    /**
     * Clauses are appended to any already held, and id becomes the target template id.
     */
    public void setRule(String id, String[] if_c, double cp) {
	    
    	for(int i=0; i < if_c.length; i++) {
			if_clauses.add(if_c[i]);
		}
	    
	    otherTemplateID = id;
	    
	    changeProbability = cp;
	    
	    fireTemplateFileObjectChangedEvent(this);
	    
	}
    
    public void setOtherTemplateID(String id) {
    	otherTemplateID = id;
    }
    
    public String getOtherTemplateID() {
    	return otherTemplateID;
    }
    
    public double getChangeProbability() {
    	return changeProbability;
    }
    
    public void setChangeProbability(double d) {
    	changeProbability = d;
    }
    
}
