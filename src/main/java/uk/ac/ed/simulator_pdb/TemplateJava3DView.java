/*
 * Renders the template builder's model in a 3D panel, showing only what is selected in the
 * template model: a PDB file, a particle template, or an object template with its sub-particles
 * and bond sites. On each selection change the listener sets the display scale from the owning
 * file, tears down the previous selection's geometry and listeners, then renders the new selection
 * and registers listeners on it. Those per-object listeners keep the displayed geometry current by
 * re-rendering, adding, removing or moving parts. File listeners reach PDB files and template
 * files as the model adds or removes them.
 */
package uk.ac.ed.simulator_pdb;

import java.awt.BorderLayout;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import uk.ac.ed.java3d_handler.Java3DPanel;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.PDBFile;
import uk.ac.ed.simulator_pdb.model.SimBondSite;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimParticleTemplate;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;
import uk.ac.ed.simulator_pdb.model.TemplateBuilderModel;
import uk.ac.ed.simulator_pdb.model.TemplateFile;
import uk.ac.ed.simulator_pdb.model.TemplateFileObject;

public class TemplateJava3DView extends Java3DView {
    public TemplateJava3DView(Model model) {
        super(model);
        initPanel();
        initModelEventHandler();
    }

    private void initPanel() {
        panel = new Java3DPanel(150.0);
        panel.getModel().allowViewTransformation(9);
        panel.getModel().allowSelection(1);
        panel.getModel().allowTransformation(5);
        panel.getModel().alllowViewProjectionSwitching(1);
        panel.getModel().alllowViewPositionSwitching(1);
        panel.getModel().allowSaving(true);
        panel.enableLight();
        panel.makeLive();
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Both listeners are fields initialised before the constructor body runs, so they exist when
     * registered here.
     */
    private void initModelEventHandler() {
        model.getTemplates().addSelectedObjectListener(selected_object_listener);
        model.getTemplates().addFileListener(file_listener);
    }

    /**
     * Keeps pdb_file_listener and template_file_listener attached to exactly the files the model
     * currently holds, detaching them on removal.
     */
    protected TemplateBuilderModel.FileListener file_listener = new TemplateBuilderModel.FileAdapter() {
        public void pdbFileAdded(TemplateBuilderModel.FileEvent event) {
            event.getPDBFile().addPDBFileListener(pdb_file_listener);
        }

        public void pdbFileRemoved(TemplateBuilderModel.FileEvent event) {
            event.getPDBFile().removePDBFileListener(pdb_file_listener);
        }

        public void templateFileAdded(TemplateBuilderModel.FileEvent event) {
            event.getTemplateFile().addTemplateFileListener(template_file_listener);
        }

        public void templateFileRemoved(TemplateBuilderModel.FileEvent event) {
            event.getTemplateFile().removeTemplateFileListener(template_file_listener);
        }
    };

    protected PDBFile.PDBListener pdb_file_listener = new PDBFile.PDBAdapter() {
        public void pdbFileChanged(PDBFile.PDBEvent event) {
            // Rebuilds rather than patches: the geometry registered for the file is removed and a
            // fresh render of the changed file is added.
            panel.removeGeometry(panel.getGeometry(event.getPDBFile()));
            panel.addGeometry(renderPDBFile(event.getPDBFile()));
        }
    };

    protected TemplateFile.TemplateFileListener template_file_listener = new TemplateFile.TemplateFileAdapter() {
        public void templateAdded(TemplateFile.TemplateFileEvent event) {
        }

        public void templateRemoved(TemplateFile.TemplateFileEvent event) {
            // A template has geometry only while it is displayed, so the lookup may return null
            // and removal is skipped in that case.
            BranchGroup particle_branchgroup = panel.getGeometry(event.getTemplate());
            if (particle_branchgroup != null) {
                panel.removeGeometry(particle_branchgroup);
            }
        }
    };

    /**
     * Works in three steps whose order matters: set the scale, tear down what the deselected
     * object showed, then render the selection, so new geometry is built at the new scale.
     */
    protected TemplateBuilderModel.SelectedObjectAdapter selected_object_listener = new TemplateBuilderModel.SelectedObjectAdapter() {
        public void selectedObjectChanged(TemplateBuilderModel.SelectedObjectEvent event) {
            Object selected_object = event.getSelectedObject();
            Object deselected_object = event.getDeselectedObject();

            // Scale always comes from the owning file's scale divided by 100, e.g. a file scale of
            // 250 gives 2.5; any other kind of selection keeps the current scale.
            if (selected_object instanceof PDBFile) {
                setScale((((PDBFile) selected_object).getScale() / 100.0));
            } else if (selected_object instanceof TemplateFile) {
                setScale((((TemplateFile) selected_object).getScale() / 100.0));
            } else if (selected_object instanceof TemplateFileObject) {
                setScale((((TemplateFileObject) selected_object).getTemplateFile().getScale() / 100.0));
            } else if (selected_object instanceof SimSubParticle) {
                setScale((((SimSubParticle) selected_object).getParent().getTemplateFile().getScale() / 100.0));
            } else if (selected_object instanceof SimBondSite) {
                setScale((((SimBondSite) selected_object).getParent().getTemplateFile().getScale() / 100.0));
            }

            // PDB files and particle templates lose their geometry and listener unconditionally,
            // since each is shown on its own.
            if (deselected_object instanceof PDBFile) {
                panel.removeGeometry(panel.getGeometry(deselected_object));
                ((PDBFile) deselected_object).removePDBFileListener(pdb_file_listener);
            } else if (deselected_object instanceof SimParticleTemplate) {
                panel.removeGeometry(panel.getGeometry(deselected_object));
                ((SimParticleTemplate) deselected_object).removeTemplateListener(template_listener);
            } else if (deselected_object instanceof SimObjectTemplate) {
                // The template's geometry is kept when the new selection is the same template or
                // one of its sub-particles or bond sites, so moving the selection within one
                // template does not rebuild it. Example: deselecting sub-particle A of template T
                // while selecting bond site B of T keeps T displayed.
                if (!(selected_object instanceof SimObjectTemplate && selected_object == deselected_object)
                        && !(selected_object instanceof SimSubParticle && ((SimSubParticle) selected_object).getParent() == deselected_object)
                        && !(selected_object instanceof SimBondSite && ((SimBondSite) selected_object).getParent() == deselected_object)) {
                    panel.removeGeometry(panel.getGeometry(deselected_object));
                    ((SimObjectTemplate) deselected_object).removeObjectTemplateListener(object_template_listener);
                }
            } else if (deselected_object instanceof SimSubParticle) {
                // A deselected part shares its parent's geometry, so the same keep-or-remove test
                // is applied to the parent template.
                SimObjectTemplate parent_object = ((SimSubParticle) deselected_object).getParent();
                if (!(selected_object instanceof SimObjectTemplate && selected_object == parent_object)
                        && !(selected_object instanceof SimSubParticle && ((SimSubParticle) selected_object).getParent() == parent_object)
                        && !(selected_object instanceof SimBondSite && ((SimBondSite) selected_object).getParent() == parent_object)) {
                    panel.removeGeometry(panel.getGeometry(parent_object));
                    parent_object.removeObjectTemplateListener(object_template_listener);
                }
            } else if (deselected_object instanceof SimBondSite) {
                SimObjectTemplate parent_object = ((SimBondSite) deselected_object).getParent();
                if (!(selected_object instanceof SimObjectTemplate && selected_object == parent_object)
                        && !(selected_object instanceof SimSubParticle && ((SimSubParticle) selected_object).getParent() == parent_object)
                        && !(selected_object instanceof SimBondSite && ((SimBondSite) selected_object).getParent() == parent_object)) {
                    panel.removeGeometry(panel.getGeometry(parent_object));
                    parent_object.removeObjectTemplateListener(object_template_listener);
                }
            }

            if (selected_object instanceof PDBFile) {
                panel.addGeometry(renderPDBFile((PDBFile) selected_object));
                ((PDBFile) selected_object).addPDBFileListener(pdb_file_listener);
            } else if (selected_object instanceof TemplateFile) {
                // template files have no geometry of their own
            } else if (selected_object instanceof SimParticleTemplate) {
                panel.addGeometry(renderParticleTemplate((SimParticleTemplate) selected_object));
                ((SimParticleTemplate) selected_object).addTemplateListener(template_listener);
            } else if (selected_object instanceof SimObjectTemplate) {
                // Mirrors the teardown test: if the previous selection belonged to this same
                // template its geometry was kept, so it is not added a second time.
                if (!(deselected_object instanceof SimObjectTemplate && deselected_object == selected_object)
                        && !(deselected_object instanceof SimSubParticle && ((SimSubParticle) deselected_object).getParent() == selected_object)
                        && !(deselected_object instanceof SimBondSite && ((SimBondSite) deselected_object).getParent() == selected_object)) {
                    panel.addSelectableGeometry(renderObjectTemplate((SimObjectTemplate) selected_object));
                    ((SimObjectTemplate) selected_object).addObjectTemplateListener(object_template_listener);
                }
                // Selecting the whole template clears any highlighted part inside its geometry.
                panel.selectGeometry(null);
            } else if (selected_object instanceof SimSubParticle) {
                SimObjectTemplate parent_object = ((SimSubParticle) selected_object).getParent();
                if (!(deselected_object instanceof SimObjectTemplate && deselected_object == parent_object)
                        && !(deselected_object instanceof SimSubParticle && ((SimSubParticle) deselected_object).getParent() == parent_object)
                        && !(deselected_object instanceof SimBondSite && ((SimBondSite) deselected_object).getParent() == parent_object)) {
                    // Selecting a part renders its whole parent template as selectable geometry,
                    // then highlights the part within it.
                    panel.addSelectableGeometry(renderObjectTemplate(((SimSubParticle) selected_object).getParent()));
                    parent_object.addObjectTemplateListener(object_template_listener);
                }
                panel.selectGeometry(selected_object);
            } else if (selected_object instanceof SimBondSite) {
                SimObjectTemplate parent_object = ((SimBondSite) selected_object).getParent();
                if (!(deselected_object instanceof SimObjectTemplate && deselected_object == parent_object)
                        && !(deselected_object instanceof SimSubParticle && ((SimSubParticle) deselected_object).getParent() == parent_object)
                        && !(deselected_object instanceof SimBondSite && ((SimBondSite) deselected_object).getParent() == parent_object)) {
                    panel.addSelectableGeometry(renderObjectTemplate(((SimBondSite) selected_object).getParent()));
                    parent_object.addObjectTemplateListener(object_template_listener);
                }
                panel.selectGeometry(selected_object);
            }
        }
    };

    protected SimObjectTemplate.SimObjectTemplateListener object_template_listener = new SimObjectTemplate.SimObjectTemplateAdapter() {
        public void subParticleAdded(SimObjectTemplate.SimObjectTemplateEvent event) {
            // A new part is drawn only when the template itself is the current selection; the
            // selection is compared with the parent by identity.
            if (model.getTemplates().getSelectedObject() == event.getSimSubParticle().getParent()) {
                panel.addSelectableGeometry(renderSubParticle(event.getSimSubParticle()), event.getSimSubParticle().getParent());
            }
        }

        public void subParticleRemoved(SimObjectTemplate.SimObjectTemplateEvent event) {
            // The part itself is the key its geometry was registered under, so no lookup through
            // getGeometry is needed.
            panel.removeGeometry(event.getSimSubParticle());
        }

        public void subParticleMoved(SimObjectTemplate.SimObjectTemplateEvent event) {
            SimSubParticle subParticle = event.getSimSubParticle();
            // Updates the existing transform in place instead of re-rendering; a null transform
            // group means the part is not displayed and nothing happens.
            TransformGroup tg = panel.getTransformGroup(subParticle);
            if (tg != null) {
                Vector3d position = subParticle.getPosition();
                Vector3d scaledPosition = new Vector3d(position);
                // Model positions are converted to display units with the inverse scale, e.g. (10,
                // 0, 0) with an inverse scale of 0.4 is placed at (4, 0, 0).
                scaledPosition.scale(getInverseScale());
                Quat4d orientation = subParticle.getOrientation();
                Matrix4d matrix = new Matrix4d();
                // The matrix combines the part's orientation quaternion and the scaled position
                // with a uniform scale factor of 1.
                matrix.set(orientation, scaledPosition, 1);
                Transform3D newTrans = new Transform3D();
                newTrans.set(matrix);
                tg.setTransform(newTrans);
            }
        }

        public void bondSiteAdded(SimObjectTemplate.SimObjectTemplateEvent event) {
            if (model.getTemplates().getSelectedObject() == event.getSimBondSite().getParent()) {
                panel.addSelectableGeometry(renderBondSite(event.getSimBondSite()), event.getSimBondSite().getParent());
            }
        }

        public void bondSiteRemoved(SimObjectTemplate.SimObjectTemplateEvent event) {
            panel.removeGeometry(event.getSimBondSite());
        }

        public void bondSiteMoved(SimObjectTemplate.SimObjectTemplateEvent event) {
            SimBondSite bondSite = event.getSimBondSite();
            TransformGroup tg = panel.getTransformGroup(bondSite);
            if (tg != null) {
                Vector3d position = bondSite.getPosition();
                Vector3d scaledPosition = new Vector3d(position);
                // Same conversion as for sub-particles: the stored position is copied, scaled by
                // the inverse scale and combined with the orientation.
                scaledPosition.scale(getInverseScale());
                Quat4d orientation = bondSite.getOrientation();
                Matrix4d matrix = new Matrix4d();
                matrix.set(orientation, scaledPosition, 1);
                Transform3D newTrans = new Transform3D();
                newTrans.set(matrix);
                tg.setTransform(newTrans);
            }
        }
    };

    /**
     * This listener is registered only on particle templates in this class, which the cast to
     * SimParticleTemplate relies on.
     */
    protected TemplateFileObject.TemplateFileObjectListener template_listener = new TemplateFileObject.TemplateFileObjectAdapter() {
        public void changed(TemplateFileObject.TemplateFileObjectEvent event) {
            // Any change replaces the template's whole geometry with a fresh render.
            panel.removeGeometry(panel.getGeometry(event.getTemplate()));
            panel.addGeometry(renderParticleTemplate((SimParticleTemplate) event.getTemplate()));
        }
    };
}
