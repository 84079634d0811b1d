/*
 * Shows the model's loaded files in a Swing tree: instance files with their objects, PDB files,
 * and template files with their object, particle, bond, rule and state-rule templates and the
 * parts inside object and bond templates. Each add method wraps a model object in a tree node,
 * appends it through the shared tree model so the JTree is told of the insert, and records the
 * object-to-node pair in node_mappings. The single-argument overloads look the parent node up in
 * that table, so a parent must be added before its children. Listeners on templates and objects
 * repaint the tree when they change, and remove and select also go through node_mappings.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.InstanceFileObject;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.PDBFile;
import uk.ac.ed.simulator_pdb.model.SimBondSite;
import uk.ac.ed.simulator_pdb.model.SimBondTemplate;
import uk.ac.ed.simulator_pdb.model.SimObject;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimParticleTemplate;
import uk.ac.ed.simulator_pdb.model.SimRuleTemplate;
import uk.ac.ed.simulator_pdb.model.SimStateRuleTemplate;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;
import uk.ac.ed.simulator_pdb.model.SimSubStateRule;
import uk.ac.ed.simulator_pdb.model.TemplateFile;
import uk.ac.ed.simulator_pdb.model.TemplateFileObject;

public class TreeView extends JPanel {
    /**
     * Chooses a node's icon from the runtime type of its user object. The checks run in order and
     * the first match wins. When nothing matches, as for file nodes, the icon set by the
     * superclass call stays, which is the default leaf, open-folder or closed-folder icon.
     */
    class TreeRenderer extends DefaultTreeCellRenderer {
        Icon object_template_icon;

        Icon particle_template_icon;

        Icon bond_template_icon;

        Icon rule_template_icon;
        
        Icon state_rule_template_icon;
        
        Icon bondsite_icon;
        
        Icon subparticle_icon;

        Icon instance_icon;

        /**
         * Each icon is read once from a classpath resource when the renderer is built, and is then
         * reused for every cell that is painted.
         */
        public TreeRenderer() {
            object_template_icon = new ImageIcon(getClass().getResource(
                    "/uk/ac/ed/simulator_pdb/icons/objectTemplate.png"));
            particle_template_icon = new ImageIcon(getClass().getResource(
                    "/uk/ac/ed/simulator_pdb/icons/particleTemplate.png"));
            bond_template_icon = new ImageIcon(getClass().getResource(
                    "/uk/ac/ed/simulator_pdb/icons/bondTemplate.png"));
            rule_template_icon = new ImageIcon(getClass().getResource(
                    "/uk/ac/ed/simulator_pdb/icons/ruleTemplate.png"));
            state_rule_template_icon = new ImageIcon(getClass().getResource(
                    "/uk/ac/ed/simulator_pdb/icons/stateRule.png"));
            bondsite_icon = new ImageIcon(getClass().getResource(
                    "/uk/ac/ed/simulator_pdb/icons/bondSite.png"));
            subparticle_icon = new ImageIcon(getClass().getResource(
                    "/uk/ac/ed/simulator_pdb/icons/subParticleTemplate.png"));
            instance_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/simulator_pdb/icons/instance.png"));
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            // The superclass call sets the text, the selection colours and a default icon for this
            // cell, so it has to run first; the setIcon calls below then replace that default
            // icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded,
                    leaf, row, hasFocus);
            // The cast holds because every node this class creates, the hidden root included, is a
            // DefaultMutableTreeNode. The root's user object is null, so no instanceof test
            // matches it.
            if (((DefaultMutableTreeNode) value).getUserObject() instanceof SimObjectTemplate)
                setIcon(object_template_icon);
            else if (((DefaultMutableTreeNode) value).getUserObject() instanceof SimParticleTemplate)
                setIcon(particle_template_icon);
            else if (((DefaultMutableTreeNode) value).getUserObject() instanceof SimBondTemplate)
                setIcon(bond_template_icon);
            else if (((DefaultMutableTreeNode) value).getUserObject() instanceof SimObjectTemplate)
                setIcon(object_template_icon);
            else if (((DefaultMutableTreeNode) value).getUserObject() instanceof SimRuleTemplate)
                setIcon(rule_template_icon);
            else if (((DefaultMutableTreeNode) value).getUserObject() instanceof SimStateRuleTemplate)
                setIcon(state_rule_template_icon);
            else if (((DefaultMutableTreeNode) value).getUserObject() instanceof SimSubStateRule)
                setIcon(state_rule_template_icon);
            else if (((DefaultMutableTreeNode) value).getUserObject() instanceof SimSubParticle)
                setIcon(subparticle_icon);
            else if (((DefaultMutableTreeNode) value).getUserObject() instanceof SimBondSite)
                setIcon(bondsite_icon);
            else if (((DefaultMutableTreeNode) value).getUserObject() instanceof SimObject)
                setIcon(instance_icon);
            // One label is reused for every cell, which is why the icon is set again on each call
            // rather than kept from the previous cell.
            return this;
        }
    }

    /**
     * The model is only stored here. The tree starts empty and is filled later by the add methods.
     */
    public TreeView(Model model) {
        this.model = model;
        node_mappings = new Hashtable();
        // The layout must be set before initTree adds the scroll pane with the CENTER constraint,
        // which only BorderLayout understands.
        setLayout(new BorderLayout());
        initTree();
    }

    /**
     * Builds an empty tree whose root is never shown, so each file added later appears as a
     * top-level entry.
     */
    protected void initTree() {
        root = new DefaultMutableTreeNode();
        tree_model = new DefaultTreeModel(root);
        tree = new JTree(tree_model);
        tree.setEditable(false);
        // With the root hidden, root handles are turned on so the top-level file nodes still get
        // expand and collapse handles.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        renderer = new TreeRenderer();
        tree.setCellRenderer(renderer);
        tree_scrollpane = new JScrollPane();
        tree_scrollpane.setViewportView(tree);
        // A preferred size of 200 by 250 pixels for the scroll pane; the BorderLayout centre may
        // still stretch it.
        tree_scrollpane.setPreferredSize(new Dimension(200, 250));
        add(tree_scrollpane, BorderLayout.CENTER);
    }

    /**
     * Appends the instance file as the last top-level node and then adds a child node for each of
     * its objects, in array order.
     */
    protected void addInstanceFile(InstanceFile instance_file) {
        DefaultMutableTreeNode instance_file_node = new DefaultMutableTreeNode(instance_file);
        tree_model.insertNodeInto(instance_file_node, (MutableTreeNode) root,
                root.getChildCount());
        // makeVisible expands the hidden root, so the new top-level node shows even when it is the
        // first one added.
        tree.makeVisible(new TreePath(instance_file_node.getPath()));
        // The mapping lets the one-argument addSimObject find this node for objects created later.
        node_mappings.put(instance_file, instance_file_node);
        SimObject[] objects = instance_file.getObjects();
        for (int i=0; i<objects.length; i++) {
            addSimObject(objects[i], instance_file_node);
        }
    }
    
    /**
     * A PDB file gets a single top-level node with no children, and it is mapped so it can later
     * be selected or removed.
     */
    protected void addPDBFile(PDBFile pdb_file) {
        DefaultMutableTreeNode pdb_file_node = new DefaultMutableTreeNode(pdb_file);
        tree_model.insertNodeInto(pdb_file_node, (MutableTreeNode) root,
                root.getChildCount());
        tree.makeVisible(new TreePath(pdb_file_node.getPath()));
        node_mappings.put(pdb_file, pdb_file_node);
    }

    /**
     * Children are appended in a fixed order (object, particle, bond, rule and then state-rule
     * templates), so the templates appear grouped by kind under the file node.
     */
    protected void addTemplateFile(TemplateFile template_file) {
        DefaultMutableTreeNode template_file_node = new DefaultMutableTreeNode(template_file);
        tree_model.insertNodeInto(template_file_node, (MutableTreeNode) root,
                root.getChildCount());
        tree.makeVisible(new TreePath(template_file_node.getPath()));
        node_mappings.put(template_file, template_file_node);
        SimObjectTemplate[] object_templates = template_file.getSimObjectTemplates();
        for (int i=0; i<object_templates.length; i++) {
            addSimObjectTemplate(object_templates[i], template_file_node);
        }
        SimParticleTemplate[] particle_templates = template_file.getSimParticleTemplates();
        for (int i=0; i<particle_templates.length; i++) {
            addSimParticleTemplate(particle_templates[i], template_file_node);
        }
        SimBondTemplate[] bond_templates = template_file.getSimBondTemplates();
        for (int i=0; i<bond_templates.length; i++) {
            addSimBondTemplate(bond_templates[i], template_file_node);
        }
        SimRuleTemplate[] rule_templates = template_file.getSimRuleTemplates();
        for (int i=0; i<rule_templates.length; i++) {
            addSimRuleTemplate(rule_templates[i], template_file_node);
        }
        SimStateRuleTemplate[] state_rule_templates = template_file.getSimStateRuleTemplates();
        for (int i=0; i<state_rule_templates.length; i++) {
            addSimStateRuleTemplate(state_rule_templates[i], template_file_node);
        }
    }

    protected void addSimParticleTemplate(SimParticleTemplate new_particle) {
        // Finds the parent by the template's file, so that file must already have been added
        // through addTemplateFile; otherwise the lookup gives null and the call below fails.
        DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(new_particle.getTemplateFile());
        addSimParticleTemplate(new_particle, new_objects_node);
    }
    
    protected void addSimParticleTemplate(SimParticleTemplate new_particle, DefaultMutableTreeNode parent_node) {
        DefaultMutableTreeNode new_particle_node = new DefaultMutableTreeNode(
                new_particle);
        tree_model.insertNodeInto(new_particle_node, parent_node,
                parent_node.getChildCount());
        // Calling treeDidChange makes the JTree lay out and repaint again, so the label, which is
        // the user object's text, shows the new id.
        new_particle.addTemplateListener(new TemplateFileObject.TemplateFileObjectAdapter() {
            public void idChanged(TemplateFileObject.TemplateFileObjectEvent event) {
                tree.treeDidChange();
            }
        });
        node_mappings.put(new_particle, new_particle_node);
    }

    // Keeps the rule nodes under a bond template in step with its rules
    protected SimBondTemplate.SimBondTemplateListener bond_template_listener = new SimBondTemplate.SimBondTemplateAdapter() {
        public void ruleRemoved(SimBondTemplate.SimBondTemplateEvent event) {
            System.out.println("rule removed");
            SimRuleTemplate rule  = event.getSimRuleTemplate();
            // Delegates to remove, which needs the rule to have a node in node_mappings, as
            // addSimRuleTemplate gives it.
            remove(rule);
            tree.treeDidChange();
        }
        public void ruleAdded(SimBondTemplate.SimBondTemplateEvent event) {
            SimRuleTemplate rule = event.getSimRuleTemplate();
            // Needs the bond template to be mapped, which addSimBondTemplate does before it
            // registers this listener.
            DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(event.getTemplate());
            addSimRuleTemplate(rule, new_objects_node);
            tree.treeDidChange();
        }
    };
    
    protected void addSimBondTemplate(SimBondTemplate new_bond) {
        DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(new_bond.getTemplateFile());
        addSimBondTemplate(new_bond, new_objects_node);       
    }
    
    /**
     * The bond node is mapped and inserted first, then gets a child node for each existing rule.
     * Only after that is the shared listener attached, so later rule additions and removals reach
     * the already-mapped node.
     */
    protected void addSimBondTemplate(SimBondTemplate new_bond, DefaultMutableTreeNode parent_node) {
            DefaultMutableTreeNode new_bond_node = new DefaultMutableTreeNode(
                    new_bond);
            node_mappings.put(new_bond, new_bond_node);
            tree_model.insertNodeInto(new_bond_node, parent_node,
                    parent_node.getChildCount());
            new_bond.addTemplateListener(new TemplateFileObject.TemplateFileObjectAdapter() {
                public void idChanged(TemplateFileObject.TemplateFileObjectEvent event) {
                    tree.treeDidChange();
                }
            });
            // The rules passed here get their own mappings, so each one can later be found by
            // remove through ruleRemoved.
            SimRuleTemplate[] rules = new_bond.getRuleTemplates();
            for (int j = 0; j < rules.length; j++) {
                SimRuleTemplate rule = rules[j];
                addSimRuleTemplate(rule, new_bond_node);
            }
            new_bond.addBondTemplateListener(bond_template_listener);
    }

    protected void addSimRuleTemplate(SimRuleTemplate new_rule) {
        DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(new_rule.getTemplateFile());
        addSimRuleTemplate(new_rule, new_objects_node);
    }
    
    /**
     * Unlike the one-argument form, this form takes its parent directly, which lets rules be
     * placed under a bond template node and not only under a file node.
     */
    protected void addSimRuleTemplate(SimRuleTemplate new_rule, DefaultMutableTreeNode parent_node) {
        DefaultMutableTreeNode new_rule_node = new DefaultMutableTreeNode(
                new_rule);
        node_mappings.put(new_rule, new_rule_node);
        tree_model.insertNodeInto(new_rule_node, parent_node,
                parent_node.getChildCount());
        new_rule.addTemplateListener(new TemplateFileObject.TemplateFileObjectAdapter() {
            public void idChanged(TemplateFileObject.TemplateFileObjectEvent event) {
                tree.treeDidChange();
            }
        });     
    }
    
    protected void addSimStateRuleTemplate(SimStateRuleTemplate new_state_rule) {
        DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(new_state_rule.getTemplateFile());
        addSimStateRuleTemplate(new_state_rule, new_objects_node);
    }

    protected void addSimStateRuleTemplate(SimStateRuleTemplate new_state_rule, DefaultMutableTreeNode parent_node) {
        DefaultMutableTreeNode new_state_rule_node = new DefaultMutableTreeNode(new_state_rule);
        // A state rule is mapped and given an id listener only when it sits directly under a
        // template file node. Under any other parent it is inserted but not mapped, so select and
        // remove cannot find it there.
        if (parent_node.getUserObject() instanceof TemplateFile) {
            node_mappings.put(new_state_rule, new_state_rule_node);
            new_state_rule.addTemplateListener(new TemplateFileObject.TemplateFileObjectAdapter() {
                public void idChanged(TemplateFileObject.TemplateFileObjectEvent event) {
                    tree.treeDidChange();
                }
            });            
        }
        // The node is inserted in every case, whether or not it was mapped above.
        tree_model.insertNodeInto(new_state_rule_node, parent_node, parent_node.getChildCount());
    }
    
    protected void addSimSubStateRule(SimSubStateRule new_state_rule) {
        // The sub-state rule's parent object template must already be mapped.
        DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(new_state_rule.getParent());
        addSimSubStateRule(new_state_rule, new_objects_node);
    }

  /**
   * No listener is attached here, so changes to a sub-state rule do not trigger a repaint from
   * this class.
   */
  protected void addSimSubStateRule(SimSubStateRule new_state_rule, DefaultMutableTreeNode parent_node) {
        DefaultMutableTreeNode new_state_rule_node = new DefaultMutableTreeNode(new_state_rule);
        node_mappings.put(new_state_rule, new_state_rule_node);
        tree_model.insertNodeInto(new_state_rule_node, parent_node, parent_node.getChildCount());
    }
    
    protected void addSimObjectTemplate(SimObjectTemplate new_object) {
        DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(new_object.getTemplateFile());
        addSimObjectTemplate(new_object, new_objects_node);
    }
    
    /**
     * The object template's node is mapped before its parts are added, and the parts are then
     * appended in order: sub-particles, then bond sites, then sub-state rules.
     */
    protected void addSimObjectTemplate(SimObjectTemplate new_object, DefaultMutableTreeNode parent_node) {
        DefaultMutableTreeNode new_objects_node = new DefaultMutableTreeNode(new_object);
        node_mappings.put(new_object, new_objects_node);
        tree_model.insertNodeInto(new_objects_node, parent_node,
                parent_node.getChildCount());
        new_object.addTemplateListener(new TemplateFileObject.TemplateFileObjectAdapter() {
                public void idChanged(TemplateFileObject.TemplateFileObjectEvent event) {
                    tree.treeDidChange();
                }
            });

        // Each part gets its own mapping under this node, so the one-argument overloads can later
        // add more parts to the same template.
        SimSubParticle[] sub_particles = new_object.getSubParticles();
        for (int i = 0; i < sub_particles.length; i++) {
            SimSubParticle sub_particle = sub_particles[i];
            addSimSubParticle(sub_particle, new_objects_node);
        }

        SimBondSite[] bond_sites = new_object.getBondSites();
        for (int j = 0; j < bond_sites.length; j++) {
            SimBondSite bond_site = bond_sites[j];
            addSimBondSite(bond_site, new_objects_node);
        }
        
        SimSubStateRule[] state_rules = new_object.getSubStateRules();
        for (int j = 0; j < state_rules.length; j++) {
            SimSubStateRule state_rule = state_rules[j];
            addSimSubStateRule(state_rule, new_objects_node);
        }
    }

    protected void addSimBondSite(SimBondSite bond_site) {
        // The bond site's parent must already be mapped, as addSimObjectTemplate does for its own
        // bond sites.
        DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(bond_site.getParent());
        addSimBondSite(bond_site, new_objects_node);
    }
    
    protected void addSimBondSite(SimBondSite bond_site, DefaultMutableTreeNode parent_node) {
        DefaultMutableTreeNode bond_site_node = new DefaultMutableTreeNode(bond_site);
        node_mappings.put(bond_site, bond_site_node);
        tree_model.insertNodeInto(bond_site_node, parent_node, parent_node.getChildCount());
    }

    protected void addSimSubParticle(SimSubParticle sub_particle) {
        // Looks the parent up the same way as for bond sites, so the owning object template must
        // have been added first.
        DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(sub_particle.getParent());
        addSimSubParticle(sub_particle, new_objects_node);
    }
    
    protected void addSimSubParticle(SimSubParticle sub_particle, DefaultMutableTreeNode parent_node) {
        DefaultMutableTreeNode sub_particle_node = new DefaultMutableTreeNode(sub_particle);
        node_mappings.put(sub_particle, sub_particle_node);
        tree_model.insertNodeInto(sub_particle_node, parent_node, parent_node.getChildCount());
    }

  protected void addSimObject(SimObject new_object) {
        // The object's instance file must already be mapped by addInstanceFile.
        DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(new_object.getInstanceFile());
        addSimObject(new_object, new_objects_node);
    }
    
    protected void addSimObject(SimObject object, DefaultMutableTreeNode parent_node) {
        DefaultMutableTreeNode object_node = new DefaultMutableTreeNode(object);
        node_mappings.put(object, object_node);
        tree_model.insertNodeInto(object_node, parent_node, parent_node.getChildCount());
        // An instance object has its own listener type. Any change it reports, and not only an id
        // change, makes the tree redraw.
        object.addInstanceListener(new InstanceFileObject.InstanceFileObjectAdapter() {
            public void instanceFileObjectChanged(InstanceFileObject.InstanceFileObjectEvent event) {
                tree.treeDidChange();
            }
        });
    }

    /**
     * Removes the object's node, with its whole subtree, through the tree model so the JTree is
     * notified, and then drops the object's own mapping. The object must be mapped.
     */
    protected void remove(Object object) {
        DefaultMutableTreeNode object_node = (DefaultMutableTreeNode) node_mappings.get(object);
        tree_model.removeNodeFromParent(object_node);
        tree.treeDidChange();
        node_mappings.remove(object);
    }
    
    /**
     * A null argument clears the selection. An object without a node is ignored and leaves the
     * current selection as it is.
     */
    protected void select(Object object) {
      if(object != null) {
        DefaultMutableTreeNode new_objects_node = (DefaultMutableTreeNode) node_mappings.get(object);
        if(new_objects_node != null) {
          TreePath path = new TreePath(new_objects_node.getPath());
          tree.setSelectionPath(path);
          // makeVisible expands every ancestor of the path, so a selected node inside a collapsed
          // branch becomes visible.
          tree.makeVisible(path);
        }
      }
      else {
        tree.setSelectionPath(null);
      }
    }

    protected JTree tree;

    protected TreeRenderer renderer;

    protected JScrollPane tree_scrollpane;

    /**
     * The hidden root: every file node is its direct child, and insertions at the top level are
     * appended after the current last child.
     */
    protected TreeNode root;

    protected DefaultMutableTreeNode instances;

    protected DefaultMutableTreeNode objects_instances;

    /**
     * All inserts and removals go through this model rather than through the nodes themselves, so
     * the JTree receives the change events it needs to update.
     */
    protected DefaultTreeModel tree_model;

    protected Model model;

    /**
     * Maps each added model object to its tree node; Hashtable rejects null keys and values.
     * Adding the same object twice leaves two nodes in the tree, and lookups then return only the
     * later one.
     */
    protected Hashtable node_mappings;

}
