package uk.ac.ed.java3d_handler;

import javax.vecmath.Matrix4d;
import javax.vecmath.Quat4d;

/**
 * Helpers for the 3D panel's matrix work.
 */
public class Java3DDebug {

  /**
   * Sets q to the rotation held in the upper 3x3 of m; m's translation is ignored and m is left
   * unchanged. The largest of the four quaternion terms is found first, so half turns, where the
   * trace is -1, come out right too.
   */
  public static void setQuatToMatrix(Quat4d q, Matrix4d m) {
    double trace = m.m00 + m.m11 + m.m22;
    double s;
    if (trace > 0) {
      s = 2 * Math.sqrt(trace + 1);
      q.set((m.m21 - m.m12) / s, (m.m02 - m.m20) / s, (m.m10 - m.m01) / s, s / 4);
    } else if (m.m00 > m.m11 && m.m00 > m.m22) {
      s = 2 * Math.sqrt(1 + m.m00 - m.m11 - m.m22);
      q.set(s / 4, (m.m01 + m.m10) / s, (m.m02 + m.m20) / s, (m.m21 - m.m12) / s);
    } else if (m.m11 > m.m22) {
      s = 2 * Math.sqrt(1 + m.m11 - m.m00 - m.m22);
      q.set((m.m01 + m.m10) / s, s / 4, (m.m12 + m.m21) / s, (m.m02 - m.m20) / s);
    } else {
      s = 2 * Math.sqrt(1 + m.m22 - m.m00 - m.m11);
      q.set((m.m02 + m.m20) / s, (m.m12 + m.m21) / s, s / 4, (m.m10 - m.m01) / s);
    }
    q.normalize();
  }
}
