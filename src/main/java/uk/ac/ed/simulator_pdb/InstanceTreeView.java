package uk.ac.ed.simulator_pdb;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import uk.ac.ed.simulator_pdb.model.InstanceBuilderModel;
import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimObject;

/**
 * Provides a tree view of the instances model, the objects imported from external files to be used in the simulation.
 */
public class InstanceTreeView extends TreeView {

   // Listeners

   /**
    * Handles when instance files have instances added/removed from them
    */
   protected InstanceFile.InstanceFileListener instance_listener = new InstanceFile.InstanceFileAdapter() {
      // Only SimObject instances get a tree node, but the tree is told to repaint for every
      // addition.
      public void instanceAdded(InstanceFile.InstanceFileEvent event) {
         if (event.getInstanceFileObject() instanceof SimObject) {
            addSimObject((SimObject) event.getInstanceFileObject());
         }
         tree.treeDidChange();
      }

      public void instanceRemoved(InstanceFile.InstanceFileEvent event) {
         if (event.getInstanceFileObject() instanceof SimObject) {
            // The object is not an InstanceFile, so this reaches TreeView.remove(Object), which
            // drops the object's node only.
            InstanceTreeView.this.remove(event.getInstanceFileObject());
         }
         tree.treeDidChange();
      }

   };

   /**
    * Handles when the selected object in the model changes, so select the corresponding tree path
    */
   InstanceBuilderModel.SelectedObjectAdapter selected_object_listener = new InstanceBuilderModel.SelectedObjectAdapter() {
      public void selectedObjectChanged(InstanceBuilderModel.SelectedObjectEvent event) {
         InstanceTreeView.this.select(event.getSelectedObject());
      }

      // Transforms leave the tree unchanged, so they are deliberately ignored.
      public void selectedObjectTransformed(InstanceBuilderModel.SelectedObjectEvent event) {}
   };

   // Menus

   /**
    * The popup menu to appear when right clicking in the tree view
    */
   JPopupMenu tree_popup_menu;

   /**
    * The sub-menu appears on hover over the popup menu and groups the items for creating new objects
    */
   JMenu new_submenu;

   /**
    * The sub-menu appears on hover over the new sub-menu item and groups the items for creating new simulation objects
    */
   JMenuItem new_object_submenu;

   /**
    * Menu item for creating one new simulation object
    */
   JMenuItem one_new_object_menu_item;

   /**
    * Menu item for creating 10 new simulation objects
    */
   JMenuItem ten_new_objects_menu_item;

   /**
    * Menu item for creating 100 new simulation objects
    */
   JMenuItem one_hundred_new_objects_menu_item;

   /**
    * Menu item for cutting the selected simulation object
    */
   JMenuItem cut_menu_item;

   /**
    * Menu item for copying the selected simulation object
    */
   JMenuItem copy_menu_item;

   /**
    * Menu item for pasting a copy of the currently copied simulation object
    */
   JMenuItem paste_menu_item;

   /**
    * Menu item for deleting the selected item
    */
   JMenuItem delete_menu_item;

   // functions

   public InstanceTreeView(Model model) {
      // The inherited tree and model are used by both init steps, so they must come after this
      // call.
      super(model);
      initModelListener();
      initTreePopupMenu();
   }

   /**
    * Updates tree view and listens to model events whenever a new instance file is added to the model
    */
   protected void addInstanceFile(InstanceFile instance_file) {
      super.addInstanceFile(instance_file);
      // Without this listener, instances added to or removed from this file would not show up in
      // the tree.
      instance_file.addInstanceListener(instance_listener);

   }

   /**
    * Updates tree view and stops listening to model events whenever an instance file is removed from the model
    */
   protected void remove(InstanceFile instance_file) {
      super.remove(instance_file);
      // Detaching the listener stops a removed file's later events from editing the tree.
      instance_file.removeInstanceListener(instance_listener);
   }

   /**
    * Initialise the model listener by setting a listener for when an instance file has been added or removed, as well as
    * when the selected simulation object has changed
    */
   private void initModelListener() {
      model.getInstances().addFileListener(new InstanceBuilderModel.FileAdapter() {
         public void instanceFileAdded(InstanceBuilderModel.FileEvent event) {
            InstanceTreeView.this.addInstanceFile(event.getInstanceFile());
         }

         public void instanceFileRemoved(InstanceBuilderModel.FileEvent event) {
            InstanceTreeView.this.remove(event.getInstanceFile());
         }
      });
      // Keeps the tree selection in step with the model's selected object.
      model.getInstances().addSelectedObjectListener(selected_object_listener);
   }

   /**
    * Builds the tree popup menu and shows it on right click, enabling its menu items according to the selected object
    */
   private void initTreePopupMenu() {
      tree_popup_menu = new JPopupMenu();

      new_submenu = new JMenu();
      new_submenu.setText("New");
      tree_popup_menu.add(new_submenu);

      {
         // Built as a JMenu, although declared as JMenuItem, so it can hold the count items.
         new_object_submenu = new JMenu();
         new_object_submenu.setText("Object");
         new_submenu.add(new_object_submenu);

         one_new_object_menu_item = new JMenuItem();
         one_new_object_menu_item.setText("1");
         new_object_submenu.add(one_new_object_menu_item);

         ten_new_objects_menu_item = new JMenuItem();
         ten_new_objects_menu_item.setText("10");
         new_object_submenu.add(ten_new_objects_menu_item);

         one_hundred_new_objects_menu_item = new JMenuItem();
         one_hundred_new_objects_menu_item.setText("100");
         new_object_submenu.add(one_hundred_new_objects_menu_item);
      }

      tree_popup_menu.addSeparator();

      copy_menu_item = new JMenuItem();
      copy_menu_item.setText("Copy");
      tree_popup_menu.add(copy_menu_item);

      paste_menu_item = new JMenuItem();
      paste_menu_item.setText("Paste");
      tree_popup_menu.add(paste_menu_item);

      tree_popup_menu.addSeparator();

      delete_menu_item = new JMenuItem();
      delete_menu_item.setText("Delete");
      tree_popup_menu.add(delete_menu_item);

      tree.addMouseListener(new MouseAdapter() {

         // bring up a custom popup menu where necessary
         public void mousePressed(MouseEvent e) {
            // The popup opens on press of the right button only; other buttons fall through
            // untouched.
            if (e.getButton() == MouseEvent.BUTTON3) {

               TreePath path = tree.getPathForLocation(e.getX(), e.getY());
               // A click on empty space gives a null path, which clears the selection and so
               // disables every item below.
               tree.setSelectionPath(path);

               Object selected = model.getInstances().getSelectedObject();
               // An instance file enables the new-object items and delete. A SimObject enables
               // delete only. Anything else, including null, enables nothing. Copy and paste are
               // disabled in every case.
               if (selected instanceof InstanceFile) {
                  one_new_object_menu_item.setEnabled(true);
                  ten_new_objects_menu_item.setEnabled(true);
                  one_hundred_new_objects_menu_item.setEnabled(true);
                  copy_menu_item.setEnabled(false);
                  paste_menu_item.setEnabled(false);
                  delete_menu_item.setEnabled(true);
               } else if (selected instanceof SimObject) {
                  one_new_object_menu_item.setEnabled(false);
                  ten_new_objects_menu_item.setEnabled(false);
                  one_hundred_new_objects_menu_item.setEnabled(false);
                  copy_menu_item.setEnabled(false);
                  paste_menu_item.setEnabled(false);
                  delete_menu_item.setEnabled(true);
               } else {
                  one_new_object_menu_item.setEnabled(false);
                  ten_new_objects_menu_item.setEnabled(false);
                  one_hundred_new_objects_menu_item.setEnabled(false);
                  copy_menu_item.setEnabled(false);
                  paste_menu_item.setEnabled(false);
                  delete_menu_item.setEnabled(false);
               }

               // Coordinates are relative to the component that received the click.
               tree_popup_menu.show(e.getComponent(), e.getX(), e.getY());
            }
         }

      });
   }

}
