package uk.ac.ed.java3d_handler;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.IdentityHashMap;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;

/**
 * Turns the mouse and keys of a Java3DPanel into view changes, selections and transformations,
 * each only where the panel's Java3DModel allows it, and tells selection and transform listeners.
 * A click on selectable geometry selects it; a drag that starts on the selected geometry moves it
 * (left button) or turns it (right button or shift); other drags turn the view (left button) or
 * zoom it (right button), as does the wheel. Keys 1 to 6 move the view to the front, back, left,
 * right, top or bottom, P switches the projection, R resets the view and S saves it as an image.
 */
public class Java3DHandler extends MouseAdapter implements KeyListener {

  protected Java3DPanel panel;
  protected ArrayList selection_listeners = new ArrayList();
  protected ArrayList transform_listeners = new ArrayList();

  /** The shapes of each readied group, and the appearances they had before being highlighted */
  protected IdentityHashMap shapes = new IdentityHashMap();
  protected IdentityHashMap appearances = new IdentityHashMap();
  protected Appearance selected_appearance;

  protected Point last_point;
  protected boolean dragging_geometry;

  Java3DHandler(Java3DPanel panel) {
    this.panel = panel;
    Color3f colour = new Color3f(1.0F, 0.85F, 0.2F);
    selected_appearance = new Appearance();
    selected_appearance.setMaterial(new Material(colour, new Color3f(0.4F, 0.3F, 0.0F), colour, colour, 64.0F));
  }

  public void addSelectionListener(SelectionListener listener) { selection_listeners.add(listener); }
  public void addTransformListener(TransformListener listener) { transform_listeners.add(listener); }

  /**
   * Readies the shapes of a group that is not yet live, so that selecting the group can highlight
   * them.
   */
  public void setSelectedAppearance(BranchGroup bg) {
    ArrayList list = new ArrayList();
    collectShapes(bg, list);
    shapes.put(bg, list);
  }

  private void collectShapes(Node node, ArrayList list) {
    if (node instanceof Shape3D) {
      node.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
      node.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
      list.add(node);
    } else if (node instanceof Group) {
      Group group = (Group) node;
      for (int i = 0; i < group.numChildren(); i++) {
        collectShapes(group.getChild(i), list);
      }
    }
  }

  void highlight(BranchGroup bg, boolean on) {
    ArrayList list = (ArrayList) shapes.get(bg);
    for (int i = 0; list != null && i < list.size(); i++) {
      Shape3D shape = (Shape3D) list.get(i);
      if (on && !appearances.containsKey(shape)) {
        appearances.put(shape, shape.getAppearance());
        shape.setAppearance(selected_appearance);
      } else if (!on && appearances.containsKey(shape)) {
        shape.setAppearance((Appearance) appearances.remove(shape));
      }
    }
  }

  /** Drops what was kept for a group that has left the scene */
  void forget(BranchGroup bg) {
    ArrayList list = (ArrayList) shapes.remove(bg);
    for (int i = 0; list != null && i < list.size(); i++) {
      appearances.remove(list.get(i));
    }
  }

  public void mousePressed(MouseEvent e) {
    panel.canvas.requestFocusInWindow();
    last_point = e.getPoint();
    dragging_geometry = panel.getModel().isTransformationAllowed() && panel.selected != null
        && panel.pickPathContains(e.getX(), e.getY(), panel.selected);
  }

  public void mouseDragged(MouseEvent e) {
    if (last_point == null) {
      return;
    }
    int dx = e.getX() - last_point.x;
    int dy = e.getY() - last_point.y;
    last_point = e.getPoint();
    boolean right = SwingUtilities.isRightMouseButton(e);
    if (dragging_geometry && panel.selected != null) {
      fireTransform(panel.dragSelected(dx, dy, right || e.isShiftDown()));
    } else if (panel.getModel().isViewTransformationAllowed()) {
      if (right) {
        panel.zoomView(dy);
      } else {
        panel.turnView(dx, dy);
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    last_point = null;
    dragging_geometry = false;
  }

  public void mouseClicked(MouseEvent e) {
    if (panel.getModel().isSelectionAllowed()) {
      Object picked = panel.pick(e.getX(), e.getY());
      if (picked != null) {
        fireSelection(picked);
      }
    }
  }

  public void mouseWheelMoved(MouseWheelEvent e) {
    if (panel.getModel().isViewTransformationAllowed()) {
      panel.zoomView(e.getWheelRotation() * 10);
    }
  }

  public void keyPressed(KeyEvent e) {
    Java3DModel model = panel.getModel();
    int code = e.getKeyCode();
    if (code >= KeyEvent.VK_1 && code <= KeyEvent.VK_6 && model.isViewPositionSwitchingAllowed()) {
      panel.setViewPosition(code - KeyEvent.VK_1);
    } else if (code == KeyEvent.VK_P && model.isViewProjectionSwitchingAllowed()) {
      panel.switchProjection();
    } else if (code == KeyEvent.VK_R && model.isViewTransformationAllowed()) {
      panel.resetView();
    } else if (code == KeyEvent.VK_S && model.isSavingAllowed()) {
      // after the key's typed event, so that the "s" is not typed into the chooser
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JFileChooser chooser = new JFileChooser();
          chooser.setSelectedFile(new File("view.png"));
          if (chooser.showSaveDialog(panel) == JFileChooser.APPROVE_OPTION) {
            panel.saveImage(chooser.getSelectedFile());
          }
        }
      });
    }
  }

  public void keyReleased(KeyEvent e) {}
  public void keyTyped(KeyEvent e) {}

  protected void fireSelection(Object selected) {
    SelectionEvent evt = new SelectionEvent(this, selected);
    Object[] listeners = selection_listeners.toArray();
    for (int i = 0; i < listeners.length; i++) {
      ((SelectionListener) listeners[i]).selectedObjectChanged(evt);
    }
  }

  protected void fireTransform(Matrix4d transformation) {
    TransformEvent evt = new TransformEvent(this, transformation);
    Object[] listeners = transform_listeners.toArray();
    for (int i = 0; i < listeners.length; i++) {
      ((TransformListener) listeners[i]).transform(evt);
    }
  }

  public interface SelectionListener {
    public void selectedObjectChanged(SelectionEvent event);
  }

  public interface TransformListener {
    public void transform(TransformEvent event);
  }

  /**
   * Carries the user data of the picked group.
   */
  public static class SelectionEvent extends EventObject {
    private Object selected_object;

    public SelectionEvent(Object source, Object selected_object) {
      super(source);
      this.selected_object = selected_object;
    }

    public Object getSelectedObject() {
      return selected_object;
    }
  }

  /**
   * Carries the dragged group's new local matrix, in view units. It is the same matrix on every
   * call, so a listener may change it in place.
   */
  public static class TransformEvent extends EventObject {
    private Matrix4d transformation;

    public TransformEvent(Object source, Matrix4d transformation) {
      super(source);
      this.transformation = transformation;
    }

    public Matrix4d getTransformation() {
      return transformation;
    }
  }
}
