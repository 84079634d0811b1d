package uk.ac.ed.simulator_pdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.imageio.ImageIO;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.ed.java3d_handler.Java3DPanel;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

/**
 * The window as Main joins it, with real 3D panels (needs a display: xvfb-run).
 */
public class WindowTest {

    static Model model;
    static SwingView window;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void openWindow() throws Exception {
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

    @AfterClass
    public static void closeWindow() {
        window.dispose();
    }

    static Canvas3D canvas(Java3DPanel panel) {
        return (Canvas3D) panel.getComponent(0);
    }

    /** Where a point of the scene shows on the canvas */
    static Point2d pixelOf(Canvas3D canvas, double x, double y, double z) throws InterruptedException {
        Thread.sleep(500);
        Transform3D to_plate = new Transform3D();
        canvas.getVworldToImagePlate(to_plate);
        Point3d point = new Point3d(x, y, z);
        to_plate.transform(point);
        Point2d pixel = new Point2d();
        canvas.getPixelLocationFromImagePlate(point, pixel);
        return pixel;
    }

    static void mouse(final Canvas3D canvas, final int id, final Point2d at, final int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers,
                    (int) Math.round(at.x), (int) Math.round(at.y), 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    static void key(final Canvas3D canvas, final int code) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    @Test
    public void windowOpensWithThreeTabsEachWithA3DView() {
        assertEquals("Simulator PDB", window.getTitle());
        assertTrue(window.isShowing());
        assertEquals(3, window.tabbedPane.getTabCount());
        assertEquals("Simulator", window.tabbedPane.getTitleAt(2));
        assertEquals("File", window.getMenuBar().getMenu(0).getLabel());
        assertNotNull(window.instance_java3d_view.panel.getModel());
        assertTrue(canvas(window.template_java3d_view.panel).isShowing());
    }

    @Test
    public void pickSelectsAndDragMovesASubParticle() throws Exception {
        TemplateFile file = model.getTemplates().openTemplateFile(new File("src/test/resources/templates.tmpl"));
        final SimObjectTemplate monomer = file.getSimObjectTemplate("monomer");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.tabbedPane.setSelectedIndex(0);
                model.getTemplates().setSelectedObject(monomer);
            }
        });
        SimSubParticle ball = monomer.getSubParticles()[0];
        TemplateJava3DView view = window.template_java3d_view;
        Canvas3D canvas = canvas(view.panel);
        Point2d at = pixelOf(canvas, ball.getPosition().x * view.getInverseScale(), ball.getPosition().y * view.getInverseScale(), 0);

        mouse(canvas, MouseEvent.MOUSE_PRESSED, at, InputEvent.BUTTON1_DOWN_MASK);
        mouse(canvas, MouseEvent.MOUSE_RELEASED, at, 0);
        mouse(canvas, MouseEvent.MOUSE_CLICKED, at, 0);
        assertSame(ball, model.getTemplates().getSelectedObject());

        double before = ball.getPosition().x;
        mouse(canvas, MouseEvent.MOUSE_PRESSED, at, InputEvent.BUTTON1_DOWN_MASK);
        mouse(canvas, MouseEvent.MOUSE_DRAGGED, new Point2d(at.x + 40, at.y), InputEvent.BUTTON1_DOWN_MASK);
        mouse(canvas, MouseEvent.MOUSE_RELEASED, new Point2d(at.x + 40, at.y), 0);
        assertTrue(ball.getPosition().x > before);
        // it follows the mouse
        assertEquals(40, pixelOf(canvas, ball.getPosition().x * view.getInverseScale(), 0, 0).x - at.x, 2);
        assertTrue(file.isModified());
    }

    @Test
    public void viewPositionKeysChangeTheToolbarLabel() throws Exception {
        Canvas3D canvas = canvas(window.template_java3d_view.panel);
        key(canvas, KeyEvent.VK_5);
        assertEquals("top", window.template_toolbar_view.viewpoint.getText());
        key(canvas, KeyEvent.VK_R);
        assertEquals("front", window.template_toolbar_view.viewpoint.getText());
    }

    @Test
    public void viewIsSavedAsAnImage() throws Exception {
        File image = new File(folder.getRoot(), "view.png");
        assertTrue(window.template_java3d_view.panel.saveImage(image));
        assertEquals(canvas(window.template_java3d_view.panel).getWidth(), ImageIO.read(image).getWidth());
    }
}
