/*
 * Drives the Template Builder tab of one shared window on tab 0, opening template and PDB files
 * through the File menu and toolbar, and building templates through the tree's menu and the
 * properties panel. Tests either open files or add a new TemplateFile straight to the model, then
 * select nodes through the model's template store inside Gui.onScreen and click menu items or
 * commit fields. Afterwards they check the model, the tree's nodes and the 3D geometry. file(path)
 * finds an opened file's node in the tree. Model and window are static, so files opened by one
 * test remain open for the tests after it.
 */
package uk.ac.ed.simulator_pdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.media.j3d.BranchGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.PDBFile;
import uk.ac.ed.simulator_pdb.model.SimBondSite;
import uk.ac.ed.simulator_pdb.model.SimBondTemplate;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimParticleTemplate;
import uk.ac.ed.simulator_pdb.model.SimRuleTemplate;
import uk.ac.ed.simulator_pdb.model.SimStateRuleTemplate;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;
import uk.ac.ed.simulator_pdb.model.TemplateFile;
import uk.ac.ed.simulator_pdb.model.TemplateFileObject;

/**
 * The Template Builder tab and the File menu, worked through the window's own buttons, menus and
 * fields (needs a display: xvfb-run).
 */
public class TemplateBuilderTest {

    static Model model;
    static SwingView window;

    /**
     * Each test gets a fresh folder, so copy.tmpl is made anew each time.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void openWindow() throws Exception {
        window = Gui.open();
        model = Gui.model;
        // No file is opened during setup; each test opens or builds the files it needs.
        Gui.tab(0);
    }

    static void select(final Object object) throws Exception {
        Gui.onScreen(new Runnable() {
            public void run() {
                model.getTemplates().setSelectedObject(object);
            }
        });
    }

    /** The file of that path in the tree */
    static Object file(String path) {
        // Nodes are scanned in tree order and the first match is returned, or null if none
        // matches.
        for (Object node : Gui.nodes(window.template_tree_view)) {
            // A TemplateFile matches when its File equals new File(path), which compares the paths
            // as written; a PDBFile matches when its name equals the absolute path.
            if ((node instanceof TemplateFile && new File(path).equals(((TemplateFile) node).getFile()))
                || (node instanceof PDBFile && new File(path).getAbsolutePath().equals(((PDBFile) node).getName()))) {
                return node;
            }
        }
        return null;
    }

    @Test
    public void fileMenuOpensEachKindOfFile() throws Exception {
        // The same menu item opens both a .tmpl and a .pdb file, and each must then show up in the
        // tree.
        Gui.chooseFile(window.open_file_menu_item, new File("src/test/resources/templates.tmpl"));
        assertNotNull(file("src/test/resources/templates.tmpl"));
        Gui.chooseFile(window.open_file_menu_item, new File("src/test/resources/small.pdb"));
        assertNotNull(file("src/test/resources/small.pdb"));
    }

    @Test
    public void newTemplateFileShowsInTheTree() throws Exception {
        Gui.click(window.template_toolbar_view.new_button);
        boolean found = false;
        for (Object node : Gui.nodes(window.template_tree_view)) {
            // found is OR-ed over every node, so any one "New Template File" node passes, even one
            // left by an earlier click.
            found |= node instanceof TemplateFile && node.toString().equals("New Template File");
        }
        assertTrue(found);
    }

    @Test
    public void toolbarOpensAndSavesATemplateFile() throws Exception {
        // The resource is copied into the temporary folder so the save writes to the copy.
        // REPLACE_EXISTING is needed because newFile has already made an empty copy.tmpl, and
        // Files.copy would otherwise throw FileAlreadyExistsException.
        File copy = folder.newFile("copy.tmpl");
        java.nio.file.Files.copy(new File("src/test/resources/templates.tmpl").toPath(), copy.toPath(),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Gui.chooseFile(window.template_toolbar_view.open_button, copy);
        // The file is looked up by copy.getPath(), the same path the chooser was given.
        TemplateFile opened = (TemplateFile) file(copy.getPath());
        select(opened.getSimParticleTemplate("ball"));
        window.template_properties_panel.particle_template_mass_text_field.setValue(Double.valueOf(2.5e-25));
        // setValue puts the mass in the field, and after the click on that field the template is
        // expected to hold 2.5e-25.
        Gui.click(window.template_properties_panel.particle_template_mass_text_field);
        assertEquals(2.5e-25, opened.getSimParticleTemplate("ball").getMass(), 1e-35);
        // the save button follows the file's modified flag when the selection moves
        select(opened);
        Gui.click(window.template_toolbar_view.save_button);
        // Saving clears the modified flag.
        assertFalse(opened.isModified());
        // Reading the copy back from disk through the NeuroML handler shows that the new mass was
        // written.
        TemplateFile reread = model.getNeuroMLHandler().readTemplateFile(copy);
        assertEquals(2.5e-25, reread.getSimParticleTemplate("ball").getMass(), 1e-35);
    }

    @Test
    public void pdbPropertiesRedrawTheMolecule() throws Exception {
        // small.pdb may already be open from another test in the shared model, and file() returns
        // the first matching node.
        model.openFile(new File("src/test/resources/small.pdb"));
        PDBFile pdb = (PDBFile) file("src/test/resources/small.pdb");
        select(pdb);
        BranchGroup drawn = window.template_java3d_view.panel.getGeometry(pdb);
        // Before clustering, the drawn PDB has 4 children under its transform group.
        assertEquals(4, window.template_java3d_view.panel.getTransformGroup(drawn).numChildren());

        Gui.onScreen(new Runnable() {
            public void run() {
                window.template_properties_panel.pdbfile_number_of_cluster.setValue(Integer.valueOf(2));
            }
        });
        // The cluster count is set first and the clustered box is then clicked; the redrawn
        // geometry is expected to have 2 children.
        Gui.click(window.template_properties_panel.pdbfile_clustered_checkbox);
        assertTrue(pdb.isClustered());
        BranchGroup redrawn = window.template_java3d_view.panel.getGeometry(pdb);
        assertEquals(2, window.template_java3d_view.panel.getTransformGroup(redrawn).numChildren());

        // The second click turns clustering off again before the type is changed.
        Gui.click(window.template_properties_panel.pdbfile_clustered_checkbox);
        Gui.onScreen(new Runnable() {
            public void run() {
                window.template_properties_panel.pdbfile_type_combobox.setSelectedItem("Amino Acids");
            }
        });
        // Choosing "Amino Acids" sets the type to AMINO_ACIDS, and the file then has 2
        // sub-particles.
        assertEquals(PDBFile.AMINO_ACIDS, pdb.getType());
        assertEquals(2, pdb.getSubParticles().length);
    }

    @Test
    public void treeMenuBuildsAndDeletesTemplates() throws Exception {
        // The template file is fresh and empty, so each of the four menu items is expected to add
        // exactly one template of its kind.
        final TemplateFile file = new TemplateFile();
        model.getTemplates().addTemplateFile(file);
        select(file);
        TemplateTreeView tree = window.template_tree_view;
        // All four menu items are clicked while the file is selected.
        Gui.click(tree.new_object_template_menu_item);
        Gui.click(tree.new_particle_template_menu_item);
        Gui.click(tree.new_bond_template_menu_item);
        Gui.click(tree.new_rule_template_menu_item);
        assertEquals(1, file.getSimObjectTemplates().length);
        assertEquals(1, file.getSimParticleTemplates().length);
        assertEquals(1, file.getSimBondTemplates().length);
        assertEquals(1, file.getSimRuleTemplates().length);
        SimParticleTemplate particle = file.getSimParticleTemplates()[0];
        assertTrue(Gui.nodes(tree).contains(particle));

        // a sub-particle through the template chooser
        SimObjectTemplate object = file.getSimObjectTemplates()[0];
        select(object);
        // Gui.choose picks the particle template by its id; the new sub-particle must refer to
        // that same template and be drawn.
        Gui.choose(tree.new_subparticle_template_menu_item, particle.getId());
        assertEquals(1, object.getSubParticles().length);
        assertSame(particle, object.getSubParticles()[0].getTemplate());
        assertNotNull(window.template_java3d_view.panel.getGeometry(object.getSubParticles()[0]));

        // copy a PDB file and paste it on the template file
        model.openFile(new File("src/test/resources/small.pdb"));
        select(file("src/test/resources/small.pdb"));
        // Copy is clicked with the PDB file selected and paste with the template file selected,
        // which should give an object template with id "small".
        Gui.click(tree.copy_menu_item);
        select(file);
        Gui.click(tree.paste_menu_item);
        assertNotNull(file.getSimObjectTemplate("small"));

        select(particle);
        Gui.click(tree.delete_menu_item);
        // Deleting the particle removes it from both the file and the tree.
        assertNull(file.getSimParticleTemplate(particle.getId()));
        assertFalse(Gui.nodes(tree).contains(particle));
    }

    @Test
    public void propertiesEditATemplateAndRefuseAnIdInUse() throws Exception {
        TemplateFile file = new TemplateFile();
        model.getTemplates().addTemplateFile(file);
        SimParticleTemplate first = new SimParticleTemplate("first");
        SimParticleTemplate second = new SimParticleTemplate("second");
        file.addTemplateFileObject(first);
        file.addTemplateFileObject(second);
        // The second template is selected, so the id field belongs to it.
        select(second);
        JTextField name = window.template_properties_panel.particle_template_id_text_field;
        name.setText("renamed");
        // After setText, the click on the field commits the id, and the file then finds the
        // template under its new id.
        Gui.click(name);
        assertEquals("renamed", second.getId());
        assertSame(second, file.getSimParticleTemplate("renamed"));

        name.setText("first");
        // "first" is already taken, so the click is expected to open a dialog, which
        // Gui.clickForDialog returns.
        JDialog refusal = Gui.clickForDialog(name);
        JOptionPane pane = (JOptionPane) Gui.find(refusal.getContentPane(), JOptionPane.class);
        assertTrue(pane.getMessage().toString().startsWith("This id is already in use"));
        // The test closes the dialog itself, and the id must still be "renamed".
        refusal.dispose();
        assertEquals("renamed", second.getId());
    }

    @Test
    public void objectTemplatePageAndFileFollowItsParts() throws Exception {
        TemplateFile file = new TemplateFile();
        model.getTemplates().addTemplateFile(file);
        SimParticleTemplate bead = new SimParticleTemplate("bead");
        bead.setMass(2e-25);
        SimObjectTemplate object = new SimObjectTemplate("object");
        file.addTemplateFileObject(bead);
        file.addTemplateFileObject(object);
        // The bond site stands 1 nm up in y, with the identity orientation.
        SimBondSite site = new SimBondSite(new SimBondTemplate("hook"), new Vector3d(0, 1e-9, 0), new Quat4d(0, 0, 0, 1));
        object.addBondSite(site);
        TemplateTreeView tree = window.template_tree_view;
        select(object);
        Gui.choose(tree.new_subparticle_template_menu_item, "bead");
        select(file);
        // The object is selected again, by way of the file, before the mass field is read.
        select(object);
        assertEquals(2e-25, (Double) window.template_properties_panel.object_template_mass_text_field.getValue(), 1e-35);
        Gui.choose(tree.new_subparticle_template_menu_item, "bead");
        select(file);
        select(object);
        // One bead of 2e-25 gives 2e-25; with a second bead the field must show 2e-25 + 2e-25 =
        // 4e-25.
        assertEquals(4e-25, (Double) window.template_properties_panel.object_template_mass_text_field.getValue(), 1e-35);

        // with its last sub-particle gone, the bond site keeps its place
        for (SimSubParticle part : object.getSubParticles()) {
            // The loop runs over the array taken before any delete, selecting and deleting each
            // sub-particle in turn.
            select(part);
            Gui.click(tree.delete_menu_item);
        }
        assertEquals(1e-9, site.getPosition().y, 1e-15);

        // The flag is cleared first, so that deleting the bond site by itself has to set it.
        file.setModified(false);
        select(site);
        Gui.click(tree.delete_menu_item);
        assertEquals(0, object.getBondSites().length);
        assertTrue(file.isModified());
    }

    @Test
    public void eachPageShowsItsOwnObjectOnly() throws Exception {
        TemplateFile file = new TemplateFile();
        model.getTemplates().addTemplateFile(file);
        SimParticleTemplate bead = new SimParticleTemplate("bead");
        bead.setMass(1e-25);
        SimObjectTemplate first = new SimObjectTemplate("first");
        SimObjectTemplate second = new SimObjectTemplate("second");
        SimBondTemplate first_bond = new SimBondTemplate("first bond");
        SimBondTemplate second_bond = new SimBondTemplate("second bond");
        SimRuleTemplate first_rule = new SimRuleTemplate("first rule");
        SimRuleTemplate second_rule = new SimRuleTemplate("second rule");
        SimStateRuleTemplate first_state = new SimStateRuleTemplate("first state");
        SimStateRuleTemplate second_state = new SimStateRuleTemplate("second state");
        // One bead and two templates of each other kind, all in the same file.
        TemplateFileObject[] templates = {bead, first, second, first_bond, second_bond, first_rule, second_rule, first_state, second_state};
        for (int i = 0; i < templates.length; i++) {
            file.addTemplateFileObject(templates[i]);
        }
        SimSubParticle a = new SimSubParticle(bead);
        SimSubParticle b = new SimSubParticle(bead);
        first.addSubParticle(a);
        second.addSubParticle(b);
        SimBondSite c = new SimBondSite(first_bond);
        SimBondSite d = new SimBondSite(second_bond);
        first.addBondSite(c);
        second.addBondSite(d);
        TemplatePropertiesView page = window.template_properties_panel;

        // each page shows the second object while the first one changes
        select(a);
        // For each kind, the first is selected, then the second, and then the first is changed;
        // the page must keep showing the second's values.
        select(b);
        a.setPosition(new Vector3d(1e-9, 0, 0));
        assertEquals(b.getPosition(), page.subparticle_position_text_field.getValue());
        select(c);
        select(d);
        // c's new orientation must not reach the page, which shows d's.
        c.setOrientation(new Quat4d(0, 1, 0, 0));
        assertEquals(d.getOrientation(), page.bondsite_orientation_text_field.getValue());
        select(first_bond);
        select(second_bond);
        first_bond.addRuleTemplate(first_rule);
        // The rule list shows the second bond's rules, of which there are none yet, so adding a
        // rule to the first bond leaves the list empty.
        assertEquals(0, page.bond_template_rules_model.getSize());
        // removing a rule with no rule row chosen removes none
        second_bond.addRuleTemplate(second_rule);
        Gui.onScreen(new Runnable() {
            public void run() {
                // The rule list's selection is cleared on screen, so no row is chosen when the
                // remove button is clicked.
                page.bond_template_rules.clearSelection();
            }
        });
        Gui.click(page.bond_template_remove_rule_button);
        // second_rule must still be on the second bond.
        assertEquals(1, second_bond.getRuleTemplates().length);
        select(first_rule);
        select(second_rule);
        first_rule.addIfClause("free");
        assertEquals(0, page.rule_template_ifs_model.getSize());
        select(first_state);
        select(second_state);
        first_state.addIfClause("bound");
        // The id field and the if list must still show the second state rule after the first one
        // gains an if clause.
        assertEquals("second state", page.state_rule_template_id_text_field.getText());
        assertEquals(0, page.state_rule_template_ifs_model.getSize());
    }
}
