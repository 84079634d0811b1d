/*
 * Decides whether an object changes state. Every if clause of its template must hold for the
 * object given to setSimObject, and a random draw must fall below the template's change
 * probability. test returns the template's other template id on success and null otherwise.
 * comparePath walks each clause's path from the object through indexed particles and bonds,
 * connections and owning objects. It then either counts connected bonds for compareInts or matches
 * the reached template id with compareStrings. setSimObject must be called before test, since
 * every path starts at that object.
 */
package uk.ac.ed.simulator_pdb.model;

import java.util.Random;

import uk.ac.ed.simulator_pdb.model.neuroml_handler.NeuroMLHandler;

public class SimStateRule {
	
	private SimObject simObject;
	private SimStateRuleTemplate template;
	
	private Random rand;
	
	public SimStateRule(SimStateRuleTemplate template) {
		
		// initialise
		setTemplate(template);
		rand = new Random();
		
	}
	
	public SimStateRuleTemplate getTemplate() {
		return template;
	}
	
	protected void setTemplate(SimStateRuleTemplate template) {
		this.template = template;
	}
	
	public SimObject getSimObject() {
		return simObject;
	}
	
	public void setSimObject(SimObject simObject) {
		this.simObject = simObject;
	}
	
	/**
	 * && short-circuits, so the random draw is taken only when every clause holds.
	 */
	public String test() {
		
		if(testIfs() && testProbability()) {
			// if both tests return true return the id of the new object
			return template.getOtherTemplateID();
		} else {
			// else return null as a fail state
			return null;
		}
		
	}
	
/**
 * All clauses must pass, checked from last to first. The first failing clause, or any clause with
 * fewer than three space-separated tokens, returns false.
 */
protected boolean testIfs() {
		
		// test if clauses
		String[] ifClauses = getTemplate().getIfClauses();
		for(int i=ifClauses.length-1; i >= 0; i--) {
			
			String[] data = NeuroMLHandler.split(' ', ifClauses[i]);
			
			if(data.length < 3) {
				System.out.println("error in if clause");
				return false;
			}
			
			// test object path against path in test string and compare
			// attributes with value in test string
			if(!comparePath(data, getSimObject())) {
				return false;
			}
			
		}
		
		return true;
	}
	
	/**
	 * Only "this" can start a path, and it selects the object itself; "numBonded" is recognised
	 * only while the current target is an object. Unknown tokens and non-integer indices are
	 * skipped. Example: "this.bond-0.connected.object == Foo" goes to the object's first bond,
	 * then its partner bond, then the partner's object, and passes when that object's template id
	 * is Foo.
	 */
	protected boolean comparePath(String[] data, SimObject simObject) {
		
		// split up path
		String[] path = NeuroMLHandler.split('.', data[0]);
		// create some variables to store traverse state
		String currentType = "null";
		SimBond curB = null;
		SimObject curO = null;
		SimParticle curP = null;
		// traverse path
		for(int i=0; i<path.length; i++) {
			
			if(i == 0 && path[i].equals("this")) {
				currentType = "object";
				curO = simObject;
			} else if(curO != null && path[i].equals("numBonded") && currentType.equals("object")) {
				// count bonds
				SimBond[] listB = curO.getBonds();
				// Counts the object's bonds that have a partner and compares the count with
				// data[2], ending the walk; a non-integer value fails the clause. For example, 2
				// of 3 bonds connected with ">= 2" passes.
				int count = 0;
				for(int j=0; j<listB.length; j++) {
					if(listB[j].getConnectedBond() != null) {
						count++;
					}
				}
            	int test = 0;
                try {
					test = Integer.parseInt(data[2]);
				} catch (NumberFormatException e) {
					return false;
				}
                return compareInts(count, test, data[1]);
			} else if(curB != null && path[i].equals("connected") && currentType.equals("bond")) {
				// follow the connection
				curB = curB.getConnectedBond();
			} else if(curB != null && path[i].equals("object") && currentType.equals("bond")) {
				// retrieve the parent
				currentType = "object";
				curO = curB.getObject();
			} else if(curP != null && path[i].equals("object") && currentType.equals("particle")) {
				// retrieve the parent
				currentType = "object";
				curO = curP.getObject();
			} else if(curO != null && path[i].length() > 9 && path[i].substring(0, 9).equals("particle-") && currentType.equals("object")) {
				// choose particle
				int test = 0;
                try {
					test = Integer.parseInt(path[i].substring(9));
				} catch (NumberFormatException e) {
					continue;
				}
                currentType = "particle";
                SimParticle[] ps = curO.getParticles();
                // An out-of-range index leaves no particle, so the id becomes empty and only
                // "null" can match.
                if(ps.length <= test) {
                	curP = null;
                } else {
                	curP = ps[test];
                }
			} else if(path[i].length() > 5 && path[i].substring(0, 5).equals("bond-") && currentType.equals("object")) {
				// choose bond
				int test = 0;
                try {
					test = Integer.parseInt(path[i].substring(5));
				} catch (NumberFormatException e) {
					continue;
				}
                currentType = "bond";
                SimBond[] bs = curO.getBonds();
                if(bs.length <= test) {
                	curB = null;
                } else {
                	curB = bs[test];
                }
			}
			
		}
		
		// empty string for testing
		String test = new String();
		
		// assign test string values depending on the type of the path target
		// if path fails to reach a valid target test the empty string
		if(curB != null && currentType.equals("bond")) {
			test = curB.getTemplate().getId();
		} else if(curP != null && currentType.equals("particle")) {
			test = curP.getTemplate().getId();
		} else if(curO != null && currentType.equals("object")) {
			test = curO.getTemplate().getId();
		} else {
			test = "";
		}
		
		// The values after the operator are matched against this id: "*" means any non-empty id
		// and "null" means the empty one.
		return compareStrings(test, data);
		
	}
	
	/**
	 * Compares test on the left with input; an operator outside the six listed gives false.
	 */
	protected boolean compareInts(int test, int input, String compare) {
		
		if(compare.equals("==")) {
			return test == input;
		} else if(compare.equals("<")) {
			return test < input;
		} else if(compare.equals(">")) {
			return test > input;
		} else if(compare.equals("<=")) {
			return test <= input;
		} else if(compare.equals(">=")) {
			return test >= input;
		} else if(compare.equals("!=")) {
			return test != input;
		}
		
		return false;
		
	}

	/**
	 * With "==" a single matching value makes the result true. With "!=" the result starts true
	 * and any matching value makes it false. Any other operator always gives false.
	 */
	protected boolean compareStrings(String test, String[] data) {
		
		String compare = data[1];
		boolean pass = false;
		if(compare.equals("!=")) {
			pass = true;
		}
		for(int i=2;i<data.length;i++) {
			if(data[i].equals("*") && !test.equals("")) {
				if(compare.equals("==")) {
					pass = true;
				} else if(compare.equals("!=")) {
					pass = false;
				}
			} else if(data[i].equals("null") && test.equals("")) {
				if(compare.equals("==")) {
					pass = true;
				} else if(compare.equals("!=")) {
					pass = false;
				}
			}  else if(data[i].equals(test)) {
				if(compare.equals("==")) {
					pass = true;
				} else if(compare.equals("!=")) {
					pass = false;
				}
			}
		}
		
		return pass;
		
	}
	
	protected boolean compareDoubles(double test, double input, String compare) {
		
		if(compare.equals("==")) {
			return test == input;
		} else if(compare.equals("<")) {
			return test < input;
		} else if(compare.equals(">")) {
			return test > input;
		} else if(compare.equals("<=")) {
			return test <= input;
		} else if(compare.equals(">=")) {
			return test >= input;
		} else if(compare.equals("!=")) {
			return test != input;
		}
		
		return false;
		
	}
	
	/**
	 * nextDouble lies in [0,1), so a change probability of 0 never passes and one of 1 or more
	 * always does.
	 */
	protected boolean testProbability() {
		
		// generate random double
		double prob = rand.nextDouble();
		
		// compare it against probability of state change 
		// return true if the random double is less than the probability
		if(prob < template.getChangeProbability()) {
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
}
