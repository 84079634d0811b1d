/*
 * Converts the simulator's template and instance files to and from XML through the neuroml XMLIn
 * and XMLOut utilities, and supplies Swing file filters and extension tests for both kinds of
 * file. Writing flattens a file into an XMLList headed by an XMLParams holding the scale, followed
 * by one wrapper object per model object. Reading loads that list, sorts its elements by wrapper
 * type and lets each wrapper add itself back. The handler records every file it reads, and
 * instance files resolve templates only against template files already read through the same
 * handler, so templates must be read first.
 */
package uk.ac.ed.simulator_pdb.model.neuroml_handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

import neuroml.util.XMLIn;
import neuroml.util.XMLOut;

import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.SimBondTemplate;
import uk.ac.ed.simulator_pdb.model.SimLandscapeTemplate;
import uk.ac.ed.simulator_pdb.model.SimObject;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimParticleTemplate;
import uk.ac.ed.simulator_pdb.model.SimRuleTemplate;
import uk.ac.ed.simulator_pdb.model.SimStateRuleTemplate;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

/**
 * Here, we aim to encapsulate the connections to the neuroml handling framework.
 *
 */
public class NeuroMLHandler
{
    public static FileFilter getSimTemplateFileFilter()
    {
	return new SimTemplateFileFilter();
    }

    public static FileFilter getSimInstanceFileFilter()
    {
	return new SimInstanceFileFilter();
    }

    public static final String sim_template_file_ext = "tmpl";
    /**
     * Takes the text after the last dot, lower-cased, and compares it with sim_template_file_ext;
     * a dot at index 0 or at the end yields no extension, so ".tmpl" and "a." are rejected while
     * "A.TMPL" is accepted.
     */
    public static boolean is_sim_template_file(File f)
    {
	String ext = null;
	String s = f.getName();
	int i = s.lastIndexOf('.');

	if (i > 0 &&  i < s.length() - 1)
	    {
		ext = s.substring(i+1).toLowerCase();
	    }
	if (ext != null)
	    {
		if (ext.equals(sim_template_file_ext))
		    return true;
	    }
	return false;
    }

    public static final String sim_instance_file_ext = "obj";
    
    /**
     * Same extension test as is_sim_template_file but against sim_instance_file_ext, so
     * "scene.OBJ" matches and a name without a dot does not.
     */
    public static boolean is_sim_instance_file(File f)
    {
	String ext = null;
	String s = f.getName();
	int i = s.lastIndexOf('.');

	if (i > 0 &&  i < s.length() - 1)
	    {
		ext = s.substring(i+1).toLowerCase();
	    }
	if (ext != null)
	    {
		if (ext.equals(sim_instance_file_ext))
		    return true;
	    }
	return false;
    }

    /**
     * Cuts s at every occurrence of c; empty pieces between adjacent separators are kept but a
     * trailing empty piece is dropped, so split(';', "a;;b;") gives {"a", "", "b"} and an empty s
     * gives a zero-length array.
     */
    public static String[] split(char c, String s)
    {
	Vector v = new Vector();
	int j = 0;
	while ((j=s.indexOf(c+"")) !=  -1)
	    {
		String r = s.substring(0, j);
		v.addElement(r);
		s = s.substring(j+1);
	    }
	if (!s.equals(""))
	    v.addElement(s);
	/** now convert this vector to a String array */
	Object[] r0 = new Object[v.size()];
	
	v.copyInto(r0);
	String[] r = new String[r0.length];
	for (int i = 0; i < r0.length; i++)
	    r[i] = (String)r0[i];
	return r;
    }

    private static NeuroMLHandler neuroml_handler;

    /**
     * Creates the handler on the first call and returns that same object afterwards, so every
     * caller of this method shares one files list.
     */
    public static NeuroMLHandler getNeuroMLHandler()
    {
	if (neuroml_handler == null)
	    {
		neuroml_handler = new NeuroMLHandler();
	    }
	return neuroml_handler;
    }

    public void writeTemplateFile(TemplateFile f)
    {
	SimLandscapeTemplate[] landscape_templates = 
	    f.getSimLandscapeTemplates();
	SimRuleTemplate[] rule_templates = 
	    f.getSimRuleTemplates();
	SimStateRuleTemplate[] state_rule_templates = 
	    f.getSimStateRuleTemplates();
	SimBondTemplate[] bond_templates = 
	    f.getSimBondTemplates();
	SimParticleTemplate[] particle_templates = 
	    f.getSimParticleTemplates();
	SimObjectTemplate[] object_templates = 
	    f.getSimObjectTemplates();

	Vector doc = new Vector();
	XMLParams xml_params = new XMLParams();
	xml_params.simulationSize = f.getScale();
	doc.addElement(xml_params);
	for (int i = 0; i < landscape_templates.length; i++)
	    {
		doc.addElement(new XMLSimLandscapeTemplate(landscape_templates[i]));
	    }
	for (int i = 0; i < rule_templates.length; i++)
	    {
		doc.addElement(new XMLSimRuleTemplate(rule_templates[i]));
	    }
	for (int i = 0; i < state_rule_templates.length; i++)
	    {
		doc.addElement(new XMLSimStateRuleTemplate(state_rule_templates[i]));
	    }
	for (int i = 0; i < bond_templates.length; i++)
	    {
		doc.addElement(new XMLSimBondTemplate(bond_templates[i]));
	    }
	for (int i = 0; i < particle_templates.length; i++)
	    {
		doc.addElement(new XMLSimParticleTemplate(particle_templates[i]));
	    }
	for (int i = 0; i < object_templates.length; i++)
	    {
		doc.addElement(new XMLSimObjectTemplate(object_templates[i]));
	    }
	
	XMLOut.toFile(new XMLList(doc), f.getFile().getAbsolutePath());
    }

    /**
     * Every TemplateFile and InstanceFile this handler has read successfully, in read order; a
     * file read twice appears twice.
     */
    ArrayList files;
    
    public TemplateFile readTemplateFile(File f)
    {
	TemplateFile f1 = new TemplateFile(f);
	ArrayList rule_templates = new ArrayList();
	ArrayList state_rule_templates = new ArrayList();
	ArrayList bond_templates = new ArrayList();
	ArrayList particle_templates = new ArrayList();
	ArrayList object_templates = new ArrayList();
	ArrayList landscape_templates = new ArrayList();
	ArrayList params = new ArrayList();
	// Both packages are registered with XMLIn before loading, since the elements in the file come
	// back as objects of the wrapper classes declared here.
	XMLIn.addKnownPackage("uk.ac.ed.simulator_pdb.model");
	XMLIn.addKnownPackage("uk.ac.ed.simulator_pdb.model.neuroml_handler");
	XMLList xml_list = 
	    (XMLList) XMLIn.loadXML(f.getAbsolutePath());
	// A file that cannot be loaded is reported on standard output and null is returned without
	// recording anything in files.
	if (xml_list == null)
	    {
		System.out.println("ERROR "+f.getAbsolutePath()+" could not be loaded");
		return null;
	    }
	Vector v = xml_list.toVector();
	for (int i = 0; i < v.size(); i++)
	    {
		Object o = v.elementAt(i);
		
		if (o instanceof XMLSimObjectTemplate)
		    {
			object_templates.add(o);
		    }
		else
		    if (o instanceof XMLSimParticleTemplate)
			{
			    particle_templates.add(o);
			}
		    else
			if (o instanceof XMLSimBondTemplate)
			    {
				bond_templates.add(o);
			    }
			else
			    if (o instanceof XMLSimRuleTemplate)
				{
				    rule_templates.add(o);
				}
			    else
				if (o instanceof XMLSimStateRuleTemplate)
				    {
					state_rule_templates.add(o);
				    }
				else
				    if (o instanceof XMLSimLandscapeTemplate)
					{
					    landscape_templates.add(o);
					}
				    else
					if (o instanceof XMLParams)
					    {
						params.add(o);
					    }
	    }
	// If several params elements are present, each one sets the scale in turn, so the last one
	// wins.
	for (int i = 0; i < params.size(); i++)
	    {
		f1.setScale(((XMLParams)params.get(i)).getSimulationSize());
	    }
	// Kinds are added in a fixed order whatever their order in the file: rule templates must be in
	// f1 before bonds, because XMLSimBondTemplate.addTo looks its rules up by id in the template
	// file.
	for (int i = 0; i < landscape_templates.size(); i++)
	    {
		((XMLSimLandscapeTemplate)
		 landscape_templates.get(i)).addTo(f1);
	    }
	for (int i = 0; i < rule_templates.size(); i++)
	    {
		((XMLSimRuleTemplate)
		 rule_templates.get(i)).addTo(f1);
	    }
	for (int i = 0; i < state_rule_templates.size(); i++)
	    {
		((XMLSimStateRuleTemplate)
		 state_rule_templates.get(i)).addTo(f1);
	    }
	for (int i = 0; i < bond_templates.size(); i++)
	    {
		((XMLSimBondTemplate)
		 bond_templates.get(i)).addTo(f1);
	    }
	for (int i = 0; i < particle_templates.size(); i++)
	    {
		((XMLSimParticleTemplate)
		 particle_templates.get(i)).addTo(f1);
	    }
	for (int i = 0; i < object_templates.size(); i++)
	    {
		((XMLSimObjectTemplate)object_templates.get(i)).addTo(f1);
	    }

	files.add(f1);
	return f1;
    }

    public void writeInstanceFile(InstanceFile f)
    {
	SimObject[] objects = 
	    f.getObjects();

	Vector doc = new Vector();
	XMLParams xml_params = new XMLParams();
	xml_params.simulationSize = f.getScale();
	doc.addElement(xml_params);
	for (int i = 0; i < objects.length; i++)
	    {
		doc.addElement(new XMLSimObject(objects[i]));
	    }
	XMLOut.toFile(new XMLList(doc), f.getFile().getAbsolutePath());
    }
    
    public InstanceFile readInstanceFile(File f)
    {
	// Snapshot of the template files read so far; template files read after this call are not
	// visible to these objects.
	TemplateFile[] loaded_template_files = this.getLoadedTemplateFiles();
	InstanceFile f1 = new InstanceFile(f);
	ArrayList objects = new ArrayList();
	XMLIn.addKnownPackage("uk.ac.ed.simulator_pdb.model");
	XMLIn.addKnownPackage("uk.ac.ed.simulator_pdb.model.neuroml_handler");
	XMLList xml_list = 
	    (XMLList) XMLIn.loadXML(f.getAbsolutePath());
	if (xml_list == null)
	    {
		System.out.println("ERROR "+f.getAbsolutePath()+" could not be loaded");
		return null;
	    }
	Vector v = xml_list.toVector();
	// Only XMLSimObject elements are used; the params element and anything else in the list is
	// skipped.
	for (int i = 0; i < v.size(); i++)
	    {
		Object o = v.elementAt(i);
		
		if (o instanceof XMLSimObject)
		    {
			objects.add(o);
		    }
	    }
	for (int i = 0; i < objects.size(); i++)
	    {
		((XMLSimObject)objects.get(i)).addTo(f1, loaded_template_files);
	    }
	files.add(f1);
	return f1;
    }
    
    /**
     * Filters files down to the TemplateFile entries, keeping read order, and returns a new array
     * on each call, which is empty if no template file has been read.
     */
    public TemplateFile[] getLoadedTemplateFiles()
    {
	/**
	 * @todo Could add cacheing to this so that 
	 * updates could be performed more efficiently
	 */
	ArrayList a = new ArrayList();
	for (int i = 0; i < files.size(); i++)
	    {
		if (files.get(i) instanceof TemplateFile)
		    {
			a.add(files.get(i));
		    }
	    }
	return (TemplateFile[])a.toArray(new TemplateFile[]{});
    }
    
    public NeuroMLHandler()
    {
	files = new ArrayList();
    }
}
