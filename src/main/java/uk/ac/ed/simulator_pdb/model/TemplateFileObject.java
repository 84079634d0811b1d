package uk.ac.ed.simulator_pdb.model;

import java.util.ArrayList;
import java.util.EventObject;

/**
 * A template with an id, a back reference to its TemplateFile, and listeners. The owning file
 * listens here to re-key its map and to set its modified flag.
 */
public class TemplateFileObject {
	
	/** The template file */
	private TemplateFile template_file;
	
	/** The unique identifier for this template */
	private String id;
	
	/** List of template listeners */
	private ArrayList template_listeners;
	
	/**
	 * Creates a template with the given id.
	 * 
	 * @param id The template id.
	 */
	public TemplateFileObject(String id) {
		this.id = id;
		
		template_listeners = new ArrayList();
	}

	/**
	 * Returns the id value.
	 *
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
	}

	public boolean isIdOk(final String p_id) {
		// Returns true when no other template in the file uses p_id, and the object's own current
		// id counts as free. Throws NullPointerException if the object was never added to a file.
		if (template_file.getTemplate(p_id) != null && !p_id.equals(id))
			return false;
		else return true;
	}
	
	/**
	 * Sets the id value.
	 *
	 * @param p_id The id to set.
	 */
	public void setId(String p_id) {
		// No uniqueness check is made here, so callers check isIdOk first. The event carries the
		// old id so the file can remove the stale key. It fires even when the id is unchanged.
		String oldId = id;
		
		id = p_id;
		
		fireTemplateFileObjectIdChangedEvent(this, oldId, p_id);
	}

	/**
	 * Returns the templateFile value.
	 *
	 * @return Returns the templateFile.
	 */
	public TemplateFile getTemplateFile() {
		return template_file;
	}

	/**
	 * Sets the templateFile value.
	 *
	 * @param templateFile The templateFile to set.
	 */
	public void setTemplateFile(TemplateFile templateFile) {
		this.template_file = templateFile;
	}
	
	/**
	 * Returns a string representation of this object (the id).
	 *
	 * @return The id.
	 */
	public String toString() {
		return id;
	}
	
	protected void fireTemplateFileObjectIdChangedEvent(final TemplateFileObject object, final String oldId, final String newId) {
		TemplateFileObjectEvent e = new TemplateFileObjectEvent(object, oldId, newId);
		
		// Listeners are copied first so they can detach themselves while being notified.
		Object[] listeners = template_listeners.toArray();
		
		for (int i = 0; i < listeners.length; i++) {
			((TemplateFileObjectListener) listeners[i]).idChanged(e);
		}
	}
	
	/**
	 * Subclasses call this after any change other than the id. The owning file responds by marking
	 * itself modified.
	 */
	protected void fireTemplateFileObjectChangedEvent(final TemplateFileObject object) {
		TemplateFileObjectEvent e = new TemplateFileObjectEvent(object);
		
		Object[] listeners = template_listeners.toArray();
		
		for (int i = 0; i < listeners.length; i++) {
			((TemplateFileObjectListener) listeners[i]).changed(e);
		}
	}
	
	/**
	 * @param listener The listener to add.
	 */
	public void addTemplateListener(final TemplateFileObjectListener listener) {
		template_listeners.add(listener);
	}

	/**
	 * @param listener The listener to remove.
	 */
	public void removeTemplateListener(final TemplateFileObjectListener listener) {
		template_listeners.remove(listener);
	}

	/**
	 * TemplateFileObjectListener
	 */
	public static interface TemplateFileObjectListener {
		void idChanged(final TemplateFileObjectEvent e);
		void changed(final TemplateFileObjectEvent e);
	}
	
	public static class TemplateFileObjectAdapter implements TemplateFileObjectListener {
		public void idChanged(TemplateFileObjectEvent e) {}
		public void changed(TemplateFileObjectEvent e) {}
	}
	
	/**
	 * TemplateFileObjectEvent
	 *
	 */
	public static class TemplateFileObjectEvent extends EventObject {
		private TemplateFileObject template_file_object;
		
		private String old_id, new_id;

		/**
		 * @param template_file_object
		 */
		public TemplateFileObjectEvent(TemplateFileObject template_file_object) {
			// Old and new id stay null for a plain change event.
			super(template_file_object);
			
			this.template_file_object = template_file_object;
		}
		
		/**
		 * @param template_file_object
		 * @param old_id
		 * @param new_id
		 */
		public TemplateFileObjectEvent(TemplateFileObject template_file_object, String old_id, String new_id) {
			super(template_file_object);
			
			this.old_id = old_id;
			this.new_id = new_id;
			
			this.template_file_object = template_file_object;
		}
		
		/**
		 * TemplateFileObject that fired the event.
		 *
		 * @return The template.
		 */
		public TemplateFileObject getTemplate() {
			return template_file_object;
		}
		
		/**
		 * Old id.
		 *
		 * @return The old id.
		 */
		public String getOldId() {
			return old_id;
		}
		
		public String getNewId() {
			return new_id;
		}
	}
	
}
