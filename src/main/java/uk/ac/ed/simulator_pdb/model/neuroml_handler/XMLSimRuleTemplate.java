package uk.ac.ed.simulator_pdb.model.neuroml_handler;

import neuroml.core.List;

import uk.ac.ed.simulator_pdb.model.SimRuleTemplate;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

/**
 * Field-by-field mirror of a SimRuleTemplate for XML: an action name, ';'-joined if clauses, and
 * parallel probability and time Lists holding one pair per likelyhood.
 */
public class XMLSimRuleTemplate {
	//internal lists of the features of every ruletemplate
	public String id = "";
	public String action = "";
	public String ifClause = "";
	public List probabilities = new List();
	public List times = new List();
	
	//empty instance of variables
	public XMLSimRuleTemplate(){
		
	}
	//constructor for SimRuleTemplate
	public XMLSimRuleTemplate(SimRuleTemplate template){
		this.id = template.getId();
		// The ADD, BLOCK and DROP types become "add", "block" and "drop". Any other type leaves
		// action as "".
		switch(template.getType()){
			case SimRuleTemplate.ADD: this.action = "add";
				break;
			case SimRuleTemplate.BLOCK: this.action = "block";
				break;
			case SimRuleTemplate.DROP: this.action = "drop";
				break;
		}
		String[] ifClauses = template.getIfClauses();
		this.ifClause = "";
		for(int i = 0; i < ifClauses.length; i++){
			//dont put on a seperator if it is the first clause
			if(i != 0){ 
				this.ifClause = this.ifClause + ";";
			}
			this.ifClause = this.ifClause + ifClauses[i];
		}
		SimRuleTemplate.Likelyhood[] likelyhoods = template.getLikelyhoods();
		for(int i = 0; i < likelyhoods.length; i++){
			this.probabilities.add(new Double(likelyhoods[i].probability));
			this.times.add(new Double(likelyhoods[i].time));
		}
	}
	
	//method to turn the xmlsimruletemplate into a simruletemplate and add it to a templatefile
	public void addTo(TemplateFile file){
		//increase current rule id for new rule templates
		char[] idChars = this.id.toCharArray();
		// Same counter rule as object templates, using "New Rule Template" and the rule counter.
		if(idChars.length > 0 && Character.isDigit(idChars[idChars.length-1])){
			int numDigits = 1;
			//find the numerial component of the id - if an id is given as "New Rule Template3" we just want the 3
			while(numDigits < idChars.length && Character.isDigit(idChars[idChars.length-numDigits-1])) numDigits++;
			char[] textChars = new char[idChars.length-numDigits];
			//copy in just the textual part of the id
			System.arraycopy(idChars, 0, textChars, 0, idChars.length-numDigits);
			String textString = new String(textChars);
			//only default-named rule templates affect the current id count
			if(textString.equals("New Rule Template")){
				char[] numberChars = new char[numDigits];
				//copy in just the number
				System.arraycopy(idChars, idChars.length-numDigits, numberChars, 0, numDigits);
				String idString = new String(numberChars);
				int idNum = Integer.parseInt(idString);
				if(idNum > file.getCurrentRuleIdNum()){
					file.setCurrentRuleIdNum(idNum);
				}
			}
		}
		SimRuleTemplate template = new SimRuleTemplate(this.id);
		String[] clauses = NeuroMLHandler.split(';', this.ifClause);
		// This reverses the constructor's mapping. An action outside the three names leaves
		// setRule uncalled, so the split clauses are not stored.
		if(this.action.equals("add")){
			template.setRule(SimRuleTemplate.ADD,clauses);
		}else if(this.action.equals("block")){
			template.setRule(SimRuleTemplate.BLOCK,clauses);
		}else if(this.action.equals("drop")){
			template.setRule(SimRuleTemplate.DROP,clauses);
		}
		Object[] probabilityObjs = this.probabilities.toArray();
		Object[] timeObjs = this.times.toArray();
		// Pairs are read only up to the shorter List. For example, 3 probabilities and 2 times
		// give 2 likelyhoods.
		int count = probabilityObjs.length > timeObjs.length ? timeObjs.length : probabilityObjs.length;
		for(int j = 0; j < count; j++){
			template.addLikelyhood(((Double)(probabilityObjs[j])).doubleValue(), ((Double)(timeObjs[j])).doubleValue());
		}
		file.addTemplateFileObject(template);
	}
}
