/*
 * Serialises a bond template as its id plus three semicolon-separated lists of rule template ids,
 * one list per rule type, and rebuilds the bond from them. Reading needs the rule templates
 * already present in the target TemplateFile, since each id is resolved through
 * getSimRuleTemplate. It also advances the file's bond id counter past numbered default names.
 */
package uk.ac.ed.simulator_pdb.model.neuroml_handler;

import uk.ac.ed.simulator_pdb.model.SimBondTemplate;
import uk.ac.ed.simulator_pdb.model.SimRuleTemplate;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

public class XMLSimBondTemplate
{
    public String id;
    public String blockRuleTemplateIds;
    public String dropRuleTemplateIds;
    public String addRuleTemplateIds;
    
    public XMLSimBondTemplate()
    {
	blockRuleTemplateIds = "";
	dropRuleTemplateIds = "";
	addRuleTemplateIds = "";
    }
    
    public XMLSimBondTemplate(SimBondTemplate f)
    {
	this();
	id = f.getId();
	SimRuleTemplate[] t = f.getRuleTemplates();
	// Each matching id is appended after a ";" and the leading separator is stripped afterwards,
	// so BLOCK rules r1 and r2 give "r1;r2"; rules of any other type are not recorded.
	for (int i =0; i < t.length; i++)
	    {
		// rule types: steric block, energetic drop, energetic add
		if (t[i].getType() == SimRuleTemplate.BLOCK)
		    {
			this.blockRuleTemplateIds+=";";
			this.blockRuleTemplateIds+=t[i].getId();
		    }
		else
		    if (t[i].getType() == SimRuleTemplate.DROP)
			{
			    this.dropRuleTemplateIds+=";";
			    this.dropRuleTemplateIds+=t[i].getId();
			}
		    else
			if (t[i].getType() == SimRuleTemplate.ADD)
			    {
				this.addRuleTemplateIds+=";";
				this.addRuleTemplateIds+=t[i].getId();
			    }
	    }
	if (blockRuleTemplateIds.length()>0)
	    blockRuleTemplateIds = blockRuleTemplateIds.substring(1);
	if (dropRuleTemplateIds.length()>0)
	    dropRuleTemplateIds = dropRuleTemplateIds.substring(1);
	if (addRuleTemplateIds.length()>0)
	    addRuleTemplateIds = addRuleTemplateIds.substring(1);
    }
    
    public void addTo(TemplateFile f)
    {
	char[] id_chars = this.id.toCharArray();
	// For an id ending in digits, counts the trailing digit run, so "New Bond Template12" gives 2
	// digits, the prefix "New Bond Template" and the number 12; an all-digit id leaves an empty
	// prefix and is skipped.
	if (id_chars.length > 0 && Character.isDigit(id_chars[id_chars.length-1]))
	    {
		int digit_count = 1;
		while (digit_count < id_chars.length
		       && Character.isDigit(id_chars[id_chars.length-digit_count-1]))
		    {
			digit_count++;
		    }
		char[] name_part = new char[id_chars.length-digit_count];
		System.arraycopy(id_chars, 0, name_part, 0, id_chars.length-digit_count);
		String s = new String(name_part);
		if (s.equals("New Bond Template"))
		    {
			char[] num_part = new char[digit_count];
			System.arraycopy(id_chars, id_chars.length-digit_count, num_part, 0, digit_count);
			int id_num = Integer.parseInt(new String(num_part));
			// The counter only moves up, so after loading it is at least the largest number found
			// on a default-named bond.
			if (id_num > f.getCurrentBondIdNum())
			    {
				f.setCurrentBondIdNum(id_num);
			    }
		    }
	    }
	SimBondTemplate g = new SimBondTemplate(this.id);
	// An empty list contributes no ids, because split returns an empty array for an empty string.
	String[] t = NeuroMLHandler.split(';',this.blockRuleTemplateIds);
	for (int i = 0; i < t.length; i++)
	    {
		g.addRuleTemplate(f.getSimRuleTemplate(t[i]));
	    }
	t = NeuroMLHandler.split(';',this.dropRuleTemplateIds);
	for (int i = 0; i < t.length; i++)
	    {
		g.addRuleTemplate(f.getSimRuleTemplate(t[i]));
	    }
	t = NeuroMLHandler.split(';',this.addRuleTemplateIds);
	for (int i = 0; i < t.length; i++)
	    {
		g.addRuleTemplate(f.getSimRuleTemplate(t[i]));
	    }
	f.addTemplateFileObject(g);
    }
}
