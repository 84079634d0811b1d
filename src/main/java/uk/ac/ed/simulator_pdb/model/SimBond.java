package uk.ac.ed.simulator_pdb.model;

import java.util.ArrayList;
import java.util.Random;

import javax.vecmath.Matrix4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import uk.ac.ed.java3d_handler.Java3DDebug;

/**
 * A bond placed on a simulated object. It holds its own copies of the template's rules and links
 * to at most one other bond at a time.
 */
public class SimBond {
    private SimBondTemplate template;
    private SimObject object;
    private ArrayList rules;
    private SimBond connected_bond;
    private Matrix4d transformation_matrix; // obj-to-sim coord matrix
    private Matrix4d inverse_transformation_matrix; // sim-to-obj coord matrix
    private Random rand;

    public SimBond(SimBond bond) {
	this(bond.template); // do not add object yet
	transformation_matrix = new Matrix4d(bond.transformation_matrix);
	inverse_transformation_matrix = new Matrix4d(bond.inverse_transformation_matrix);
	connected_bond = bond.connected_bond;
    }

    public SimBond(SimBondTemplate template) {
	this(template, new Vector3d(), new Quat4d(0,0,0,1)); // do not add object yet, placed at its origin
    }

    public SimBond(SimBondSite site) {
	this(site.getTemplate(), site.getPosition(), site.getOrientation());
    }

    public SimBond(SimBondTemplate template, Vector3d position, Quat4d orientation) {
	setTemplate(template);

	// The matrix maps object coordinates to simulation coordinates. Its inverse is stored with it
	// so later queries need not invert it again.
	transformation_matrix = new Matrix4d(Constants.IDENTITY_4D);
	transformation_matrix.set(orientation, position, 1);
	inverse_transformation_matrix = new Matrix4d(Constants.IDENTITY_4D);
	inverse_transformation_matrix.invert(transformation_matrix);

	rand = new Random();
	rules = new ArrayList();
	connected_bond = null;

	SimRuleTemplate[] rule_templates = template.getRuleTemplates();
	for(int i=0; i < rule_templates.length; i++) {
	    addRule(new SimRule(rule_templates[i]));
	}
    }

    /* Template methods */
    public SimBondTemplate getTemplate() {
	return template;
    }

    protected void setTemplate(SimBondTemplate template) {
	this.template = template;
    }

    public SimBond getConnectedBond() {
	return connected_bond;
    }

    public Vector3d getCentreOfMass() {
	Vector3d centre = new Vector3d();
	transformation_matrix.get(centre);
	return centre;
    }

    public Quat4d getOrientation() {
	Quat4d quat4d = new Quat4d();
	Java3DDebug.setQuatToMatrix(quat4d, transformation_matrix);
	return quat4d;
    }

    public Matrix4d getTransformationMatrix() {
	return new Matrix4d(transformation_matrix);
    }

    public Matrix4d getInverseTransformationMatrix() {
	return new Matrix4d(inverse_transformation_matrix);
    }

    public void setObject(SimObject object) {
	this.object = object;
    }

    public SimObject getObject() {
	return object;
    }

    public void addRule(SimRule rule) {
	// Each rule keeps a reference back to the bond that tests it.
	rules.add(rule);
	rule.setBond(this);
	return;
    }

    /* Returns an array of the SimRules of this bond */
    public SimRule[] getRules() {
	return (SimRule[]) rules.toArray(new SimRule[0]);
    }

    /**
     * Does nothing if this bond is already connected. Otherwise it queues at most one partner per
     * call, as {this, partner, "all" or "path"}, and returns at once. The search starts at a
     * random index and wraps round, so the same candidate is not always tried first.
     */
    public void update(ArrayList possible_bonding_pairs, ArrayList bonding_list, double time) {
	if (connected_bond == null) {
	    int k;
	    // Choose a starting point at random in the list
	    if (possible_bonding_pairs.size() > 0) {
		if (possible_bonding_pairs.size() == 1) {
		    k = 0;
		} else {
		    k = rand.nextInt(possible_bonding_pairs.size());
		}
		// Test the pair against the rules
		for (int i=0; i < possible_bonding_pairs.size(); i++) {
		    SimBond bond = (SimBond) possible_bonding_pairs.get((i+k)%possible_bonding_pairs.size());
		    String result1 = canBondTo(bond, time);
		    // Test the pair the other way as well
		    String result2 = bond.canBondTo(this, time);
		    // If both directions pass, queue the pair for bonding
		    if (!result1.equals("fail") && !result2.equals("fail")) {
			// The pair is "all" only when both directions agree on "all". A "path" from either
			// side lowers it to "path".
			String result = (result1.equals("all") && result2.equals("all")) ? "all" : "path";
			bonding_list.add(new Object[] {this, bond, result});
			return;
		    }
		}
	    }
	}
	// Otherwise do nothing
    }

    /**
     * Block rules forbid and add rules require; rules of any other type are ignored here.
     * Returns "fail", "path" or "all". A bond with no rules always gets "fail".
     */
    public String canBondTo(SimBond other_bond, double time) {
	boolean all_forbidden = false;
	boolean has_all = false;
	boolean has_path = false;
	for (int i=0; i < rules.size(); i++) {
	    SimRule rule = (SimRule) rules.get(i);
	    if (rule.getTemplate().getType() == SimRuleTemplate.BLOCK) {
		String result = rule.test(this, other_bond, time);
		if (result.equals("pass:all")) {
		    all_forbidden = true;
		}
	    } else if (rule.getTemplate().getType() == SimRuleTemplate.ADD) {
		String result = rule.test(this, other_bond, time);
		if (result.equals("pass:path")) {
		    has_path = true;
		} else if (result.equals("pass:all")) {
		    has_all = true;
		    has_path = true;
		}
	    }
	}
	String result = "fail";
	// A passing forbidding rule caps the result at "path", even when a required rule passed with
	// "all".
	if (all_forbidden && !has_path) { // forbidden with no required path
	    result = "fail";
	} else if (all_forbidden && has_path) { // forbidden, but the path is still allowed
	    result = "path";
	} else if (has_path && has_all) { // required rule passed fully
	    result = "all";
	} else if (has_path && !has_all) { // required rule passed for the path only
	    result = "path";
	} else if (!has_path) { // no required rule passed
	    result = "fail";
	}
	return result;
    }

    /**
     * Keeps the link symmetric. Any earlier partner of either bond is cut loose first, so no bond
     * is left pointing at one that no longer points back.
     */
    public void bondTo(SimBond other_bond) {
	if (connected_bond != null) {
	    connected_bond.connected_bond = null; // Cut this bond off
	}
	connected_bond = other_bond; // Bond the bonds together
	if (other_bond.connected_bond != null) {
	    other_bond.connected_bond.connected_bond = null; // Cut this bond off
	}
	other_bond.connected_bond = this; // Bond the bonds together
	return;
    }
    
    /**
     * Only drop rules can break a bond, and only on "pass:all". An unconnected bond never
     * breaks.
     */
    public boolean shouldBreakBond(double time) {
    	if (connected_bond != null) {
		    for (int i=0; i < rules.size(); i++) {
			SimRule rule = (SimRule) rules.get(i);
			if (rule.getTemplate().getType() == SimRuleTemplate.DROP) {
			    String result = rule.test(this, connected_bond, time);
			    if (result.equals("pass:all")) {
			    	return true;
			    }
			}
		    }
		}
		return false;
    }

    /**
     * The bond must be connected. Both ends are cleared so the link stays symmetric.
     */
    public void breakBond() {
	// Break the bond
	connected_bond.connected_bond = null;
	connected_bond = null;
    }
}
