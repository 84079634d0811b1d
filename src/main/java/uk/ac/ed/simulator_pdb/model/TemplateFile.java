package uk.ac.ed.simulator_pdb.model;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.TreeMap;

/**
 * Holds templates keyed by id in a TreeMap, so lookups and the typed getters follow the ids'
 * string order. Also tracks the unsaved-change flag, one id counter per template kind, the scale,
 * and the listeners.
 */
public class TemplateFile {
	
	/**
	 * 2000 multiplied by the conversion factor in Constants.
	 */
	public static final double DEFAULT_SCALE = 2000.0 * Constants.METRES_PER_ANGSTROM;
	
	public static final String RULE_NAME = "New Rule Template";
	public static final String BOND_NAME = "New Bond Template";
	public static final String OBJECT_NAME = "New Object Template";
	public static final String PARTICLE_NAME = "New Particle Template";
	
	public static final String STATE_RULE_NAME = "New State Rule Template";
	
	/** File the template data is associated with */
	private File file;
	
	/** True if the template data has been modified (and not saved) */
	private boolean modified;
	
	/** Counter used for generating bond template ids */
	private int bondID = 0;
	
	/** Counter used for generating object template ids */
	private int objectID = 0;
	
	/** Counter used for generating particle template ids */
	private int particleID = 0;
	
	/** Counter used for generating rule template ids */
	private int ruleID = 0;
	
	/** Counter used for generating state rule template ids */
	private int stateRuleID = 0;
	
	/** TreeMap containing the templates */
	private TreeMap template_hashmap;
	
	/** Scale */
	private double scale;
	/**
	 * Always half of scale, because only setScale writes either field. For example, scale 10.0
	 * gives half_scale 5.0.
	 */
	private double half_scale;
	
	/** List of listeners */
	private ArrayList template_listeners;
	
	public TemplateFile(File file) {
		this.file = file;
		template_hashmap = new TreeMap();
		template_listeners = new ArrayList();
		
		// Goes through setScale, so a newly built file starts out marked modified. The scale event
		// is fired here too, but no listener can be registered yet.
		setScale(DEFAULT_SCALE);
	}
	
	public TemplateFile() {
		// A null file means an unsaved file, and toString and getName then fall back to "New
		// Template File".
		this(null);
	}

	public String toString() {
		if (file != null)
			return file.getName();
		else return "New Template File";
	}

	public String getName() {
		if (file != null)
			return file.getAbsolutePath();
		else return "New Template File";
	}
	
	/**
	 * Marks the file modified and fires scaleChanged on every call, even when the value is
	 * unchanged.
	 */
	public void setScale(double scale) {
		this.scale = scale;
		this.half_scale = scale * 0.5;
		
		setModified(true);
		
		fireScaleChangedEvent(scale);
	}

	/**
	 * Returns the file value.
	 *
	 * @return Returns the file.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Sets the file value.
	 *
	 * @param file The file to set.
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Returns the modified value.
	 *
	 * @return Returns the modified.
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Sets the modified value.
	 *
	 * @param modified The modified to set.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public double getScale() {
		return scale;
	}

	public double getHalfScale() {
		return half_scale;
	}
	
	/**
	 * Adds the template object to the this template file.
	 *
	 * @param object The object to add.
	 */
	public void addTemplateFileObject(final TemplateFileObject object) {
		// The back reference is set first so the object's isIdOk can consult this file.
		object.setTemplateFile(this);
		
		// Inserts the template to the hashmap
		template_hashmap.put(object.getId(), object);
		
		// Listens for changes
		object.addTemplateListener(new TemplateFileObject.TemplateFileObjectAdapter() {
			/* (non-Javadoc)
			 * @see uk.ac.ed.simulator_pdb.model.TemplateFileObject.TemplateFileObjectAdapter#idChanged(uk.ac.ed.simulator_pdb.model.TemplateFileObject.TemplateFileObjectEvent)
			 */
			public void idChanged(TemplateFileObject.TemplateFileObjectEvent e) {
				// The old key must be removed before the new one is put. In the reverse order, an
				// id "changed" to itself would drop the template from the map. A template removed
				// from this file is not put back.
				if (template_hashmap.get(e.getOldId()) == e.getTemplate()) {
					template_hashmap.remove(e.getOldId());
					template_hashmap.put(e.getTemplate().getId(), e.getTemplate());
					
					setModified(true);
				}
			}
			
			/* (non-Javadoc)
			 * @see uk.ac.ed.simulator_pdb.model.TemplateFileObject.TemplateFileObjectAdapter#changed(uk.ac.ed.simulator_pdb.model.TemplateFileObject.TemplateFileObjectEvent)
			 */
			public void changed(TemplateFileObject.TemplateFileObjectEvent e) {
				setModified(true);
			}
		});
		
		// Sets the file as modified
		setModified(true);
		
		// Fires an event
		fireTemplateFileObjectAddedEvent(object);
	}
	
	/**
	 * Removes the template from the template file.
	 *
	 * @param object The object to remove.
	 */
	public void removeTemplateFileObject(final TemplateFileObject object) {
		// Removal is by the object's current id. An absent id is a no-op, yet the file is still
		// marked modified and the event still fires.
		template_hashmap.remove(object.getId());
		
		// Sets the file as modified
		setModified(true);
		
		// Fires an event
		fireTemplateFileObjectRemovedEvent(object);
	}
	
	/**
	 * Returns a template by id.
	 *
	 * @param id The template id.
	 *
	 * @return The template, or null if the template doesn't exist.
	 */
	public TemplateFileObject getTemplate(final String id) {
		return (TemplateFileObject) template_hashmap.get(id);
	}
	
	/**
	 * Returns an object template by id.
	 *
	 * @param id The template id.
	 *
	 * @return The object template, or null if the template doesn't exist.
	 */
	public SimObjectTemplate getSimObjectTemplate(final String id) {
		// Throws ClassCastException if the id belongs to a template of another kind. The same
		// applies to every typed getter below.
		return (SimObjectTemplate) template_hashmap.get(id);
	}

	/**
	 * Returns all of the object templates in the template file.
	 *
	 * @return The list of object templates.
	 */
	public SimObjectTemplate[] getSimObjectTemplates() {
		ArrayList list = new ArrayList();
		// values() follows key order, so the returned array is sorted by id. An empty map gives an
		// empty array.
		Object[] templates = template_hashmap.values().toArray();
		
		for (int i = 0; i < templates.length; i++) {
			if (templates[i] instanceof SimObjectTemplate)
				list.add(templates[i]);
		}
		
		// The typed zero-length array makes toArray return a SimObjectTemplate[], which the cast
		// needs.
		return (SimObjectTemplate[]) list.toArray(new SimObjectTemplate[0]);
	}
	
	/**
	 * Returns the objectID value.
	 *
	 * @return Returns the objectID.
	 */
	public int getCurrentObjectIdNum() {
		return objectID;
	}

	/**
	 * Sets the objectID value.
	 *
	 * @param objectID The objectID to set.
	 */
	public void setCurrentObjectIdNum(int objectID) {
		this.objectID = objectID;
	}
	
	/**
	 * Gets the next object ID.
	 *
	 * @return The generated object id.
	 */
	public String getNextObjectId() {
		// Pre-increment, so counter 0 yields "New Object Template1" (no space before the number).
		// The result is not checked against the map. If the counter is set below an existing
		// numbered id, a duplicate id can be generated. The same applies to the other getNext*Id
		// methods.
		objectID++;
		
		return OBJECT_NAME+objectID;
	}
	
	/**
	 * Returns a particle template by id.
	 *
	 * @param id The template id.
	 *
	 * @return The particle template, or null if the template doesn't exist.
	 */
	public SimParticleTemplate getSimParticleTemplate(final String id) {
		return (SimParticleTemplate) template_hashmap.get(id);
	}
	
	/**
	 * Returns a list of particle templates.
	 *
	 * @return The particle templates.
	 */
	public SimParticleTemplate[] getSimParticleTemplates() {
		ArrayList list = new ArrayList();
		Object[] templates = template_hashmap.values().toArray();
		
		for (int i = 0; i < templates.length; i++) {
			if (templates[i] instanceof SimParticleTemplate)
				list.add(templates[i]);
		}
		
		return (SimParticleTemplate[]) list.toArray(new SimParticleTemplate[0]);
	}

	/**
	 * Returns the particleID value.
	 *
	 * @return Returns the particleID.
	 */
	public int getCurrentParticleIdNum() {
		return particleID;
	}

	/**
	 * Sets the particleID value.
	 *
	 * @param particleID The particleID to set.
	 */
	public void setCurrentParticleIdNum(int particleID) {
		this.particleID = particleID;
	}

	/**
	 * Gets the next particle id.
	 *
	 * @return The generated particle id.
	 */
	public String getNextParticleId() {
		particleID++;
		
		return PARTICLE_NAME + particleID;
	}
	
	/**
	 * Returns a rule template by id.
	 *
	 * @param id The template id.
	 *
	 * @return The rule template, or null if the template doesn't exist.
	 */
	public SimRuleTemplate getSimRuleTemplate(final String id) {
		return (SimRuleTemplate) template_hashmap.get(id);
	}
	
	/**
	 * Returns all rule templates.
	 *
	 * @return The rule templates.
	 */
	public SimRuleTemplate[] getSimRuleTemplates() {
		ArrayList list = new ArrayList();
		Object[] templates = template_hashmap.values().toArray();
		
		for (int i = 0; i < templates.length; i++) {
			if (templates[i] instanceof SimRuleTemplate)
				list.add(templates[i]);
		}
		
		return (SimRuleTemplate[]) list.toArray(new SimRuleTemplate[0]);
	}

	/**
	 * Returns the ruleID value.
	 *
	 * @return Returns the ruleID.
	 */
	public int getCurrentRuleIdNum() {
		return ruleID;
	}

	/**
	 * Sets the ruleID value.
	 *
	 * @param ruleID The ruleID to set.
	 */
	public void setCurrentRuleIdNum(int ruleID) {
		this.ruleID = ruleID;
	}
	
	/**
	 * Gets the next rule ID.
	 *
	 * @return The generated rule id.
	 */
	public String getNextRuleId() {
		ruleID++;
		
		return RULE_NAME + ruleID;
	}
	
	/**
	 * Returns a state rule template by id.
	 *
	 * @param id The id of the state rule template.
	 *
	 * @return The template, or null if the template doesn't exist.
	 */
	public SimStateRuleTemplate getSimStateRuleTemplate(final String id) {
		return (SimStateRuleTemplate) template_hashmap.get(id);
	}
	
	/**
	 * Returns all state rule templates.
	 *
	 * @return The state rule templates.
	 */
	public SimStateRuleTemplate[] getSimStateRuleTemplates() {
		ArrayList list = new ArrayList();
		Object[] templates = template_hashmap.values().toArray();
		
		for (int i = 0; i < templates.length; i++) {
			if (templates[i] instanceof SimStateRuleTemplate)
				list.add(templates[i]);
		}
		
		return (SimStateRuleTemplate[]) list.toArray(new SimStateRuleTemplate[0]);
	}
	
	/**
	 * Returns the stateRuleID value.
	 *
	 * @return Returns the stateRuleID.
	 */
	public int getCurrentStateRuleIdNum() {
		return stateRuleID;
	}

	/**
	 * Sets the stateRuleID value.
	 *
	 * @param stateRuleID The stateRuleID to set.
	 */
	public void setCurrentStateRuleIdNum(int stateRuleID) {
		this.stateRuleID = stateRuleID;
	}

	/**
	 * Gets the next state rule ID.
	 *
	 * @return The generated state rule id.
	 */
	public String getNextStateRuleId() {
		stateRuleID++;
		
		return STATE_RULE_NAME + stateRuleID;
	}
	
	/**
	 * Returns a bond template by id.
	 *
	 * @param id The template id.
	 *
	 * @return The bond template, or null if the template doesn't exist.
	 */
	public SimBondTemplate getSimBondTemplate(final String id) {
		return (SimBondTemplate) template_hashmap.get(id);
	}
	
	/**
	 * Returns a list of all bond templates.
	 *
	 * @return The bond templates.
	 */
	public SimBondTemplate[] getSimBondTemplates() {
		ArrayList list = new ArrayList();
		Object[] templates = template_hashmap.values().toArray();
		
		for (int i = 0; i < templates.length; i++) {
			if (templates[i] instanceof SimBondTemplate)
				list.add(templates[i]);
		}
		
		return (SimBondTemplate[]) list.toArray(new SimBondTemplate[0]);
	}

	/**
	 * Returns the bondID value.
	 *
	 * @return Returns the bondID.
	 */
	public int getCurrentBondIdNum() {
		return bondID;
	}

	/**
	 * Sets the bondID value.
	 *
	 * @param bondID The bondID to set.
	 */
	public void setCurrentBondIdNum(int bondID) {
		this.bondID = bondID;
	}
	
	/**
	 * Gets the next bond id.
	 *
	 * @return The generated bond id.
	 */
	public String getNextBondId() {
		bondID++;
		
		return BOND_NAME + bondID;
	}
	
	/**
	 * Returns a list of all landscape templates.
	 *
	 * @return The landscape templates.
	 */
	public SimLandscapeTemplate[] getSimLandscapeTemplates() {
		ArrayList list = new ArrayList();
		Object[] templates = template_hashmap.values().toArray();
		
		for (int i = 0; i < templates.length; i++) {
			if (templates[i] instanceof SimLandscapeTemplate)
				list.add(templates[i]);
		}
		
		return (SimLandscapeTemplate[]) list.toArray(new SimLandscapeTemplate[0]);
	}

	/**
	 * Empties the template file
	 */
	public void clear() {
		// Only the map is emptied. The id counters, the modified flag and the scale are kept, and
		// no events fire.
		template_hashmap.clear();
	}
	
	public void addTemplateFileListener(final TemplateFileListener listener) {
		template_listeners.add(listener);
	}
	
	public void removeTemplateFileListener(final TemplateFileListener listener) {
		template_listeners.remove(listener);
	}
	
	/**
	 * Fires a TemplateFileObjectAddedEvent.
	 *
	 * @param template_file_object The added TemplateFileObject.
	 */
	private void fireTemplateFileObjectAddedEvent(final TemplateFileObject template_file_object) {
		TemplateFileEvent e = new TemplateFileEvent(this, template_file_object);
		
		// The listener list is copied first, so a listener may add or remove listeners during
		// dispatch without a ConcurrentModificationException.
		Object[] listeners = template_listeners.toArray();
		
		for (int i = 0; i < listeners.length; i++) {
			((TemplateFileListener) listeners[i]).templateAdded(e);
		}
	}

	/**
	 * Fires a TemplateFileObjectRemovedEvent.
	 *
	 * @param template_file_object The removed TemplateFileObject.
	 */
	private void fireTemplateFileObjectRemovedEvent(final TemplateFileObject template_file_object) {
		TemplateFileEvent e = new TemplateFileEvent(this, template_file_object);
		
		Object[] listeners = template_listeners.toArray();
		
		for (int i = 0; i < listeners.length; i++) {
			((TemplateFileListener) listeners[i]).templateRemoved(e);
		}
	}
	
	/**
	 * Fires a ScaleChangedEvent.
	 *
	 * @param scale The scale.
	 */
	private void fireScaleChangedEvent(final double scale) {
		TemplateFileEvent e = new TemplateFileEvent(this, scale);
		
		Object[] listeners = template_listeners.toArray();
		
		for (int i = 0; i < listeners.length; i++) {
			((TemplateFileListener) listeners[i]).scaleChanged(e);
		}
	}
	
	/**
	 * Interface for TemplateFileListeners
	 * 
	 */
	public interface TemplateFileListener {
		void templateAdded(final TemplateFileEvent e);
		void templateRemoved(final TemplateFileEvent e);
		/**
		 * Nothing in this class fires templateTransformed.
		 */
		void templateTransformed(final TemplateFileEvent e);
		void scaleChanged(final TemplateFileEvent e);
	}
	
	/**
	 * TemplateFileListener Adapter
	 * 
	 */
	public static class TemplateFileAdapter implements TemplateFileListener {

		/* (non-Javadoc)
		 * @see uk.ac.ed.simulator_pdb.model.TemplateFile.TemplateFileListener#templateAdded(uk.ac.ed.simulator_pdb.model.TemplateFile.TemplateFileEvent)
		 */
		public void templateAdded(TemplateFileEvent e) {}

		/* (non-Javadoc)
		 * @see uk.ac.ed.simulator_pdb.model.TemplateFile.TemplateFileListener#templateRemoved(uk.ac.ed.simulator_pdb.model.TemplateFile.TemplateFileEvent)
		 */
		public void templateRemoved(TemplateFileEvent e) {}

		/* (non-Javadoc)
		 * @see uk.ac.ed.simulator_pdb.model.TemplateFile.TemplateFileListener#templateTransformed(uk.ac.ed.simulator_pdb.model.TemplateFile.TemplateFileEvent)
		 */
		public void templateTransformed(TemplateFileEvent e) {}
		
		/* (non-Javadoc)
		 * @see uk.ac.ed.simulator_pdb.model.TemplateFile.TemplateFileListener#scaleChanged(uk.ac.ed.simulator_pdb.model.TemplateFile.TemplateFileEvent)
		 */
		public void scaleChanged(TemplateFileEvent e) {}
	}
	
	/**
	 * TemplateFileEvent
	 * 
	 */
	public static class TemplateFileEvent extends EventObject {

		/**
		 * This is null for a scale event.
		 */
		private TemplateFileObject template_file_object;
		/**
		 * This is 0.0 for a template event.
		 */
		private double scale;
		
		/**
		 * @param source
		 * @param template_file_object
		 */
		public TemplateFileEvent(Object source, TemplateFileObject template_file_object) {
			super(source);

			this.template_file_object = template_file_object;
		}
		
		/**
		 * @param source
		 * @param scale
		 */
		public TemplateFileEvent(Object source, double scale) {
			super(source);
			
			this.scale = scale;
		}
		
		/**
		 * Returns the template.
		 *
		 * @return The template, or null for a scale event.
		 */
		public TemplateFileObject getTemplate() {
			return template_file_object;
		}
		
		/**
		 * Returns the scale.
		 *
		 * @return The scale.
		 */
		public double getScale() {
			return scale;
		}
		
	}

}
