/*
 * Drives the Simulator tab of one shared window, opened once with sim_a.tmpl, sim_b.tmpl and
 * templates.tmpl, and checks loading, the play, pause, step and stop buttons, bonding, state rules
 * and the settings dialog. Most tests build an instance file from sim_b.tmpl templates with load,
 * open it through the toolbar, then step or run it and read clusters, elapsed time and state from
 * the model's simulation. Two tests instead build a separate Model with simulate and call the
 * controller's constrain and alignForBonding directly. Timing checks rely on Thread.sleep, and
 * values changed on the shared model, such as the time value, are set back within the test.
 */
package uk.ac.ed.simulator_pdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimBond;
import uk.ac.ed.simulator_pdb.model.SimBondSite;
import uk.ac.ed.simulator_pdb.model.SimBondTemplate;
import uk.ac.ed.simulator_pdb.model.SimCluster;
import uk.ac.ed.simulator_pdb.model.SimLandscapeTemplate;
import uk.ac.ed.simulator_pdb.model.SimObject;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimParticleTemplate;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

/**
 * The Simulator tab and the settings dialog, worked through the window's toolbar, menu and fields,
 * with the simulation controller as SwingController joins it (needs a display: xvfb-run).
 */
public class SimulatorTest {

    static Model model;
    static SwingView window;
    /**
     * Holds the templates of sim_b.tmpl, which load builds its objects from.
     */
    static TemplateFile rules;

    @BeforeClass
    public static void openWindow() throws Exception {
        window = Gui.open();
        model = Gui.model;
        model.openFile(new File("src/test/resources/sim_a.tmpl"));
        // sim_b.tmpl is opened through the template store, not openFile, so that its TemplateFile
        // can be kept in rules.
        rules = model.getTemplates().openTemplateFile(new File("src/test/resources/sim_b.tmpl"));
        model.openFile(new File("src/test/resources/templates.tmpl"));
        Gui.tab(2);
    }

    /** Objects of sim_b.tmpl in a new instance file, loaded by the Simulator toolbar's open */
    static InstanceFile load(String name, String[] templates, Vector3d[] positions, Matrix3d[] turns) throws Exception {
        // The file only gets a File of the given name and is found again by that name through the
        // open button's chooser. Object ids are the template id plus the index, so two binders
        // become binder0 and binder1.
        InstanceFile file = new InstanceFile(new File(name));
        for (int i = 0; i < templates.length; i++) {
            file.addInstance(new SimObject(rules.getSimObjectTemplate(templates[i]), templates[i] + i, positions[i], turns[i]));
        }
        // The file has to be in the model before the open button is used, because the chooser is
        // expected to list it by name.
        model.getInstances().addInstanceFile(file);
        Gui.choose(window.simulation_toolbar_view.open_button, name);
        return file;
    }

    /** Steps are taken while paused, so play and pause first */
    static void step(int times) throws Exception {
        // The step button is expected to stay disabled until the simulation has been played and
        // paused once; when it is already enabled this part is skipped.
        if (!window.simulation_toolbar_view.step_button.isEnabled()) {
            Gui.click(window.simulation_toolbar_view.play_button);
            Gui.click(window.simulation_toolbar_view.pause_button);
        }
        for (int i = 0; i < times; i++) {
            Gui.click(window.simulation_toolbar_view.step_button);
        }
    }

    @Test
    public void loadedFileIsDrawnAsOneClusterPerObject() throws Exception {
        // Three objects spaced 30 nm apart along x; new Matrix3d[3] holds three nulls, and these
        // are passed as the turns.
        load("three.obj", new String[] {"binder", "binder", "switcher"},
            new Vector3d[] {new Vector3d(), new Vector3d(3e-8, 0, 0), new Vector3d(-3e-8, 0, 0)}, new Matrix3d[3]);
        SimCluster[] clusters = model.getSimulation().getClusters();
        // Each loaded object must become its own cluster, and each cluster must have geometry in
        // the simulation view.
        assertEquals(3, clusters.length);
        for (int i = 0; i < clusters.length; i++) {
            assertNotNull(window.simulation_java3d_view.panel.getGeometry(clusters[i]));
        }
    }

    @Test
    public void playMovesClustersUntilPausedAndStopEndsTheLoop() throws Exception {
        load("two.obj", new String[] {"binder", "binder"},
            new Vector3d[] {new Vector3d(-5e-8, 0, 0), new Vector3d(5e-8, 0, 0)}, new Matrix3d[2]);
        SimCluster cluster = model.getSimulation().getClusters()[0];
        // The centre of mass is taken before play, so that movement can be seen after the
        // one-second run.
        Vector3d start = cluster.getCentreOfMass();
        Gui.click(window.simulation_toolbar_view.play_button);
        Thread.sleep(1000);
        Gui.click(window.simulation_toolbar_view.pause_button);
        // The 200 ms wait lets the loop come to rest before the elapsed time is read; after a
        // further 300 ms the time must not have changed at all (tolerance 0).
        Thread.sleep(200);
        double elapsed = model.getSimulation().getElapsedTime();
        assertTrue(elapsed > 0);
        assertFalse(start.epsilonEquals(cluster.getCentreOfMass(), 1e-15));
        Thread.sleep(300);
        assertEquals(elapsed, model.getSimulation().getElapsedTime(), 0);

        // One step while paused must add exactly one time step and leave the simulation in state
        // 2.
        Gui.click(window.simulation_toolbar_view.step_button);
        assertEquals(elapsed + model.getSimulation().getTimeStep(), model.getSimulation().getElapsedTime(), 1e-15);
        assertEquals(2, model.getSimulation().getState());

        Gui.click(window.simulation_toolbar_view.play_button);
        Thread.sleep(300);
        // This time the loop is ended with stop rather than pause, and the elapsed time must still
        // stay fixed afterwards.
        Gui.click(window.simulation_toolbar_view.stop_button);
        Thread.sleep(200);
        elapsed = model.getSimulation().getElapsedTime();
        Thread.sleep(300);
        assertEquals(elapsed, model.getSimulation().getElapsedTime(), 0);
    }

    @Test
    public void facingBondSitesBondAndMergeTheirClusters() throws Exception {
        Matrix3d upside_down = new Matrix3d();
        upside_down.rotX(Math.PI);
        // the second hook points down at the first one, 1 nm away
        load("pair.obj", new String[] {"binder", "binder"},
            new Vector3d[] {new Vector3d(), new Vector3d(0, 4e-9, 0)}, new Matrix3d[] {null, upside_down});
        // A small time value is used for this test only and is set back to 1 at the end, because
        // the model is shared.
        model.getSimulation().setTimeValue(0.001);
        // At most 50 steps are taken, stopping as soon as the two clusters have merged into one.
        for (int i = 0; i < 50 && model.getSimulation().getClusters().length > 1; i++) {
            step(1);
        }
        SimCluster[] clusters = model.getSimulation().getClusters();
        assertEquals(1, clusters.length);
        SimObject[] objects = clusters[0].getObjects();
        assertEquals(2, objects.length);
        // After bonding, the first object's bond must point to the second object's bond by
        // reference.
        assertTrue(objects[0].getBonds()[0].getConnectedBond() == objects[1].getBonds()[0]);
        assertNotNull(window.simulation_java3d_view.panel.getGeometry(clusters[0]));
        model.getSimulation().setTimeValue(1);
    }

    @Test
    public void stepWithNoObjectsOnlyPassesTheTime() throws Exception {
        // With no objects there is nothing to move or bond, but each step still advances the
        // elapsed time.
        load("empty.obj", new String[0], new Vector3d[0], new Matrix3d[0]);
        step(1);
        assertEquals(2, model.getSimulation().getState());
        double elapsed = model.getSimulation().getElapsedTime();
        step(1);
        assertEquals(elapsed + model.getSimulation().getTimeStep(), model.getSimulation().getElapsedTime(), 1e-15);
    }

    /** A simulator of its own model, joined as SwingController joins the window's, running the objects */
    static SimulationJava3DController simulate(final Model own, SimObject[] objects) throws Exception {
        // A one-element array carries the controller out of the anonymous Runnable, since that
        // class can only use final locals.
        final SimulationJava3DController[] made = new SimulationJava3DController[1];
        Gui.onScreen(new Runnable() {
            public void run() {
                // The controller is built inside Gui.onScreen, with a view of its own model, so
                // the window's simulation is left alone.
                made[0] = new SimulationJava3DController(own, new SimulationJava3DView(own));
            }
        });
        InstanceFile file = new InstanceFile();
        for (int i = 0; i < objects.length; i++) {
            file.addInstance(objects[i]);
        }
        // The instance file is set after the controller has been made; callers then read the
        // clusters from own's simulation.
        own.getSimulation().setInstanceFile(file);
        return made[0];
    }

    static SimObjectTemplate template(String id, SimParticleTemplate bead, Vector3d[] at) {
        SimObjectTemplate template = new SimObjectTemplate(id);
        for (int i = 0; i < at.length; i++) {
            // Every sub-particle gets the identity quaternion (0,0,0,1), so only its position
            // decides where it sits.
            template.addSubParticle(new SimSubParticle(bead, at[i], new Quat4d(0, 0, 0, 1)));
        }
        return template;
    }

    @Test
    public void membraneHoldsATurnedObjectAtItsHeight() throws Exception {
        SimParticleTemplate floating = new SimParticleTemplate("floating");
        floating.setShape("sphere", new float[] {1e-9f});
        // Both beads are tied to a "membrane" landscape, which constrain is expected to enforce.
        floating.setLandscape(new SimLandscapeTemplate("membrane"));
        Matrix3d quarter = new Matrix3d();
        // A quarter turn about y moves the beads at ±2 nm on x onto the z axis, so both sit at the
        // same height, y = 0.
        quarter.rotY(Math.PI / 2);
        Model own = new Model();
        SimulationJava3DController simulator = simulate(own, new SimObject[] {new SimObject(
            template("pair", floating, new Vector3d[] {new Vector3d(-2e-9, 0, 0), new Vector3d(2e-9, 0, 0)}), "pair", new Vector3d(), quarter)});
        SimCluster cluster = own.getSimulation().getClusters()[0];

        Matrix4d trial = cluster.getTransformationMatrix();
        trial.setTranslation(new Vector3d(1e-9, 2e-9, 3e-9));
        // constrain changes the trial matrix it is passed, and the result is read back from trial:
        // x and z are kept and y goes back to 0.
        simulator.constrain(cluster, trial);
        Vector3d held = new Vector3d();
        trial.get(held);
        assertTrue(held.epsilonEquals(new Vector3d(1e-9, 0, 3e-9), 1e-15));
    }

    @Test
    public void bondingBlockedOnceStartsAgainFromWhereTheBondsAre() throws Exception {
        SimParticleTemplate bead = new SimParticleTemplate("bead");
        bead.setShape("sphere", new float[] {1e-9f});
        SimObjectTemplate binder = template("binder", bead, new Vector3d[] {new Vector3d()});
        // The hook sits 1.5 nm above the bead: on lower it is at y = 1.5 nm, and on the
        // upside-down upper it is at 4 − 1.5 = 2.5 nm, so the two are 1 nm apart.
        binder.addBondSite(new SimBondSite(new SimBondTemplate("hook"), new Vector3d(0, 1.5e-9, 0), new Quat4d(0, 0, 0, 1)));
        Matrix3d upside_down = new Matrix3d();
        upside_down.rotX(Math.PI);
        Model own = new Model();
        SimObject lower = new SimObject(binder, "lower", new Vector3d(), null);
        SimObject upper = new SimObject(binder, "upper", new Vector3d(0, 4e-9, 0), upside_down);
        // the blocker stands where the lower bead would go, as the two hooks meet halfway
        SimObject blocker = new SimObject(template("blocker", bead, new Vector3d[] {new Vector3d()}), "blocker", new Vector3d(1.15e-9, 1.65e-9, 0), null);
        SimulationJava3DController simulator = simulate(own, new SimObject[] {lower, upper, blocker});
        // the simulation runs clones of the objects, one cluster each
        java.util.Map<String, SimCluster> running = new java.util.HashMap<String, SimCluster>();
        for (SimCluster cluster : own.getSimulation().getClusters()) {
            running.put(cluster.getObject().getId(), cluster);
        }
        SimBond lower_hook = running.get("lower").getObject().getBonds()[0];
        SimBond upper_hook = running.get("upper").getObject().getBonds()[0];
        // With the blocker in the way, the first try at alignment must fail.
        assertFalse(simulator.alignForBonding(lower_hook, upper_hook));

        // the upper object moves up 0.2 nm and the blocker leaves: the hooks now meet 0.6 nm above the lower one
        own.getSimulation().removeCluster(running.get("blocker"));
        Matrix4d moved = running.get("upper").getTransformationMatrix();
        moved.setTranslation(new Vector3d(0, 4.2e-9, 0));
        own.getSimulation().setTransformationMatrix(running.get("upper"), moved);
        // The upper hook is now at 4.2 − 1.5 = 2.7 nm and the lower hook at 1.5 nm; halfway is 2.1
        // nm, so the lower object rises by 2.1 − 1.5 = 0.6 nm.
        assertTrue(simulator.alignForBonding(lower_hook, upper_hook));
        assertEquals(0.6e-9, running.get("lower").getCentreOfMass().y, 1e-15);
    }

    @Test
    public void stateRuleChangesTheTemplateFromTheFirstFile() throws Exception {
        load("switch.obj", new String[] {"switcher"}, new Vector3d[] {new Vector3d()}, new Matrix3d[1]);
        step(1);
        // After one step, the object's template must be the one with id "changed".
        SimObjectTemplate now = model.getSimulation().getClusters()[0].getObjects()[0].getTemplate();
        assertEquals("changed", now.getId());
    }

    @Test
    public void settingsChangeTheTimeStepAndTheDisplacement() throws Exception {
        load("one.obj", new String[] {"binder"}, new Vector3d[] {new Vector3d()}, new Matrix3d[1]);
        SimCluster cluster = model.getSimulation().getClusters()[0];
        // The displacement and time step are read before the dialog opens, so they can be compared
        // after the change.
        double displacement = cluster.getDisplacment();
        double time_step = model.getSimulation().getTimeStep();
        Gui.click(window.edit_settings_menu_item);
        final SettingsView settings = window.settings_view;
        assertTrue(settings.isShowing());
        // 4 Nanoseconds should give a time step of 4e-9, and the frame delay should become 80.
        enter(settings, 4, "Nanoseconds", 80);
        Gui.click(settings.ok_button);
        assertFalse(settings.isShowing());
        assertEquals(4e-9, model.getSimulation().getTimeStep(), 1e-21);
        assertEquals(80, model.getSimulation().getFrameDelay());
        // the step in space goes as the square root of the step in time
        assertEquals(displacement * Math.sqrt(4e-9 / time_step), cluster.getDisplacment(), displacement * 1e-9);
        // The fields are set to 1 Microseconds and 30 again, but no OK is clicked after this
        // entry.
        enter(settings, 1, "Microseconds", 30);
    }

    /** Types the values into the settings fields, each ended by Enter */
    static void enter(final SettingsView settings, final double time_value, final String unit, final long delay) throws Exception {
        // All the field changes run in one Gui.onScreen block: each formatted field gets setValue
        // followed by Gui.fire, while the combo box only has its item set.
        Gui.onScreen(new Runnable() {
            public void run() {
                settings.time_value_textfield.setValue(Double.valueOf(time_value));
                Gui.fire(settings.time_value_textfield);
                settings.time_unit_combo_box.setSelectedItem(unit);
                settings.frame_delay_textfield.setValue(Long.valueOf(delay));
                Gui.fire(settings.frame_delay_textfield);
            }
        });
    }
}
