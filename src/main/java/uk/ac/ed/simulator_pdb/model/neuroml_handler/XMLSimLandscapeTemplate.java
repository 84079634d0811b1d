/*
 * Writes a landscape template as an XML element and, on reading, builds a SimLandscapeTemplate
 * from the stored type and adds it to the template file.
 */
package uk.ac.ed.simulator_pdb.model.neuroml_handler;

import uk.ac.ed.simulator_pdb.model.SimLandscapeTemplate;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

public class XMLSimLandscapeTemplate
{
    public String id;
    public String type;
    
    public XMLSimLandscapeTemplate()
    {}
    
    public XMLSimLandscapeTemplate(SimLandscapeTemplate f)
    {
	this.id = f.getId();
	this.type = f.getId();
    }
    
    public void addTo(TemplateFile f)
    {
	SimLandscapeTemplate g = new SimLandscapeTemplate(type);
	f.addTemplateFileObject(g);
    }
}
