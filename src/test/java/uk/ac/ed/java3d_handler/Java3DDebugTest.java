package uk.ac.ed.java3d_handler;

import static org.junit.Assert.assertEquals;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class Java3DDebugTest {

    /** Every turn comes back as the same rotation, half turns about each axis included */
    @Test
    public void quaternionHoldsTheMatrixRotation() {
        double[][] turns = {{1, 0, 0, Math.PI}, {0, 1, 0, Math.PI}, {0, 0, 1, Math.PI}, {1, 1, 0, Math.PI}, {0.3, -0.5, 0.8, 2.0}};
        for (int t = 0; t < turns.length; t++) {
            Matrix4d m = new Matrix4d();
            m.set(new AxisAngle4d(turns[t][0], turns[t][1], turns[t][2], turns[t][3]));
            m.setTranslation(new Vector3d(5, 6, 7));
            Quat4d q = new Quat4d();
            Java3DDebug.setQuatToMatrix(q, m);
            Matrix4d back = new Matrix4d(q, new Vector3d(5, 6, 7), 1);
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    assertEquals(m.getElement(i, j), back.getElement(i, j), 1e-9);
                }
            }
        }
    }
}
