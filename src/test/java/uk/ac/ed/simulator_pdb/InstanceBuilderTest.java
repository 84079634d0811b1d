/*
 * Drives the Instance Builder tab of one shared window, opened once for the class with
 * templates.tmpl loaded, and checks instance files and their objects through the tree, properties
 * panel, toolbar and 3D canvas. Each test makes its own file: newFileWithObjects clicks New, takes
 * the unsaved file, selects it and adds objects of "monomer" from the tree menu. Selections are
 * set in the model inside Gui.onScreen, and results are read back from the model, the tree's nodes
 * and the view's geometry. Model and window are static, so anything one test leaves behind is seen
 * by the tests after it.
 */
package uk.ac.ed.simulator_pdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.media.j3d.Canvas3D;
import javax.vecmath.Point2d;
import javax.vecmath.Vector3d;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.ed.java3d_handler.Java3DModel;
import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimObject;

/**
 * The Instance Builder tab, worked through the window's own buttons, menus, fields and 3D view
 * (needs a display: xvfb-run).
 */
public class InstanceBuilderTest {

    static Model model;
    static SwingView window;

    /**
     * Each test gets a fresh folder that is deleted after it, so the saved ten.obj never meets an
     * earlier copy.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void openWindow() throws Exception {
        window = Gui.open();
        model = Gui.model;
        // templates.tmpl has to be open before any test runs, because newFileWithObjects chooses
        // the "monomer" template by name.
        model.openFile(new File("src/test/resources/templates.tmpl"));
        Gui.tab(1);
    }

    static void select(final Object object) throws Exception {
        Gui.onScreen(new Runnable() {
            public void run() {
                model.getInstances().setSelectedObject(object);
            }
        });
    }

    /** A new instance file from the toolbar, with objects of "monomer" from the tree's menu */
    static InstanceFile newFileWithObjects(Object count_item) throws Exception {
        Gui.click(window.instance_toolbar_view.new_button);
        InstanceFile[] files = model.getInstances().getInstanceFiles();
        InstanceFile file = null;
        // The loop keeps the last file whose getFile() is null, so the new file has to be the last
        // unsaved one in the array; earlier unsaved files are passed over.
        for (int i = 0; i < files.length; i++) {
            if (files[i].getFile() == null) {
                file = files[i];
            }
        }
        assertTrue(Gui.nodes(window.instance_tree_view).contains(file));
        // The file is selected before the menu item is chosen, and the new objects are then
        // expected in that file.
        select(file);
        Gui.choose(count_item, "monomer");
        return file;
    }

    @Test
    public void newObjectsLieInsideTheBoundingBox() throws Exception {
        InstanceFile file = newFileWithObjects(window.instance_tree_view.ten_new_objects_menu_item);
        SimObject[] objects = file.getObjects();
        assertEquals(10, objects.length);
        InstanceJava3DView view = window.instance_java3d_view;
        for (int i = 0; i < objects.length; i++) {
            assertTrue(Gui.nodes(window.instance_tree_view).contains(objects[i]));
            assertNotNull(view.panel.getGeometry(objects[i]));
            Vector3d position = new Vector3d();
            objects[i].getTransformationMatrix().get(position);
            // The position is scaled by the view's inverse scale before the check, so each of x, y
            // and z must lie within 5 in those units.
            position.scale(view.getInverseScale());
            assertTrue(Math.abs(position.x) <= 5 && Math.abs(position.y) <= 5 && Math.abs(position.z) <= 5);
        }
        // The file is removed so it does not stay in the shared model for the other tests.
        model.getInstances().removeInstanceFile(file);
    }

    @Test
    public void objectIsPickedRenamedDraggedAndDeleted() throws Exception {
        InstanceFile file = newFileWithObjects(window.instance_tree_view.one_new_object_menu_item);
        SimObject object = file.getObjects()[0];
        InstanceJava3DView view = window.instance_java3d_view;
        Canvas3D canvas = Gui.canvas(view.panel);
        // the object stands at the origin, its sub-particle 1 nm to the right
        Point2d at = Gui.pixelOf(canvas, 1e-9 * view.getInverseScale(), 0, 0);
        select(file);
        Gui.clickAt(canvas, at);
        assertSame(object, model.getInstances().getSelectedObject());

        window.instance_properties_panel.object_id_text_field.setText("renamed");
        // The text is set directly and the field is then clicked, after which the object's id is
        // expected to have changed.
        Gui.click(window.instance_properties_panel.object_id_text_field);
        assertEquals("renamed", object.getId());
        assertTrue(Gui.nodes(window.instance_tree_view).contains(object));

        // Dragging 30 pixels up the screen (smaller y) should move the object up in world y and
        // leave x at 0.
        Gui.drag(canvas, at, new Point2d(at.x, at.y - 30));
        Vector3d position = new Vector3d();
        object.getTransformationMatrix().get(position);
        assertTrue(position.y > 0);
        assertEquals(0, position.x, 1e-12);
        // The new position, projected with the same 1 nm x offset, must sit 30 pixels above the
        // start, give or take 2 pixels.
        assertEquals(30, at.y - Gui.pixelOf(canvas, 1e-9 * view.getInverseScale(), position.y * view.getInverseScale(), 0).y, 2);

        // Delete acts on the selection left by the pick, which is the object.
        Gui.click(window.instance_tree_view.delete_menu_item);
        assertEquals(0, file.getObjects().length);
        assertNull(view.panel.getGeometry(object));
        assertFalse(Gui.nodes(window.instance_tree_view).contains(object));
    }

    @Test
    public void saveBeforeAnythingIsSelectedDoesNothing() throws Exception {
        // a toolbar as a newly started window has it
        Model started = new Model();
        // The toolbar and its controller are built on a fresh Model with nothing selected, apart
        // from the window.
        InstanceToolbarView toolbar = new InstanceToolbarView(started, new Java3DModel());
        new InstanceToolbarController(started, new Java3DModel(), toolbar);
        Gui.click(toolbar.save_button);
        assertFalse(toolbar.save_button.isEnabled());
    }

    @Test
    public void instanceFileIsSavedAndOpenedAgain() throws Exception {
        InstanceFile file = newFileWithObjects(window.instance_tree_view.ten_new_objects_menu_item);
        File saved = new File(folder.getRoot(), "ten.obj");
        Gui.chooseFile(window.instance_toolbar_view.save_button, saved);
        assertTrue(saved.exists());
        // Saving clears the file's modified flag.
        assertFalse(file.isModified());

        // The file in memory is removed before reopening, so the file found with this path is the
        // one read back from disk.
        model.getInstances().removeInstanceFile(file);
        Gui.chooseFile(window.open_file_menu_item, saved);
        InstanceFile[] files = model.getInstances().getInstanceFiles();
        InstanceFile read = null;
        for (int i = 0; i < files.length; i++) {
            // equals is called on saved, so a file with no backing File gives false rather than a
            // NullPointerException.
            if (saved.equals(files[i].getFile())) {
                read = files[i];
            }
        }
        assertEquals(10, read.getObjects().length);
        // The removed file still holds its objects; its first object is matched by id and its
        // matrix must come back within 1e-12. If no id matches, nothing is compared.
        SimObject first = file.getObjects()[0];
        for (int i = 0; i < read.getObjects().length; i++) {
            if (read.getObjects()[i].getId().equals(first.getId())) {
                assertTrue(read.getObjects()[i].getTransformationMatrix().epsilonEquals(first.getTransformationMatrix(), 1e-12));
            }
        }
    }
}
