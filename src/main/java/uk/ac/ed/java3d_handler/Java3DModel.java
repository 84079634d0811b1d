package uk.ac.ed.java3d_handler;

import java.util.ArrayList;
import java.util.EventObject;

/**
 * Says which interactions a Java3DPanel allows, and tells view listeners when the view is reset,
 * moved to one of the six default positions or switched between projections. Each interaction is
 * off until it is allowed with a nonzero value (or true).
 */
public class Java3DModel {

  /** The view positions are 0 front, 1 back, 2 left, 3 right, 4 top and 5 bottom */
  public static final int FRONT = 0;

  protected int view_transformation;
  protected int selection;
  protected int transformation;
  protected int view_projection_switching;
  protected int view_position_switching;
  protected boolean saving;

  protected ArrayList view_listeners = new ArrayList();

  public void allowViewTransformation(int value) { view_transformation = value; }
  public void allowSelection(int value) { selection = value; }
  public void allowTransformation(int value) { transformation = value; }
  public void alllowViewProjectionSwitching(int value) { view_projection_switching = value; }
  public void alllowViewPositionSwitching(int value) { view_position_switching = value; }
  public void allowSaving(boolean value) { saving = value; }

  public boolean isViewTransformationAllowed() { return view_transformation != 0; }
  public boolean isSelectionAllowed() { return selection != 0; }
  public boolean isTransformationAllowed() { return transformation != 0; }
  public boolean isViewProjectionSwitchingAllowed() { return view_projection_switching != 0; }
  public boolean isViewPositionSwitchingAllowed() { return view_position_switching != 0; }
  public boolean isSavingAllowed() { return saving; }

  public void addViewListener(ViewListener listener) { view_listeners.add(listener); }

  /**
   * Called by the panel once it has moved the view to a default position.
   */
  void fireViewPositionChanged(int position) {
    ViewEvent evt = new ViewEvent(this, position);
    Object[] listeners = view_listeners.toArray();
    for (int i = 0; i < listeners.length; i++) {
      ((ViewListener) listeners[i]).defaultViewPositionChanged(evt);
    }
  }

  void fireViewProjectionChanged(int position) {
    ViewEvent evt = new ViewEvent(this, position);
    Object[] listeners = view_listeners.toArray();
    for (int i = 0; i < listeners.length; i++) {
      ((ViewListener) listeners[i]).defaultViewProjectionChanged(evt);
    }
  }

  /**
   * A reset goes back to the front position, so listeners hear of both.
   */
  void fireViewReset() {
    ViewEvent evt = new ViewEvent(this, FRONT);
    Object[] listeners = view_listeners.toArray();
    for (int i = 0; i < listeners.length; i++) {
      ((ViewListener) listeners[i]).viewReset(evt);
      ((ViewListener) listeners[i]).defaultViewPositionChanged(evt);
    }
  }

  public interface ViewListener {
    public void viewReset(ViewEvent event);
    public void defaultViewPositionChanged(ViewEvent event);
    public void defaultViewProjectionChanged(ViewEvent event);
  }

  /**
   * Carries the view position: 0 front, 1 back, 2 left, 3 right, 4 top, 5 bottom.
   */
  public static class ViewEvent extends EventObject {
    private int view_position;

    public ViewEvent(Object source, int view_position) {
      super(source);
      this.view_position = view_position;
    }

    public int getViewPosition() {
      return view_position;
    }
  }
}
