package uk.ac.ed.simulator_pdb.model.pdb_handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.filechooser.FileFilter;
import javax.vecmath.Vector3d;

import uk.ac.ed.simulator_pdb.model.Constants;
import uk.ac.ed.simulator_pdb.model.PDBFile;
import uk.ac.ed.simulator_pdb.model.SimParticleTemplate;

/** Class to read PDB files and form a PDBFile.
 */
public
class PDBHandler {

   private static float scale = Constants.METRES_PER_ANGSTROM;

   public static final String pdb_file_ext = "pdb";

   private static PDBHandler pdb_handler;

   SimParticleTemplate carbon;
   SimParticleTemplate nitrogen;
   SimParticleTemplate oxygen;
   SimParticleTemplate sulphur;

   public static FileFilter
   getPDBFileFilter() {
		return new PDBFileFilter();
   }

   public static boolean
   is_pdb_file(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// A dot at index 0 or at the very end gives no extension, so ".pdb" and "x." are rejected,
		// while "Model.PDB" passes after lowercasing.
		if (i > 0 &&  i < s.length() - 1) {
		 ext = s.substring(i+1).toLowerCase();
      }

		if (ext != null) { if (ext.equals(pdb_file_ext)) return true; }
		return false;
   }

   public static PDBHandler
   getPDBHandler() {
      // The handler is built on the first call, and that same instance is returned afterwards.
      if (pdb_handler == null) pdb_handler = new PDBHandler();
      return pdb_handler;
   }

	/** Default Constructor.
	 */
	public
	PDBHandler() {
      initStandardParticleTemplates();
   }

   public PDBFile
   readPDBFile(File f)
	{
		Float fx,fy,fz;
		Vector3d position;
		String str, ln;
		fx = null;
		fy = null;
		fz = null;
		SimParticleTemplate atomtemplate;
		str = null;
      String serial_string;

      PDBFile pdbfile = new PDBFile(f);

		//Read in PDB file.
		// The reader is closed however the read ends.
		try (BufferedReader d = new BufferedReader(new FileReader(f))) {
			// Any exception while reading or parsing ends in the catch below, and the whole read
			// returns null. This includes an ATOM line too short for these column ranges. Shorter
			// lines, such as a blank line or END, are skipped like any other record.
			while ((ln = d.readLine()) != null) { // while there are lines to process
				if(ln.startsWith("ATOM")) { // create an new atom
					// The PDB columns, counted from 1: 31 to 38 hold x, 39 to 46 hold y, and 47
					// to 54 hold z.
					str=ln.substring(30,38);
					fx = Float.valueOf(str);
					str=ln.substring(38,46);
					fy = Float.valueOf(str);
					str=ln.substring(46,54);
					fz = Float.valueOf(str);
					// Only the single character at index 77 is read as the element symbol.
					String atom_name=ln.substring(77,78);
               if (atom_name == null) {
						System.out.println("ERROR: Null Atom name");
						return null;
                  }

               position = new Vector3d(fx.floatValue()*scale,fy.floatValue()*scale,fz.floatValue()*scale);
					// Only C, N, O and S map to a template; any other symbol makes the whole file
					// return null.
					if(atom_name.equals("C"))
						atomtemplate=carbon;
					else if(atom_name.equals("N"))
						atomtemplate=nitrogen;
					else if(atom_name.equals("O"))
						atomtemplate=oxygen;
					else if(atom_name.equals("S"))
						atomtemplate=sulphur;
               else  {
						System.out.println("ERROR: Unrecognised Atom "+atom_name);
						return null;
                  }
               
               // The number field is left padded with spaces; strip them before parsing.
               serial_string = ln.substring(22,26);
               // For example, "  7" becomes "7". An all-blank field empties the string and then
               // throws, so the read returns null.
               while (serial_string.substring(0, 1).equals(" ")) {
                  serial_string = serial_string.substring(1);
                  }

               pdbfile.addAtom(atomtemplate, position, Integer.parseInt(serial_string));
					}
				}
			pdbfile.validate();
			return pdbfile;
			}
		catch(Exception e) {
			System.out.println("ERROR: "+e);
			e.printStackTrace();
			return null;
			}
   }

   private void
	initStandardParticleTemplates() {
		float[] radius;

		// Construct standard particles.
		carbon = new SimParticleTemplate("C");
		carbon.setMass(Constants.CARBON_MASS*scale);
		carbon.setColour(Constants.CARBON_COLOUR);
		carbon.setAlpha(0);
		radius = new float[1];
		radius[0] = Constants.CARBON_RADIUS*scale;
		carbon.setShape("sphere", radius);

		//Generate standard atom template for Nitrogen.
		nitrogen = new SimParticleTemplate("N");
		nitrogen.setMass(Constants.NITROGEN_MASS*scale);
		nitrogen.setColour(Constants.NITROGEN_COLOUR);
		nitrogen.setAlpha(0);
		radius = new float[1];
		radius[0] = Constants.NITROGEN_RADIUS*scale;
		nitrogen.setShape("sphere", radius);

		//Generate standard atom template for Oxygen.
		oxygen = new SimParticleTemplate("O");
		oxygen.setMass(Constants.OXYGEN_MASS*scale);
		oxygen.setColour(Constants.OXYGEN_COLOUR);
		oxygen.setAlpha(0);
		radius = new float[1];
		radius[0] = Constants.OXYGEN_RADIUS*scale;
		oxygen.setShape("sphere", radius);

		//Generate standard atom template for Sulphur.
		sulphur = new SimParticleTemplate("S");
		sulphur.setMass(Constants.SULPHUR_MASS*scale);
		sulphur.setColour(Constants.SULPHUR_COLOUR);
		sulphur.setAlpha(0);

		radius = new float[1];
		radius[0] = Constants.SULPHUR_RADIUS*scale;
		sulphur.setShape("sphere", radius);

   }
}
