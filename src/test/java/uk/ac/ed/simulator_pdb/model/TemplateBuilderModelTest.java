/*
 * Checks how transformSelectedTemplate changes a sub-particle selected inside an object template.
 * The sub-particle takes the rotation part of the given matrix as its orientation, and its
 * position is moved and then re-centred on the centre of mass of all the template's parts. The
 * file holding the template is then marked modified.
 */
package uk.ac.ed.simulator_pdb.model;

import static org.junit.Assert.assertEquals;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class TemplateBuilderModelTest {

    /** A transform from the 3D view turns the selected part; half turns included */
    @Test
    public void transformTurnsTheSelectedSubParticle() {
        Model model = new Model();
        TemplateFile file = new TemplateFile();
        SimObjectTemplate object = new SimObjectTemplate("object");
        SimSubParticle part = new SimSubParticle(new SimParticleTemplate("part"));
        file.addTemplateFileObject(object);
        object.addSubParticle(part);
        model.getTemplates().setSelectedObject(part);

        // Half turns of π about x, y, z and (1,1,0), then 2 rad about an axis that is not of unit
        // length.
        double[][] turns = {{1, 0, 0, Math.PI}, {0, 1, 0, Math.PI}, {0, 0, 1, Math.PI}, {1, 1, 0, Math.PI}, {0.3, -0.5, 0.8, 2.0}};
        for (int t = 0; t < turns.length; t++) {
            Matrix4d m = new Matrix4d();
            m.set(new AxisAngle4d(turns[t][0], turns[t][1], turns[t][2], turns[t][3]));
            m.setTranslation(new Vector3d(5e-9, 6e-9, 7e-9));
            // Cleared before each transform, so the check that follows sees only this transform
            // marking the file.
            file.setModified(false);
            model.getTemplates().transformSelectedTemplate(m);
            // the position is then moved by the centre of mass; the turn is kept as it is
            Matrix3d turn = new Matrix3d();
            turn.set(part.getOrientation());
            Matrix3d expected = new Matrix3d();
            m.getRotationScale(expected);
            // The orientation must equal the matrix's rotation within 1e-12 per element, for half
            // turns too.
            assertEquals(true, turn.epsilonEquals(expected, 1e-12));
            assertEquals(true, file.isModified());
        }
    }

    /** Moving a part centres the template on the parts' masses */
    @Test
    public void movedPartsAreCentredOnTheirMass() {
        Model model = new Model();
        SimParticleTemplate light = new SimParticleTemplate("light");
        light.setMass(1e-25);
        SimParticleTemplate heavy = new SimParticleTemplate("heavy");
        heavy.setMass(3e-25);
        SimObjectTemplate object = new SimObjectTemplate("object");
        new TemplateFile().addTemplateFileObject(object);
        SimSubParticle fixed = new SimSubParticle(light);
        SimSubParticle moved = new SimSubParticle(heavy);
        object.addSubParticle(fixed);
        object.addSubParticle(moved);
        model.getTemplates().setSelectedObject(moved);

        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.setTranslation(new Vector3d(4e-9, 0, 0));
        // Worked numbers: fixed stays at 0 and moved goes to 4e-9; the centre of mass is (1·0 +
        // 3·4e-9)/4 = 3e-9, and subtracting it leaves fixed at -3e-9 and moved at 1e-9.
        model.getTemplates().transformSelectedTemplate(m);
        assertEquals(-3e-9, fixed.getPosition().x, 1e-20);
        assertEquals(1e-9, moved.getPosition().x, 1e-20);
    }
}
