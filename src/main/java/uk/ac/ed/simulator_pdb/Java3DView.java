/*
 * Builds Java3D scene-graph branches that draw the simulation model: a fixed wireframe cube, and
 * groups for PDB files, templates, clusters, objects, particles, bond sites and bonds. Each render
 * method returns a BranchGroup that holds its model object as user data, with a TransformGroup
 * below it whose transform places the geometry. Composite renderers nest the leaf ones: cluster to
 * object to particle, and PDB file or object template to sub-particles and bond sites. When
 * geometry is built, model lengths and translations are multiplied by the inverse of the current
 * scale, so setScale must come before rendering, and branches built earlier keep their old size.
 * The Java3DPanel field supplies the handler that sub-particle and bond-site groups are passed to,
 * and the per-object lookup used for removal.
 */
package uk.ac.ed.simulator_pdb;

import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import uk.ac.ed.java3d_handler.Java3DPanel;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.PDBFile;
import uk.ac.ed.simulator_pdb.model.SimBond;
import uk.ac.ed.simulator_pdb.model.SimBondSite;
import uk.ac.ed.simulator_pdb.model.SimCluster;
import uk.ac.ed.simulator_pdb.model.SimObject;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimParticle;
import uk.ac.ed.simulator_pdb.model.SimParticleTemplate;
import uk.ac.ed.simulator_pdb.model.SimSubParticle;

/**
 * A view for visualisaton of the model
 */
public class Java3DView extends JPanel {

  /** The Java3D panel */
  Java3DPanel panel;

  /** The model being viewed */
  protected Model model;

  /** Current scale */
  protected float scale, inverse_scale;

  /** Construct a view to show the particle system */
  public Java3DView(Model m) {
    // BorderLayout lets a single component added to this panel fill it, and the 440 by 440 minimum
    // is a sizing hint for the enclosing layout.
    setLayout(new BorderLayout());
    setMinimumSize(new Dimension(440,440));
    model = m;
    // Scale and inverse scale both start at 1, so until setScale is called, model coordinates map
    // one-to-one onto scene units.
    scale = 1f;
    inverse_scale = 1f;
  }
  
  /**
   * Keeps inverse_scale as the reciprocal of scale, because the render methods multiply model
   * lengths by it. With s = 1e-9 the inverse is 1e9, so a length of 2e-9 becomes 2 scene units. A
   * scale of 0 gives an infinite inverse under float division. Changing the scale does not touch
   * branches already built, which keep the size they were rendered at.
   */
  public void setScale(float s) {
    // The comparison is exact float equality, so the reciprocal is recomputed only when the value
    // actually differs.
    if (scale != s) {
      scale = s;
      inverse_scale = 1/scale;
    }
  }
  
  /**
   * Narrows to float before delegating, so a double such as 1e-9 is stored, and compared with the
   * current scale, only to float precision.
   */
  public void setScale(double s) {
    setScale((float)s);
  }
  
  /**
   * Read at build time by the render methods to turn model positions and dimensions into scene
   * units.
   */
  public float getInverseScale() {
    return inverse_scale;
  }
  
  public float getScale() {
    return scale;
  }

  /**
   * Draws the twelve edges of a cube 10 scene units on a side, centred on the origin, as thin
   * cylinders, plus a sphere at each of the eight corners. Sizes are fixed and ignore the current
   * scale. A Java3D Cylinder is centred on its own origin and runs along Y, so a height of 10
   * spans -5 to 5 before the group's translation moves it onto an edge.
   */
  protected BranchGroup renderBoundingBox() {
    BranchGroup bg = new BranchGroup();
    bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    // A quarter turn, used to lay the Y-aligned cylinders along X (rotZ) or along Z (rotX).
    double pi2 = Math.PI/2;

    // One radius is shared by every edge cylinder and corner sphere, so the joints line up.
    float r=0.07f;
    TransformGroup tg;
    Transform3D t3d;
    Cylinder cyl;
    Sphere sph;

    // cylinders
    tg = new TransformGroup();
    // The first four edges need no rotation: they stay along Y at x = ±5, z = ±5.
    t3d = new Transform3D();
    t3d.setTranslation(new Vector3f(5f,0f,5f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.setTranslation(new Vector3f(5f,0f,-5f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.setTranslation(new Vector3f(-5f,0f,5f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.setTranslation(new Vector3f(-5f,0f,-5f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    // rotZ resets the whole matrix to a pure rotation, so it must run before setTranslation; the
    // other order would wipe out the translation. Turning Y onto X gives the four edges along X at
    // y = ±5, z = ±5.
    t3d.rotZ(pi2);
    t3d.setTranslation(new Vector3f(0f,5f,5f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.rotZ(pi2);
    t3d.setTranslation(new Vector3f(0f,-5f,5f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.rotZ(pi2);
    t3d.setTranslation(new Vector3f(0f,5f,-5f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.rotZ(pi2);
    t3d.setTranslation(new Vector3f(0f,-5f,-5f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);

    tg = new TransformGroup();
    t3d = new Transform3D();
    // Turning Y onto Z gives the last four edges, which run along Z at x = ±5, y = ±5.
    t3d.rotX(pi2);
    t3d.setTranslation(new Vector3f(5f,5f,0f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.rotX(pi2);
    t3d.setTranslation(new Vector3f(-5f,5f,0f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.rotX(pi2);
    t3d.setTranslation(new Vector3f(5f,-5f,0f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.rotX(pi2);
    t3d.setTranslation(new Vector3f(-5f,-5f,0f));
    cyl = new Cylinder(r,10f);
    tg.setTransform(t3d);
    tg.addChild(cyl);
    bg.addChild(tg);

    
    // spheres
    tg = new TransformGroup();
    t3d = new Transform3D();
    // The corner spheres take every sign combination of (±5, ±5, ±5), where three edges meet.
    t3d.setTranslation(new Vector3f(5f,5f,5f));
    sph = new Sphere(r);
    tg.setTransform(t3d);
    tg.addChild(sph);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.setTranslation(new Vector3f(5f,5f,-5f));
    sph = new Sphere(r);
    tg.setTransform(t3d);
    tg.addChild(sph);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.setTranslation(new Vector3f(5f,-5f,5f));
    sph = new Sphere(r);
    tg.setTransform(t3d);
    tg.addChild(sph);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.setTranslation(new Vector3f(5f,-5f,-5f));
    sph = new Sphere(r);
    tg.setTransform(t3d);
    tg.addChild(sph);
    bg.addChild(tg);

    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.setTranslation(new Vector3f(-5f,5f,5f));
    sph = new Sphere(r);
    tg.setTransform(t3d);
    tg.addChild(sph);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.setTranslation(new Vector3f(-5f,5f,-5f));
    sph = new Sphere(r);
    tg.setTransform(t3d);
    tg.addChild(sph);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.setTranslation(new Vector3f(-5f,-5f,5f));
    sph = new Sphere(r);
    tg.setTransform(t3d);
    tg.addChild(sph);
    bg.addChild(tg);
    
    tg = new TransformGroup();
    t3d = new Transform3D();
    t3d.setTranslation(new Vector3f(-5f,-5f,-5f));
    sph = new Sphere(r);
    tg.setTransform(t3d);
    tg.addChild(sph);
    bg.addChild(tg);

    return bg;
  }

  /** Construct an appearance for rendering the given PDB File */
  protected BranchGroup renderPDBFile(PDBFile pdb) {
    // All sub-particles of the file go under one shared transform group, which starts as identity,
    // so they are placed in the file's own frame. The transform and children capabilities allow
    // that group to be moved or edited once it is live, and ALLOW_DETACH allows the whole file
    // branch to be removed from a live scene.
    BranchGroup bg = new BranchGroup();
    bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    bg.setCapability(BranchGroup.ALLOW_DETACH);
    bg.setCapability(BranchGroup.ENABLE_PICK_REPORTING);
    // Storing the file as user data lets code that reaches this node in the scene graph recover
    // the model object it draws; ENABLE_PICK_REPORTING makes the node appear in Java3D pick paths.
    bg.setUserData(pdb);

    TransformGroup tg = new TransformGroup();
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    bg.addChild(tg);

    // An empty array leaves the transform group with no children, and the file still gets an empty
    // branch.
    SimSubParticle[] particles = pdb.getSubParticles();
    for(int i=0; i<particles.length; i++) {
      tg.addChild(renderSubParticle(particles[i]));
    }

    return bg;
  }

  /** Construct an appearance for rendering the specified object Template */
  protected BranchGroup renderObjectTemplate(SimObjectTemplate template) {
    // Works like renderPDBFile with the template as user data. All sub-particle groups are added
    // first and then all bond-site groups, which fixes the child order of the transform group.
    BranchGroup bg = new BranchGroup();
    bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    bg.setCapability(BranchGroup.ALLOW_DETACH);
    bg.setCapability(BranchGroup.ENABLE_PICK_REPORTING);
    bg.setUserData(template);

    TransformGroup tg = new TransformGroup();
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    bg.addChild(tg);

    SimSubParticle[] particles = template.getSubParticles();
    for(int i=0; i<particles.length; i++) {
      tg.addChild(renderSubParticle(particles[i]));
    }

    SimBondSite[] sites = template.getBondSites();
    for(int i=0; i<sites.length; i++) {
      tg.addChild(renderBondSite(sites[i]));
    }

    return bg;
  }

  /** Construct an appearance for rendering the given sub-particle */
  protected BranchGroup renderSubParticle(SimSubParticle particle) {
    // Needs panel to be set, because the finished group is handed to the panel's handler at the
    // end; a null panel throws after the geometry is built.
    BranchGroup bg = new BranchGroup();
    bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    bg.setCapability(BranchGroup.ALLOW_DETACH);
    bg.setCapability(BranchGroup.ENABLE_PICK_REPORTING);
    bg.setUserData(particle);

    TransformGroup tg = new TransformGroup();
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    bg.addChild(tg);

    // The position is copied into a new vector before scaling, so the particle's own position is
    // left as it is. With an inverse scale of 1e9, a position of (1e-9, 0, 2e-9) becomes (1, 0,
    // 2).
    Vector3d trans = new Vector3d(particle.getPosition());
    trans.scale(getInverseScale());
    Transform3D t3d = new Transform3D();
    t3d.setTranslation(trans);
    // setRotation replaces only the rotational part of the matrix, so the translation set just
    // above is kept.
    t3d.setRotation(particle.getOrientation());
    tg.setTransform(t3d);

    // Java3D's Material takes ambient, emissive, diffuse, specular and shininess in that order.
    // Diffuse is 15% of the template colour, so (1.0, 0.5, 0.0) gives a diffuse of (0.15, 0.075,
    // 0.0). Ambient and specular use the full colour, and 128 is the top of Java3D's shininess
    // range.
    Color3f ambientColour = particle.getTemplate().getColour();
    Material material = new Material(
      ambientColour, //ambientColor
      new Color3f(0.0F,0.0F,0.0F), //emissiveColor
      new Color3f(0.15F*ambientColour.x,0.15F*ambientColour.y,0.15F*ambientColour.z), //diffuseColor
      ambientColour, //specularColor
      128.0F //shininess
    );
    material.setLightingEnable(true);

    Appearance app = new Appearance();
    app.setMaterial(material);

    // Dimensions are model lengths scaled like positions. A sphere reads dim[0] as its radius, a
    // cylinder reads dim[0] as radius and dim[1] as height, and a cuboid reads dim[0..2] as Box
    // half-extents along x, y and z. An unrecognised name adds no shape and leaves the transform
    // group empty. A null name, or fewer dimensions than the shape reads, throws.
    String shapeName = particle.getTemplate().getShapeName();
    float[] dim = particle.getTemplate().getShapeDimensions();

    if(shapeName.equals("sphere")) {
      tg.addChild(new Sphere(dim[0]*getInverseScale(),
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, app));
    } else if(shapeName.equals("cylinder")) {
      tg.addChild(new Cylinder(dim[0]*getInverseScale(),dim[1]*getInverseScale(),
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, app));
    } else if(shapeName.equals("cuboid")) {
      tg.addChild(new Box(dim[0]*getInverseScale(),
        dim[1]*getInverseScale(),
        dim[2]*getInverseScale(),
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING,
        app));
    }

    // The handler is called only after the shape is attached, so it receives the complete group.
    panel.getHandler().setSelectedAppearance(bg);

    return bg;
  }

  /** Construct an appearance for rendering the given bond site */
  protected BranchGroup renderBondSite(SimBondSite site) {
    // Builds a grey marker in the site's local frame: a ball at the origin, a line along local +Y
    // capped by a second ball, a thin disc around the base and a ball on the disc rim along local
    // +X. The orientation turns that frame into scene space, so the marker shows the site's
    // rotation about the line as well as the line's direction.
    BranchGroup bg = new BranchGroup();
    bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    bg.setCapability(BranchGroup.ALLOW_DETACH);
    bg.setCapability(BranchGroup.ENABLE_PICK_REPORTING);
    bg.setUserData(site);

    TransformGroup tg = new TransformGroup();
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    bg.addChild(tg);

    Vector3d trans = new Vector3d(site.getPosition());
    trans.scale(getInverseScale());
    Transform3D t3d = new Transform3D();
    t3d.setTranslation(trans);
    t3d.setRotation(site.getOrientation());
    tg.setTransform(t3d);

    // setup appearance
    Color3f ambientColour = new Color3f(0.55F,0.55F,0.55F);
    // Every part of the marker shares this one appearance, drawn 30% transparent in the NICEST
    // transparency mode.
    ColoringAttributes coloring = new ColoringAttributes(ambientColour, ColoringAttributes.SHADE_FLAT);
    TransparencyAttributes trans_attr = new TransparencyAttributes(TransparencyAttributes.NICEST, 0.3f);
    LineAttributes line_attr = new LineAttributes();
    line_attr.setLineWidth(2f);

    Material material = new Material(
      ambientColour, //ambientColor
      new Color3f(0.0F,0.0F,0.0F), //emissiveColor
      new Color3f(0.15F*ambientColour.x,0.15F*ambientColour.y,0.15F*ambientColour.z), //diffuseColor
      ambientColour, //specularColor
      128.0F //shininess
    );
    material.setLightingEnable(true);
    Appearance app = new Appearance();
    app.setMaterial(material);

    app.setColoringAttributes(coloring);
    app.setTransparencyAttributes(trans_attr);
    app.setLineAttributes(line_attr);

    // These are fixed model lengths converted to scene units. With an inverse scale of 1e9, the
    // disc radius and line length are 0.3, the line radius is 0.1 and each ball radius is 0.4.
    float disc_radius = 0.3e-9f*getInverseScale();
    float end = 0.3e-9f*getInverseScale();
    float radius = 0.1e-9f*getInverseScale();
    float ball = 0.4e-9f*getInverseScale();

    // ball at the start of the line
    tg.addChild(new Sphere(ball, Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, app));

    // line
    Transform3D line_t3d = new Transform3D();
    // Because the cylinder is centred on its origin along Y, shifting it by end/2 makes the line
    // run from 0 to end, for example 0 to 0.3.
    line_t3d.setTranslation(new Vector3d(0.0,end/2,0.0));
    TransformGroup childTG = new TransformGroup(line_t3d);
    childTG.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    childTG.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    tg.addChild(childTG);
    childTG.addChild(new Cylinder(radius, end, Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, app));

    // ball for the end
    Transform3D end_t3d = new Transform3D();
    // The second ball is centred on the far end of the line, at y = end.
    end_t3d.setTranslation(new Vector3d(0.0,end,0.0));
    childTG = new TransformGroup(end_t3d);
    childTG.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    childTG.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    tg.addChild(childTG);
    childTG.addChild(new Sphere(ball, Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, app));

    // flat disc around the base
    tg.addChild(new Cylinder(disc_radius, radius,
      Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, app));

    // ball on the rim of the disc along the x-axis
    Transform3D axis_t3d = new Transform3D();
    t3d.get(new Matrix4d());

    // The rim ball sits at disc_radius along local +X, for example (0.3, 0, 0). The disc before it
    // uses the line radius as its height, so it is thin along Y and lies flat across the line.
    Vector3d axis = new Vector3d(1.0,0.0,0.0);
    axis.normalize();
    axis.scale(disc_radius);
    axis_t3d.setTranslation(axis);
    childTG = new TransformGroup(axis_t3d);
    childTG.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    childTG.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    tg.addChild(childTG);
    childTG.addChild(new Sphere(ball, Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, app));

    // As with sub-particles, the handler receives the finished group, so panel must be set before
    // this is called.
    panel.getHandler().setSelectedAppearance(bg);

    return bg;
  }

  /** Construct an appearance for rendering the given particle template */
  protected BranchGroup renderParticleTemplate(SimParticleTemplate template) {
    // Applies no transform and does not call the handler, so the shape sits at the origin of
    // whatever node the group is later attached to. The transform group is added but stays empty
    // and identity.
    BranchGroup bg = new BranchGroup();
    bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    bg.setCapability(BranchGroup.ALLOW_DETACH);
    bg.setCapability(BranchGroup.ENABLE_PICK_REPORTING);
    bg.setUserData(template);

    TransformGroup tg = new TransformGroup();
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    bg.addChild(tg);

    Color3f ambientColour = template.getColour();
    Material material = new Material(
      ambientColour, //ambientColor
      new Color3f(0.0F,0.0F,0.0F), //emissiveColor
      new Color3f(0.15F*ambientColour.x,0.15F*ambientColour.y,0.15F*ambientColour.z), //diffuseColor
      ambientColour, //specularColor
      128.0F //shininess
    );
    material.setLightingEnable(true);

    Appearance app = new Appearance();
    app.setMaterial(material);

    // Shape names, dimension order, scaling and material follow the same rules as
    // renderSubParticle.
    String shapeName = template.getShapeName();
    float[] dim = template.getShapeDimensions();

    // shapes are attached directly to the branch group
    if(shapeName.equals("sphere")) {
      bg.addChild(new Sphere(dim[0]*getInverseScale(),
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, app));
    } else if(shapeName.equals("cylinder")) {
      bg.addChild(new Cylinder(dim[0]*getInverseScale(),dim[1]*getInverseScale(),
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, app));
    } else if(shapeName.equals("cuboid")) {
      bg.addChild(new Box(dim[0]*getInverseScale(),
        dim[1]*getInverseScale(),
        dim[2]*getInverseScale(),
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING,
        app));
    }

    return bg;
  }

  /** Construct an appearance for rendering the given cluster */
  protected BranchGroup renderCluster(SimCluster cluster) {
    // Neither this group nor the one from renderObject sets ENABLE_PICK_REPORTING, so they do not
    // appear in Java3D pick paths, while bond, bond-site, sub-particle and template groups do.
    BranchGroup bg = new BranchGroup();
    bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    bg.setCapability(BranchGroup.ALLOW_DETACH);
    bg.setUserData(cluster);

    TransformGroup tg = new TransformGroup();
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    bg.addChild(tg);

    // Only the translation column (m03, m13, m23) is multiplied by the inverse scale, and the
    // rotation part is left unchanged. With an inverse scale of 1e9, m03 = 5e-9 becomes 5.
    Matrix4d matrix = cluster.getTransformationMatrix();
    matrix.m03 *= getInverseScale();
    matrix.m13 *= getInverseScale();
    matrix.m23 *= getInverseScale();
    tg.setTransform(new Transform3D(matrix));

    // Object groups sit under the cluster's transform, so each object's matrix applies inside the
    // cluster's frame, and each particle's matrix in turn applies inside its object's frame.
    SimObject[] objects = cluster.getObjects();
    for(int i=0; i<objects.length; i++) {
      tg.addChild(renderObject(objects[i]));
    }

    return bg;
  }

  /** Construct an appearance for rendering the given object */
  protected BranchGroup renderObject(SimObject object) {
    // Follows the same pattern as renderCluster one level down: the translation is scaled, then
    // each particle is rendered beneath the object's transform.
    BranchGroup bg = new BranchGroup();
    bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    bg.setCapability(BranchGroup.ALLOW_DETACH);
    bg.setUserData(object);

    TransformGroup tg = new TransformGroup();
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    bg.addChild(tg);

    Matrix4d matrix = object.getTransformationMatrix();
    matrix.m03 *= getInverseScale();
    matrix.m13 *= getInverseScale();
    matrix.m23 *= getInverseScale();
    tg.setTransform(new Transform3D(matrix));

    SimParticle[] particles = object.getParticles();
    for(int i=0; i<particles.length; i++) {
      tg.addChild(renderParticle(particles[i]));
    }

    return bg;
  }

  /**
   * This group lacks ALLOW_DETACH, so once live it leaves the scene only together with its object
   * or cluster branch. Shapes and materials follow renderSubParticle, but placement comes from the
   * particle's full matrix rather than a position and orientation, and the handler is not called.
   */
  protected BranchGroup renderParticle(SimParticle particle) {
    BranchGroup bg = new BranchGroup();
    bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    bg.setUserData(particle);

    TransformGroup tg = new TransformGroup();
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    bg.addChild(tg);

    // The translation is scaled the same way as in renderCluster.
    Matrix4d matrix = particle.getTransformationMatrix();
    matrix.m03 *= getInverseScale();
    matrix.m13 *= getInverseScale();
    matrix.m23 *= getInverseScale();
    tg.setTransform(new Transform3D(matrix));

    Color3f ambientColour = particle.getTemplate().getColour();
    Material material = new Material(
      ambientColour, //ambientColor
      new Color3f(0.0F,0.0F,0.0F), //emissiveColor
      new Color3f(0.15F*ambientColour.x,0.15F*ambientColour.y,0.15F*ambientColour.z), //diffuseColor
      ambientColour, //specularColor
      128.0F //shininess
    );
    material.setLightingEnable(true);

    Appearance app = new Appearance();
    app.setMaterial(material);

    String shapeName = particle.getTemplate().getShapeName();
    float[] dim = particle.getTemplate().getShapeDimensions();
    if(shapeName.equals("sphere")) {
      tg.addChild(new Sphere(dim[0]*getInverseScale(),
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, app));
    } else if(shapeName.equals("cylinder")) {
      tg.addChild(new Cylinder(dim[0]*getInverseScale(),dim[1]*getInverseScale(),
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, app));
    } else if(shapeName.equals("cuboid")) {
      tg.addChild(new Box(dim[0]*getInverseScale(),
        dim[1]*getInverseScale(),
        dim[2]*getInverseScale(),
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING,
        app));
    }

    return bg;
  }

  /** Construct a line for rendering the given bond */
  protected BranchGroup renderBond(SimBond bond) {
    BranchGroup bg = new BranchGroup();
    bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    bg.setCapability(BranchGroup.ALLOW_DETACH);
    bg.setCapability(BranchGroup.ENABLE_PICK_REPORTING);
    bg.setUserData(bond);

    // Only the translation is scaled. The triad length r = 0.25 is in scene units and stays the
    // same at any scale, while any rotation in the matrix turns the triad with it.
    Matrix4d matrix = bond.getTransformationMatrix();
    matrix.m03 *= getInverseScale();
    matrix.m13 *= getInverseScale();
    matrix.m23 *= getInverseScale();
    Transform3D t3d = new Transform3D(matrix);
    TransformGroup tg = new TransformGroup();
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);

    tg.setTransform(t3d);
    bg.addChild(tg);

    Appearance app;

    Color3f colour = new Color3f(1.0F, 1.0F, 1.0F);
    double r = 0.25;

    // Line widths are in pixels: the coloured positive axes are 3 wide and the white negative ones
    // are 2, so each positive half stands out.
    LineAttributes line_attr = new LineAttributes();
    line_attr.setLineWidth(3f);
    LineAttributes line_attr2 = new LineAttributes();
    line_attr2.setLineWidth(2f);

    // draw white lines from zero along the negative axes
    double[] coords = {
      0.0, 0.0, 0.0, -r, 0.0, 0.0,
      0.0, 0.0, 0.0, 0.0, -r, 0.0,
      0.0, 0.0, 0.0, 0.0, 0.0, -r
    };

    app = new Appearance();
    app.setColoringAttributes(new ColoringAttributes(colour, ColoringAttributes.SHADE_FLAT));
    app.setLineAttributes(line_attr2);

    LineArray negative_axes = new LineArray(coords.length, GeometryArray.COORDINATES);
    negative_axes.setCoordinates(0,coords);
    tg.addChild(new Shape3D(negative_axes, app));

    // draw red line from zero along the x-axis
    coords = new double[6];
    coords[0] = 0.0;
    coords[1] = 0.0;
    coords[2] = 0.0;
    coords[3] = r;
    coords[4] = 0.0;
    coords[5] = 0.0;

    app = new Appearance();
    app.setColoringAttributes(new ColoringAttributes(new Color3f(1.0F, 0.0F, 0.0F), ColoringAttributes.SHADE_FLAT));
    app.setLineAttributes(line_attr);

    LineArray xaxis = new LineArray(coords.length, GeometryArray.COORDINATES);
    xaxis.setCoordinates(0,coords);
    tg.addChild(new Shape3D(xaxis, app));

    // draw green line from zero along the y-axis
    coords = new double[6];
    coords[0] = 0.0;
    coords[1] = 0.0;
    coords[2] = 0.0;
    coords[3] = 0.0;
    coords[4] = r;
    coords[5] = 0.0;

    app = new Appearance();
    app.setColoringAttributes(new ColoringAttributes(new Color3f(0.0F, 1.0F, 0.0F), ColoringAttributes.SHADE_FLAT));
    app.setLineAttributes(line_attr);

    LineArray yaxis = new LineArray(coords.length, GeometryArray.COORDINATES);
    yaxis.setCoordinates(0,coords);
    tg.addChild(new Shape3D(yaxis, app));


    // draw blue line from zero along the z-axis
    coords = new double[6];
    coords[0] = 0.0;
    coords[1] = 0.0;
    coords[2] = 0.0;
    coords[3] = 0.0;
    coords[4] = 0.0;
    coords[5] = r;

    app = new Appearance();
    app.setColoringAttributes(new ColoringAttributes(new Color3f(0.0F, 0.0F, 1.0F), ColoringAttributes.SHADE_FLAT));
    app.setLineAttributes(line_attr);

    LineArray zaxis = new LineArray(coords.length, GeometryArray.COORDINATES);
    zaxis.setCoordinates(0,coords);
    tg.addChild(new Shape3D(zaxis, app));

    return bg;
  }


  /** Remove the geometries for the given cluster */
  protected void removeCluster(SimCluster cluster) {
    // Looks up the branch the panel keeps for this cluster and removes it. The render methods give
    // cluster and object groups ALLOW_DETACH, which Java3D needs before a live branch can be
    // detached.
    BranchGroup bg = panel.getGeometry(cluster);
    panel.removeGeometry(bg);
  }

  /** Remove the geometries for the given object */
  protected void removeObject(SimObject object) {
    // Works the same way as removeCluster, keyed by the object.
    BranchGroup bg = panel.getGeometry(object);
    panel.removeGeometry(bg);
  }

}
