package uk.ac.ed.simulator_pdb.model.neuroml_handler;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class SimTemplateFileFilter extends FileFilter
{    
    public SimTemplateFileFilter()
    {}
    
    //Accept only directories or files ending with ".tmpl".
    public boolean accept(File f) 
    {
	// Directories always pass, so the chooser can still open them. Files need the .tmpl extension.
	if (f.isDirectory())
	    {
		return true;
	    }
	return NeuroMLHandler.is_sim_template_file(f);
    }
    
    //The description of this filter
    public String getDescription() {
	return new String("SimulatorModel Template files");
    }
}
