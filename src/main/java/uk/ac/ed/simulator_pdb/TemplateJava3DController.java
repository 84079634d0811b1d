/*
 * Feeds mouse interaction in the template builder's 3D panel back into the template model: a
 * picked sub-particle or bond site becomes the model's selection, and a drag transformation is
 * rescaled and applied to the selected template. The constructor registers both listeners on the
 * view's panel handler.
 */
package uk.ac.ed.simulator_pdb;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import uk.ac.ed.java3d_handler.Java3DHandler;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimBondSite;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;

public class TemplateJava3DController extends Java3DController {
    public TemplateJava3DController(Model model, Java3DView view) {
        super(model, view);
        initSelectionHandlers();
        initTransformationHandlers();
    }

    private void initSelectionHandlers() {
        Java3DHandler.SelectionListener selection_listener = new Java3DHandler.SelectionListener() {
            public void selectedObjectChanged(Java3DHandler.SelectionEvent event) {
                // Picks of any other kind of object are ignored, leaving the model's selection
                // unchanged.
                if (event.getSelectedObject() instanceof SimSubParticle) {
                    model.getTemplates().setSelectedObject(event.getSelectedObject());
                } else if (event.getSelectedObject() instanceof SimBondSite) {
                    model.getTemplates().setSelectedObject(event.getSelectedObject());
                }
            }
        };
        view.panel.getHandler().addSelectionListener(selection_listener);
    }

    private void initTransformationHandlers() {
        Java3DHandler.TransformListener transform_listener = new Java3DHandler.TransformListener() {
            public void transform(Java3DHandler.TransformEvent event) {
                Matrix4d transformation = event.getTransformation();
                Vector3d trans = new Vector3d();
                transformation.get(trans);
                // Only the translation is rescaled by the view's scale; setTranslation leaves the
                // rotation part as it is. With a scale of 0.5, a drag of (2, 0, 0) becomes (1, 0,
                // 0).
                trans.scale(view.getScale());
                transformation.setTranslation(trans);
                model.getTemplates().transformSelectedTemplate(event.getTransformation());
            }
        };
        view.panel.getHandler().addTransformListener(transform_listener);
    }
}
