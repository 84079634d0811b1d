package uk.ac.ed.java3d_handler;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.IdentityHashMap;

import javax.imageio.ImageIO;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Node;
import javax.media.j3d.SceneGraphPath;
import javax.media.j3d.Screen3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.swing.JPanel;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;
import com.sun.j3d.utils.universe.SimpleUniverse;

/**
 * A live Java 3D scene in a panel. Geometry is added as branch groups, plain or selectable, and
 * found again by the object kept as each group's user data. Every group made by the program's
 * render methods holds a transform group as its child 0. The mouse and keys are handled by the
 * panel's Java3DHandler, as its Java3DModel allows.
 */
public class Java3DPanel extends JPanel {

  /** The scene's extent: the bounds of the lights, the back clip distance, ten times the starting view distance */
  protected double size;
  protected Java3DModel model;
  protected Java3DHandler handler;
  protected Canvas3D canvas;
  protected SimpleUniverse universe;
  protected BranchGroup root;
  protected BranchGroup selectable_root;
  protected PickCanvas pick_canvas;

  /** Each user data object and the group that holds it */
  protected IdentityHashMap geometries = new IdentityHashMap();
  protected BranchGroup selected;

  protected Matrix3d view_rotation = new Matrix3d();
  protected double view_distance;
  protected boolean parallel_projection;

  public Java3DPanel(double size) {
    this.size = size;
    model = new Java3DModel();
    handler = new Java3DHandler(this);
    setLayout(new BorderLayout());

    canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
    canvas.setFocusable(true);
    canvas.addMouseListener(handler);
    canvas.addMouseMotionListener(handler);
    canvas.addMouseWheelListener(handler);
    canvas.addKeyListener(handler);
    add(canvas, BorderLayout.CENTER);

    universe = new SimpleUniverse(canvas);
    View view = universe.getViewer().getView();
    view.setBackClipDistance(size);
    view.setFrontClipDistance(size / 1000);

    root = newGroup();
    selectable_root = newGroup();
    root.addChild(selectable_root);
    view_rotation.setIdentity();
    view_distance = size / 10;
    updateView();
  }

  private BranchGroup newGroup() {
    BranchGroup bg = new BranchGroup();
    bg.setCapability(Group.ALLOW_CHILDREN_READ);
    bg.setCapability(Group.ALLOW_CHILDREN_WRITE);
    bg.setCapability(Group.ALLOW_CHILDREN_EXTEND);
    return bg;
  }

  public Java3DModel getModel() {
    return model;
  }

  public Java3DHandler getHandler() {
    return handler;
  }

  public void enableLight() {
    BoundingSphere bounds = new BoundingSphere(new Point3d(), size);
    AmbientLight ambient = new AmbientLight(new Color3f(0.8F, 0.8F, 0.8F));
    ambient.setInfluencingBounds(bounds);
    root.addChild(ambient);
    DirectionalLight light = new DirectionalLight(new Color3f(1F, 1F, 1F), new Vector3f(-1F, -1F, -1F));
    light.setInfluencingBounds(bounds);
    root.addChild(light);
    light = new DirectionalLight(new Color3f(0.5F, 0.5F, 0.5F), new Vector3f(1F, 1F, 1F));
    light.setInfluencingBounds(bounds);
    root.addChild(light);
  }

  public void makeLive() {
    universe.addBranchGraph(root);
    pick_canvas = new PickCanvas(canvas, selectable_root);
    pick_canvas.setMode(PickTool.GEOMETRY);
  }

  public void addGeometry(BranchGroup bg) {
    if (bg != null) {
      remember(bg);
      root.addChild(bg);
    }
  }

  public void addSelectableGeometry(BranchGroup bg) {
    if (bg != null) {
      remember(bg);
      handler.setSelectedAppearance(bg);
      selectable_root.addChild(bg);
    }
  }

  /** Adds the group under the transform group of the parent object's geometry */
  public void addSelectableGeometry(BranchGroup bg, Object parent) {
    TransformGroup tg = getTransformGroup(parent);
    if (bg != null && tg != null) {
      remember(bg);
      tg.addChild(bg);
    }
  }

  public void removeGeometry(BranchGroup bg) {
    if (bg != null) {
      bg.detach();
      forget(bg);
    }
  }

  public void removeGeometry(Object o) {
    removeGeometry(getGeometry(o));
  }

  public BranchGroup getGeometry(Object o) {
    return (BranchGroup) geometries.get(o);
  }

  public TransformGroup getTransformGroup(BranchGroup bg) {
    if (bg != null && bg.numChildren() > 0 && bg.getChild(0) instanceof TransformGroup) {
      return (TransformGroup) bg.getChild(0);
    }
    return null;
  }

  public TransformGroup getTransformGroup(Object o) {
    return getTransformGroup(getGeometry(o));
  }

  /** Highlights the group and makes it the drag target; null clears the selection */
  public void selectGeometry(BranchGroup bg) {
    if (selected != null) {
      handler.highlight(selected, false);
    }
    selected = bg;
    if (selected != null) {
      handler.highlight(selected, true);
    }
  }

  public void selectGeometry(Object o) {
    selectGeometry(getGeometry(o));
  }

  /** Indexes a group that is not yet live by the user data of it and its descendants */
  private void remember(Node node) {
    if (node instanceof BranchGroup && node.getUserData() != null) {
      node.setCapability(Node.ALLOW_LOCAL_TO_VWORLD_READ);
      geometries.put(node.getUserData(), node);
    }
    if (node instanceof Group) {
      for (int i = 0; i < ((Group) node).numChildren(); i++) {
        remember(((Group) node).getChild(i));
      }
    }
  }

  /** Drops a detached group and its descendants from the index */
  private void forget(Node node) {
    if (node instanceof BranchGroup) {
      if (node == selected) {
        selectGeometry(null);
      }
      if (geometries.get(node.getUserData()) == node) {
        geometries.remove(node.getUserData());
      }
      handler.forget((BranchGroup) node);
    }
    if (node instanceof Group) {
      for (int i = 0; i < ((Group) node).numChildren(); i++) {
        forget(((Group) node).getChild(i));
      }
    }
  }

  private SceneGraphPath pickPath(int x, int y) {
    if (pick_canvas == null) {
      return null;
    }
    pick_canvas.setShapeLocation(x, y);
    PickResult result = pick_canvas.pickClosest();
    return result == null ? null : result.getSceneGraphPath();
  }

  /** The user data of the innermost picked group that has some, or null */
  Object pick(int x, int y) {
    SceneGraphPath path = pickPath(x, y);
    for (int i = path == null ? -1 : path.nodeCount() - 1; i >= 0; i--) {
      if (path.getNode(i) instanceof BranchGroup && path.getNode(i).getUserData() != null) {
        return path.getNode(i).getUserData();
      }
    }
    return null;
  }

  boolean pickPathContains(int x, int y, Node node) {
    SceneGraphPath path = pickPath(x, y);
    for (int i = 0; path != null && i < path.nodeCount(); i++) {
      if (path.getNode(i) == node) {
        return true;
      }
    }
    return false;
  }

  /**
   * Moves the selected group across the view by the mouse's movement, or turns it about the
   * view's axes, and returns its new local matrix.
   */
  Matrix4d dragSelected(int dx, int dy, boolean turn) {
    TransformGroup tg = getTransformGroup(selected);
    Transform3D t3d = new Transform3D();
    tg.getTransform(t3d);
    Matrix4d matrix = new Matrix4d();
    t3d.get(matrix);
    // from the view's axes to those of the group's parent
    Transform3D to_parent = new Transform3D();
    selected.getLocalToVworld(to_parent);
    to_parent.invert();
    if (turn) {
      Vector3d up = new Vector3d(0, 1, 0);
      Vector3d across = new Vector3d(1, 0, 0);
      view_rotation.transform(up);
      view_rotation.transform(across);
      to_parent.transform(up);
      to_parent.transform(across);
      up.normalize();
      across.normalize();
      Matrix3d rotation = new Matrix3d();
      rotation.set(new AxisAngle4d(up, dx * 0.01));
      Matrix3d rotation2 = new Matrix3d();
      rotation2.set(new AxisAngle4d(across, dy * 0.01));
      rotation.mul(rotation2);
      Matrix3d old_rotation = new Matrix3d();
      matrix.getRotationScale(old_rotation);
      rotation.mul(old_rotation);
      matrix.setRotationScale(rotation);
    } else {
      double units_per_pixel = viewWidth() / Math.max(1, canvas.getWidth());
      Vector3d move = new Vector3d(dx * units_per_pixel, -dy * units_per_pixel, 0);
      view_rotation.transform(move);
      to_parent.transform(move);
      matrix.m03 += move.x;
      matrix.m13 += move.y;
      matrix.m23 += move.z;
    }
    tg.setTransform(new Transform3D(matrix));
    return matrix;
  }

  /** The width of the scene that the view shows at the origin */
  private double viewWidth() {
    return 2 * view_distance * Math.tan(universe.getViewer().getView().getFieldOfView() / 2);
  }

  private void updateView() {
    Transform3D t3d = new Transform3D();
    t3d.set(view_rotation);
    Transform3D back = new Transform3D();
    back.setTranslation(new Vector3d(0, 0, view_distance));
    t3d.mul(back);
    universe.getViewingPlatform().getViewPlatformTransform().setTransform(t3d);
    View view = universe.getViewer().getView();
    if (parallel_projection) {
      view.setProjectionPolicy(View.PARALLEL_PROJECTION);
      view.setScreenScalePolicy(View.SCALE_EXPLICIT);
      view.setScreenScale(canvas.getPhysicalWidth() / viewWidth());
    } else {
      view.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
      view.setScreenScalePolicy(View.SCALE_SCREEN_SIZE);
    }
  }

  void turnView(int dx, int dy) {
    Matrix3d turn = new Matrix3d();
    turn.rotY(-dx * 0.01);
    view_rotation.mul(turn);
    turn.rotX(-dy * 0.01);
    view_rotation.mul(turn);
    updateView();
  }

  void zoomView(int steps) {
    view_distance = Math.max(size / 1000, Math.min(size, view_distance * Math.pow(1.01, steps)));
    updateView();
  }

  /** Looks at the origin from the front, back, left, right, top or bottom (0 to 5) */
  public void setViewPosition(int position) {
    double[] angles = {0, Math.PI, -Math.PI / 2, Math.PI / 2, -Math.PI / 2, Math.PI / 2};
    if (position < 4) {
      view_rotation.rotY(angles[position]);
    } else {
      view_rotation.rotX(angles[position]);
    }
    updateView();
    model.fireViewPositionChanged(position);
  }

  public void switchProjection() {
    parallel_projection = !parallel_projection;
    updateView();
    model.fireViewProjectionChanged(Java3DModel.FRONT);
  }

  public void resetView() {
    view_rotation.setIdentity();
    view_distance = size / 10;
    updateView();
    model.fireViewReset();
  }

  /** Renders the view off screen and writes it to the file as a PNG image; false if it could not be written */
  public boolean saveImage(File file) {
    Canvas3D off_screen = new Canvas3D(SimpleUniverse.getPreferredConfiguration(), true);
    Screen3D screen = off_screen.getScreen3D();
    screen.setSize(canvas.getScreen3D().getSize());
    screen.setPhysicalScreenWidth(canvas.getScreen3D().getPhysicalScreenWidth());
    screen.setPhysicalScreenHeight(canvas.getScreen3D().getPhysicalScreenHeight());
    off_screen.setOffScreenLocation(canvas.getLocationOnScreen());
    off_screen.setOffScreenBuffer(new ImageComponent2D(ImageComponent.FORMAT_RGB,
        new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB)));
    View view = universe.getViewer().getView();
    view.addCanvas3D(off_screen);
    try {
      off_screen.renderOffScreenBuffer();
      off_screen.waitForOffScreenRendering();
      return ImageIO.write(off_screen.getOffScreenBuffer().getImage(), "png", file);
    } catch (IOException e) {
      System.out.println("ERROR: " + e);
      return false;
    } finally {
      view.removeCanvas3D(off_screen);
    }
  }
}
