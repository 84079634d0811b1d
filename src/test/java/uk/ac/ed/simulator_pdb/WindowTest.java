/*
 * Drives the application's window through its real 3D canvases and checks the model and toolbar
 * afterwards. One window and its model are opened once for the whole class and shared by every
 * test, so a template file or selection left by one test is still there in the next. showMonomer
 * loads the test templates and selects the monomer on tab 0, and pixelOf maps a sub-particle's
 * position to a canvas pixel. Tests then send clicks, drags and key events to that pixel and read
 * back positions, labels or a saved image. The closing test builds a separate Model, View and
 * Controller, so the shared window stays open.
 */
package uk.ac.ed.simulator_pdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.media.j3d.Canvas3D;
import javax.vecmath.Point2d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

/**
 * The window as Main joins it, with real 3D panels (needs a display: xvfb-run).
 */
public class WindowTest {

    /**
     * Shared by all tests; set once in openWindow.
     */
    static Model model;
    static SwingView window;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs once before any test, so every test works on the same open window.
     */
    @BeforeClass
    public static void openWindow() throws Exception {
        window = Gui.open();
        model = Gui.model;
    }

    /**
     * Builds a key press with no modifiers and no character, with the canvas as its source, as if
     * the key had been typed on that canvas.
     */
    static KeyEvent key(Canvas3D canvas, int code) {
        return new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    public void windowOpensWithThreeTabsEachWithA3DView() throws Exception {
        assertEquals("Simulator PDB", window.getTitle());
        assertTrue(window.isShowing());
        assertEquals(3, window.tabbedPane.getTabCount());
        assertEquals("Simulator", window.tabbedPane.getTitleAt(2));
        assertEquals("File", window.getMenuBar().getMenu(0).getLabel());
        assertNotNull(window.instance_java3d_view.panel.getModel());
        // Each canvas is checked just after its tab is selected, the simulation tab at index 2 and
        // then the template tab at index 0.
        Gui.tab(2);
        assertTrue(Gui.canvas(window.simulation_java3d_view.panel).isShowing());
        Gui.tab(0);
        assertTrue(Gui.canvas(window.template_java3d_view.panel).isShowing());
    }

    /** Opens the test templates and draws the monomer */
    static TemplateFile showMonomer() throws Exception {
        // Opens the file through the shared model's templates, so the file stays among them after
        // the test.
        TemplateFile file = model.getTemplates().openTemplateFile(new File("src/test/resources/templates.tmpl"));
        final SimObjectTemplate monomer = file.getSimObjectTemplate("monomer");
        Gui.tab(0);
        // The selection change is handed to Gui.onScreen as a Runnable rather than made directly,
        // because it drives what the template view draws.
        Gui.onScreen(new Runnable() {
            public void run() {
                model.getTemplates().setSelectedObject(monomer);
            }
        });
        return file;
    }

    /**
     * Scales the x and y of the position by the view's inverse scale and passes 0 for depth, so
     * only x and y decide the pixel; with an inverse scale of 1e9, a ball at x = 2e-9 m becomes
     * view x = 2.
     */
    static Point2d pixelOf(SimSubParticle ball) throws Exception {
        TemplateJava3DView view = window.template_java3d_view;
        return Gui.pixelOf(Gui.canvas(view.panel), ball.getPosition().x * view.getInverseScale(), ball.getPosition().y * view.getInverseScale(), 0);
    }

    @Test
    public void pickSelectsAndDragMovesASubParticle() throws Exception {
        TemplateFile file = showMonomer();
        final SimObjectTemplate monomer = file.getSimObjectTemplate("monomer");
        final SimSubParticle ball = monomer.getSubParticles()[0];
        // a second ball of the same mass, so the two stay centred on the template
        final SimSubParticle other = new SimSubParticle(ball.getTemplate(), new Vector3d(-3e-9, 0, 0), new Quat4d(0, 0, 0, 1));
        Gui.onScreen(new Runnable() {
            public void run() {
                monomer.addSubParticle(other);
            }
        });
        Canvas3D canvas = Gui.canvas(window.template_java3d_view.panel);
        Point2d at = pixelOf(ball);
        Point2d other_at = pixelOf(other);

        // Clicking the ball's pixel must make that sub-particle the selected object.
        Gui.clickAt(canvas, at);
        assertSame(ball, model.getTemplates().getSelectedObject());

        double before = ball.getPosition().x;
        // Drags 40 pixels to the right, starting on the ball.
        Gui.drag(canvas, at, new Point2d(at.x + 40, at.y));
        assertTrue(ball.getPosition().x > before);
        // it follows the mouse, and both balls then move back by half of that about their centre
        assertEquals(20, pixelOf(ball).x - at.x, 2);
        // Worked numbers: the ball first follows the drag by +40 pixels; with equal masses the
        // centre moves by 20, and re-centring shifts both balls back by 20, leaving +20 and -20,
        // each within 2 pixels.
        assertEquals(-20, pixelOf(other).x - other_at.x, 2);
        assertTrue(file.isModified());
    }

    @Test
    public void viewPositionKeysChangeTheToolbarLabel() throws Exception {
        Canvas3D canvas = Gui.canvas(window.template_java3d_view.panel);
        // Key 5 gives the "top" viewpoint and R gives "front", shown in the toolbar label.
        Gui.click(key(canvas, KeyEvent.VK_5));
        assertEquals("top", window.template_toolbar_view.viewpoint.getText());
        Gui.click(key(canvas, KeyEvent.VK_R));
        assertEquals("front", window.template_toolbar_view.viewpoint.getText());
    }

    @Test
    public void viewIsSavedAsAnImage() throws Exception {
        // The ball's pixel is found before saving, for checking the saved image.
        Point2d at = pixelOf(showMonomer().getSimObjectTemplate("monomer").getSubParticles()[0]);
        File image = new File(folder.getRoot(), "view.png");
        Canvas3D canvas = Gui.canvas(window.template_java3d_view.panel);
        // The S key, pressed on the canvas, saves the view into the temporary folder.
        Gui.chooseFile(key(canvas, KeyEvent.VK_S), image);
        BufferedImage saved = ImageIO.read(image);
        assertEquals(canvas.getWidth(), saved.getWidth());
        // the sub-particle shows where it is on screen, on the black background
        assertTrue((saved.getRGB((int) at.x, (int) at.y) & 0xFFFFFF) != 0);
        // Masking with 0xFFFFFF drops the alpha byte, so only the colour must be black in the
        // corner.
        assertEquals(0, saved.getRGB(0, 0) & 0xFFFFFF);
    }

    @Test
    public void closingTheWindowDisposesIt() throws Exception {
        final SwingView[] other = new SwingView[1];
        Gui.onScreen(new Runnable() {
            public void run() {
                Model second = new Model();
                View view = new View(second);
                new Controller(second, view);
                // The container is the window that the new View built for the second model.
                other[0] = (SwingView) view.getContainer();
                other[0].dispatchEvent(new java.awt.event.WindowEvent(other[0], java.awt.event.WindowEvent.WINDOW_CLOSING));
            }
        });
        // A window that is no longer displayable has been disposed.
        assertFalse(other[0].isDisplayable());
    }
}
