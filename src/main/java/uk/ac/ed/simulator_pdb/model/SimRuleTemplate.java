/*
 * Holds a bond rule's definition: a type code, its if clause strings and a list of probability
 * points over time. After each change made through the add, remove, setRule and setType methods it
 * notifies listeners via fireTemplateFileObjectChangedEvent. getProbabilityAtTime turns the points
 * into a probability for a given time by holding a value or interpolating linearly between two
 * neighbouring points.
 */
package uk.ac.ed.simulator_pdb.model;

import java.util.ArrayList;

public class SimRuleTemplate extends TemplateFileObject {
	
	public static final int ADD = 0;
	public static final int BLOCK = 1;
	public static final int DROP = 2;
	
	/**
	 * Expected to hold ADD, BLOCK or DROP; nothing here checks the value.
	 */
	private int type;
    private ArrayList<String> if_clauses;
    private ArrayList<Likelyhood> likelyhoods;

    /**
     * One point of the probability curve read by getProbabilityAtTime.
     */
    public class Likelyhood {
    	
    	public double probability;
    	public double time;
    	
    	public Likelyhood(double p, double t) {
    		probability = p;
    		time = t;
    	}
    	
    	public String toString() {
    		return probability + " probability at " + time;
    	}
    	
    }
    
    public SimRuleTemplate(String id) {
    	super(id);
    	if_clauses = new ArrayList<String>();
    	likelyhoods = new ArrayList<Likelyhood>();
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
     * Clauses are appended to those already held rather than replacing them.
     */
    public void setRule(int type, String[] if_c) {
    	this.type = type;
	    for(int i=0; i < if_c.length; i++) {
			if_clauses.add(if_c[i]);
		}
	    fireTemplateFileObjectChangedEvent(this);
	}
    
    public void setType(int type) {
    	this.type = type;
    	fireTemplateFileObjectChangedEvent(this);
    }
    
    public int getType() {
    	return type;
    }
    
    public void addLikelyhood(double p, double t) {
    	likelyhoods.add(new Likelyhood(p, t));
    	fireTemplateFileObjectChangedEvent(this);
    }
    
    public void removeLikelyhood(Likelyhood lh) {
    	likelyhoods.remove(lh);
    	fireTemplateFileObjectChangedEvent(this);
    }
    
    public Likelyhood[] getLikelyhoods() {
    	return likelyhoods.toArray(new Likelyhood[0]);
    }
    
    /**
     * Points must be in ascending time order, since the scan stops at the first point later than
     * time. With no points the result is 1, and with one point it is that point's probability at
     * any time. With two or more points, a negative time gives 0, a time before the first point
     * gives 1, and a time at or after the last point gives the last probability. Example: points
     * 0.2 at 10 and 0.6 at 20 with time 15 give test 1 and 0.4*(5/10)+0.2 = 0.4.
     */
    public double getProbabilityAtTime(double time) {
	    
    	if(likelyhoods.size() == 0) {
	    	return 1;
	    } else if(likelyhoods.size() == 1) {
	    	return likelyhoods.get(0).probability;
	    } else if(time < 0) {
	    	return 0;
	    }
	    
	    int test = 0;
	    
	    for(int i=0;i<likelyhoods.size();i++) {
	    	if(likelyhoods.get(i).time <= time) {
	    		test++;
	    	} else {
	    		break;
	    	}
	    }
	    
	    if(test == 0) {
	    	return 1;
	    } else if(test == likelyhoods.size()) {
	    	return likelyhoods.get(test-1).probability;
	    }
	    
	    // set t1 and t2 to be the times of the two likelyhoods that bound 'time'
	    // i.e., t1 <= time < t2
	    double t2 = likelyhoods.get(test).time;
	    double t1 = likelyhoods.get(test-1).time;
	    
	    // set y1 and y2 to be the probabilities associated with t1 and t2 respectively 
	    double y2 = likelyhoods.get(test).probability;
	    double y1 = likelyhoods.get(test-1).probability;
	    
	    double dt = t2 - t1;
	    double dy = y2 - y1;
	    
	    // find probability at time 
	    return ((dy*((time - t1)/dt)) + y1);
	    
    }
    
}
