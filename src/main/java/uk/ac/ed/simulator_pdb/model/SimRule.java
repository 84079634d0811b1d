/*
 * Evaluates one bond rule for a pair of bonds. A random draw is compared with the template's
 * probability at the current time, and each of the template's if clauses is read as a path, an
 * operator and one or more values. test drives the evaluation and testCondition splits each
 * clause. comparePath walks a path from this bond or the other bond through connections, owning
 * objects, indexed particles and indexed bonds. It then either counts connected bonds for
 * compareInts or matches the reached template id with compareStrings. The outcome is the string
 * "pass:all", "pass:path" or "fail".
 */
package uk.ac.ed.simulator_pdb.model;

import java.util.ArrayList;
import java.util.Random;

import uk.ac.ed.simulator_pdb.model.neuroml_handler.NeuroMLHandler;

public class SimRule {
	
	private SimRuleTemplate template;
	/**
	 * The bond this rule is attached to, reachable only through setBond and getBond; test works on
	 * the bonds passed to it instead.
	 */
	private SimBond bond;
	
	/**
	 * Created once per rule in the constructor; test draws one value from it on each call.
	 */
	private Random rand;
	
	public SimRule(SimRuleTemplate template) {
		
		// initialise
		setTemplate(template);
		rand = new Random();
		
	}
	
	public SimRuleTemplate getTemplate() {
		return template;
	}
	
	protected void setTemplate(SimRuleTemplate template) {
		this.template = template;
	}
	
	public void setBond(SimBond bond) {
		this.bond = bond;
	}
	
	public SimBond getBond() {
		return bond;
	}
	
	/**
	 * Returns "pass:all" when the draw is below the template probability and every clause passes.
	 * Returns "pass:path" when every clause passes but the draw does not, and "fail" when a clause
	 * fails or is malformed. For example, with probability 0.3, a draw of 0.5 and all clauses
	 * passing, the result is "pass:path". The bond parameter is used here, not the field.
	 */
	public String test(SimBond bond, SimBond otherBond, 
			double time) {
		
		int allPass = 1;
		int pathPass = 1;
		
		// generate prob 0-1
		double prob = rand.nextDouble();
		double test = 0;
		
		// get probability of rule from rule template
		try {
			// prob lies in [0,1) and must be strictly below this value, so a probability of 0
			// never passes and one of 1 always does.
			test = getTemplate().getProbabilityAtTime(time);
		} catch (NumberFormatException e) {
			System.out.println("ERROR NumberFormatException" + e);
			return "fail";
		}
		
		// compare likelyhood 
		if(!compareDoubles(prob, test, "<")) { 
			// rule did not pass the probability test
			allPass = 0;
		}
		
		// test if clauses
		String[] ifClauses = getTemplate().getIfClauses();
		// Clauses are checked from last to first. A malformed clause returns at once, while a
		// failing path only clears the flags, so the remaining clauses still run and can still
		// return an error.
		for(int i=ifClauses.length-1; i >= 0; i--) {
			String conditionResult = testCondition(ifClauses[i], bond, otherBond);
			if(conditionResult.equals("fail:error")) {
				// catch errors and exit immediately
				return "fail";
			} else if(conditionResult.equals("fail:path")) {
				pathPass = 0;
				allPass = 0;
			}
			
		}
		
		if(allPass == 1) { // test passes ifs AND the probability test
			return "pass:all";
		} else if(pathPass == 1) { // test only passes ifs
			return "pass:path";
		}
		
		return "fail";
		
	}
	
	/**
	 * Needs at least three space-separated tokens: path, operator and value, such as
	 * "this.connected.object == X". Shorter clauses give "fail:error", which makes test return
	 * "fail" immediately.
	 */
	protected String testCondition(String condition, SimBond thisBond, SimBond otherBond) {
		
		String[] data = NeuroMLHandler.split(' ', condition);

		if(data.length < 3) {
			return "fail:error";
		}
		
		// test bond path for this bond against path in test string and compare
		// attributes with value in test string
		if(comparePath(data, thisBond, otherBond)) {
			return "pass:path";
		}
		
		return "fail:path";
		
		
	}
	
	/**
	 * Walks data[0] token by token, keeping the current kind of target in currentType and the last
	 * bond, object and particle reached. "this" and "that" count only as the first token. A token
	 * that matches no branch, or a "particle-" or "bond-" suffix that is not an integer, is
	 * skipped without changing state. Example: "that.object.bond-2.connected == *" goes from
	 * otherBond to its object, then to that object's third bond, then to its connected bond, and
	 * passes when that bond exists.
	 */
	protected boolean comparePath(String[] data, SimBond thisBond,
											SimBond otherBond) {
		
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
				currentType = "bond";
				curB = thisBond;
			} else if(i == 0 && path[i].equals("that")) {
				currentType = "bond";
				curB = otherBond;
			} else if(curO != null && path[i].equals("numBonded") && currentType.equals("particle")) {
				// count bonds
				SimBond[] listB = curO.getBonds();
				// After a particle step, curO is still the object the particle was chosen from, so
				// this counts that object's bonds that have a partner. The rest of the path is
				// ignored, and data[2] must parse as an int or the clause fails.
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
			} else if(curO != null && path[i].equals("numBonded") && currentType.equals("object")) {
				// count bonds
				ArrayList<SimBond> listB = new ArrayList<SimBond>();
				SimBond[] tmp = curO.getBonds();
				for(int j=0; j<tmp.length; j++) {
					listB.add(tmp[j]);
				}
				int count = 0;
				for(int j=0; j<listB.size(); j++) {
					if(listB.get(j).getConnectedBond() != null) {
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
                // An index past the end leaves no particle, so the target resolves to the empty
                // string and only a "null" value can match it.
                if(ps.length <= test) {
                	curP = null;
                } else {
                	curP = ps[test];
                }
			} else if(curO != null && path[i].length() > 5 && path[i].substring(0, 5).equals("bond-") && currentType.equals("object")) {
				// choose bond
				int test = 0;
                try {
					test = Integer.parseInt(path[i].substring(5));
				} catch (NumberFormatException e) {
					continue;
				}
                currentType = "bond";
                SimBond[] bs = curO.getBonds();
                // The same holds for bonds: an out-of-range index yields an empty id.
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
			// The final target's template id is what the values are matched against. When the
			// current kind has no target, the id falls through to the empty string.
			test = curB.getTemplate().getId();
		} else if(curP != null && currentType.equals("particle")) {
			test = curP.getTemplate().getId();
		} else if(curO != null && currentType.equals("object")) {
			test = curO.getTemplate().getId();
		} else {
			test = "";
		}
		
		return compareStrings(test, data);
		
	}
	
	/**
	 * Compares test on the left with input using ==, <, >, <=, >= or !=; any other operator gives
	 * false.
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
	 * data[1] is the operator and data[2] onward are the allowed values. With "==" the result is
	 * true if any value matches; with "!=" it is true only if none matches; any other operator
	 * gives false. "*" matches any non-empty id and "null" matches the empty string. Example: id
	 * "A" with values "B A" and "!=" starts true, then the match on "A" makes it false.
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
	
	/**
	 * Same operator set as compareInts, applied to doubles; test calls it only with "<".
	 */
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
	
}
