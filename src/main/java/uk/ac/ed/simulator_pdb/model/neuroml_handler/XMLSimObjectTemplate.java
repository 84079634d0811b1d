/*
 * Converts an object template to and from a flat form that can be written out: the ids of its sub
 * particle, bond site and state rule templates are joined into semicolon-separated strings, and
 * positions and axis-angle orientations go into parallel lists, one entry per part in id order.
 * The converting constructor fills these fields from a SimObjectTemplate. addTo rebuilds a
 * template by looking each id up in a TemplateFile and adds the result to that file. Sub particles
 * and bond sites whose templates the file does not hold are left out. addTo also raises the file's
 * object id counter when the id follows the default naming pattern.
 */
package uk.ac.ed.simulator_pdb.model.neuroml_handler;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import neuroml.core.List;

import uk.ac.ed.simulator_pdb.model.SimBondSite;
import uk.ac.ed.simulator_pdb.model.SimBondTemplate;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimParticleTemplate;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;
import uk.ac.ed.simulator_pdb.model.SimSubStateRule;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

/**
 * One instance holds one object template in flat form; its public fields are filled either by the
 * converting constructor or one by one on an empty instance, and are then read back by addTo.
 */
public class XMLSimObjectTemplate {
	
	//internal lists of the features of every object template
	public String id;
	
	/**
	 * The i-th id here pairs with the i-th entry of each particleTemplate coordinate and
	 * orientation list, so all of them must stay in step.
	 */
	public String particleTemplateIds = "";
	
	/**
	 * Boxed Double components of each sub particle's position.
	 */
	public List particleTemplateCoordX = new List();
	public List particleTemplateCoordY = new List();
	public List particleTemplateCoordZ = new List();
	
	/**
	 * Axis components and angle of each sub particle's orientation in axis-angle form; vecmath
	 * keeps the angle in radians.
	 */
	public List particleTemplateOrientX = new List();
	public List particleTemplateOrientY = new List();
	public List particleTemplateOrientZ = new List();
	public List particleTemplateOrientAngle = new List();
	
	public String bondTemplateIds = "";
	
	public List bondTemplateCoordX = new List();
	public List bondTemplateCoordY = new List();
	public List bondTemplateCoordZ = new List();
	
	public List bondTemplateOrientX = new List();
	public List bondTemplateOrientY = new List();
	public List bondTemplateOrientZ = new List();
	public List bondTemplateOrientAngle = new List();
	
	/**
	 * State rules are kept only as ids, with no position or orientation.
	 */
	public String stateRuleTemplateIds = "";

	//empty instance of variables
	public XMLSimObjectTemplate(){
		
	}
	//constructor for SimObjectTemplate
	public XMLSimObjectTemplate(SimObjectTemplate template){
		this.id = template.getId();
		//sub particle templates
		SimSubParticle[] sub_particles = template.getSubParticles();
		for(int i = 0; i < sub_particles.length; i++){
			// Every id gets a leading separator, so sub particles A and B build ";A;B"; the extra
			// leading semicolon is removed after the loops.
			this.particleTemplateIds = this.particleTemplateIds + ";" + sub_particles[i].getTemplate().getId(); 
			Vector3d centre_of_mass = sub_particles[i].getPosition();
			this.particleTemplateCoordX.add(new Double(centre_of_mass.x));
			this.particleTemplateCoordY.add(new Double(centre_of_mass.y));
			this.particleTemplateCoordZ.add(new Double(centre_of_mass.z));
			// The stored orientation is converted to axis-angle so it can be saved as four plain
			// numbers; addTo turns it back into a quaternion.
			AxisAngle4d orientation = new AxisAngle4d();
			orientation.set(sub_particles[i].getOrientation());
			this.particleTemplateOrientX.add(new Double(orientation.x));
			this.particleTemplateOrientY.add(new Double(orientation.y));
			this.particleTemplateOrientZ.add(new Double(orientation.z));
			this.particleTemplateOrientAngle.add(new Double(orientation.angle));
		}
		//bond site templates
		SimBondSite[] bond_sites = template.getBondSites();
		for(int i = 0; i < bond_sites.length; i++){
			this.bondTemplateIds = this.bondTemplateIds + ";" + bond_sites[i].getTemplate().getId(); 
			Vector3d centre_of_mass = bond_sites[i].getPosition();
			this.bondTemplateCoordX.add(new Double(centre_of_mass.x));
			this.bondTemplateCoordY.add(new Double(centre_of_mass.y));
			this.bondTemplateCoordZ.add(new Double(centre_of_mass.z));
			AxisAngle4d orientation = new AxisAngle4d();
			orientation.set(bond_sites[i].getOrientation());
			this.bondTemplateOrientX.add(new Double(orientation.x));
			this.bondTemplateOrientY.add(new Double(orientation.y));
			this.bondTemplateOrientZ.add(new Double(orientation.z));
			this.bondTemplateOrientAngle.add(new Double(orientation.angle));
		}
		//state rule templates
		SimSubStateRule[] rules = template.getSubStateRules();
		for(int i = 0; i < rules.length; i++){
			this.stateRuleTemplateIds = this.stateRuleTemplateIds + ";" +rules[i].getRuleTemplate().getId(); 
		}
		// Drops the leading semicolon, so ";A;B" becomes "A;B"; with no parts the string stays
		// empty and is left alone.
		if(this.particleTemplateIds.length() > 0){
			this.particleTemplateIds = this.particleTemplateIds.substring(1);
		}
		if(this.bondTemplateIds.length() > 0){
			this.bondTemplateIds = this.bondTemplateIds.substring(1);
		}
		if(this.stateRuleTemplateIds.length() > 0){
			this.stateRuleTemplateIds = this.stateRuleTemplateIds.substring(1);
		}
	}
	
	//method to turn this class into a simobjecttemplate and add it to a templatefile along with all of its 
	//children
	public void addTo(TemplateFile template_file){
		//increase current object id for new objects
		char[] oldId = this.id.toCharArray();
		// Keeps the file's object id counter at least as high as any default-named id read back;
		// e.g. "New Object Template12" gives numDigits 2, the prefix "New Object Template" and the
		// number 12, which replaces a counter of 10 but not one of 15.
		if(oldId.length > 0 && Character.isDigit(oldId[oldId.length-1])){
			int numDigits = 1;
			while(numDigits < oldId.length && Character.isDigit(oldId[oldId.length-numDigits-1])) numDigits++;
			char[] text = new char[oldId.length-numDigits];
			System.arraycopy(oldId, 0, text, 0, oldId.length-numDigits);
			String t = new String(text);
			if(t.equals("New Object Template")){
				char[] number = new char[numDigits];
				System.arraycopy(oldId, oldId.length-numDigits, number, 0, numDigits);
				String s = new String(number);
				// A digit run too large for an int makes parseInt throw NumberFormatException.
				int j = Integer.parseInt(s);
				if(j > template_file.getCurrentObjectIdNum()){
					template_file.setCurrentObjectIdNum(j);
				}
			}
		}
		SimObjectTemplate template = new SimObjectTemplate(this.id);
		// Positions and orientations are read at the same index as the ids, so each list needs at
		// least as many entries as there are ids.
		String[] particle_template_ids = NeuroMLHandler.split(';',this.particleTemplateIds);
		Object[] particle_xcoord = this.particleTemplateCoordX.toArray();
		Object[] particle_ycoord = this.particleTemplateCoordY.toArray();
		Object[] particle_zcoord = this.particleTemplateCoordZ.toArray();
		Object[] particle_xorient = this.particleTemplateOrientX.toArray();
		Object[] particle_yorient = this.particleTemplateOrientY.toArray();
		Object[] particle_zorient = this.particleTemplateOrientZ.toArray();
		Object[] particle_angorient = this.particleTemplateOrientAngle.toArray();
		Vector3d[] particle_com = new Vector3d[particle_template_ids.length];
		AxisAngle4d[] particle_orientation = new AxisAngle4d[particle_template_ids.length];
		for(int i = 0; i < particle_template_ids.length;i++){
			//find the particle template 
			SimParticleTemplate sim_particle_template = template_file.getSimParticleTemplate(particle_template_ids[i]);
			// A part whose template is not in the file is left out.
			if(sim_particle_template == null){
				// The miss is only reported on standard output, and the loop goes on with the next
				// id.
				System.out.println("ERROR~" + particle_template_ids[i] + " not found");
				continue;
			}
			// The casts rely on the lists holding Double values, as the converting constructor
			// stores them; any other element type throws ClassCastException.
			particle_com[i] = new Vector3d(((Double)particle_xcoord[i]).doubleValue(),((Double)particle_ycoord[i]).doubleValue(),((Double)particle_zcoord[i]).doubleValue());
			particle_orientation[i] = new AxisAngle4d(((Double)particle_xorient[i]).doubleValue(),((Double)particle_yorient[i]).doubleValue(),((Double)particle_zorient[i]).doubleValue(),((Double)particle_angorient[i]).doubleValue());
			Quat4d orientation_quad = new Quat4d();
			// Turns the axis-angle values back into the quaternion form that SimSubParticle takes.
			orientation_quad.set(particle_orientation[i]);
			SimSubParticle new_sub_particle = new SimSubParticle(sim_particle_template,particle_com[i],orientation_quad);
			template.addSubParticle(new_sub_particle);
		}
		// Bond sites are rebuilt the same way as sub particles, from their own id string and
		// parallel lists.
		String[] bond_template_ids = NeuroMLHandler.split(';',this.bondTemplateIds);
		Object[] bonds_xcoord = this.bondTemplateCoordX.toArray();
		Object[] bonds_ycoord = this.bondTemplateCoordY.toArray();
		Object[] bonds_zcoord = this.bondTemplateCoordZ.toArray();
		Object[] bonds_xorient = this.bondTemplateOrientX.toArray();
		Object[] bonds_yorient = this.bondTemplateOrientY.toArray();
		Object[] bonds_zorient = this.bondTemplateOrientZ.toArray();
		Object[] bonds_angorient = this.bondTemplateOrientAngle.toArray();
		Vector3d[] bond_com = new Vector3d[bond_template_ids.length];
		AxisAngle4d[] bond_orientation = new AxisAngle4d[bond_template_ids.length];
		for(int i = 0; i < bond_template_ids.length;i++){
			//find the bond template 
			SimBondTemplate sim_bond_template = template_file.getSimBondTemplate(bond_template_ids[i]);
			// A part whose template is not in the file is left out.
			if(sim_bond_template == null){
				System.out.println("ERROR~" + bond_template_ids[i] + " not found");
				continue;
			}
			bond_com[i] = new Vector3d(((Double)bonds_xcoord[i]).doubleValue(),((Double)bonds_ycoord[i]).doubleValue(),((Double)bonds_zcoord[i]).doubleValue());
			bond_orientation[i] = new AxisAngle4d(((Double)bonds_xorient[i]).doubleValue(),((Double)bonds_yorient[i]).doubleValue(),((Double)bonds_zorient[i]).doubleValue(),((Double)bonds_angorient[i]).doubleValue());
			Quat4d orientation_quad = new Quat4d();
			orientation_quad.set(bond_orientation[i]);
			SimBondSite new_bond_site = new SimBondSite(sim_bond_template,bond_com[i],orientation_quad);
			template.addBondSite(new_bond_site);
		}
		String[] state_rule_template_ids = NeuroMLHandler.split(';',this.stateRuleTemplateIds);
		for(int i = 0; i < state_rule_template_ids.length;i++){
			// Each state rule id is looked up and the result is added exactly as returned.
			template.addStateRuleTemplate(template_file.getSimStateRuleTemplate(state_rule_template_ids[i]));
		}
		// The object template joins the file only after all its parts are attached.
		template_file.addTemplateFileObject(template);
	}
}
