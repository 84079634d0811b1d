package uk.ac.ed.simulator_pdb.model;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.TreeMap;

import javax.vecmath.Matrix4d;

import uk.ac.ed.simulator_pdb.model.neuroml_handler.NeuroMLHandler;

/**
 * Contains and manages a set of <code>InstanceFile</code>s.
 */
public class InstanceBuilderModel {
    /**
     * Keyed by InstanceFile.getName(), which is the absolute path, or the same fixed text for
     * every file without a File. Adding a file whose key is already present replaces the earlier
     * entry. Iteration follows key order.
     */
    protected TreeMap files_hashmap;
    protected Object selected_object;
    protected ArrayList file_listeners;
    protected ArrayList selection_listeners;
    protected Model model;

    /**
     * Constructs an <code>InstanceBuilderModel</code> that is
     * associated with a <code>Model</code>.
     * 
     * @param model
     */
    public InstanceBuilderModel(Model model) {
        super();

        this.model = model;
        this.files_hashmap = new TreeMap();
        file_listeners = new ArrayList();
        selection_listeners = new ArrayList();
    }

    /**
     * Opens and parses an <code>InstanceFile</code>. If the
     * <code>InstanceFile</code> is successfully parsed, it is added to
     * the <code>InstanceBuilderModel</code>'s list of files.
     *
     * @param file
     * 
     * @return the parsed <code>InstanceFile</code>, or <code>null</code>
     *         if it could not be read
     */
    public InstanceFile openInstanceFile(File file) {
        // A null result from the reader leaves the model unchanged and is returned to the caller.
        NeuroMLHandler neuroml_handler;
        InstanceFile instance_file;

        neuroml_handler = model.getNeuroMLHandler();
        instance_file = neuroml_handler.readInstanceFile(file);

        if (instance_file != null) {
            addInstanceFile(instance_file);
            // Building an InstanceFile and adding its objects marks it modified. A file just read
            // from disk is reset to unmodified, and this must come after addInstanceFile.
            instance_file.setModified(false);
        }

        return instance_file;
    }

    /**
     * Saves an <code>InstanceFile</code> to disk.
     */
    public void saveInstanceFile(InstanceFile instance_file) {
        NeuroMLHandler neuroml_handler;

        neuroml_handler = model.getNeuroMLHandler();
        neuroml_handler.writeInstanceFile(instance_file);
        // The flag is cleared only after the write call returns. If the write throws, the file
        // stays marked modified.
        instance_file.setModified(false);
    }

    /**
     * Adds an <code>InstanceFile</code> to
     * <code>InstanceBuilderModel</code>'s list of files.
     */
    public void addInstanceFile(InstanceFile instance_file) {
        // A file with an existing key replaces the old one without a removed event. The added
        // event fires either way.
        files_hashmap.put(instance_file.getName(), instance_file);
        fireInstanceFileAddedEvent(instance_file);
    }

    /**
     * Removes an <code>InstanceFile</code> from
     * <code>InstanceBuilderModel</code>'s list of files.
     */
    public void removeInstanceFile(InstanceFile instance_file) {
        // Removes by name, and the removed event fires even if no entry had that key.
        files_hashmap.remove(instance_file.getName());
        fireInstanceFileRemovedEvent(instance_file);
    }

    /**
     * Gets all of the <code>InstanceFile</code>s contained in
     * <code>InstanceBuilderModel</code>.
     *
     * @return an array of <code>InstanceFile</code>s
     */
    public InstanceFile[] getInstanceFiles() {
        ArrayList instance_list;
        Object[] files_array;

        instance_list = new ArrayList();
        files_array = files_hashmap.values().toArray();

        for (int i = 0; i < files_array.length; i++) {
            // Skips any value that is not an InstanceFile, since subclasses can reach the
            // protected map.
            if (files_array[i] instanceof InstanceFile) {
                instance_list.add(files_array[i]);
            }
        }

        return (InstanceFile[]) instance_list.toArray(new InstanceFile[0]);
    }

    /**
     * Gets the <code>SimObject</code>, <code>SimParticle</code>, or
     * <code>SimBond</code> selected by the user.
     *
     * @return the selected object, or <code>null</code> if the no
     *         objects are selected
     */
    public Object getSelectedObject() {
        return selected_object;
    }

    /**
     * Sets the <code>SimObject</code>, <code>SimParticle</code>, or
     * <code>SimBond</code> <code>selected</code> by the user.
     *
     * @param selected
     */
    public void setSelectedObject(Object selected) {
        Object deselected;

        // Compared by identity. Selecting the current object again fires no event, and null clears
        // the selection.
        if (selected_object != selected) {
            deselected = selected_object;
            selected_object = selected;

            fireSelectedObjectChangedEvent(selected, deselected);
        }
    }

    /**
     * Applies a transformation matrix to the selected object if it is a
     * <code>SimObject</code>, marking its file as modified.
     */
    public void transformSelectedInstance(Matrix4d matrix) {
        SimObject selected_object;

        // Particles, bonds and an empty selection are ignored and fire no event.
        if (getSelectedObject() instanceof SimObject) {
            selected_object = (SimObject) getSelectedObject();
            selected_object.setTransformationMatrix(matrix);
            // Requires the selected SimObject to still belong to a file. removeInstance sets its
            // file to null.
            selected_object.getInstanceFile().setModified(true);
            fireInstanceTransformedEvent(matrix);
        }
    }

    public void addFileListener(FileListener listener) {
        file_listeners.add(listener);
    }

    public void removeFileListener(FileListener listener) {
        file_listeners.remove(listener);
    }

    public void addSelectedObjectListener(SelectedObjectListener listener) {
        selection_listeners.add(listener);
    }

    public void removeSelectedObjectListener(SelectedObjectListener listener) {
        selection_listeners.remove(listener);
    }

    private void fireInstanceFileAddedEvent(InstanceFile instance_file) {
        Object[] listeners_array;
        FileEvent event;

        event = new FileEvent(this, instance_file);
        // Dispatch iterates over a copy, so listeners may add or remove listeners during the
        // callback. The same applies to the other fire methods.
        listeners_array = file_listeners.toArray();

        for (int i = 0; i < listeners_array.length; i++) {
            ((FileListener) listeners_array[i]).instanceFileAdded(event);
        }
    }

    private void fireInstanceFileRemovedEvent(InstanceFile instance_file) {
        Object[] listeners_array;
        FileEvent event;

        event = new FileEvent(this, instance_file);
        listeners_array = file_listeners.toArray();

        for (int i = 0; i < listeners_array.length; i++) {
            ((FileListener) listeners_array[i]).instanceFileRemoved(event);
        }
    }

    private void fireSelectedObjectChangedEvent(
        Object selected, Object deselected
    ) {
        Object[] listeners_array;
        SelectedObjectEvent event;

        event = new SelectedObjectEvent(this, selected, deselected);
        listeners_array = selection_listeners.toArray();

        for (int i = 0; i < listeners_array.length; i++) {
            ((SelectedObjectListener) listeners_array[i])
                    .selectedObjectChanged(event);
        }
    }

    private void fireInstanceTransformedEvent(Matrix4d matrix) {
        Object[] listeners_array;
        SelectedObjectEvent event;

        // A transform event carries only the matrix, so its selected and deselected objects are
        // null.
        event = new SelectedObjectEvent(this, matrix);
        listeners_array = selection_listeners.toArray();

        for (int i = 0; i < listeners_array.length; i++) {
            ((SelectedObjectListener) listeners_array[i])
                    .selectedObjectTransformed(event);
        }
    }

    /**
     * Listens for <code>InstanceFile</code>s being added to or removed
     * from the model.
     */
    public static interface FileListener {

        public void instanceFileAdded(FileEvent e);

        public void instanceFileRemoved(FileEvent e);
    }

    /**
     * A <code>FileListener</code> with empty methods.
     */
    public static class FileAdapter implements FileListener {

        public void instanceFileAdded(FileEvent e) {
        }

        public void instanceFileRemoved(FileEvent e) {
        }
    }

    /**
     * Carries the <code>InstanceFile</code> that was added or removed.
     */
    public static class FileEvent extends EventObject {
        private InstanceFile instance_file;

        public FileEvent(Object source, InstanceFile instance_file) {
            super(source);
            this.instance_file = instance_file;
        }

        public InstanceFile getInstanceFile() {
            return instance_file;
        }
    }

    /**
     * Listens for selection changes and transformations of the
     * selected object.
     */
    public static interface SelectedObjectListener {

        public void selectedObjectChanged(SelectedObjectEvent e);

        public void selectedObjectTransformed(SelectedObjectEvent e);
    }

    /**
     * A <code>SelectedObjectListener</code> with empty methods.
     */
    public static class SelectedObjectAdapter
            implements SelectedObjectListener {

        public void selectedObjectChanged(SelectedObjectEvent e) {
        }

        public void selectedObjectTransformed(SelectedObjectEvent e) {
        }
    }

    /**
     * Carries either the newly selected and deselected objects or the
     * transformation matrix applied to the selection.
     */
    public static class SelectedObjectEvent extends EventObject {
        /**
         * Only one constructor's fields are set. Selection events have a null matrix, and
         * transform events have null objects.
         */
        private Object selected_object;
        private Object deselected_object;
        private Matrix4d transform_matrix;

        public SelectedObjectEvent(
            Object source, Object selected, Object deselected
        ) {
            super(source);
            selected_object = selected;
            deselected_object = deselected;
        }

        public SelectedObjectEvent(Object source, Matrix4d matrix) {
            super(source);
            transform_matrix = matrix;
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
