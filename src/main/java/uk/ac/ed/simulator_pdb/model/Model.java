/*
 * Builds the template, instance and simulation models, each given this Model, and takes the shared
 * PDB and NeuroML handlers from their static getters. openFile sends a file to the model that
 * matches its type, and does nothing if no type matches.
 */
package uk.ac.ed.simulator_pdb.model;

import java.io.File;

import uk.ac.ed.simulator_pdb.model.neuroml_handler.NeuroMLHandler;
import uk.ac.ed.simulator_pdb.model.pdb_handler.PDBHandler;

public class Model {

    private TemplateBuilderModel templates;
    private InstanceBuilderModel instances;
    private SimulatorModel simulation;

    private PDBHandler pdb_handler;
    private NeuroMLHandler neuroml_handler;

    public Model()
    {
        // The sub-models get this Model before the handlers are assigned, so getPDBHandler and
        // getNeuroMLHandler return null while their constructors run.
        templates = new TemplateBuilderModel(this);
        instances = new InstanceBuilderModel(this);

        simulation = new SimulatorModel(this);

        pdb_handler = PDBHandler.getPDBHandler();
        neuroml_handler = NeuroMLHandler.getNeuroMLHandler();
    }

    public TemplateBuilderModel getTemplates()
    {
        return templates;
    }

    public InstanceBuilderModel getInstances()
    {
        return instances;
    }

    public SimulatorModel getSimulation()
    {
        return simulation;
    }

    public PDBHandler getPDBHandler() {
        return pdb_handler;
    }

    public NeuroMLHandler getNeuroMLHandler() {
        return neuroml_handler;
    }

    /**
     * The checks run in order (template, instance, PDB), so a file that passes more than one goes
     * to the first match.
     */
    public void openFile(File file)
    {
        if (NeuroMLHandler.is_sim_template_file(file)) {
            templates.openTemplateFile(file);

        } else if (NeuroMLHandler.is_sim_instance_file(file)) {
            instances.openInstanceFile(file);

        } else if (PDBHandler.is_pdb_file(file)) {
            templates.openPDBFile(file);
        }
    }
}
