/*
 * Builds the application's main window: a maximised frame with a File menu and three tabs, each
 * tab holding a toolbar and a Java 3D view, and the two builder tabs also a tree and a properties
 * panel beside the view. Every sub-view is built from the same shared model, and each toolbar also
 * receives the model of its tab's 3D panel. The constructor's init calls must run in their order,
 * because the builders fill panels created by initTabbedPane and the tab listener reads the 3D
 * views they create. A resize listener keeps the frame from shrinking below a minimum size.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.ac.ed.simulator_pdb.model.Model;

public class SwingView extends Frame {
    MenuBar menuBar;
    Menu file_menu;
    MenuItem open_file_menu_item;
    MenuItem edit_settings_menu_item;
    MenuItem exit_menu_item;

    SettingsView settings_view;

    JTabbedPane tabbedPane;

    JPanel template_builder_panel;
    JPanel instance_builder_panel;
    JPanel simulation_panel;

    JSplitPane template_splitpane;
    JSplitPane template_leftsplitpane;
    TemplateToolbarView template_toolbar_view;
    TemplateTreeView template_tree_view;
    TemplatePropertiesView template_properties_panel;
    TemplateJava3DView template_java3d_view;

    JSplitPane instance_splitpane;
    JSplitPane instance_leftsplitpane;
    InstanceToolbarView instance_toolbar_view;
    InstanceTreeView instance_tree_view;
    InstancePropertiesView instance_properties_panel;
    InstanceJava3DView instance_java3d_view;

    SimulationToolbarView simulation_toolbar_view;
    SimulationJava3DView simulation_java3d_view;

    /**
     * Shared model handed to every sub-view; it is assigned before the init calls, which all read
     * it.
     */
    private Model model;

    public SwingView(Model model) {
        // If setting the look and feel throws, the rest of this block (title, name, pack,
        // maximised state) is skipped and construction carries on with the views.
        try {
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            setTitle("Simulator PDB");
            setName("Simulator PDB");
            pack();
            setExtendedState(Frame.MAXIMIZED_BOTH);
        } catch (Exception x) {
        }

        this.model = model;

        // initTabbedPane must come first, since the three builder methods add their components
        // into the tab panels it creates.
        initTabbedPane();
        initMenubar();
        initTemplateBuilderView();
        initInstanceBuilderView();
        initSimulationView();
        initSettingsView();
        // Must follow the three view init calls, because it dereferences the panel of each 3D
        // view.
        workaroundJTabbedPaneJava3dBug();
        // The frame is then held at no less than 400 by 300 pixels.
        setMinimise(400, 300);
    }

    private void initTabbedPane() {
        tabbedPane = new JTabbedPane();

        template_builder_panel = new JPanel(new BorderLayout());
        // The tab indices 0, 1 and 2 given here are the ones the change listener in
        // workaroundJTabbedPaneJava3dBug tests, so reordering tabs means updating that listener
        // too.
        tabbedPane.insertTab("Template Builder", null, template_builder_panel, "", 0);

        instance_builder_panel = new JPanel(new BorderLayout());
        tabbedPane.insertTab("Instance Builder", null, instance_builder_panel, "", 1);

        simulation_panel = new JPanel(new BorderLayout());
        tabbedPane.insertTab("Simulator", null, simulation_panel, "", 2);

        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Only builds and installs the menu; this method attaches no action listeners to the items.
     */
    private void initMenubar() {
        menuBar = new MenuBar();
        file_menu = new Menu();
        file_menu.setLabel("File");

        open_file_menu_item = new MenuItem();
        open_file_menu_item.setLabel("Open File...");
        file_menu.add(open_file_menu_item);

        file_menu.addSeparator();

        edit_settings_menu_item = new MenuItem();
        edit_settings_menu_item.setLabel("Edit settings...");
        file_menu.add(edit_settings_menu_item);

        file_menu.addSeparator();

        exit_menu_item = new MenuItem();
        exit_menu_item.setLabel("Exit");
        file_menu.add(exit_menu_item);

        menuBar.add(file_menu);
        setMenuBar(menuBar);
    }

    private void initSettingsView() {
        // Built after the three tabs are populated; it is kept in a field and not added to the
        // frame here.
        settings_view = new SettingsView(model);
    }

    private void initTemplateBuilderView() {
        template_java3d_view = new TemplateJava3DView(model);
        template_tree_view = new TemplateTreeView(model);
        template_properties_panel = new TemplatePropertiesView(model);
        // The toolbar takes the 3D panel's own model as well as the application model, so the 3D
        // view has to be constructed before it.
        template_toolbar_view = new TemplateToolbarView(model, template_java3d_view.panel.getModel());
        template_builder_panel.add(template_toolbar_view, BorderLayout.NORTH);

        template_leftsplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        template_leftsplitpane.setTopComponent(template_tree_view);
        template_leftsplitpane.setBottomComponent(template_properties_panel);
        // The tree receives 75% of any extra height and the properties panel the rest.
        template_leftsplitpane.setResizeWeight(0.75);
        template_leftsplitpane.resetToPreferredSizes();

        template_splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        template_splitpane.setLeftComponent(template_leftsplitpane);
        template_splitpane.setRightComponent(template_java3d_view);
        // The left column receives 15% of extra width and the 3D view 85%; for example 1000 extra
        // pixels split into 150 and 850.
        template_splitpane.setResizeWeight(0.15);
        template_splitpane.resetToPreferredSizes();
        template_builder_panel.add(template_splitpane, BorderLayout.CENTER);
    }

    /**
     * Same layout as the template builder tab, built over the instance views in the second tab
     * panel.
     */
    private void initInstanceBuilderView() {
        instance_tree_view = new InstanceTreeView(model);
        instance_java3d_view = new InstanceJava3DView(model);
        instance_properties_panel = new InstancePropertiesView(model);
        instance_toolbar_view = new InstanceToolbarView(model, instance_java3d_view.panel.getModel());
        instance_builder_panel.add(instance_toolbar_view, BorderLayout.NORTH);

        instance_leftsplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        instance_leftsplitpane.setTopComponent(instance_tree_view);
        instance_leftsplitpane.setBottomComponent(instance_properties_panel);
        instance_leftsplitpane.setResizeWeight(0.75);
        instance_leftsplitpane.resetToPreferredSizes();

        instance_splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        instance_splitpane.setLeftComponent(instance_leftsplitpane);
        instance_splitpane.setRightComponent(instance_java3d_view);
        instance_splitpane.setResizeWeight(0.15);
        instance_splitpane.resetToPreferredSizes();
        instance_builder_panel.add(instance_splitpane, BorderLayout.CENTER);
    }

    private void initSimulationView() {
        simulation_java3d_view = new SimulationJava3DView(model);
        simulation_toolbar_view = new SimulationToolbarView(model, simulation_java3d_view.panel.getModel());
        simulation_panel.add(simulation_toolbar_view, BorderLayout.NORTH);
        // Added without a constraint, so BorderLayout places the 3D view in CENTER below the
        // toolbar.
        simulation_panel.add(simulation_java3d_view);
    }

    private void setMinimise(final int minWidth, final int minHeight) {
        addComponentListener(new ComponentAdapter() {
            // Clamps each dimension separately and writes the size back: a resize to 300 by 500
            // becomes 400 by 500.
            public void componentResized(ComponentEvent e) {
                int width = getWidth();
                int height = getHeight();
                if (width < minWidth) {
                    width = minWidth;
                }
                if (height < minHeight) {
                    height = minHeight;
                }
                setSize(width, height);
            }
        });
    }

    private void workaroundJTabbedPaneJava3dBug() {
        // Only the Java 3D panel of the selected tab is kept visible, to avoid rendering problems
        template_java3d_view.panel.setVisible(true);
        instance_java3d_view.panel.setVisible(false);
        simulation_java3d_view.panel.setVisible(false);
        // Visibility is set explicitly before the listener is added, so the initial state matches
        // tab 0 whether or not the later setSelectedIndex(0) fires a change event.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Each branch shows exactly one of the three 3D panels; any other index leaves
                // visibility as it was.
                if (tabbedPane.getSelectedIndex() == 0) {
                    template_java3d_view.panel.setVisible(true);
                    instance_java3d_view.panel.setVisible(false);
                    simulation_java3d_view.panel.setVisible(false);
                } else if (tabbedPane.getSelectedIndex() == 1) {
                    template_java3d_view.panel.setVisible(false);
                    instance_java3d_view.panel.setVisible(true);
                    simulation_java3d_view.panel.setVisible(false);
                } else if (tabbedPane.getSelectedIndex() == 2) {
                    template_java3d_view.panel.setVisible(false);
                    instance_java3d_view.panel.setVisible(false);
                    simulation_java3d_view.panel.setVisible(true);
                }
            }
        });
        tabbedPane.setSelectedIndex(0);
    }
}
