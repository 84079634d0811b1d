/*
 * Builds one shared application window on the Swing event thread and drives it from test threads
 * by posting the events a user would cause. Most actions go through onScreen, which blocks until
 * the event thread has run them, so a test sees their effects on return. Actions that open a modal
 * dialog are started with invokeLater instead, and the dialog is found by polling. Component
 * lookups walk the container tree depth first. For the 3D view, scene points are projected to
 * canvas pixels, and presses, drags and releases are dispatched straight to the canvas.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import uk.ac.ed.java3d_handler.Java3DPanel;
import uk.ac.ed.simulator_pdb.model.Model;

/**
 * Test helper: one window for all the window tests, joined as Main joins it (needs a display:
 * xvfb-run), and ways to act on it as a user would.
 */
class Gui {

    static Model model;
    static SwingView window;

    /**
     * Being synchronized, with the null check, means the window is built only once; later calls
     * return it with whatever state earlier tests left in it.
     */
    static synchronized SwingView open() throws Exception {
        if (window == null) {
            // Model, view and controller are built on the event thread, and invokeAndWait makes
            // sure that window is set before open returns.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    model = new Model();
                    View view = new View(model);
                    new Controller(model, view);
                    window = (SwingView) view.getContainer();
                    window.setSize(1000, 700);
                    window.validate();
                }
            });
        }
        return window;
    }

    static void onScreen(final Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    static void tab(final int index) throws Exception {
        onScreen(new Runnable() {
            public void run() {
                window.tabbedPane.setSelectedIndex(index);
            }
        });
    }

    /** Sends an action to a Swing button, a text field (Enter) or an AWT menu item, or a key to its component, as a user does */
    static void fire(Object item) {
        // KeyEvent is checked first, and any item that is not a key, button or text field is cast
        // to an AWT MenuItem, so any other type fails with a ClassCastException.
        if (item instanceof KeyEvent) {
            ((Component) ((KeyEvent) item).getSource()).dispatchEvent((KeyEvent) item);
        } else if (item instanceof javax.swing.AbstractButton) {
            ((javax.swing.AbstractButton) item).doClick();
        } else if (item instanceof javax.swing.JTextField) {
            ((javax.swing.JTextField) item).postActionEvent();
        } else {
            ((java.awt.MenuItem) item).dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
        }
    }

    static void click(final Object item) throws Exception {
        onScreen(new Runnable() {
            public void run() {
                fire(item);
            }
        });
    }

    /** Starts an action that shows a modal dialog, waits for the dialog and returns it */
    static JDialog clickForDialog(final Object item) throws Exception {
        // Showing a modal dialog blocks its caller until the dialog closes, so invokeAndWait would
        // not return here; the action is only queued.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fire(item);
            }
        });
        // Polls every 100 ms up to 100 times, about ten seconds, and returns the first showing
        // modal JDialog it meets among all windows.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                if (windows[j] instanceof JDialog && windows[j].isShowing() && ((JDialog) windows[j]).isModal()) {
                    return (JDialog) windows[j];
                }
            }
        }
        throw new AssertionError("no dialog");
    }

    /** Answers the file chooser that the item shows with the file */
    static void chooseFile(Object item, final File file) throws Exception {
        // The chooser is found inside the dialog's content pane, then answered on the event
        // thread.
        final JFileChooser chooser = (JFileChooser) find(clickForDialog(item).getContentPane(), JFileChooser.class);
        onScreen(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        // An empty task queued and waited for returns only once the events queued before it have
        // been handled.
        onScreen(new Runnable() {
            public void run() {
            }
        });
    }

    /** Answers the "Choose one" list that the item shows with the entry that reads as the text */
    static void choose(Object item, final String text) throws Exception {
        final JDialog dialog = clickForDialog(item);
        final JList list = (JList) find(dialog.getContentPane(), JList.class);
        onScreen(new Runnable() {
            public void run() {
                // Every entry that matches is selected in turn, so with duplicates the last one
                // wins; with none, the selection is left as it was and OK is still clicked.
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if (list.getModel().getElementAt(i).toString().equals(text)) {
                        list.setSelectedIndex(i);
                    }
                }
                button(dialog.getContentPane(), "OK").doClick();
            }
        });
        onScreen(new Runnable() {
            public void run() {
            }
        });
    }

    /** The first component of the class inside the container */
    static Object find(Container container, Class type) {
        // A matching component is returned before its own children are searched, so an outer match
        // beats an inner one.
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (type.isInstance(components[i])) {
                return components[i];
            }
            if (components[i] instanceof Container) {
                Object found = find((Container) components[i], type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button with that text inside the container */
    static javax.swing.JButton button(Container container, String text) {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) components[i]).getText())) {
                return (javax.swing.JButton) components[i];
            }
            javax.swing.JButton inside = components[i] instanceof Container ? button((Container) components[i], text) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    /** The user objects of the tree's nodes, in order, at any depth */
    static java.util.List nodes(TreeView view) {
        java.util.List objects = new java.util.ArrayList();
        // The preorder walk visits the root first, so the root's user object is the list's first
        // element.
        java.util.Enumeration e = ((DefaultMutableTreeNode) view.tree_model.getRoot()).preorderEnumeration();
        while (e.hasMoreElements()) {
            objects.add(((DefaultMutableTreeNode) e.nextElement()).getUserObject());
        }
        return objects;
    }

    static Canvas3D canvas(Java3DPanel panel) {
        // The panel's constructor adds its canvas as its first component.
        return (Canvas3D) panel.getComponent(0);
    }

    /** Where a point of the scene shows on the canvas */
    static Point2d pixelOf(Canvas3D canvas, double x, double y, double z) throws InterruptedException {
        // Pauses half a second before reading the canvas's current transforms.
        Thread.sleep(500);
        Transform3D to_plate = new Transform3D();
        // The point goes from world coordinates to the image plate, then from the plate to a
        // canvas pixel.
        canvas.getVworldToImagePlate(to_plate);
        Point3d point = new Point3d(x, y, z);
        to_plate.transform(point);
        Point2d pixel = new Point2d();
        canvas.getPixelLocationFromImagePlate(point, pixel);
        return pixel;
    }

    static void mouse(final Canvas3D canvas, final int id, final Point2d at, final int modifiers) throws Exception {
        onScreen(new Runnable() {
            public void run() {
                // Always reports BUTTON1 and a click count of 1, whatever the modifiers;
                // coordinates are rounded, so 120.6 becomes pixel 121.
                canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers,
                    (int) Math.round(at.x), (int) Math.round(at.y), 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    static void clickAt(Canvas3D canvas, Point2d at) throws Exception {
        // Press, release and click are sent in the order AWT delivers them: the press records the
        // start point and the click makes the handler pick and select.
        mouse(canvas, MouseEvent.MOUSE_PRESSED, at, InputEvent.BUTTON1_DOWN_MASK);
        mouse(canvas, MouseEvent.MOUSE_RELEASED, at, 0);
        mouse(canvas, MouseEvent.MOUSE_CLICKED, at, 0);
    }

    static void drag(Canvas3D canvas, Point2d from, Point2d to) throws Exception {
        mouse(canvas, MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_DOWN_MASK);
        // A single drag event carries the whole movement as one dx, dy step; with the left button
        // this moves the selected geometry if the press hit it, and otherwise turns the view.
        mouse(canvas, MouseEvent.MOUSE_DRAGGED, to, InputEvent.BUTTON1_DOWN_MASK);
        mouse(canvas, MouseEvent.MOUSE_RELEASED, to, 0);
    }
}
