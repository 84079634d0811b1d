/*
 * Shows the selected model object's properties, one form per kind of object, stacked in a
 * CardLayout so only one is visible at a time. Each init...Panel method builds a form and adds it
 * under a card-name constant. The matching setObject overload records the object, fills that form
 * and shows its card. The constructor builds only the blank card, so a form's init method must run
 * before its setObject overload. Five pages also re-read their object whenever a template reports
 * a change, through the single listener that listenTo keeps. Nested formatters convert field text
 * to vectors, quaternions and numbers and back.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import uk.ac.ed.simulator_pdb.model.InstanceFile;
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
import uk.ac.ed.simulator_pdb.model.TemplateFile;
import uk.ac.ed.simulator_pdb.model.TemplateFileObject;

/**
 * A panel whose children are cards, one per kind of object. The fields below hold the widgets each
 * setObject overload writes into, so a form is built once and refilled each time another object of
 * that kind is shown.
 */
public class PropertiesView extends JPanel
{
    /**
     * Card names passed to CardLayout.add in the init methods and to show in setObject and
     * clearObject. An init method and its setObject overload must use the same constant, because
     * CardLayout.show with a name that was never added leaves the current card showing.
     */
    static final String BLANK_PANEL = "Blank";
    static final String TEMPLATE_FILE_PANEL = "TemplateFile";
    static final String PDB_FILE_PANEL = "PDBFile";
    static final String RULE_TEMPLATE_PANEL = "RuleTemplate";
    static final String STATE_RULE_TEMPLATE_PANEL = "StateRuleTemplate";
    static final String BOND_TEMPLATE_PANEL = "BondTemplate";
    static final String PARTICLE_TEMPLATE_PANEL = "ParticleTemplate";
    static final String OBJECT_TEMPLATE_PANEL = "ObjectTemplate";
    static final String SUBPARTICLE_TEMPLATE_PANEL = "SubParticleTemplate";
    static final String BONDSITE_TEMPLATE_PANEL = "BondSiteTemplate";
    static final String INSTANCE_FILE_PANEL = "InstanceFile";
    static final String OBJECT_PANEL = "Object";
    
    JScrollPane properties_scrollpane;
    JPanel blank_panel;
    JScrollPane template_file_scrollpane;
    JPanel template_file_panel;
    JScrollPane instance_file_scrollpane;
    JPanel instance_file_panel;
    JScrollPane pdbfile_scrollpane;
    JPanel pdbfile_template_panel;
    /**
     * The items are added as "Atoms" then "Amino Acids". setObject(PDBFile) selects them by these
     * exact strings, so renaming an item here must be matched there.
     */
    JComboBox pdbfile_type_combobox;
    JCheckBox pdbfile_clustered_checkbox;
    /**
     * Enabled only while the cluster check box is ticked. Both the check box's action listener and
     * setObject(PDBFile) enforce this.
     */
    JSpinner pdbfile_number_of_cluster;
    JScrollPane object_template_scrollpane;
    JPanel object_template_panel;
    JTextField object_template_id_text_field;
    /**
     * The mass and radius fields are set read-only in initObjectTemplatePanel.
     * setObject(SimObjectTemplate) fills them, but the user cannot type into them.
     */
    JFormattedTextField object_template_mass_text_field;
    JFormattedTextField object_template_radius_text_field;
    JScrollPane subparticle_scrollpane;
    JPanel subparticle_panel;
    /**
     * These fields are built with Vector3dFormatter and Quat4dFormatter. Their values are
     * therefore Vector3d and Quat4d objects, and typed text is parsed back into those types when
     * it is committed.
     */
    JFormattedTextField subparticle_position_text_field;
    JFormattedTextField subparticle_orientation_text_field;
    
    JScrollPane particle_template_scrollpane;
    JPanel particle_template_panel;
    JTextField particle_template_id_text_field;
    JFormattedTextField particle_template_mass_text_field;
    JFormattedTextField particle_template_volume_text_field;
    /**
     * The swatch button for the particle colour. setObject(SimParticleTemplate) paints it, and
     * pressing it opens a modal colour chooser.
     */
    ColorEditor particle_template_color_editor;
    /**
     * The items are "sphere", "cylinder" and "cuboid". Both the item listener and
     * setObject(SimParticleTemplate) compare the selection against these exact strings to decide
     * which dimension rows to show.
     */
    JComboBox particle_template_shape_combobox;
    JPanel particle_template_dimensions_panel;
    JPanel particle_template_sphere_dimensions_panel;
    /**
     * Label and field pairs for the shape's dimensions. The selected shape decides which pairs are
     * visible: radius for sphere; radius and height for cylinder; height, width and breadth for
     * cuboid.
     */
    JLabel particle_template_radius_label;
    JFormattedTextField particle_template_radius_text_field;
    JLabel particle_template_height_label;
    JFormattedTextField particle_template_height_text_field;
    JLabel particle_template_width_label;
    JFormattedTextField particle_template_width_text_field;
    JLabel particle_template_breadth_label;
    JFormattedTextField particle_template_breadth_text_field;
    JFormattedTextField particle_template_transparency_text_field;
    JScrollPane bondsite_scrollpane;
    JPanel bondsite_panel;
    JFormattedTextField bondsite_position_text_field;
    JFormattedTextField bondsite_orientation_text_field;
    
    JScrollPane bond_template_scrollpane;
    JPanel bond_template_panel;
    JTextField bond_template_id_text_field;
    /**
     * Holds the bond template's rule templates in the order getRuleTemplates returns them. The
     * JList shows each entry through its toString.
     */
    DefaultListModel bond_template_rules_model;
    JList bond_template_rules;
    JButton bond_template_new_rule_button;
    JButton bond_template_remove_rule_button;
    
    JScrollPane rule_template_scrollpane;
    JPanel rule_template_panel;
    JTextField rule_template_id_text_field;
    /**
     * The items are added as Add, Block, Drop. setObject(SimRuleTemplate) selects by index, so
     * getType() values 0, 1 and 2 map to those items in that order.
     */
    JComboBox rule_template_type_combobox;
    JList rule_template_ifs;
    /**
     * The editing area for one if clause. Selecting a clause in the list copies it here, and the
     * New button clears both the selection and this field.
     */
    JTextField rule_template_if_text_field;
    DefaultListModel rule_template_ifs_model;
    JButton rule_template_new_if_button;
    JButton rule_template_remove_if_button;
    JFormattedTextField rule_template_prob_text_field;
    JFormattedTextField rule_template_time_text_field;
    /**
     * Holds SimRuleTemplate.Likelyhood objects. Selecting one copies its probability and time into
     * the two formatted fields below the list.
     */
    DefaultListModel rule_template_likelyhoods_model;
    JList rule_template_likelyhoods;
    JButton rule_template_new_likelyhood_button;
    JButton rule_template_remove_likelyhood_button;
    
    JScrollPane state_rule_template_scrollpane;
    JPanel state_rule_template_panel;
    JTextField state_rule_template_id_text_field;
    JFormattedTextField state_rule_template_prob_text_field;
    /**
     * Shows the id returned by getOtherTemplateID for the state rule template on display.
     */
    JTextField state_rule_template_other_id_field;
    JList state_rule_template_ifs;
    JTextField state_rule_template_if_text_field;
    DefaultListModel state_rule_template_ifs_model;
    JButton state_rule_template_new_if_button;
    JButton state_rule_template_remove_if_button;

    JScrollPane object_scrollpane;
    JPanel object_panel;
    JTextField object_id_text_field;
    
    // Button that shows a colour and opens a colour chooser dialog when pressed
    class ColorEditor extends JButton
    {

        /**
         * Holds the current colour. setColor writes it here and getColor reads it back, so the
         * swatch background and the colour the chooser opens with stay in step.
         */
        JColorChooser color_chooser;
        /**
         * Listeners told about OK and Cancel in the chooser dialog. The Vectors are raw, so each
         * entry is cast back to ActionListener when an event is fired.
         */
        Vector ok_action_listeners;
        Vector cancel_action_listeners;
        /**
         * Built once in the constructor around color_chooser and reused every time the swatch is
         * pressed.
         */
        JDialog dialog;

        public ColorEditor()
        {
            // Opaque with a 15 by 15 preferred size, so the background set in setColor fills the
            // button as a small colour swatch.
            setBorder(BorderFactory.createRaisedBevelBorder());
            setPreferredSize(new Dimension(15,15));
            setOpaque(true);

            ok_action_listeners = new Vector();
            cancel_action_listeners = new Vector();
            color_chooser = new JColorChooser();

            // Runs when the dialog's OK button is pressed. It hides the dialog, takes the
            // chooser's colour as the swatch colour, and then passes the same event to every OK
            // listener, so those listeners already see the new colour through getColor.
            ActionListener ok_action_listener = new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    dialog.setVisible(false);
                    setColor(color_chooser.getColor());
                    fireOKActionEvent(evt);
                }
            };

            // Runs on Cancel. It hides the dialog and notifies the cancel listeners, but does not
            // call setColor, so the swatch background keeps its previous colour.
            ActionListener cancel_action_listener = new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    dialog.setVisible(false);
                    fireCancelActionEvent(evt);
                }
            };

            // The dialog is modal and has no parent component. Its OK and Cancel buttons call the
            // two listeners above.
            dialog = JColorChooser.createDialog(null,
                "Pick a Color", true, color_chooser,ok_action_listener,
                cancel_action_listener);
            // Pressing the swatch shows the modal dialog. setVisible(true) returns only after OK
            // or Cancel has hidden the dialog again.
            addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
              {
                  dialog.setVisible(true);
              }
            });
        }

        /**
         * Returns the single shared dialog. Showing or hiding it from outside has the same effect
         * as pressing the swatch or the dialog buttons.
         */
        public JDialog getDialog()
        {
            return dialog;
        }

        /**
         * Paints the swatch and loads the chooser with the same colour, so the dialog opens on it
         * and getColor returns it. The colour must not be null, because hashCode is called on it
         * to build the tooltip.
         */
        public void setColor(Color colour)
        {
            setBackground(colour);
            setToolTipText("RGB: " + colour.hashCode());
            color_chooser.setColor(colour);
        }

        /**
         * Reads the colour from the chooser, not from the button background.
         */
        public Color getColor()
        {
            return color_chooser.getColor();
        }

        /**
         * Adding the same listener twice makes it run twice for each OK.
         */
        public void addOKButtonActionListener(ActionListener listener)
        {
            ok_action_listeners.add(listener);
        }

        /**
         * Vector.remove drops only the first matching entry, so a listener added twice needs two
         * calls to go away completely.
         */
        public void removeOKButtonActionListener(ActionListener listener)
        {
            ok_action_listeners.remove(listener);
        }

        public void addCancelButtonActionListener(ActionListener listener)
        {
            cancel_action_listeners.add(listener);
        }

        public void removeCancelButtonActionListener(ActionListener listener)
        {
            cancel_action_listeners.remove(listener);
        }

        private void fireOKActionEvent(ActionEvent event)
        {
            // Copies the listeners into an array before the loop. A listener that adds or removes
            // listeners while being notified then does not disturb this pass, and listeners run in
            // the order they were added.
            Object[] listeners = ok_action_listeners.toArray();
            for(int i = 0; i < listeners.length; i++)
            {
                ActionListener listener = (ActionListener)listeners[i];
                listener.actionPerformed(event);
            }
        }

        private void fireCancelActionEvent(ActionEvent event)
        {
            // The same snapshot-and-loop as fireOKActionEvent, run over the cancel listeners.
            Object[] listeners = cancel_action_listeners.toArray();
            for(int i = 0; i < listeners.length; i++)
            {
                ActionListener listener = (ActionListener)listeners[i];
                listener.actionPerformed(event);
            }
        }
    }
    
    
    /**
     * The model object whose card is showing. Each setObject overload sets it, and clearObject
     * sets it to null. It is typed Object because the overloads store unrelated types.
     */
    Object object; 
    /**
     * The model given to the constructor. It is protected, so subclasses can reach it.
     */
    protected Model model;
    /**
     * The template whose change events refresh the page shown, and the listener that does it.
     * Showing a sub-particle, bond site, bond, rule or state rule page moves the listener, so a
     * page never shows another object's values.
     */
    TemplateFileObject listened_template;
    /**
     * The listener currently registered on listened_template. It is kept so that listenTo can
     * remove exactly this instance before attaching the next one.
     */
    TemplateFileObject.TemplateFileObjectListener template_listener;

    /**
     * Removes the old listener from the old template before registering the new pair, so at most
     * one page listener is attached through this method. On the first call listened_template is
     * null, so it only registers. The template must not be null, because addTemplateListener is
     * called on it.
     */
    protected void listenTo(TemplateFileObject template, TemplateFileObject.TemplateFileObjectListener listener)
    {
        if(listened_template != null)
        {
            listened_template.removeTemplateListener(template_listener);
        }
        listened_template = template;
        template_listener = listener;
        template.addTemplateListener(listener);
    }

    /**
     * Starts with a card layout that holds only the blank card. Every other card is added by its
     * init method, and callers must invoke that method before using the matching setObject
     * overload.
     */
    public PropertiesView(Model model)
    {
        this.model=model;
        
        setBorder(BorderFactory.createRaisedBevelBorder());
        setPreferredSize(new Dimension(200,250));
        
        setLayout(new CardLayout());
        
        initBlankPanel();
    }

    /**
     * The blank card is the first component added, so CardLayout shows it until another card is
     * chosen.
     */
    protected void initBlankPanel()
    {
        blank_panel = new JPanel();
        add(blank_panel, BLANK_PANEL);
    }
    
    /**
     * Resets only the object field and shows the blank card. Any listener attached through
     * listenTo stays registered until the next listenTo call.
     */
    protected void clearObject()
    {
        object = null;
        ((CardLayout)getLayout()).show(this,BLANK_PANEL);
    }
    
    /**
     * Builds a titled, scrollable card for a template file. The constraints are prepared in the
     * same way as the other forms.
     */
    protected void initTemplateFilePanel()
    {
        template_file_scrollpane = new JScrollPane();
        // No horizontal scroll bar is ever shown, so a form wider than the view is cut off rather
        // than scrolled sideways. A vertical bar appears only when the form is taller than the
        // view.
        template_file_scrollpane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        template_file_scrollpane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        template_file_panel = new JPanel();
        template_file_panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Template File"));
        template_file_panel.setLayout(new GridBagLayout());

        template_file_scrollpane.setViewportView(template_file_panel);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 2;
        c.ipady = 2;

        add(template_file_scrollpane, TEMPLATE_FILE_PANEL);
    }
    
    /**
     * Records the file and shows its card. The card holds no fields, so nothing is copied from the
     * file.
     */
    protected void setObject(TemplateFile template_file)
    {
        object = template_file;
        ((CardLayout)getLayout()).show(this,TEMPLATE_FILE_PANEL);
    }
    
    /**
     * Builds the PDB file form with three rows: render type, cluster flag and number of clusters.
     */
    protected void initPDBFilePanel()
    {
        pdbfile_scrollpane = new JScrollPane();
        pdbfile_scrollpane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pdbfile_scrollpane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pdbfile_template_panel = new JPanel();
        pdbfile_template_panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "PDB File"));
        pdbfile_template_panel.setLayout(new GridBagLayout());

        pdbfile_scrollpane.setViewportView(pdbfile_template_panel);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 2;
        c.ipady = 2;

        // Each row is laid out with one reused GridBagConstraints. RELATIVE puts the label in the
        // next-to-last cell, and REMAINDER puts its field in the last cell and ends the row.
        // Because c is reused, every setting carries over to later components until it is changed.
        c.gridwidth = GridBagConstraints.RELATIVE;
        pdbfile_template_panel.add(new JLabel("Render Type:"), c);
        
        pdbfile_type_combobox = new JComboBox();
        pdbfile_type_combobox.addItem("Atoms");
        pdbfile_type_combobox.addItem("Amino Acids");
        
        c.gridwidth = GridBagConstraints.REMAINDER;
        pdbfile_template_panel.add(pdbfile_type_combobox, c);
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        pdbfile_template_panel.add(new JLabel("Cluster:"), c);
        
        pdbfile_clustered_checkbox = new JCheckBox();
        c.gridwidth = GridBagConstraints.REMAINDER;
        pdbfile_template_panel.add(pdbfile_clustered_checkbox, c);
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        pdbfile_template_panel.add(new JLabel("Number of Clusters:"), c);
        
        pdbfile_number_of_cluster = new JSpinner();
        // Enables the spinner only while the box is ticked. An ActionEvent comes from user clicks
        // and not from setSelected, so setObject(PDBFile) repeats this check after setting the
        // box.
        pdbfile_clustered_checkbox.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent evt)
            {
                if(pdbfile_clustered_checkbox.isSelected())
                    pdbfile_number_of_cluster.setEnabled(true);
                else
                    pdbfile_number_of_cluster.setEnabled(false);
            }
            
        });
        // The last row also takes gridheight REMAINDER and weight 1.0. It absorbs the leftover
        // space, so with NORTHWEST anchoring the earlier rows stay packed at the top.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        pdbfile_template_panel.add(pdbfile_number_of_cluster, c);

        add(pdbfile_scrollpane, PDB_FILE_PANEL);
    }
    
    /**
     * Copies the render type, cluster flag and cluster count into the form, then shows the PDB
     * card.
     */
    protected void setObject(PDBFile pdb_file)
    {
        object = pdb_file;
        
        // ATOMS selects "Atoms" and AMINO_ACIDS selects "Amino Acids". Any other type leaves the
        // combo box on whatever the previously shown file had selected.
        if(pdb_file.getType() == PDBFile.ATOMS)
            pdbfile_type_combobox.setSelectedItem("Atoms");
        else if(pdb_file.getType() == PDBFile.AMINO_ACIDS)
            pdbfile_type_combobox.setSelectedItem("Amino Acids");
        
        // Setting the box here fires no ActionEvent, so the spinner's enabled state is set again
        // below.
        if(pdb_file.isClustered())
            pdbfile_clustered_checkbox.setSelected(true);
        else
            pdbfile_clustered_checkbox.setSelected(false);
        
        // The count is loaded whether or not the file is clustered. Only the spinner's enabled
        // state depends on the check box.
        pdbfile_number_of_cluster.setValue(new Integer(
            pdb_file.getNumberOfClusters()));
        
        // Matches the spinner to the box just set. For example, a file with isClustered false and
        // 4 clusters shows 4 in a disabled spinner.
        if(pdbfile_clustered_checkbox.isSelected())
            pdbfile_number_of_cluster.setEnabled(true);
        else
            pdbfile_number_of_cluster.setEnabled(false);
        
        ((CardLayout)getLayout()).show(this,PDB_FILE_PANEL);
    }
    
    /**
     * Builds the object template form: an editable name row, then read-only mass and radius rows.
     */
    protected void initObjectTemplatePanel()
    {
        object_template_scrollpane = new JScrollPane();
        object_template_scrollpane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        object_template_scrollpane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        object_template_panel = new JPanel();
        object_template_panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Object Template"));
        object_template_panel.setLayout(new GridBagLayout());

        object_template_scrollpane.setViewportView(object_template_panel);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 2;
        c.ipady = 2;

        c.gridwidth = GridBagConstraints.RELATIVE;
        object_template_panel.add(new JLabel("Name:"), c);
        // A plain text field. Its text is written only by setObject and is not copied back to the
        // template in this class.
        object_template_id_text_field = new JTextField();
        c.gridwidth = GridBagConstraints.REMAINDER;
        object_template_panel.add(object_template_id_text_field, c);

        c.gridwidth = GridBagConstraints.RELATIVE;
        object_template_panel.add(new JLabel("Mass:"), c);
        object_template_mass_text_field = new JFormattedTextField();
        object_template_mass_text_field.setValue(new DoubleFormatter());
        object_template_mass_text_field.setEditable(false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        object_template_panel.add(object_template_mass_text_field, c);

        
        // Radius is the last row, so it gets gridheight REMAINDER and the growth weights, which
        // keeps the rows at the top of the card.
        c.gridwidth = GridBagConstraints.RELATIVE;
        object_template_panel.add(new JLabel("Radius:"), c);
        object_template_radius_text_field = new JFormattedTextField();
        object_template_radius_text_field.setValue(new DoubleFormatter());
        object_template_radius_text_field.setEditable(false);
        
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        object_template_panel.add(object_template_radius_text_field, c);

        add(object_template_scrollpane, OBJECT_TEMPLATE_PANEL);
    }
    
    /**
     * Writes the id, radius and mass. Radius and mass are wrapped in Double objects before they
     * are set as the field values.
     */
    protected void setObject(SimObjectTemplate object_template)
    {
        object = object_template;
        
        object_template_id_text_field.setText(object_template.getId());
        object_template_radius_text_field.setValue(new Double(object_template.getRadius()));
        object_template_mass_text_field.setValue(new Double(object_template.getMass()));
        
        ((CardLayout)getLayout()).show(this,OBJECT_TEMPLATE_PANEL);
    }
    
    
    /**
     * Builds the sub-particle form. Each of its two fields has a formatter that turns its text
     * into a Vector3d or a Quat4d.
     */
    protected void initSubParticlePanel()
    {
        subparticle_scrollpane = new JScrollPane();
        subparticle_scrollpane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        subparticle_scrollpane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        subparticle_panel = new JPanel();
        subparticle_panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Subparticle"));
        subparticle_panel.setLayout(new GridBagLayout());

        subparticle_scrollpane.setViewportView(subparticle_panel);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 2;
        c.ipady = 2;

        c.gridwidth = GridBagConstraints.RELATIVE;
        subparticle_panel.add(new JLabel("Position:"), c);
        // When the formatter throws ParseException, JFormattedTextField's default focus-lost
        // behaviour reverts the text to the last valid value instead of committing it.
        subparticle_position_text_field = new JFormattedTextField(
            new Vector3dFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        subparticle_panel.add(subparticle_position_text_field, c);
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        subparticle_panel.add(new JLabel("Orientation:"), c);
        subparticle_orientation_text_field = new JFormattedTextField(
            new Quat4dFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        subparticle_panel.add(subparticle_orientation_text_field, c);

        add(subparticle_scrollpane, SUBPARTICLE_TEMPLATE_PANEL);
    }

    /**
     * The parameter is final so that the anonymous listener below can read it. The listener
     * re-reads this same sub-particle each time its parent reports a change.
     */
    protected void setObject(final SimSubParticle subparticle)
    {
        object = subparticle;
        
        // Values pass through Vector3dFormatter.valueToString and Quat4dFormatter.valueToString to
        // become the text shown in the two fields.
        subparticle_position_text_field.setValue(subparticle.getPosition());
        subparticle_orientation_text_field.setValue(subparticle.getOrientation());
        
        ((CardLayout)getLayout()).show(this,SUBPARTICLE_TEMPLATE_PANEL);
        // The listener is registered on the parent, so any change the parent reports makes it
        // re-read this subparticle's position and orientation, until another page is shown.
        listenTo(subparticle.getParent(),
                new TemplateFileObject.TemplateFileObjectAdapter(){

            public void changed(TemplateFileObject.TemplateFileObjectEvent event)
            {
                subparticle_position_text_field
                    .setValue(subparticle.getPosition());
                subparticle_orientation_text_field
                    .setValue(subparticle.getOrientation());
            }

        });
    }
    
    /**
     * Shows a modal error dialog with no parent component and no title, and returns once the user
     * dismisses it.
     */
    public void idErrorMessage()
    {
        JOptionPane.showMessageDialog(null, "This id is already in use, please "
            + "choose another", null, JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Builds the bond site form, laid out the same way as the sub-particle form: a position row
     * and then an orientation row.
     */
    protected void initBondSitePanel()
    {
        bondsite_scrollpane = new JScrollPane();
        bondsite_scrollpane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        bondsite_scrollpane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        bondsite_panel = new JPanel();
        bondsite_panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Bondsite"));
        bondsite_panel.setLayout(new GridBagLayout());

        bondsite_scrollpane.setViewportView(bondsite_panel);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 2;
        c.ipady = 2;

        c.gridwidth = GridBagConstraints.RELATIVE;
        bondsite_panel.add(new JLabel("Position:"), c);
        bondsite_position_text_field = new JFormattedTextField(
            new Vector3dFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        bondsite_panel.add(bondsite_position_text_field, c);
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        bondsite_panel.add(new JLabel("Orientation:"), c);
        bondsite_orientation_text_field = new JFormattedTextField(
            new Quat4dFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        bondsite_panel.add(bondsite_orientation_text_field, c);

        add(bondsite_scrollpane, BONDSITE_TEMPLATE_PANEL);
    }

    /**
     * The parameter is final for the anonymous listener, which re-reads this bond site's position
     * and orientation.
     */
    protected void setObject(final SimBondSite bondsite)
    {
        object = bondsite;
        
        bondsite_position_text_field.setValue(bondsite.getPosition());
        bondsite_orientation_text_field.setValue(bondsite.getOrientation());
        
        ((CardLayout)getLayout()).show(this,BONDSITE_TEMPLATE_PANEL);
        // As with subparticles, the parent's change events make this listener re-read the bond
        // site's position and orientation.
        listenTo(bondsite.getParent(), new TemplateFileObject.TemplateFileObjectAdapter(){

            public void changed(TemplateFileObject.TemplateFileObjectEvent event)
            {
                bondsite_position_text_field
                    .setValue(bondsite.getPosition());
                bondsite_orientation_text_field
                    .setValue(bondsite.getOrientation());
            }

        });
    }
    
    /**
     * Builds the particle template form: name, mass, shape, the dimension rows, colour and
     * transparency. The shape listener shows only the dimension rows that apply to the selected
     * shape.
     */
    protected void initParticleTemplatePanel()
    {
        particle_template_scrollpane = new JScrollPane();
        particle_template_scrollpane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        particle_template_scrollpane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        particle_template_panel = new JPanel();
        particle_template_panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Particle Template"));
        particle_template_panel.setLayout(new GridBagLayout());

        particle_template_scrollpane.setViewportView(particle_template_panel);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 2;
        c.ipady = 2;

        c.gridwidth = GridBagConstraints.RELATIVE;
        particle_template_panel.add(new JLabel("Name:"), c);
        // Ten columns sets the field's preferred width. Typed text is not limited to that length.
        particle_template_id_text_field = new JTextField(10);
        c.gridwidth = GridBagConstraints.REMAINDER;
        particle_template_panel.add(particle_template_id_text_field, c);
        
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        particle_template_panel.add(new JLabel("Mass:"), c);
        particle_template_mass_text_field = new JFormattedTextField();
        
        particle_template_mass_text_field.setValue(new DoubleFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        particle_template_panel.add(particle_template_mass_text_field, c);

        
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        particle_template_panel.add(new JLabel("Shape:"), c);
        // These strings must equal the values getShapeName returns, or setSelectedItem in
        // setObject(SimParticleTemplate) will not find them.
        particle_template_shape_combobox = new JComboBox();
        particle_template_shape_combobox.addItem("sphere");
        particle_template_shape_combobox.addItem("cylinder");
        particle_template_shape_combobox.addItem("cuboid");
        c.gridwidth = GridBagConstraints.REMAINDER;
        particle_template_panel.add(particle_template_shape_combobox, c);
        
        
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        particle_template_radius_label = new JLabel("Radius:");
        particle_template_panel.add(particle_template_radius_label, c);
        particle_template_radius_text_field = new JFormattedTextField(
            new FloatFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        particle_template_panel.add(particle_template_radius_text_field, c);

        c.gridwidth = GridBagConstraints.RELATIVE;
        particle_template_height_label = new JLabel("Height:");
        particle_template_panel.add(particle_template_height_label, c);
        particle_template_height_text_field = new JFormattedTextField(
            new FloatFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        particle_template_panel.add(particle_template_height_text_field, c);

        
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        particle_template_width_label = new JLabel("Width:");
        particle_template_panel.add(particle_template_width_label, c);
        particle_template_width_text_field = new JFormattedTextField(
            new FloatFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        particle_template_panel.add(particle_template_width_text_field, c);
        

        c.gridwidth = GridBagConstraints.RELATIVE;
        particle_template_breadth_label = new JLabel("Breadth:");
        particle_template_panel.add(particle_template_breadth_label, c);
        particle_template_breadth_text_field = new JFormattedTextField(
            new FloatFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        particle_template_panel.add(particle_template_breadth_text_field, c);
        

        
        
        // JComboBox fires an ItemEvent for the item being deselected and another for the one being
        // selected. Both read getSelectedItem, so both apply the new shape's visibility. Only
        // visibility changes here, and field values are left alone.
        particle_template_shape_combobox.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent event)
            {
                // GridBagLayout gives hidden components no space, so the rows for a sphere close
                // up around the single radius row.
                if(particle_template_shape_combobox.getSelectedItem().equals("sphere"))
                {
                    particle_template_radius_label.setVisible(true);
                    particle_template_radius_text_field.setVisible(true);
                    particle_template_height_label.setVisible(false);
                    particle_template_height_text_field.setVisible(false);
                    particle_template_width_label.setVisible(false);
                    particle_template_width_text_field.setVisible(false);
                    particle_template_breadth_label.setVisible(false);
                    particle_template_breadth_text_field.setVisible(false);
                }
                else if(particle_template_shape_combobox.getSelectedItem().equals("cylinder"))
                {
                    particle_template_radius_label.setVisible(true);
                    particle_template_radius_text_field.setVisible(true);
                    particle_template_height_label.setVisible(true);
                    particle_template_height_text_field.setVisible(true);
                    particle_template_width_label.setVisible(false);
                    particle_template_width_text_field.setVisible(false);
                    particle_template_breadth_label.setVisible(false);
                    particle_template_breadth_text_field.setVisible(false);
                }
                else if(particle_template_shape_combobox.getSelectedItem().equals("cuboid"))
                {
                    particle_template_radius_label.setVisible(false);
                    particle_template_radius_text_field.setVisible(false);
                    particle_template_height_label.setVisible(true);
                    particle_template_height_text_field.setVisible(true);
                    particle_template_width_label.setVisible(true);
                    particle_template_width_text_field.setVisible(true);
                    particle_template_breadth_label.setVisible(true);
                    particle_template_breadth_text_field.setVisible(true);
                }
            }
        });
        
        // The colour row keeps weights of 1.0. Because c is reused, the transparency row added
        // below gets the same weights.
        c.gridwidth = GridBagConstraints.RELATIVE;
        particle_template_panel.add(new JLabel("Colour:"), c);
        particle_template_color_editor = new ColorEditor();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        particle_template_panel.add(particle_template_color_editor, c);
        
        
        // The card is registered before the transparency row is added. This works because the card
        // holds a reference to the same panel, which keeps receiving components.
        add(particle_template_scrollpane, PARTICLE_TEMPLATE_PANEL);

        c.gridwidth = GridBagConstraints.RELATIVE;
        particle_template_panel.add(new JLabel("Transparency:"), c);
        // The transparency field has no formatter of its own. setObject(SimParticleTemplate) later
        // sets a Float value into it.
        particle_template_transparency_text_field = new JFormattedTextField();
        particle_template_transparency_text_field.setValue(new FloatFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        particle_template_panel.add(particle_template_transparency_text_field,c);
    }

    /**
     * Sets visibility directly instead of relying on the combo box listener. setSelectedItem fires
     * no item event when the shape equals the current selection, so without this code the rows of
     * the previously shown shape could stay visible.
     */
    protected void setObject(SimParticleTemplate particle_template)
    {
        object = particle_template;
        
        particle_template_id_text_field.setText(particle_template.getId());
        particle_template_mass_text_field.setValue(new Double(particle_template.getMass()));
        // The colour returned by get() is passed to setColor, so it must not be null.
        particle_template_color_editor.setColor(particle_template.getColour().get());
        particle_template_transparency_text_field.setValue(new Float(particle_template.getAlpha()));
        // On a non-editable combo box, a name that is not among the three items leaves the
        // previous selection in place. The branches below then follow that previous shape.
        particle_template_shape_combobox.setSelectedItem(particle_template.getShapeName());
        // The dimensions array is indexed by shape. Sphere: [0] is the radius. Cylinder: [0] is
        // the radius and [1] the height. Cuboid: [0] is the width, [1] the height and [2] the
        // breadth.
        float[] dimensions = particle_template.getShapeDimensions();
        
        if(particle_template_shape_combobox.getSelectedItem().equals("sphere"))
        {
            particle_template_radius_label.setVisible(true);
            // A sphere needs only dimensions[0], so an array of length 1 is enough here.
            particle_template_radius_text_field.setValue(new Float(dimensions[0]));
            particle_template_radius_text_field.setVisible(true);
            particle_template_height_label.setVisible(false);
            particle_template_height_text_field.setVisible(false);
            particle_template_width_label.setVisible(false);
            particle_template_width_text_field.setVisible(false);
            particle_template_breadth_label.setVisible(false);
            particle_template_breadth_text_field.setVisible(false);
        }
        else if(particle_template_shape_combobox.getSelectedItem().equals("cylinder"))
        {
            particle_template_radius_label.setVisible(true);
            // For a cylinder with dimensions {1.5, 4.0}, the radius field shows 1.5 and the height
            // field shows 4.0.
            particle_template_radius_text_field.setValue(new Float(dimensions[0]));
            particle_template_radius_text_field.setVisible(true);
            particle_template_height_label.setVisible(true);
            particle_template_height_text_field.setValue(new Float(dimensions[1]));
            particle_template_height_text_field.setVisible(true);
            particle_template_width_label.setVisible(false);
            particle_template_width_text_field.setVisible(false);
            particle_template_breadth_label.setVisible(false);
            particle_template_breadth_text_field.setVisible(false);
        }
        else if(particle_template_shape_combobox.getSelectedItem().equals("cuboid"))
        {
            particle_template_radius_label.setVisible(false);
            particle_template_radius_text_field.setVisible(false);
            particle_template_height_label.setVisible(true);
            // For a cuboid with dimensions {2.0, 3.0, 4.0}, the form shows height 3.0, width 2.0
            // and breadth 4.0. The order of the setValue calls differs from the index order.
            particle_template_height_text_field.setValue(new Float(dimensions[1]));
            particle_template_height_text_field.setVisible(true);
            particle_template_width_label.setVisible(true);
            particle_template_width_text_field.setValue(new Float(dimensions[0]));
            particle_template_width_text_field.setVisible(true);
            particle_template_breadth_label.setVisible(true);
            particle_template_breadth_text_field.setValue(new Float(dimensions[2]));
            particle_template_breadth_text_field.setVisible(true);
        }
        ((CardLayout)getLayout()).show(this,PARTICLE_TEMPLATE_PANEL);
    }

    
    /**
     * Builds the bond template form: a name row, the rules list, and a row with New and Remove
     * buttons.
     */
    protected void initBondTemplatePanel()
    {
        bond_template_scrollpane = new JScrollPane();
        bond_template_scrollpane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        bond_template_scrollpane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        bond_template_panel = new JPanel();
        bond_template_panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Bond Template"));
        bond_template_panel.setLayout(new GridBagLayout());

        bond_template_scrollpane.setViewportView(bond_template_panel);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 2;
        c.ipady = 2;

        c.gridwidth = GridBagConstraints.RELATIVE;
        bond_template_panel.add(new JLabel("Name:"), c);
        bond_template_id_text_field = new JTextField(10);
        c.gridwidth = GridBagConstraints.REMAINDER;
        bond_template_panel.add(bond_template_id_text_field, c);
        
        // The "Rules:" label takes a whole row by itself, so the list begins on the next row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        bond_template_panel.add(new JLabel("Rules:"), c);
        
        bond_template_rules_model = new DefaultListModel();
        bond_template_rules = new JList(bond_template_rules_model);
        // Four rows are visible before the list scrolls.
        bond_template_rules.setVisibleRowCount(4);
        
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // The list's scroll pane gets the growth weights, so any spare space enlarges the list.
        bond_template_panel.add(new JScrollPane(bond_template_rules), c);
        bond_template_new_rule_button = new JButton("New");
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.gridheight = GridBagConstraints.REMAINDER;
        // The weights are reset to 0 so that the button row stays at its preferred height and the
        // list keeps the spare space.
        c.weightx = 0.0;
        c.weighty = 0.0;
        bond_template_panel.add(bond_template_new_rule_button, c);
        bond_template_remove_rule_button = new JButton("Remove");
        c.gridwidth = GridBagConstraints.REMAINDER;
        bond_template_panel.add(bond_template_remove_rule_button, c);

       
        add(bond_template_scrollpane, BOND_TEMPLATE_PANEL);
    }
    
    /**
     * The parameter is final for the change listener. The list is cleared before it is refilled,
     * so no rules from the previously shown template remain.
     */
    protected void setObject(final SimBondTemplate bond_template)
    {
        object = bond_template;
        
        bond_template_id_text_field.setText(bond_template.getId());
        SimRuleTemplate[] rules = bond_template.getRuleTemplates();
        
        bond_template_rules_model.clear();
        for(int i = 0; i < rules.length; i++)
        {
            // Inserting at index i while i counts up from 0 appends the rules in array order.
            bond_template_rules_model.add(i,rules[i]);
        }
        // Any change the bond template reports rebuilds the rules list.
        listenTo(bond_template, new TemplateFileObject.TemplateFileObjectAdapter(){
            // Rebuilds the rules list from scratch. Clearing the model also clears any selection
            // in the JList.
            public void changed(TemplateFileObject.TemplateFileObjectEvent event)
            {
                SimRuleTemplate[] rules = bond_template.getRuleTemplates();
                
                bond_template_rules_model.clear();
                for(int i = 0; i < rules.length; i++)
                {
                    bond_template_rules_model.add(i, rules[i]);
                }
                
            }
        });
        ((CardLayout)getLayout()).show(this,BOND_TEMPLATE_PANEL);
    }
 
    
    
    /**
     * Builds the rule template form: name, type, the if-clause list with its editing field, and
     * the likelihood list with probability and time fields.
     */
    protected void initRuleTemplatePanel()
    {
        rule_template_scrollpane = new JScrollPane();
        rule_template_scrollpane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        rule_template_scrollpane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        rule_template_panel = new JPanel();
        rule_template_panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Rule Template"));
        rule_template_panel.setLayout(new GridBagLayout());

        rule_template_scrollpane.setViewportView(rule_template_panel);
        GridBagConstraints c = new GridBagConstraints();
        // BOTH fill is used here, unlike the HORIZONTAL fill of most other forms, so the lists and
        // fields stretch in both directions within their cells.
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 2;
        c.ipady = 2;

        // name
        c.gridwidth = GridBagConstraints.RELATIVE;
        rule_template_panel.add(new JLabel("Name:"), c);
        rule_template_id_text_field = new JTextField(10);
        c.gridwidth = GridBagConstraints.REMAINDER;
        rule_template_panel.add(rule_template_id_text_field, c);
        
        // type
        c.gridwidth = GridBagConstraints.RELATIVE;
        rule_template_panel.add(new JLabel("Type:"), c);
        rule_template_type_combobox = new JComboBox();
        rule_template_type_combobox.addItem("Add");
        rule_template_type_combobox.addItem("Block");
        rule_template_type_combobox.addItem("Drop");
        c.gridwidth = GridBagConstraints.REMAINDER;
        rule_template_panel.add(rule_template_type_combobox, c);
        
        // if clauses
        c.gridwidth = GridBagConstraints.REMAINDER;
        rule_template_panel.add(new JLabel("If clauses:"), c);
        rule_template_ifs_model = new DefaultListModel();
        rule_template_ifs = new JList(rule_template_ifs_model);
        rule_template_ifs.setVisibleRowCount(3);
        
        // Copies the selected clause into the editing field. The cast holds because the model is
        // filled from getIfClauses strings. When the selection is cleared, getSelectedValue
        // returns null.
        rule_template_ifs.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent event)
            {
                rule_template_if_text_field.setText(
                    (String)rule_template_ifs.getSelectedValue());
            }
        });
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The if-clause list and the likelihood list both have weights of 0.5, so they share spare
        // space equally.
        c.weightx = 0.5;
        c.weighty = 0.5;
        rule_template_panel.add(new JScrollPane(rule_template_ifs), c);
        
        
        rule_template_if_text_field = new JTextField();
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The weights drop back to 0 so that the editing field and the buttons do not grow.
        c.weightx = 0.0;
        c.weighty = 0.0;
        rule_template_panel.add(rule_template_if_text_field, c);
        
        rule_template_new_if_button = new JButton("New");
        // Clears the selection first, which fires the selection listener, and then empties the
        // field so that a new clause can be typed.
        rule_template_new_if_button.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt)
            {
                rule_template_ifs.clearSelection();
                rule_template_if_text_field.setText("");
            }
        });
        c.gridwidth = GridBagConstraints.RELATIVE;
        rule_template_panel.add(rule_template_new_if_button, c);
        rule_template_remove_if_button = new JButton("Remove");
        c.gridwidth = GridBagConstraints.REMAINDER;
        rule_template_panel.add(rule_template_remove_if_button, c);
        
        // likelyhood
        c.gridwidth = GridBagConstraints.REMAINDER;
        rule_template_panel.add(new JLabel("Likelyhoods:"), c);
        rule_template_likelyhoods_model = new DefaultListModel();
        rule_template_likelyhoods = new JList(rule_template_likelyhoods_model);
        rule_template_likelyhoods.setVisibleRowCount(3);
        
        // Ignores events that leave the selection empty. Clearing the selection, as the New button
        // does, therefore does not overwrite the fields. New empties them itself.
        rule_template_likelyhoods.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent event)
            {
                if(!rule_template_likelyhoods.isSelectionEmpty())
                {
                    SimRuleTemplate.Likelyhood likely = 
                        (SimRuleTemplate.Likelyhood)rule_template_likelyhoods.getSelectedValue();
                    rule_template_prob_text_field.setValue(new Double(
                        likely.probability));
                    rule_template_time_text_field.setValue(new Double(
                        likely.time));
                }
            }
        });
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.5;
        c.weighty = 0.5;
        rule_template_panel.add(new JScrollPane(rule_template_likelyhoods), c);
        
        // The Probability and Time labels share one row, and their fields share the row below,
        // giving two columns.
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.weightx = 0.0;
        c.weighty = 0.0;
        rule_template_panel.add(new JLabel("Probability:"), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        rule_template_panel.add(new JLabel("Time:"), c);
        rule_template_prob_text_field = new JFormattedTextField(
            new DoubleFormatter());
        c.gridwidth = GridBagConstraints.RELATIVE;
        rule_template_panel.add(rule_template_prob_text_field, c);
        
        rule_template_time_text_field = new JFormattedTextField(
            new DoubleFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        rule_template_panel.add(rule_template_time_text_field, c);
        
        rule_template_new_likelyhood_button = new JButton("New");
        // Only the text of the two fields is emptied. Their committed values stay as they were
        // until new text is committed.
        rule_template_new_likelyhood_button.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt)
            {
                rule_template_likelyhoods.clearSelection();
                rule_template_prob_text_field.setText("");
                rule_template_time_text_field.setText("");
            }
        });
        c.gridwidth = GridBagConstraints.RELATIVE;
        // The last row takes gridheight REMAINDER. The likelihood buttons therefore close the
        // form, and c keeps this setting for the Remove button too.
        c.gridheight = GridBagConstraints.REMAINDER;
        rule_template_panel.add(rule_template_new_likelyhood_button, c);
        rule_template_remove_likelyhood_button = new JButton("Remove");
        c.gridwidth = GridBagConstraints.REMAINDER;
        rule_template_panel.add(rule_template_remove_likelyhood_button, c);
 
        add(rule_template_scrollpane, RULE_TEMPLATE_PANEL);
    }
    
    /**
     * The parameter is final for the change listener. The form is filled in this order: name,
     * type, likelihoods, then if clauses.
     */
    protected void setObject(final SimRuleTemplate rule_template)
    {
        object = rule_template;
        
        rule_template_id_text_field.setText(rule_template.getId());
        // JComboBox.setSelectedIndex accepts only -1 through 2 here. -1 clears the selection, and
        // any other value throws IllegalArgumentException.
        rule_template_type_combobox.setSelectedIndex(rule_template.getType());
        SimRuleTemplate.Likelyhood[] likelyhoods = rule_template.getLikelyhoods();
        
        // Cleared before being refilled so that no likelihoods from the previously shown rule
        // remain. Each entry is the Likelyhood object itself.
        rule_template_likelyhoods_model.clear();
        for(int i = 0; i < likelyhoods.length; i++)
        {
            rule_template_likelyhoods_model.add(i, likelyhoods[i]);
        }
        // The if clauses go into their own model as strings, which is what the list's selection
        // listener casts to.
        String[] ifs = rule_template.getIfClauses();
        rule_template_ifs_model.clear();
        for(int i = 0; i < ifs.length; i++)
        {
            rule_template_ifs_model.add(i, ifs[i]);
        }
        // Changes the rule template reports refresh the if clauses and likelihoods, but not the
        // name or type.
        listenTo(rule_template, new TemplateFileObject.TemplateFileObjectAdapter(){
            public void changed(TemplateFileObject.TemplateFileObjectEvent event)
            {
                String[] ifs = rule_template.getIfClauses();
                
                rule_template_ifs_model.clear();
                for(int i = 0; i < ifs.length; i++)
                {
                    rule_template_ifs_model.add(i, ifs[i]);
                }
                
                // The listener reloads the likelihoods after the if clauses. Any selection in
                // either list is lost when it reloads.
                SimRuleTemplate.Likelyhood[] likelyhoods = rule_template.getLikelyhoods();
                rule_template_likelyhoods_model.clear();
                for(int i = 0; i < likelyhoods.length; i++)
                {
                    rule_template_likelyhoods_model.add(i, likelyhoods[i]);
                }
            }
        });
        ((CardLayout)getLayout()).show(this,RULE_TEMPLATE_PANEL);
    }
    
    
    
    /**
     * Builds the state rule form: name, the other template id with its change probability, and an
     * if-clause list with an editing field and buttons.
     */
    protected void initStateRuleTemplatePanel()
    {
        state_rule_template_scrollpane = new JScrollPane();
        state_rule_template_scrollpane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        state_rule_template_scrollpane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        state_rule_template_panel = new JPanel();
        state_rule_template_panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            "State Rule Template"));
        state_rule_template_panel.setLayout(new GridBagLayout());

        state_rule_template_scrollpane.setViewportView(state_rule_template_panel);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 2;
        c.ipady = 2;

        // name
        c.gridwidth = GridBagConstraints.RELATIVE;
        state_rule_template_panel.add(new JLabel("Name:"), c);
        state_rule_template_id_text_field = new JTextField(10);
        c.gridwidth = GridBagConstraints.REMAINDER;
        state_rule_template_panel.add(state_rule_template_id_text_field, c);
        
        // change template id
        c.gridwidth = GridBagConstraints.RELATIVE;
        // This row and the probability row below read together as a single phrase across two rows.
        state_rule_template_panel.add(new JLabel("Change to Other Template ID:"), 
            c);
        state_rule_template_other_id_field = new JTextField(10);
        c.gridwidth = GridBagConstraints.REMAINDER;
        state_rule_template_panel.add(state_rule_template_other_id_field, c);

        c.gridwidth = GridBagConstraints.RELATIVE;
        state_rule_template_panel.add(new JLabel(" with Probability:"), c);
        state_rule_template_prob_text_field = new JFormattedTextField(
            new DoubleFormatter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        state_rule_template_panel.add(state_rule_template_prob_text_field, c);
        
        // if clauses
        c.gridwidth = GridBagConstraints.REMAINDER;
        state_rule_template_panel.add(new JLabel("If clauses:"), c);
        state_rule_template_ifs_model = new DefaultListModel();
        state_rule_template_ifs = new JList(state_rule_template_ifs_model);
        state_rule_template_ifs.setVisibleRowCount(3);
        
        // Works like the rule template's clause list: the selected clause is copied into the
        // editing field, and null is passed when the selection is cleared.
        state_rule_template_ifs.addListSelectionListener(
            new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent event)
            {
                state_rule_template_if_text_field.setText(
                    (String)state_rule_template_ifs.getSelectedValue());
            }
        });
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.5;
        c.weighty = 0.5;
        state_rule_template_panel.add(new JScrollPane(state_rule_template_ifs), c);
        
        
        state_rule_template_if_text_field = new JTextField();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.0;
        c.weighty = 0.0;
        state_rule_template_panel.add(state_rule_template_if_text_field, c);
        
        state_rule_template_new_if_button = new JButton("New");
        // Clears the selection and then empties the editing field, in the same order as the rule
        // template's New button.
        state_rule_template_new_if_button.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt)
            {
                state_rule_template_ifs.clearSelection();
                state_rule_template_if_text_field.setText("");
            }
        });
        c.gridwidth = GridBagConstraints.RELATIVE;
        state_rule_template_panel.add(state_rule_template_new_if_button, c);
        state_rule_template_remove_if_button = new JButton("Remove");
        c.gridwidth = GridBagConstraints.REMAINDER;
        state_rule_template_panel.add(state_rule_template_remove_if_button, c);
        
        add(state_rule_template_scrollpane, STATE_RULE_TEMPLATE_PANEL);
    }
    
    /**
     * The parameter is final for the listener. Unlike the rule template page, this page's listener
     * refreshes every field, including the name.
     */
    protected void setObject(final SimStateRuleTemplate state_rule_template)
    {
        object = state_rule_template;
        
        state_rule_template_id_text_field.setText(state_rule_template.getId());
        state_rule_template_other_id_field.setText(
            state_rule_template.getOtherTemplateID());
        // The value is shown through DoubleFormatter, which produces text only for a Double.
        state_rule_template_prob_text_field.setValue(
            state_rule_template.getChangeProbability());
        String[] ifs = state_rule_template.getIfClauses();
        state_rule_template_ifs_model.clear();
        for(int i = 0; i < ifs.length; i++)
        {
            state_rule_template_ifs_model.add(i, ifs[i]);
        }
        // Re-reads the name, other id, probability and if clauses whenever the state rule template
        // reports a change.
        listenTo(state_rule_template, new TemplateFileObject.TemplateFileObjectAdapter(){
            public void changed(TemplateFileObject.TemplateFileObjectEvent event)
            {
                
                state_rule_template_id_text_field.setText(
                    state_rule_template.getId());
                state_rule_template_other_id_field.setText(
                    state_rule_template.getOtherTemplateID());
                state_rule_template_prob_text_field.setValue(
                    state_rule_template.getChangeProbability());
                String[] ifs = state_rule_template.getIfClauses();
                state_rule_template_ifs_model.clear();
                for(int i = 0; i < ifs.length; i++)
                {
                    state_rule_template_ifs_model.add(i, ifs[i]);
                }
            }
        });
        ((CardLayout)getLayout()).show(this,STATE_RULE_TEMPLATE_PANEL);
    }

    
    
    /**
     * Builds a titled, scrollable card for an instance file, with constraints prepared as in the
     * other forms.
     */
    protected void initInstanceFilePanel()
    {
        instance_file_scrollpane = new JScrollPane();
        instance_file_scrollpane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        instance_file_scrollpane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        instance_file_panel = new JPanel();
        instance_file_panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Instance File"));
        instance_file_panel.setLayout(new GridBagLayout());

        instance_file_scrollpane.setViewportView(instance_file_panel);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 2;
        c.ipady = 2;

        add(instance_file_scrollpane, INSTANCE_FILE_PANEL);
    }

    /**
     * Records the file and shows its card, without copying any values.
     */
    protected void setObject(InstanceFile instance_file)
    {
        object = instance_file;
        ((CardLayout)getLayout()).show(this,INSTANCE_FILE_PANEL);
    }

    
    /**
     * Builds the object form. Its only row, the name, gets gridheight REMAINDER and all the growth
     * weights, so it sits at the top of the card.
     */
    protected void initObjectPanel()
    {
        object_scrollpane = new JScrollPane();
        object_scrollpane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        object_scrollpane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        object_panel = new JPanel();
        object_panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Object"));
        object_panel.setLayout(new GridBagLayout());

        object_scrollpane.setViewportView(object_panel);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 2;
        c.ipady = 2;

        c.gridwidth = GridBagConstraints.RELATIVE;
        object_panel.add(new JLabel("Name:"), c);
        object_id_text_field = new JTextField(10);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        object_panel.add(object_id_text_field, c);
         
        add(object_scrollpane, OBJECT_PANEL);
    }
    
    /**
     * Writes the object's id into the name field and shows the object card.
     */
    protected void setObject(SimObject sim_object)
    {
        object = sim_object;
        
        object_id_text_field.setText(sim_object.getId());
        ((CardLayout)getLayout()).show(this,OBJECT_PANEL);
    }
    
    
    /**
     * Converts between a Vector3d and text with three numbers in brackets.
     */
    private class Vector3dFormatter extends JFormattedTextField.AbstractFormatter{

        /**
         * Null text gives a null value instead of an error.
         */
        public Object stringToValue(String s) throws ParseException
        {
            if (s != null)
            {
                try
                {
                    // the first token is the empty string before the opening bracket
                    Pattern p = Pattern.compile("[(),\\s]+");
                    // For example, "(1.0, 2.0, 3.0)" splits on runs of brackets, commas and
                    // whitespace into "", "1.0", "2.0" and "3.0". Split drops the trailing empty
                    // token left by the closing bracket.
                    String[] result = p.split(s);
                    double[] numbers = new double[3];
                    // Reads tokens 1 to 3, and any tokens after the third number are ignored. Text
                    // without a leading bracket, such as "1 2 3", splits into only three tokens,
                    // so reading index 3 fails.
                    for(int i = 0; i< numbers.length; i++)
                    {
                        numbers[i] = new Double(result[i+1]);
                    }
                    return new Vector3d(numbers[0], numbers[1], numbers[2]);
                }
                catch (Exception e)
                {
                    throw new ParseException("This String cannot be parsed "
                        + "into a Vector3d",0);
                }
            }
            return null;
        }

        public String valueToString(Object o)
        {
            if (o instanceof Vector3d)
            {
                // Vector3d.toString gives text in the bracketed, comma-separated form that
                // stringToValue reads back.
                return ((Vector3d)o).toString();
            }
            // Any other value, including null, gives null text.
            return null;
        }
    
    }
    
    
    /**
     * Converts between a Quat4d and text with four numbers in brackets, using the same split as
     * Vector3dFormatter.
     */
    private class Quat4dFormatter extends JFormattedTextField.AbstractFormatter{

        public Object stringToValue(String s) throws ParseException
        {
            if (s != null)
            {
                try
                {
                    Pattern p = Pattern.compile("[(),\\s]+");
                    // For example, "(0.0, 0.0, 0.0, 1.0)" splits into "", "0.0", "0.0", "0.0" and
                    // "1.0". Those four numbers go to the Quat4d constructor in x, y, z, w order.
                    String[] result = p.split(s);
                    double[] numbers = new double[4];
                    for(int i = 0; i< numbers.length; i++)
                    {
                        // Fewer than four numbers after the opening bracket makes this read fail,
                        // and the catch below reports it as a ParseException.
                        numbers[i] = new Double(result[i+1]);
                    }
                    return new Quat4d(numbers[0], numbers[1], numbers[2], numbers[3]);
                }
                catch (Exception e)
                {
                    throw new ParseException("This String cannot be parsed "
                        + "into a Quat4d",0);
                }
            }
            return null;
        }

        public String valueToString(Object o)
        {
            if (o instanceof Quat4d)
            {
                return ((Quat4d)o).toString();
            }
            return null;
        }
    
    }
    /**
     * Converts between a Float and its text. It is used by the particle dimension fields, which
     * setObject fills with Float values.
     */
    private class FloatFormatter extends JFormattedTextField.AbstractFormatter{

        public Object stringToValue(String string) throws ParseException
        {
            if(string != null)
            {
                try
                {
                    // Float.valueOf accepts forms such as "2.5" and "1e3", which gives 1000.0.
                    // Empty or non-numeric text throws, and the catch turns that into a
                    // ParseException.
                    return Float.valueOf(string);
                }
                catch (Exception e)
                {
                    throw new ParseException("This String cannot be parsed into a Float",
                        0);
                }
            }
            else
                return null;
        }

        public String valueToString(Object object)
        {
            // Only Float values produce text, so setting a Double into a field that uses this
            // formatter yields null text.
            if(object instanceof Float)
                return ((Float)object).toString();
            else
                return null;
        }
    
    }
    
    
    /**
     * Converts between a Double and its text, for the rule probability and time fields and the
     * state rule probability field.
     */
    private class DoubleFormatter extends JFormattedTextField.AbstractFormatter{

        public Object stringToValue(String string) throws ParseException
        {
            if(string != null)
            {
                try
                {
                    // Empty text, which the New likelihood button leaves behind, makes
                    // Double.valueOf throw, and the catch reports that as a ParseException.
                    return Double.valueOf(string);
                }
                catch (Exception e)
                {
                    throw new ParseException("This String cannot be parsed into a Double"
                        + "",0);
                }
            }
            else
                return null;
        }

        public String valueToString(Object object)
        {
            // Only Double values produce text, and any other type, including Float, gives null.
            if(object instanceof Double)
                return ((Double)object).toString();
            else
                return null;
        }
    
    }
}
