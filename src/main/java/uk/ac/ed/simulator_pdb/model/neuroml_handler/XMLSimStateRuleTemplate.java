package uk.ac.ed.simulator_pdb.model.neuroml_handler;

import uk.ac.ed.simulator_pdb.model.SimStateRuleTemplate;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

/**
 * Field-by-field mirror of a SimStateRuleTemplate for XML: ';'-joined if clauses, a change
 * probability and the id of the other template.
 */
public class XMLSimStateRuleTemplate {
	//internal lists of the features of every state rule template
	public String id = "";
	public String ifClause = "";
	public double changeProbability = 0;
	public String otherTemplateID = "";
	
	//empty instance of variables
	public XMLSimStateRuleTemplate(){
		
	}
	//constructor for SimStateRuleTemplate
	public XMLSimStateRuleTemplate(SimStateRuleTemplate template){
		this.id = template.getId();
		String[] ifArray = template.getIfClauses();
		this.ifClause = "";
		for(int i = 0; i < ifArray.length; i++){
			//dont put on a seperator if it is the first clause
			if(i != 0){ 
				this.ifClause = this.ifClause + ";";
			}
			this.ifClause = this.ifClause + ifArray[i];
		}
		this.changeProbability = template.getChangeProbability();
		this.otherTemplateID = template.getOtherTemplateID();
	}
	
	//method to turn the xmlsimstateruletemplate into a simstateruletemplate and add it to a templatefile
	public void addTo(TemplateFile template_file){
		//increase current rule id for new state rule templates
		char[] oldId = this.id.toCharArray();
		// Ids of the form "New State Rule Template" followed by digits raise the same rule counter
		// that rule templates use, so both kinds share one number sequence.
		if(oldId.length > 0 && Character.isDigit(oldId[oldId.length-1])){
			int numDigits = 1;
			while(numDigits < oldId.length && Character.isDigit(oldId[oldId.length-numDigits-1])) numDigits++;
			char[] text = new char[oldId.length-numDigits];
			System.arraycopy(oldId, 0, text, 0, oldId.length-numDigits);
			String t = new String(text);
			if(t.equals("New State Rule Template")){
				char[] number = new char[numDigits];
				System.arraycopy(oldId, oldId.length-numDigits, number, 0, numDigits);
				String s = new String(number);
				int j = Integer.parseInt(s);
				if(j > template_file.getCurrentRuleIdNum()){
					template_file.setCurrentRuleIdNum(j);
				}
			}
		}		
		SimStateRuleTemplate template = new SimStateRuleTemplate(this.id);
		// Clauses that the constructor joined with ';' are split back into an array in their
		// original order.
		String[] ifArray = NeuroMLHandler.split(';',this.ifClause);
		template.setRule(this.otherTemplateID,ifArray,this.changeProbability);
		template_file.addTemplateFileObject(template);
	}
}
