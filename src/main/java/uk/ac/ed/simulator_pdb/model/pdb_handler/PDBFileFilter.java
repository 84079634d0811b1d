package uk.ac.ed.simulator_pdb.model.pdb_handler;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class PDBFileFilter extends FileFilter {

   public PDBFileFilter() {}

	//Accept all directories and all PDB files.
	public boolean accept(File f) {
		// Directories must pass, so the chooser can still browse into them.
		if (f.isDirectory()) {
			return true;
      }
		return PDBHandler.is_pdb_file(f);
	}
	
	//The description of this filter
	public String getDescription() {
		return new String("PDB files");
	}
}
