package uk.ac.ed.simulator_pdb.model.neuroml_handler;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class SimInstanceFileFilter extends FileFilter
{    
    public SimInstanceFileFilter()
    {}

    //Accept only directories or files ending with ".obj".
    public boolean accept(File f) 
    {
	// Directories always pass, so the chooser can still open them. Files need the .obj extension.
	if (f.isDirectory())
	    {
		return true;
	    }
	return NeuroMLHandler.is_sim_instance_file(f);
    }
    
    //The description of this filter
    public String getDescription() {
	return new String("SimulatorModel Instance files");
    }
}
