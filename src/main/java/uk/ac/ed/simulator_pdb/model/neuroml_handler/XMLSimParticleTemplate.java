/*
 * Converts a particle template to and from a flat form held in public fields: mass, shape name and
 * dimensions, colour and bonded colour with their alpha values, a landscape name and the collide
 * flag. The converting constructor copies these out of a SimParticleTemplate. addTo builds a new
 * template from them, raises the file's particle id counter for default-named ids, and adds the
 * result to a TemplateFile.
 */
package uk.ac.ed.simulator_pdb.model.neuroml_handler;

import javax.vecmath.Color3f;

import neuroml.core.List;

import uk.ac.ed.simulator_pdb.model.SimLandscapeTemplate;
import uk.ac.ed.simulator_pdb.model.SimParticleTemplate;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

public class XMLSimParticleTemplate {
	//internal list of features for every particle template 
	public String id;
	public double mass;
	public String shape;
	public List dimensions = new List();
	/**
	 * Colour channels default to 255 and alpha to 0; addTo uses these values when an empty
	 * instance is never filled in.
	 */
	public float colourR = 255;
	public float colourG = 255;
	public float colourB = 255;
	public float alpha = 0;
	public float bondedColourR = 255;
	public float bondedColourG = 255;
	public float bondedColourB = 255;
	public float bondedAlpha = 0;
	/**
	 * Landscape name that addTo passes to the SimLandscapeTemplate constructor; null or "flat"
	 * means no landscape is set.
	 */
	public String landscapeId;
	public boolean collide;
	
	//contructor for an empty particle template
	public XMLSimParticleTemplate(){
		
	}
	//constructor for when passed a simparticletemplate
	public XMLSimParticleTemplate(SimParticleTemplate template){
		this.id = template.getId();
		this.mass = template.getMass();
		this.shape = template.getShapeName();
		float[] dims = template.getShapeDimensions();
		for(int i = 0; i < dims.length; i++){
			// Dimensions are stored as boxed Float values, which addTo casts back.
			this.dimensions.add(new Float(dims[i]));
		}
		Color3f col = template.getColour();
		// Color3f keeps red, green and blue in x, y and z.
		this.colourR = col.x;
		this.colourG = col.y;
		this.colourB = col.z;
		this.alpha = template.getAlpha();
		Color3f bonded_col = template.getBondedColour();
		this.bondedColourR = bonded_col.x;
		this.bondedColourG = bonded_col.y;
		this.bondedColourB = bonded_col.z;
		this.bondedAlpha = template.getBondedAlpha();
		// Landscape types map to names. With no landscape, or a type not listed, landscapeId
		// stays null.
		if(template.getLandscape() != null){
			switch(template.getLandscape().getType()){
				case SimLandscapeTemplate.MEMBRANE:
					this.landscapeId = "membrane";
					break;
				case SimLandscapeTemplate.HYDROPHILIC:
					this.landscapeId = "hydrophilic";
					break;
				case SimLandscapeTemplate.STATIC:
					this.landscapeId = "static";
					break;
				case SimLandscapeTemplate.BELOW_MEMBRANE:
					this.landscapeId = "below membrane";
					break;
			}
		}
		this.collide = template.getCollide();
	}
	
	//adds this particletemplate to a templatefile as a particletemplate
	public void addTo(TemplateFile template_file){
		//increase current particle id for new particle templates
		char[] oldId = this.id.toCharArray();
		// Uses the same id counter logic as object templates, but with the prefix "New Particle
		// Template" and the particle counter; e.g. "New Particle Template7" lifts a counter of 3
		// to 7.
		if(oldId.length > 0 && Character.isDigit(oldId[oldId.length-1])){
			int numDigits = 1;
			while(numDigits < oldId.length && Character.isDigit(oldId[oldId.length-numDigits-1])) numDigits++;
			char[] text = new char[oldId.length-numDigits];
			System.arraycopy(oldId, 0, text, 0, oldId.length-numDigits);
			String t = new String(text);
			if(t.equals("New Particle Template")){
				char[] number = new char[numDigits];
				System.arraycopy(oldId, oldId.length-numDigits, number, 0, numDigits);
				String s = new String(number);
				int j = Integer.parseInt(s);
				if(j > template_file.getCurrentParticleIdNum()){
					template_file.setCurrentParticleIdNum(j);
				}
			}
		}

		SimParticleTemplate template = new SimParticleTemplate(this.id);
		template.setMass(this.mass);
		// Any element that is not a Float throws ClassCastException here.
		Object[] dimObjs = this.dimensions.toArray();
		float[] dims = new float[dimObjs.length];
		for(int i = 0; i < dims.length; i++){
			dims[i] = ((Float)dimObjs[i]).floatValue();
		}
		template.setShape(this.shape, dims);
		template.setColour(new Color3f(this.colourR,this.colourG,this.colourB));
		template.setBondedColour(new Color3f(this.bondedColourR,this.bondedColourG,this.bondedColourB));
		template.setAlpha(this.alpha);
		template.setBondedAlpha(this.bondedAlpha);
		if(this.landscapeId != null)
			if(!this.landscapeId.equals("flat"))
				template.setLandscape(new SimLandscapeTemplate(this.landscapeId));
		template.setCollide(this.collide);
		// The template is added to the file only after every property has been set.
		template_file.addTemplateFileObject(template);
	}
}
