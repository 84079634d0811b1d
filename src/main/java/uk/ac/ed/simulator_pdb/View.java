package uk.ac.ed.simulator_pdb;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import uk.ac.ed.simulator_pdb.model.InstanceBuilderModel;
import uk.ac.ed.simulator_pdb.model.InstanceFile;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimBondTemplate;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimParticleTemplate;
import uk.ac.ed.simulator_pdb.model.SimRuleTemplate;
import uk.ac.ed.simulator_pdb.model.SimStateRuleTemplate;
import uk.ac.ed.simulator_pdb.model.TemplateBuilderModel;
import uk.ac.ed.simulator_pdb.model.TemplateFile;
import uk.ac.ed.simulator_pdb.model.neuroml_handler.NeuroMLHandler;
import uk.ac.ed.simulator_pdb.model.pdb_handler.PDBHandler;

/**
 * Holds the Model and a SwingView frame that is created and shown at construction. The static
 * helpers show modal dialogs and return null when the user cancels.
 */
public class View {
    private Model model;
    private Container container;
    /**
     * Shared by the open and save dialogs and by every View, so each chooser starts in the
     * directory last approved in either one. Stays null until the first approval, and then the
     * chooser's default directory is used.
     */
    private static String previousFile;

    /**
     * Dialog that prompts the user with a <b>File Open</b> dialog.
     *
     * @return the file selected by the user, or <code>null</code> if
     *         the <b>Cancel</b> button was clicked
     */
    public static File selectFileToOpen() {
        JFileChooser fileChooser;
        int returnVal;

        // ERROR_OPTION is not approval, so the loop below always shows the dialog at least once.
        returnVal = JFileChooser.ERROR_OPTION;

        if (previousFile != null) {
            fileChooser = new JFileChooser(previousFile);
        } else {
            fileChooser = new JFileChooser();
        }

        fileChooser.addChoosableFileFilter(
            NeuroMLHandler.getSimTemplateFileFilter()
        );
        fileChooser.addChoosableFileFilter(
            NeuroMLHandler.getSimInstanceFileFilter()
        );
        fileChooser.addChoosableFileFilter(
            PDBHandler.getPDBFileFilter()
        );

        // Only Cancel or closing the window ends the prompt without a file. Any other result that
        // is not approval, such as ERROR_OPTION, shows the dialog again.
        while (returnVal != JFileChooser.APPROVE_OPTION) {
            returnVal = fileChooser.showOpenDialog(null);
            if (returnVal == JFileChooser.CANCEL_OPTION) {
                return null;
            }
        }

        // Stores the directory rather than the chosen file, so the next chooser opens in that
        // folder with nothing preselected.
        previousFile = fileChooser.getCurrentDirectory().getPath();
        // The file may not exist yet, since the user can type a new name.
        return fileChooser.getSelectedFile();
    }

    /**
     * Dialog that prompts the user with a <b>File Save</b> dialog.
     *
     * @return the file selected by the user, or <code>null</code> if
     *         the <b>Cancel</b> button was clicked
     */
    public static File selectFileToSave() {
        JFileChooser fileChooser;
        int returnVal;

        returnVal = JFileChooser.ERROR_OPTION;

        if (previousFile != null) {
            fileChooser = new JFileChooser(previousFile);
        } else {
            fileChooser = new JFileChooser();
        }

        // Only the two NeuroML filters are offered here. The open dialog also offers the PDB
        // filter.
        fileChooser.addChoosableFileFilter(
            NeuroMLHandler.getSimTemplateFileFilter()
        );

        fileChooser.addChoosableFileFilter(
            NeuroMLHandler.getSimInstanceFileFilter()
        );

        // Same loop as in selectFileToOpen: Cancel or closing the window returns null, and any
        // other result that is not approval shows the dialog again.
        while (returnVal != JFileChooser.APPROVE_OPTION) {
            returnVal = fileChooser.showSaveDialog(null);
            if (returnVal == JFileChooser.CANCEL_OPTION) {
                return null;
            }
        }

        // Updates the same shared directory as the open dialog does.
        previousFile = fileChooser.getCurrentDirectory().getPath();
        return fileChooser.getSelectedFile();
    }

    /**
     * Prompts the user to choose a <code>TempateFile</code> from a list
     * of <code>TempateFile</code>s.
     * 
     * @param template_model
     * 
     * @return the template file selected by the user, or <code>null</code>
     *         if the Cancel buttons is clicked.
     */
    public static TemplateFile selectTemplateFile(
            TemplateBuilderModel template_model
    ) {
        TemplateFile[] file_array;
        ChooserDialog chooser_dialog;
        int return_code;

        file_array = template_model.getTempateFiles();
        // An empty array gives an empty list. OK then approves with a null choice, so callers can
        // get null even without Cancel.
        chooser_dialog = new ChooserDialog(file_array);
        return_code = ChooserDialog.ERROR_OPTION;
        
        // ChooserDialog reports ERROR_OPTION only when it is hidden by neither button nor the
        // close box. That case shows the same dialog again, and the previous selection is kept.
        while (return_code != ChooserDialog.APPROVE_OPTION) {
            return_code = chooser_dialog.showDialog();

            if (return_code == ChooserDialog.CANCEL_OPTION) {
                return null;
            }
        }

        // The cast holds because the dialog lists only the array it was built from.
        return (TemplateFile) chooser_dialog.getChoosenObject();
    }

    /**
     * Prompts the user to choose a <code>InstanceFile</code> from a
     * list of <code>InstanceFile</code>s.
     * 
     * @param instance_model
     * 
     * @return the instance file selected by the user, or <code>null</code>
     *         if the Cancel buttons is clicked.
     */
    public static InstanceFile selectInstanceFile(
            InstanceBuilderModel instance_model
    ) {
        InstanceFile[] file_array;
        ChooserDialog chooser_dialog;
        int return_code;

        file_array = instance_model.getInstanceFiles();
        chooser_dialog = new ChooserDialog(file_array);
        return_code = ChooserDialog.ERROR_OPTION;
        
        while (return_code != ChooserDialog.APPROVE_OPTION) {
            return_code = chooser_dialog.showDialog();

            if (return_code == ChooserDialog.CANCEL_OPTION) {
                return null;
            }
        }

        return (InstanceFile) chooser_dialog.getChoosenObject();
    }

    /**
     * Prompts the user to choose a <code>SimObjectTemplate</code> from
     * a list of <code>SimObjectTemplates</code>s, the list being
     * comprised of all of the <code>SimObjectTemplates</code> in all of
     * the <code>TemplateFile</code>s contained in a
     * <code>TemplateBuilderModel</code>.
     *
     * @param template_model
     * 
     * @return the <code>SimObjectTemplate</code> selected by the user,
     *         or <code>null</code> is the Cancel button is clicked.
     */
    public static SimObjectTemplate selectSimObjectTemplate(
            TemplateBuilderModel template_model
    ) {
        // Lists every SimObjectTemplate from every file in one dialog, in the order
        // getTempateFiles returns the files. The same template is listed twice if two files return
        // it.
        TemplateFile[] file_array;
        SimObjectTemplate[] object_array;
        ChooserDialog chooser_dialog;
        ArrayList object_list;
        int return_code;

        return_code = ChooserDialog.ERROR_OPTION;
        object_list = new ArrayList();
        file_array = template_model.getTempateFiles();

        for (int i = 0; i < file_array.length; i++) {
            object_array = file_array[i].getSimObjectTemplates();

            for (int j = 0; j < object_array.length; j++) {
                object_list.add(object_array[j]);
            }
        }

        // toArray yields an Object[]. The cast on return holds because only SimObjectTemplates
        // were added to the list.
        chooser_dialog = new ChooserDialog(object_list.toArray());

        while (return_code != ChooserDialog.APPROVE_OPTION) {
            return_code = chooser_dialog.showDialog();

            if (return_code == ChooserDialog.CANCEL_OPTION) {
                return null;
            }
        }
        
        return (SimObjectTemplate) chooser_dialog.getChoosenObject();
    }

    /**
     * Prompts the user to choose a <code>SimObjectTemplate</code> from
     * the <code>TemplateFile</code>, the list being the
     * <code>SimObjectTemplates</code> defined in the
     * <code>TemplateFile</code>.
     *
     * @param file a <code>TemplateFile</code>
     *
     * @return the <code>SimObjectTemplate</code> selected by the user,
     *         or <code>null</code> is the Cancel button is clicked.
     */
    public static SimObjectTemplate selectSimObjectTemplate(TemplateFile file) {
        ChooserDialog chooser_dialog;
        int return_code;

        return_code = ChooserDialog.ERROR_OPTION;
        chooser_dialog = new ChooserDialog(file.getSimObjectTemplates());

        while (return_code != ChooserDialog.APPROVE_OPTION) {
            return_code = chooser_dialog.showDialog();

            if (return_code == ChooserDialog.CANCEL_OPTION) {
                return null;
            }
        }
        
        return (SimObjectTemplate) chooser_dialog.getChoosenObject();
    }

    /**
     * Prompts the user to choose a <code>SimParticleTemplate</code>
     * from the <code>TemplateFile</code>, the list being the
     * <code>SimParticleTemplate</code>s defined in the
     * <code>TemplateFile</code>.
     *
     * @param file a <code>TemplateFile</code>
     *
     * @return the <code>SimParticleTemplate</code> selected by the user,
     *         or <code>null</code> is the Cancel button is clicked.
     */
    public static SimParticleTemplate selectSimParticleTemplate(
            TemplateFile file
    ) {
        ChooserDialog chooser_dialog;
        int return_code;

        return_code = ChooserDialog.ERROR_OPTION;
        chooser_dialog = new ChooserDialog(file.getSimParticleTemplates());

        while (return_code != ChooserDialog.APPROVE_OPTION) {
            return_code = chooser_dialog.showDialog();

            if (return_code == ChooserDialog.CANCEL_OPTION) {
                return null;
            }
        }
        
        return (SimParticleTemplate) chooser_dialog.getChoosenObject();
    }

    /**
     * Prompts the user to choose a <code>SimStateRuleTemplate</code>
     * from the <code>TemplateFile</code>, the list being the
     * <code>SimStateRuleTemplate</code>s defined in the
     * <code>TemplateFile</code>.
     *
     * @param file a <code>TemplateFile</code>
     *
     * @return the <code>SimStateRuleTemplate</code> selected by the
     *         user, or <code>null</code> is the Cancel button is
     *         clicked.
     */
    public static SimStateRuleTemplate selectStateRuleTemplate(
            TemplateFile file
    ) {
        ChooserDialog chooser_dialog;
        int return_code;

        return_code = ChooserDialog.ERROR_OPTION;
        chooser_dialog = new ChooserDialog(file.getSimStateRuleTemplates());

        while (return_code != ChooserDialog.APPROVE_OPTION) {
            return_code = chooser_dialog.showDialog();

            if (return_code == ChooserDialog.CANCEL_OPTION) {
                return null;
            }
        }
        
        return (SimStateRuleTemplate) chooser_dialog.getChoosenObject();
    }

    /**
     * Prompts the user to choose a <code>SimBondTemplate</code> from
     * the <code>TemplateFile</code>, the list being the
     * <code>SimBondTemplate</code>s defined in the
     * <code>TemplateFile</code>.
     *
     * @param file a <code>TemplateFile</code>
     *
     * @return the <code>SimBondTemplate</code> selected by the user,
     *         or <code>null</code> is the Cancel button is clicked.
     */
    public static SimBondTemplate selectSimBondTemplate(TemplateFile file) {
        ChooserDialog chooser_dialog;
        int return_code;

        return_code = ChooserDialog.ERROR_OPTION;
        chooser_dialog = new ChooserDialog(file.getSimBondTemplates());

        while (return_code != ChooserDialog.APPROVE_OPTION) {
            return_code = chooser_dialog.showDialog();

            if (return_code == ChooserDialog.CANCEL_OPTION) {
                return null;
            }
        }
        
        return (SimBondTemplate) chooser_dialog.getChoosenObject();
    }

    /**
     * Prompts the user to choose a <code>SimRuleTemplate</code> from
     * the <code>TemplateFile</code>, the list being the
     * <code>SimRuleTemplate</code>s defined in the
     * <code>TemplateFile</code>.
     *
     * @param file a <code>TemplateFile</code>
     *
     * @return the <code>SimRuleTemplate</code> selected by the user,
     *         or <code>null</code> is the Cancel button is clicked.
     */
    public static SimRuleTemplate selectSimRuleTemplate(TemplateFile file) {
        ChooserDialog chooser_dialog;
        int return_code;

        return_code = ChooserDialog.ERROR_OPTION;
        chooser_dialog = new ChooserDialog(file.getSimRuleTemplates());

        while (return_code != ChooserDialog.APPROVE_OPTION) {
            return_code = chooser_dialog.showDialog();

            if (return_code == ChooserDialog.CANCEL_OPTION) {
                return null;
            }
        }
        
        return (SimRuleTemplate) chooser_dialog.getChoosenObject();
    }

    /**
     * The frame is shown before the constructor returns, so the model must be ready for display
     * when it is passed in.
     */
    public View(Model model) {
        this.model = model;
        this.container = new SwingView(model);
        this.container.setVisible(true);
    }

    /**
     * Gets this <code>View</code>'s <code>Model</code>
     */
    public Model getModel() {
        return model;
    }

    /**
     * Gets this <code>View</code>'s Container
     */
    public Container getContainer() {
        return container;
    }

    /**
     * A modal single-choice list with OK and Cancel. One instance can be shown repeatedly: each
     * showDialog wraps the same panel in a new JDialog, so the list selection carries over between
     * showings.
     */
    public static class ChooserDialog extends JComponent {
        public static final int CANCEL_OPTION = 0;
        public static final int APPROVE_OPTION = 1;
        public static final int ERROR_OPTION = 2;

        /**
         * Set only by the OK button. Cancel and closing the window reset it to null.
         */
        Object choosen_object;
        /**
         * Non-null only while showDialog is running. The button handlers check it, so a click at
         * any other time only records the result.
         */
        JDialog dialog;

        JPanel panel;
        JScrollPane scrollPane;
        JList list;

        JPanel button_panel;
        JButton ok_button;
        JButton cancel_button;

        int return_value;

        /**
         * Constructs a <code>ChooserDialog</code> listing the given
         * objects.
         *
         * @param objects the objects the user may choose from
         */
        public ChooserDialog(Object[] objects) {
            super();

            choosen_object = null;
            return_value = ERROR_OPTION;

            initPanel();
            initList(objects);
            initButton();
        }

        /**
         * Creates a modal <code>JDialog</code> with the specified
         * <code>panel</code> as it's content, and configures it to have
         * a title of "Choose one" and a size of 240 x 240.
         *
         * @return a modal <code>JDialog</code>
         */
        protected JDialog createDialog() {
            JDialog dialog;

            dialog = new JDialog();
            dialog.setTitle("Choose one");
            // Modal, so showing the dialog blocks showDialog until a button hides it or the window
            // is closed.
            dialog.setModal(true);
            dialog.setSize(240, 240);
            // Adding the panel here moves it out of the ChooserDialog, because a Swing component
            // has only one parent.
            dialog.getContentPane().add(panel);

            return dialog;
        }

        /**
         * Shows the <code>JDialog</code> returned by
         * <code>createDialog()</code>.
         *
         * @return an integer representing the user context selected
         */ 
        public int showDialog() {
            // A fresh dialog and listener are made for each call, so listeners do not pile up
            // across repeated shows.
            dialog = createDialog();
            dialog.addWindowListener(
                new WindowAdapter() {
                    // Closing the window counts as Cancel and discards any earlier OK choice.
                    public void windowClosing(WindowEvent e) {
                        choosen_object = null;
                        return_value = CANCEL_OPTION;
                    }
                }
            );

            // Reset before showing so a result from an earlier showing cannot be returned again.
            // It stays ERROR_OPTION if the dialog is hidden without a button or the close box.
            return_value = ERROR_OPTION;
            // Blocks until the dialog is hidden, because the dialog is modal.
            dialog.show();
            // Clearing the field after dispose stops the button handlers from touching a disposed
            // window.
            dialog.dispose();
            dialog = null;

            return return_value;
        }

        /**
         * Gets the object that was selected by the user
         */
        public Object getChoosenObject() {
            return choosen_object;
        }

        /**
         * Creates <code>panel</code> and adds it to the
         * <code>ChooserDialog</code>.
         */
        protected void initPanel() {
            panel = new JPanel();
            panel.setLayout(new BorderLayout());
            add(panel);
        }

        /**
         * Creates <code>scrollPane</code> and <code>list</code> and
         * adds them to the <code>ChooserDialog</code>.
         */
        protected void initList(Object[] objects) {
            scrollPane = new JScrollPane();
            panel.add(scrollPane, BorderLayout.CENTER);

            list = new JList();
            list.setListData(objects);
            // Preselects the first entry so that OK without a click returns it. On an empty list
            // nothing is selected, and OK yields null.
            list.setSelectedIndex(0);
            scrollPane.getViewport().setView(list);
        }

        /**
         * Creates <code>button_panel</code>, <code>ok_button</code>,
         * and <code>cancel_button</code> and adds them to the
         * <code>ChooserDialog</code>.
         */
        protected void initButton() {        
            button_panel = new JPanel();
            button_panel.setLayout(new FlowLayout());
            panel.add(button_panel, BorderLayout.SOUTH);

            ok_button = new JButton("OK");
            ok_button.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // getSelectedValue returns null when nothing is selected.
                        choosen_object = list.getSelectedValue();
                        return_value = APPROVE_OPTION;
                        if (dialog != null) {
                            dialog.setVisible(false);
                        }
                    }
                }
            );
            button_panel.add(ok_button);

            cancel_button = new JButton("Cancel");
            cancel_button.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        choosen_object = null;
                        return_value = CANCEL_OPTION;
                        if (dialog != null) {
                            dialog.setVisible(false);
                        }
                    }
                }
            );
            button_panel.add(cancel_button);
        }
    }
}
