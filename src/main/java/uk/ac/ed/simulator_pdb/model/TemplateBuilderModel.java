/*
 * Holds the template builder's state: open template and PDB files in one map keyed by file name,
 * and one selected object. File changes reach FileListeners and selection changes and transforms
 * reach SelectedObjectListeners, each through a fire method that builds an event and calls the
 * registered listeners in order. The constructor registers a selection listener that attaches a
 * shared template listener to the selected template, or to a selected sub-particle's parent, and
 * detaches it on deselection, so centre of mass is recalculated while that template is selected.
 * transformSelectedTemplate writes a matrix's rotation and translation into the selected
 * sub-particle or bond site and marks its file modified.
 */
package uk.ac.ed.simulator_pdb.model;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.TreeMap;

import javax.vecmath.Matrix4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import uk.ac.ed.java3d_handler.Java3DDebug;

public class TemplateBuilderModel {

	
	/**
	 * One shared instance, so attaching and detaching on a template refers to the same listener
	 * object; it recalculates centre of mass when a sub-particle is added or removed, not when one
	 * moves.
	 */
	protected SimObjectTemplate.SimObjectTemplateAdapter simObjTempListener;
	
	/**
	 * Sorted by file name and holding both TemplateFile and PDBFile values; a file whose name is
	 * already present replaces the earlier entry whichever kind it is.
	 */
	protected TreeMap files_hashmap;
	protected Object selected_object;

	protected ArrayList file_listeners;
	protected ArrayList selection_listeners;

	protected Model model;
	
	
	/**
	 * initListeners runs last because it adds to selection_listeners, which must already exist.
	 */
	public TemplateBuilderModel(Model model) {
		this.model = model;
		
		// create the containers for the objects
		files_hashmap = new TreeMap();
		file_listeners = new ArrayList();
		selection_listeners = new ArrayList();

		initListeners();
	}
	
	private void initListeners() {
		
		/**
		 * Listen for particle changes in templates
		 * and update template centre of mass
		 */
		simObjTempListener = new SimObjectTemplate.SimObjectTemplateAdapter() {
			public void subParticleAdded(SimObjectTemplate.SimObjectTemplateEvent evt) {
				SimObjectTemplate temp = evt.getTemplate();
				temp.recalculateCentreOfMass();
			}
			public void subParticleRemoved(SimObjectTemplate.SimObjectTemplateEvent evt) {
				SimObjectTemplate temp = evt.getTemplate();
				temp.recalculateCentreOfMass();
			}
			public void subParticleMoved(SimObjectTemplate.SimObjectTemplateEvent evt) {
			}
		};
		
		/**
		 * Listen for selection of templates
		 */
		addSelectedObjectListener(new SelectedObjectAdapter() {
			public void selectedObjectChanged(SelectedObjectEvent evt) {	
				
				if(evt.getSelectedObject() instanceof SimObjectTemplate) {
					SimObjectTemplate sim_obj = (SimObjectTemplate)evt.getSelectedObject();
					sim_obj.addObjectTemplateListener(simObjTempListener);
					
				} else if(evt.getSelectedObject() instanceof SimSubParticle) {
					// A selected sub-particle attaches the listener to its parent template, so
					// edits to any sub-particle of that template trigger the recalculation.
					SimSubParticle sub = (SimSubParticle)evt.getSelectedObject();
					sub.getParent().addObjectTemplateListener(simObjTempListener);
					
				}

				if(evt.getDeselectedObject() instanceof SimObjectTemplate) {
					SimObjectTemplate sim_obj = (SimObjectTemplate)evt.getDeselectedObject();
					sim_obj.removeObjectTemplateListener(simObjTempListener);
					
				} else if(evt.getDeselectedObject() instanceof SimSubParticle) {
					SimSubParticle sub = (SimSubParticle)evt.getDeselectedObject();
					SimObjectTemplate temp = sub.getParent();
					temp.removeObjectTemplateListener(simObjTempListener);
					
				}
			}
		});
		
	}

	
	
	/**
	 * Returns null, adding nothing, when the handler returns null; the modified flag is cleared
	 * after listeners have seen the added file.
	 */
	public TemplateFile openTemplateFile(File temp_file) {
		TemplateFile template_file = model.getNeuroMLHandler().readTemplateFile(temp_file);
		if(template_file!=null) {
			addTemplateFile(template_file);
			template_file.setModified(false);
		}
		return template_file;
	}
	
	/**
	 * The flag clears only after the handler's write returns.
	 */
	public void saveTemplateFile(TemplateFile template_file) {
		model.getNeuroMLHandler().writeTemplateFile(template_file);
		template_file.setModified(false);
	}
	
	public void addTemplateFile(TemplateFile file) {
		files_hashmap.put(file.getName(),file);
		fireTemplateFileAddedEvent(file);
	}

	public void removeTemplateFile(TemplateFile file) {
		files_hashmap.remove(file.getName());
		fireTemplateFileRemovedEvent(file);
	}
	
	/**
	 * Returns only TemplateFile values from the shared map, in file-name order; PDBFile entries
	 * are filtered out.
	 */
	public TemplateFile[] getTempateFiles() {
		ArrayList template_files = new ArrayList();
		Object[] files = files_hashmap.values().toArray();
		for(int i=0; i<files.length; i++) {
			if(files[i] instanceof TemplateFile)
				template_files.add(files[i]);
		}
		return (TemplateFile[])template_files.toArray(new TemplateFile[0]);
	}
	
	public void openPDBFile(File file) {
		PDBFile pdb_file = model.getPDBHandler().readPDBFile(file);
		addPDBFile(pdb_file);
	}
	
	public void addPDBFile(PDBFile file) {
		files_hashmap.put(file.getName(),file);
		firePDBFileAddedEvent(file);
	}
	
	public void removePDBFile(PDBFile file) {
		files_hashmap.remove(file.getName());
		firePDBFileRemovedEvent(file);
	}
	
	
	public Object getSelectedObject() { return selected_object; }
	/**
	 * Reselecting the current object, by reference, fires nothing; otherwise the event carries the
	 * new and previous selection, either of which may be null.
	 */
	public void setSelectedObject(Object new_sel_obj) {
		if(selected_object!=new_sel_obj) {
			Object old_sel_obj = selected_object;
			selected_object = new_sel_obj;
			fireSelectedObjectChangedEvent(selected_object,old_sel_obj);
		}
	}
	/**
	 * Only a selected SimSubParticle or SimBondSite is changed; any other selection is ignored and
	 * fires nothing. Orientation is filled from the matrix by Java3DDebug.setQuatToMatrix, and
	 * position is the matrix's translation read by Matrix4d.get(Vector3d).
	 */
	public void transformSelectedTemplate(Matrix4d transformation) {
		if(getSelectedObject() instanceof SimSubParticle) {
			SimSubParticle selected_subparticle = (SimSubParticle) getSelectedObject();
			Quat4d orient = new Quat4d();
			Java3DDebug.setQuatToMatrix(orient, transformation);
			selected_subparticle.setOrientation(orient);
			Vector3d position = new Vector3d();
			transformation.get(position);
			selected_subparticle.setPosition(position);
			
			// set file as modified
			TemplateFile temp_file = selected_subparticle.getParent().getTemplateFile();
			// The file is flagged before listeners run, so they already see it as modified.
			temp_file.setModified(true);
				
			// send transformed event
			fireTemplateTransformedEvent(transformation);
			
		} else if(getSelectedObject() instanceof SimBondSite) {
			SimBondSite selected_bondsite = (SimBondSite) getSelectedObject();
			Quat4d orient = new Quat4d();
			Java3DDebug.setQuatToMatrix(orient, transformation);
			selected_bondsite.setOrientation(orient);
			Vector3d position = new Vector3d();
			transformation.get(position);
			selected_bondsite.setPosition(position);
			
			// set file as modified
			TemplateFile temp_file = selected_bondsite.getParent().getTemplateFile();
			temp_file.setModified(true);
				
			// send transformed event
			fireTemplateTransformedEvent(transformation);
			
		}
	}

	
	/**
	 * File and selection listeners live in separate lists; a listener added twice is notified
	 * twice.
	 */
	public void addFileListener(FileListener listener) { file_listeners.add(listener); }
	public void removeFileListener(FileListener listener) { file_listeners.remove(listener); }

	public void addSelectedObjectListener(SelectedObjectListener listener) { selection_listeners.add(listener); }
	public void removeSelectedObjectListener(SelectedObjectListener listener) { selection_listeners.remove(listener); }
	
	
	
	/**
	 * Listeners are copied to an array first, so one may register or remove listeners during its
	 * callback without affecting this round.
	 */
	private void fireTemplateFileAddedEvent(TemplateFile template_file) {
		FileEvent evt = new FileEvent(this,template_file);
		Object[] listeners = file_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			FileListener listen = (FileListener)listeners[i];
			listen.templateFileAdded(evt);
		}
	}
	
	private void fireTemplateFileRemovedEvent(TemplateFile template_file) {
		FileEvent evt = new FileEvent(this,template_file);
		Object[] listeners = file_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			FileListener listen = (FileListener)listeners[i];
			listen.templateFileRemoved(evt);
		}
	}
	
	private void firePDBFileAddedEvent(PDBFile pdb_file) {
		FileEvent evt = new FileEvent(this,pdb_file);
		Object[] listeners = file_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			FileListener listen = (FileListener)listeners[i];
			listen.pdbFileAdded(evt);
		}
	}
	
	private void firePDBFileRemovedEvent(PDBFile pdb_file) {
		FileEvent evt = new FileEvent(this,pdb_file);
		Object[] listeners = file_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			FileListener listen = (FileListener)listeners[i];
			listen.pdbFileRemoved(evt);
		}
	}

	private void fireSelectedObjectChangedEvent(Object sel_obj, Object desel_obj) {
		SelectedObjectEvent evt = new SelectedObjectEvent(this,sel_obj,desel_obj);
		Object[] listeners = selection_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			SelectedObjectListener listen = (SelectedObjectListener)listeners[i];
			listen.selectedObjectChanged(evt);
		}
	}
	
	/**
	 * Transform events set only the matrix, so getSelectedObject and getDeselectedObject return
	 * null on them.
	 */
	private void fireTemplateTransformedEvent(Matrix4d transformation) {
		SelectedObjectEvent evt = new SelectedObjectEvent(this,transformation);
		Object[] listeners = selection_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			SelectedObjectListener listen = (SelectedObjectListener)listeners[i];
			listen.selectedObjectTransformed(evt);
		}
	}

	
	
	
	public interface FileListener {
		public void pdbFileAdded(FileEvent evt);
		public void pdbFileRemoved(FileEvent evt);
		public void templateFileAdded(FileEvent evt);
		public void templateFileRemoved(FileEvent evt);
	}
	
	public static class FileAdapter implements FileListener {
		public void pdbFileAdded(FileEvent evt) {}
		public void pdbFileRemoved(FileEvent evt) {}
		public void templateFileAdded(FileEvent evt) {}
		public void templateFileRemoved(FileEvent evt) {}
	}
	
	/**
	 * Each constructor sets one file, so the getter for the other kind returns null.
	 */
	public static class FileEvent extends EventObject {
		private PDBFile pdb_file;
		private TemplateFile template_file;
		public FileEvent(Object source, PDBFile pdb_file) {
			super(source);
			this.pdb_file = pdb_file;
		}
		public FileEvent(Object source, TemplateFile template_file) {
			super(source);
			this.template_file = template_file;
		}
		public PDBFile getPDBFile() {
			return pdb_file;
		}
		public TemplateFile getTemplateFile() {
			return template_file;
		}
	}
	
	
	
	
	
	
	
	public interface SelectedObjectListener {
		public void selectedObjectChanged(SelectedObjectEvent evt);
		public void selectedObjectTransformed(SelectedObjectEvent evt);
	}
	
	public static class SelectedObjectAdapter implements SelectedObjectListener {
		public void selectedObjectChanged(SelectedObjectEvent evt) { }
		public void selectedObjectTransformed(SelectedObjectEvent evt) { }
	}
	
	public static class SelectedObjectEvent extends EventObject {
		
		private Object selected_object;
		private Object deselected_object;
		private Matrix4d transform_matrix;
		
		/**
		 * Either object may be null, as for the first selection or a cleared one.
		 */
		public SelectedObjectEvent(Object source, Object selected, Object deselected) {
			super(source);
			selected_object = selected;
			deselected_object = deselected;
		}
		public SelectedObjectEvent(Object source, Matrix4d transform_matrix) {
			super(source);
			this.transform_matrix = transform_matrix;
		}
		
		public Object getSelectedObject() {
			return selected_object;
		}

		public Object getDeselectedObject() {
			return deselected_object;
		}
		
		public Matrix4d getTransformationMatrix() {
			return transform_matrix;
		}
	}
	
}
