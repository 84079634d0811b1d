/*
 * Opens and saves template, instance and PDB files through Model and compares what is read back
 * with values known from the test resources. assertTemplates holds the expected contents of
 * templates.tmpl and is applied both to the opened file and to a copy saved and opened again, so
 * any value that writing loses or changes fails the same checks. Opened template files are found
 * again by file name with findTemplateFile, and the PDB file by its absolute path in
 * files_hashmap. Each test builds its own Model, and every file it writes goes into a
 * TemporaryFolder that JUnit removes after the test.
 */
package uk.ac.ed.simulator_pdb.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Template, instance and PDB files opened and saved through Model and the builder models.
 */
public class ModelFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The path is relative, so tests must run from the project root.
     */
    static File resource(String name) {
        return new File("src/test/resources/" + name);
    }

    /**
     * Scans the model's template files in order and returns the first whose file name matches, or
     * null when none does.
     */
    static TemplateFile findTemplateFile(Model model, String name) {
        TemplateFile[] files = model.getTemplates().getTempateFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].getFile().getName().equals(name)) {
                return files[i];
            }
        }
        return null;
    }

    private void assertTemplates(TemplateFile file) {
        SimParticleTemplate ball = file.getSimParticleTemplate("ball");
        // Mass is in kilograms, so the tolerance of 1e-35 is ten orders below the value.
        assertEquals(1.5e-25, ball.getMass(), 1e-35);
        assertEquals("cylinder", ball.getShapeName());
        // Index 1 of the cylinder's dimensions, checked in metres.
        assertEquals(2e-9f, ball.getShapeDimensions()[1], 1e-15f);
        assertEquals(0.5f, ball.getColour().y, 1e-6f);
        assertEquals(0.25f, ball.getBondedColour().x, 1e-6f);
        assertEquals(0.5f, ball.getBondedAlpha(), 1e-6f);
        assertEquals(SimLandscapeTemplate.HYDROPHILIC, ball.getLandscape().getType());

        SimObjectTemplate monomer = file.getSimObjectTemplate("monomer");
        assertEquals(1, monomer.getSubParticles().length);
        assertEquals(1, monomer.getBondSites().length);
        SimBondSite site = monomer.getBondSites()[0];
        assertEquals("site", site.getTemplate().getId());
        // the bond site lies 2 nm above the sub-particle, turned a quarter about z
        Vector3d offset = new Vector3d(site.getPosition());
        offset.sub(monomer.getSubParticles()[0].getPosition());
        assertEquals(-1e-9, offset.x, 1e-15);
        assertEquals(2e-9, offset.y, 1e-15);
        AxisAngle4d turn = new AxisAngle4d();
        turn.set(site.getOrientation());
        // Multiplying the angle by the axis z component gives π/2 both for axis (0,0,1) at π/2 and
        // for (0,0,-1) at -π/2, so either form the conversion yields passes.
        assertEquals(Math.PI / 2, turn.angle * turn.z, 1e-6);
        assertEquals("grow", monomer.getSubStateRules()[0].getRuleTemplate().getId());

        SimRuleTemplate bind = file.getSimRuleTemplate("bind");
        // Type 0 is the rule type that bind must be read back as.
        assertEquals(0, bind.getType());
        assertEquals(2, bind.getIfClauses().length);
        assertEquals(0.75, bind.getLikelyhoods()[1].probability, 1e-12);
        // The bond template "site" must list bind as its first rule, matching the rule template
        // read from the same file.
        assertEquals(bind, file.getSimBondTemplate("site").getRuleTemplates()[0]);
        SimStateRuleTemplate grow = file.getSimStateRuleTemplate("grow");
        assertEquals(0.25, grow.getChangeProbability(), 1e-12);
        assertEquals("monomer", grow.getOtherTemplateID());
    }

    @Test
    public void templateFileOpensSavesAndReopensWithItsValues() throws IOException {
        Model model = new Model();
        model.openFile(resource("templates.tmpl"));
        TemplateFile opened = findTemplateFile(model, "templates.tmpl");
        assertTemplates(opened);

        File saved = folder.newFile("saved.tmpl");
        // Pointing the opened file at the temporary file makes the save write there, leaving the
        // resource file unchanged.
        opened.setFile(saved);
        model.getTemplates().saveTemplateFile(opened);
        model.openFile(saved);
        // The copy is found by its new name, apart from the original still open in the model.
        assertTemplates(findTemplateFile(model, "saved.tmpl"));
    }

    /**
     * Ids made only of digits ("12", "7") or empty ("") must survive a save and a read back.
     */
    @Test
    public void templatesNamedByDigitsAloneOrNothingOpenAgain() throws IOException {
        Model model = new Model();
        TemplateFile file = new TemplateFile(folder.newFile("digits.tmpl"));
        SimParticleTemplate particle = new SimParticleTemplate("12");
        file.addTemplateFileObject(particle);
        SimObjectTemplate object = new SimObjectTemplate("");
        object.addSubParticle(new SimSubParticle(particle));
        file.addTemplateFileObject(object);
        file.addTemplateFileObject(new SimRuleTemplate("7"));
        model.getTemplates().addTemplateFile(file);
        model.getTemplates().saveTemplateFile(file);

        // Reads straight through the NeuroML handler, giving a new TemplateFile rather than the
        // one already held by the model.
        TemplateFile read = model.getNeuroMLHandler().readTemplateFile(file.getFile());
        assertNotNull(read.getSimParticleTemplate("12"));
        assertEquals(1, read.getSimObjectTemplate("").getSubParticles().length);
        assertNotNull(read.getSimRuleTemplate("7"));
    }

    /**
     * Both a malformed file and a file that does not exist must give null and leave the model with
     * no template files.
     */
    @Test
    public void malformedTemplateFileAddsNothing() {
        Model model = new Model();
        assertNull(model.getNeuroMLHandler().readTemplateFile(resource("broken.tmpl")));
        assertNull(model.getTemplates().openTemplateFile(resource("broken.tmpl")));
        assertNull(model.getTemplates().openTemplateFile(resource("missing.tmpl")));
        assertEquals(0, model.getTemplates().getTempateFiles().length);
    }

    @Test
    public void instanceFileSavesAndReopensWithItsObjects() throws IOException {
        Model model = new Model();
        model.openFile(resource("templates.tmpl"));
        SimObjectTemplate monomer = findTemplateFile(model, "templates.tmpl").getSimObjectTemplate("monomer");

        File file = folder.newFile("two.obj");
        InstanceFile instances = new InstanceFile(file);
        Matrix3d turned = new Matrix3d();
        // A turn of 0.5 rad about x, saved with the first object; the second is given a null
        // orientation.
        turned.rotX(0.5);
        instances.addInstance(new SimObject(monomer, "first", new Vector3d(1e-8, 2e-8, -3e-8), turned));
        instances.addInstance(new SimObject(monomer, "second", new Vector3d(-4e-8, 0, 0), null));
        model.getInstances().addInstanceFile(instances);
        model.getInstances().saveInstanceFile(instances);

        Model reopened = new Model();
        // Templates are opened before the instance file, so that the monomer template is present
        // when the objects that name it are read.
        reopened.openFile(resource("templates.tmpl"));
        reopened.openFile(file);
        // Index 0 holds, as this model has opened only the one instance file.
        InstanceFile read = reopened.getInstances().getInstanceFiles()[0];
        SimObject[] objects = read.getObjects();
        assertEquals(2, objects.length);
        // Objects may come back in any order, so "first" is picked by its id.
        Matrix4d first = objects[0].getId().equals("first") ? objects[0].getTransformationMatrix() : objects[1].getTransformationMatrix();
        // Expected transform: the rotation with the translation in its last column and a scale of
        // 1.
        Matrix4d expected = new Matrix4d(turned, new Vector3d(1e-8, 2e-8, -3e-8), 1);
        assertEquals("monomer", objects[0].getTemplate().getId());
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                assertEquals(expected.getElement(i, j), first.getElement(i, j), 1e-9);
            }
        }
    }

    @Test
    public void pdbFileReadsAtomsAtTheirColumnsAndClusters() {
        Model model = new Model();
        model.openFile(resource("small.pdb"));
        TemplateFile holder = new TemplateFile();
        // The PDB file is held in the template map under its absolute path.
        PDBFile pdb = (PDBFile) model.getTemplates().files_hashmap.get(resource("small.pdb").getAbsolutePath());
        assertNotNull(pdb);
        SimSubParticle[] atoms = pdb.getSubParticles();
        assertEquals(4, atoms.length);
        // -100.500 keeps its sign: the two carbons lie 102 angstroms apart
        assertEquals(-102e-10, atoms[0].getPosition().x - atoms[1].getPosition().x, 1e-14);
        assertEquals(10e-10, atoms[2].getPosition().y - atoms[1].getPosition().y, 1e-14);
        assertEquals(-10e-10, atoms[3].getPosition().z - atoms[2].getPosition().z, 1e-14);

        // With two clusters, adding to the empty holder gives two particle templates and one
        // object of two sub-particles.
        pdb.setNumberOfClusters(2);
        pdb.setClustered(true);
        pdb.addTo(holder);
        assertEquals(2, holder.getSimParticleTemplates().length);
        assertEquals(2, holder.getSimObjectTemplates()[0].getSubParticles().length);

        // more clusters than atoms: the starting centres share atoms, from any random start
        pdb.setNumberOfClusters(20);
        // Starting centres are random, so clustering is switched off and on ten times, and each
        // run must still give 20 sub-particles from 4 atoms.
        for (int i = 0; i < 10; i++) {
            pdb.setClustered(false);
            pdb.setClustered(true);
            assertEquals(20, pdb.getSubParticles().length);
        }
    }
}
