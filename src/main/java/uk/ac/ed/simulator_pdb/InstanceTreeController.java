/*
 * Connects the instance tree and its popup menu to the instance model. Selecting a tree node makes
 * that node's user object the model's selected object. The new-object menu items ask for a
 * template and add one, ten or a hundred SimObjects to the selected instance file. Batch objects
 * get random positions inside the file's scale cube and random orientations. Delete removes the
 * selected SimObject or instance file, changing the selection first. The copy and paste items have
 * empty handlers.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.vecmath.Matrix3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimObject;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;

public class InstanceTreeController extends TreeController {
	private InstanceTreeView view;
	private Model model;
	
	public InstanceTreeController(Model model, InstanceTreeView view) {
		this.model = model;
		this.view = view;

		initTreeSelectionEventHandlers();
		initTreeMenuEventHandlers();
	}
	
	private void initTreeSelectionEventHandlers() {
		view.tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = e.getPath();
				// Reacts only when the event's path was added to the selection, so deselection
				// alone does not change the model.
				if(e.isAddedPath(path)) {					
					DefaultMutableTreeNode node = ((DefaultMutableTreeNode)path.getLastPathComponent());					
					// Whatever object the node carries becomes the model's selection, whether a
					// file, a SimObject or something else.
					model.getInstances().setSelectedObject(node.getUserObject()); 
				}
			}
		});		
	}

	private void initTreeMenuEventHandlers() {
		view.one_new_object_menu_item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {					
				// Requires the selected object to be an InstanceFile; otherwise this cast throws
				// ClassCastException.
				InstanceFile instance_file = (InstanceFile)model.getInstances().getSelectedObject();
			
				SimObjectTemplate template = View.selectSimObjectTemplate(model.getTemplates());
				if(template != null) {
					// The single object's ID is the template ID plus "1"; for example, template
					// "cell" gives "cell1".
					instance_file.addInstance(new SimObject(template, (template.getId() + "1")));
				}
			}
		});
		
		view.ten_new_objects_menu_item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {					
				InstanceFile instance_file = (InstanceFile)model.getInstances().getSelectedObject();
			
				SimObjectTemplate template = View.selectSimObjectTemplate(model.getTemplates());
				if(template != null) {
					double scale = instance_file.getScale();
					Random r = new Random();
					for(int i=0; i<10; i++) {
						// Each coordinate is uniform in [-scale/2, scale/2); with a scale of 100,
						// objects fall between -50 and 50 on each axis.
						Vector3d position = new Vector3d((r.nextDouble() - 0.5) * scale, (r.nextDouble() - 0.5) * scale, (r.nextDouble() - 0.5) * scale);
						// x, y and z lie in [0,1) and w is 1, so after normalising w is at least
						// 0.5, which limits each rotation to at most 120 degrees about an axis in
						// the positive octant.
						Quat4d quaternion = new Quat4d(r.nextDouble(), r.nextDouble(), r.nextDouble(), 1.0);
						quaternion.normalize();
						Matrix3d orientation = new Matrix3d();
						orientation.set(quaternion);
						// IDs run from template ID plus 0 up to plus 9, so a second batch from the
						// same template repeats the same IDs, and "cell1" matches the
						// single-object ID.
						instance_file.addInstance(new SimObject(template, (template.getId() + Integer.toString(i)), position, orientation));
					}
				}
			}
		});
		
		view.one_hundred_new_objects_menu_item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {					
				InstanceFile instance_file = (InstanceFile)model.getInstances().getSelectedObject();
			
				SimObjectTemplate template = View.selectSimObjectTemplate(model.getTemplates());
				if(template != null) {
					double scale = instance_file.getScale();
					Random r = new Random();
					// Same scheme as the ten-object batch, with IDs suffixed 0 to 99.
					for(int i=0; i<100; i++) {
						Vector3d position = new Vector3d((r.nextDouble() - 0.5) * scale, (r.nextDouble() - 0.5) * scale, (r.nextDouble() - 0.5) * scale);
						Quat4d quaternion = new Quat4d(r.nextDouble(), r.nextDouble(), r.nextDouble(), 1.0);
						quaternion.normalize();
						Matrix3d orientation = new Matrix3d();
						orientation.set(quaternion);
						instance_file.addInstance(new SimObject(template, (template.getId() + Integer.toString(i)), position, orientation));
					}
				}
			}
		});
		
		// Copy and paste have no action yet.
		view.copy_menu_item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {					
			}
		});
		
		view.paste_menu_item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {					
			}
		});
		
		view.delete_menu_item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {					
				Object user_object = model.getInstances().getSelectedObject();
				if(user_object instanceof SimObject) {					
					SimObject instance = (SimObject)user_object;
					InstanceFile instance_file = instance.getInstanceFile();
					// The selection moves to the owning file first, so the selection never names
					// the object being removed.
					model.getInstances().setSelectedObject(instance_file);
					instance_file.removeInstance(instance);
				} else if(user_object instanceof InstanceFile) {
					// Clearing the selection first lets selection listeners, such as the 3D view,
					// drop the file's geometry and its listener while the file still exists.
					model.getInstances().setSelectedObject(null);				
					InstanceFile instance_file = (InstanceFile)user_object;
					model.getInstances().removeInstanceFile(instance_file);
				}
			}
		});
	}	

}
