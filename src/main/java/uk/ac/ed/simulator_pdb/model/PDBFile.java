/*
 * Collects atoms through addAtom, grouping them by amino acid id. It turns them into
 * SimSubParticle placements with generated SimParticleTemplates: one per atom, one per amino acid,
 * or one per K-means cluster of either. validate moves the atoms so the mass centre is the origin,
 * computes each amino acid's mass, centre and radius, then calls revalidate. revalidate rebuilds
 * template_hashmap, sub_particles and data_points from the current type and clustered flag. The
 * setters for these re-run revalidate and notify PDBListeners. addTo copies the result into a
 * TemplateFile.
 */
package uk.ac.ed.simulator_pdb.model;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.vecmath.Color3f;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

/**
 * This class represents PDB files.  It contains references to all the atoms,
 * amino acids, clusters and sub particles associated with this PDB file.
 *
 */
public class PDBFile {

    /** The list of clustering centres used in the K-means clustering algorithm.
     * Note: this list is only used during the clustering procedure and is
     * replaced each time clustering runs.
     */
    private List clusterCentres;

    /** The landscape that this PDB file is associated with. */
    protected SimLandscapeTemplate landscape;
    
   /** The type of this PDB file (atoms/amino acids). */
   protected int type;

   /** True if atoms/amino acids are clustered. */
   private boolean clustered;

   /**
    * The number of clusters to use. This is important as it's not always
    * obvious how many clusters there should be or a particular molecule.
    */
   protected int number_of_clusters;

   /**
    * This file.
    */
   protected File file;

   /**
    * The list of atoms.
    */
   protected ArrayList atoms;

   /**
    * The amino acids, keyed by amino acid id.
    */
   protected HashMap amino_acids;

   /**
    * The list of clusters of atoms/amino acids.  This is cleared and repopulated
    * each time clustering runs.
    */
   protected ArrayList clusters;

   /** 
    * The list of DataPoints to use for clustering. This is either a list 
    * of atoms or a list of amino acids depending upon the value of type. 
    */
   protected ArrayList data_points;

   /**
    * Only setScale assigns scale and half_scale, so half_scale always stays half of scale.
    */
   private double scale;
   private double half_scale;
   /**
    * Templates that revalidate generates, keyed by id; a later template with the same id replaces
    * the earlier one.
    */
   protected HashMap template_hashmap;
   /**
    * Placements rebuilt by each revalidate; getSubParticles and addTo read from here.
    */
   protected ArrayList sub_particles;
   protected ArrayList pdb_listeners;

   /**
    * Default value for the type of the PDB file: 
    * either PDBFile.AMINO_ACIDS or PDBFile.ATOMS.
    */
   public static final int DEFAULT_TYPE = PDBFile.ATOMS;

   /** 
    * The default value of whether clustering should be used. 
    */
   public static final boolean DEFAULT_CLUSTERED = false;

   /** 
    * The default number of clusters to use. 
    */
   public static final int DEFAULT_NUMBER_OF_CLUSTERS = 20;

   /**
    * The default colour used for clusters.
    */
   public static final Color3f DEFAULT_CLUSTER_COLOUR = 
       new Color3f(1.0f, 0.418f, 0.023f);

   /**
    * The default alpha used for clusters.
    */
   public static final float DEFAULT_CLUSTER_ALPHA = 0f;

   /**
    * The default colour used for amino acids.
    */
   public static final Color3f DEFAULT_AMINO_ACID_COLOUR = 
       new Color3f(0.023f, 0.754f, 1.0f);

   public static final double DEFAULT_SCALE = Constants.METRES_PER_ANGSTROM * 1000;
   /**
    * Values for type; revalidate builds nothing for any other value.
    */
   public static final int ATOMS = 0;
   public static final int AMINO_ACIDS = 1;

   /**
    * The lists must be created before setScale, which dispatches over pdb_listeners; no listener
    * can be registered yet, so the scale event reaches no one.
    */
   public PDBFile(File file) {
      this.file = file;
      atoms = new ArrayList();
      amino_acids = new HashMap();
      clusters = new ArrayList();
      sub_particles = new ArrayList();
      template_hashmap = new HashMap();
      data_points = new ArrayList();
      pdb_listeners = new ArrayList();

      type = DEFAULT_TYPE;
      clustered = DEFAULT_CLUSTERED;
      number_of_clusters = DEFAULT_NUMBER_OF_CLUSTERS;
      setScale(DEFAULT_SCALE);
   }

   public String toString() {
      return file.getName();
   }

   public String getName() {
      return file.getAbsolutePath();
   }

   /**
    * Strips the extension, e.g. "1abc.pdb" gives "1abc"; a name with no dot makes lastIndexOf
    * return -1 and substring throw StringIndexOutOfBoundsException.
    */
   public String getShortName() {
      return file.getName().substring(0,file.getName().lastIndexOf('.'));
   }
   
   /**
    * Fires scaleChanged even when the value is unchanged, unlike the other setters.
    */
   public void setScale(double new_scale)
   {
       scale = new_scale;
       half_scale = 0.5 * scale;
       fireScaleChangedEvent(scale);
   }

   public double getScale() {
       return scale;
   }

   public double getHalfScale() {
     return half_scale;
   }

   /**
    * Fires templateAdded even when an existing entry with the same id is replaced.
    */
   public void addTemplate(TemplateFileObject template)
   {
      template_hashmap.put(template.getId(), template);
      fireTemplateAddedEvent(template);
   }

   /**
    * Fires templateRemoved whether or not the id was present.
    */
   public void removeTemplate(TemplateFileObject template)
   {
      template_hashmap.remove(template.getId());
      fireTemplateRemovedEvent(template);
   }

   /**
    * The Atom keeps the caller's Vector3d itself, so initAtoms later shifts that same vector.
    * Amino acids are keyed by the id's string form and created on the first atom seen with that
    * id.
    */
   public void addAtom(SimParticleTemplate pt, Vector3d pos, int amino_acid_id)
   {
      Atom atom = new Atom(pt, pos);
      atoms.add(atom);
      AminoAcid aa = (AminoAcid)amino_acids.get(String.valueOf(amino_acid_id));
      if (aa==null) {
         aa = new AminoAcid(amino_acid_id);
         amino_acids.put(String.valueOf(amino_acid_id), aa);
      }
      aa.addAtom(atom);
   }

   public void setLandscape(SimLandscapeTemplate landscape) {
      this.landscape = landscape;
   }

   public SimLandscapeTemplate getLandscape() {
      return landscape;
   }

    public int getType() {
      return type;
   }

    /**
     * Any int is accepted; revalidate runs before the event so listeners see the rebuilt
     * sub-particles.
     */
    public void setType(int new_type) {
      if (type!=new_type) {
         type = new_type;
         revalidate();
         System.out.println("end revalidate");
         this.firePDBFileEvent(this);
      }
    }

   public boolean isClustered() {
      return clustered;
   }

    public void setClustered(boolean new_clustered) {
      if (clustered!=new_clustered) {
         clustered = new_clustered;
         revalidate();
         this.firePDBFileEvent(this);
      }
   }

    public int getNumberOfClusters() {
      return number_of_clusters;
   }

    /**
     * Used only when clustered, where zero or a negative value makes rand.nextInt in
     * addClustersKMeans throw IllegalArgumentException.
     */
    public void setNumberOfClusters(int new_number_of_clusters) {
      if (number_of_clusters!=new_number_of_clusters) {
         number_of_clusters = new_number_of_clusters;
         revalidate();
         this.firePDBFileEvent(this);
      }
   }

      /**
       * Returns a new array of the placements from the last revalidate; the SimSubParticle objects
       * are shared.
       */
      public SimSubParticle[] getSubParticles() {
         return (SimSubParticle[])sub_particles.toArray(new SimSubParticle[0]);
      }

   /**
    * Adds one SimObjectTemplate named by getShortName holding the current sub-particles, then each
    * generated template. In atom mode without clustering nothing is generated, so the atoms' own
    * templates are not added.
    */
   public void addTo(TemplateFile file) {

      SimObjectTemplate object = new SimObjectTemplate(this.getShortName());
      for (int i=0;i<sub_particles.size();i++) {
         object.addSubParticle((SimSubParticle)sub_particles.get(i));
      }
      file.addTemplateFileObject(object);
      Iterator i = template_hashmap.values().iterator();
      while (i.hasNext()) {
        file.addTemplateFileObject((SimParticleTemplate)i.next());
      }
   }

   /**
    * Call after all atoms are added; amino acid positions are only set here, so revalidate in
    * AMINO_ACIDS mode before validate builds placements with null positions.
    */
   public void validate() {
      initAtoms();
      initAminoAcids();
      revalidate();
   }

   /**
    * Clearing template_hashmap fires no templateRemoved events, while each regenerated template
    * fires templateAdded.
    */
   public void revalidate() {
      template_hashmap.clear();
      sub_particles.clear();
      data_points.clear();

      if (type==ATOMS) {
         if (isClustered()) {
            // Atoms and amino acids both implement DataPoint, so the clustering code handles
            // either mode.
            data_points.addAll(atoms);
            addClustersKMeans();
         } else {
            addAtomSubParticles();
         }
      } else if (type==AMINO_ACIDS) {
         if (isClustered()) {
            data_points.addAll(amino_acids.values());
            addClustersKMeans();
         } else {
            addAminoAcidSubParticles();
         }
      }
   }



   /**
    * Events for scale changes, for type/cluster setting changes after rebuilding, and for
    * generated templates added or removed.
    */
   public static interface PDBListener {
      public void scaleChanged(PDBEvent evt);
      public void pdbFileChanged(PDBEvent evt);
      public void templateAdded(PDBEvent evt);
      public void templateRemoved(PDBEvent evt);
   }

   /**
    * No-op implementations, so a listener can override only the calls it needs.
    */
   public static class PDBAdapter implements PDBListener {
      public void scaleChanged(PDBEvent evt) {
      }
      public void pdbFileChanged(PDBEvent evt) {
      }
      public void templateAdded(PDBEvent evt) {
      }
      public void templateRemoved(PDBEvent evt) {
      }
   }

      /**
       * Each constructor fills one payload; the others stay 0 or null, so read only the one
       * matching the listener call.
       */
      public static class PDBEvent extends EventObject {
            private double scale;
            private PDBFile pdb_file;
            private TemplateFileObject template_file_object;

            public PDBEvent(Object source, double scale_in) {
               super(source);
               scale = scale_in;
            }

            public PDBEvent(Object source, PDBFile pdb_file_in) {
               super(source);
               pdb_file = pdb_file_in;
            }

            public PDBEvent(Object source, TemplateFileObject template_file_object_in)
            {
               super(source);
               template_file_object = template_file_object_in;
            }

            public double getScale() {
               return scale;
            }

            public PDBFile getPDBFile() {
               return pdb_file;
            }

            public TemplateFileObject getTemplate() {
               return template_file_object;
            }
         }


   public void addPDBFileListener(PDBListener l) {
      pdb_listeners.add(l);
   }

   public void removePDBFileListener(PDBListener l) {
      pdb_listeners.remove(l);
   }

   /**
    * Listeners are called from an array copy, so they may register or unregister during dispatch.
    */
   private void firePDBFileEvent(PDBFile new_pdb_file) {
      PDBEvent evt = new PDBEvent(this, new_pdb_file);
      Object[] l = pdb_listeners.toArray();
      for (int i=0;i< l.length;i++) {
          System.out.println("listener = "+l[i]);
           ((PDBListener)l[i]).pdbFileChanged(evt);
      }
   }

      private void fireTemplateAddedEvent(TemplateFileObject template) {
         PDBEvent evt = new PDBEvent(this, template);
         Object[] l = pdb_listeners.toArray();
         for (int i=0;i< l.length;i++) {
            ((PDBListener)l[i]).templateAdded(evt);
         }
      }

      private void fireTemplateRemovedEvent(TemplateFileObject template) {
         PDBEvent evt = new PDBEvent(this, template);
         Object[] l = pdb_listeners.toArray();
         for (int i=0;i< l.length;i++) {
            ((PDBListener)l[i]).templateRemoved(evt);
         }
      }

     private void fireScaleChangedEvent(double new_scale) {
         PDBEvent evt = new PDBEvent(this, new_scale);
         Object[] l = pdb_listeners.toArray();
         for (int i=0;i< l.length;i++) {
              ((PDBListener)l[i]).scaleChanged(evt);
         }
     }

   /**
    * Mass-weighted centre: atoms of mass 1 at x=0 and mass 3 at x=4 give (0+12)/4 = 3, and
    * shifting by -3 moves them to -3 and 1. If the atoms' total mass is zero, the division gives
    * NaN and every position becomes NaN.
    */
   private void initAtoms() {
      double x = 0, y = 0, z = 0, mass_total = 0;

      for (int i=0;i<atoms.size();i++) {
         Atom atom = (Atom)atoms.get(i);
         Vector3d pos = atom.getPosition();
         double a = atom.getParticleTemplate().getMass();
         x += a * pos.x;
         y += a * pos.y;
         z += a * pos.z;
         mass_total += a;
      }

      // Negated so it can be added directly to each position below.
      Vector3d cofm = new Vector3d(-(x/mass_total),-(y/mass_total),-(z/mass_total));

      for (int i=0;i<atoms.size();i++) {
         Vector3d pos = ((Atom)atoms.get(i)).getPosition();
         pos.x += cofm.x;
         pos.y += cofm.y;
         pos.z += cofm.z;
      }
   }

   /**
    * Runs after initAtoms, so centres are in the recentred frame. The radius is the mean of the
    * three bounding-box extents, e.g. extents 3, 6 and 9 give 6. Each position is a new vector,
    * not shared with any atom.
    */
   private void initAminoAcids() {
      // get amino acid positions
      String[] key_array = (String[])amino_acids.keySet().toArray(new String[0]);
      for (int i=0;i<key_array.length;i++) {
         double x = 0,y = 0,z = 0,mass_total = 0;
         // Starting bounds at ±Float.MAX_VALUE lets the first atom set every bound.
         double largest_x = - Float.MAX_VALUE;
         double largest_y = - Float.MAX_VALUE;
         double largest_z = - Float.MAX_VALUE;
         double smallest_x = Float.MAX_VALUE;
         double smallest_y = Float.MAX_VALUE;
         double smallest_z = Float.MAX_VALUE;
         AminoAcid aa = (AminoAcid)amino_acids.get(key_array[i]);
         // This local array hides the atoms field; it holds only this amino acid's atoms.
         Atom[] atoms = aa.getAtoms();
         for (int j=0;j<atoms.length;j++) {
            Atom atom = atoms[j];
            double a = atom.getParticleTemplate().getMass();
            mass_total += a;
            Vector3d pos = atom.getPosition();
            x += a * pos.x;
            y += a * pos.y;
            z += a * pos.z;
            if (pos.x>largest_x) {
               largest_x = pos.x;
            }
            if (pos.y>largest_y) {
               largest_y = pos.y;
            }
            if (pos.z>largest_z) {
               largest_z = pos.z;
            }
            if (pos.x<smallest_x) {
               smallest_x = pos.x;
            }
            if (pos.y<smallest_y) {
               smallest_y = pos.y;
            }
            if (pos.z<smallest_z) {
               smallest_z = pos.z;
            }
         }

         aa.setMass(mass_total);
         // A total mass of zero gives a NaN position.
         aa.setPosition(new Vector3d(x/mass_total,y/mass_total,z/mass_total));
         aa.setRadius((float)((largest_x - smallest_x)+
               (largest_y - smallest_y)+
               (largest_z - smallest_z))/3);
      }
   }

   /**
    * Each placement reuses the atom's own template and position vector; Quat4d(0,0,0,1) is the
    * identity rotation.
    */
   private void addAtomSubParticles() {
      for (int i=0;i<atoms.size();i++) {
         Atom atom = (Atom)atoms.get(i);
         SimSubParticle sub_particle = new SimSubParticle(atom.getParticleTemplate(), atom.getPosition(), new Quat4d(0,0,0,1));
         sub_particles.add(sub_particle);
      }
   }

   /**
    * One sphere template per amino acid, named like "1abc_AA_12". HashMap key order is
    * unspecified, so placements are not sorted by id.
    */
   private void addAminoAcidSubParticles() {
      String[] key_array = (String[])amino_acids.keySet().toArray(new String[0]);
      for (int i=0;i<key_array.length;i++) {
         AminoAcid aa = (AminoAcid)amino_acids.get(key_array[i]);

         SimParticleTemplate pt = new SimParticleTemplate(getShortName()+"_AA_"+aa.getAminoAcidId());
         pt.setMass(aa.getMass());
         pt.setColour(DEFAULT_AMINO_ACID_COLOUR);
         pt.setShape("sphere",new float[] {(float)aa.getRadius()});
         addTemplate(pt);
         SimSubParticle sub_particle = new SimSubParticle(pt, aa.getPosition(), new Quat4d(0,0,0,1));

         sub_particles.add(sub_particle);
      }
   }

   /**
    * Runs K-means over data_points, alternating assignment and recentring until no centre moves,
    * then makes a Cluster, template and placement from each centre.
    */
   private void addClustersKMeans() {

      clusterCentres = new ArrayList();

      int i, j, number_of_centres = 0, seed;
      Vector3d p;
      // pick start points

      Random rand = new Random();
      // Starting centres are evenly spaced through data_points from a random offset, wrapping
      // past the end. Example: 100 points, 20 clusters and seed 7 give a step of 5 and indices 12,
      // 17, …, 97, 2, 7. With fewer points than clusters the step is 0 and centres share points.
      seed = rand.nextInt (number_of_clusters);

      int inc = data_points.size() / number_of_clusters;
      for (i = 0; i < number_of_clusters; i++) {
         seed += inc;
         // With no data points this is % 0, which throws ArithmeticException.
         seed %= data_points.size();
         // The centre starts out sharing the data point's vector, but repositionCentre only ever
         // replaces it with a new vector, so the point is never moved.
         p = ((DataPoint)data_points.get (seed)).getPosition ();
         clusterCentres.add (new ClusterCentre (p));
         number_of_centres++;
      }

      // Assignment must come first so every centre has members before the first recentring; the
      // loop stops when a pass moves no centre.
      assignParticles ();
      while (repositionCentres ()) {
         assignParticles ();
      }

      // A centre left with no members still gives a cluster, with mass 0 and radius 0 at its seed
      // position.
      clusters.clear();
      for (i = 0; i < number_of_centres; i++) {
         ClusterCentre tmpCentre = (ClusterCentre) clusterCentres.get (i);
         Vector3d a = tmpCentre.getPosition ();
         List b = tmpCentre.getDataPoints ();
         DataPoint tmpParticle = null;
         Vector3d c = null;
         double d, det = 0, detn, mass = 0;
         Vector3d delta = new Vector3d();
         double radius = 0;
         // The radius is the distance to the farthest member plus that member's own radius.
         // Example: farthest at 5 with radius 1.5 gives 6.5. The first member always counts, even
         // at distance 0.
         for (j = 0; j < b.size (); j++) {
            tmpParticle = (DataPoint) b.get (j);
            c = tmpParticle.getPosition ();
            delta.x = a.x - c.x;
            delta.y = a.y - c.y;
            delta.z = a.z - c.z;
            d = delta.length();
            if (d > det || j == 0) {
               det = d;
               radius = tmpParticle.getRadius ();
            }

            // Cluster mass is the sum of its members' masses.
            mass += tmpParticle.getMass ();
         }
         detn = det + radius;

         clusters.add(new Cluster (a, mass, (float)detn));
      }

      for (i=0;i<clusters.size();i++) {
         Cluster cluster = (Cluster)clusters.get(i);

         // Named by cluster index, e.g. "1abc_C_3", so ids are unique within one run.
         SimParticleTemplate pt = new SimParticleTemplate(getShortName()+"_C_"+i);
         pt.setMass(cluster.getMass());
         pt.setColour(DEFAULT_CLUSTER_COLOUR);
         pt.setAlpha(DEFAULT_CLUSTER_ALPHA);
         pt.setShape("sphere",new float[] {(float)cluster.getRadius()});
         addTemplate(pt);

         SimSubParticle sub_particle = new SimSubParticle(pt, cluster.getPosition(), new Quat4d(0,0,0,1));
         sub_particles.add(sub_particle);
      }
   }

   /**
    * Every centre is recomputed each pass; the loop does not stop at the first one that moves.
    */
   private boolean repositionCentres () {
      boolean change = false;
      for (int i = 0; i < clusterCentres.size (); i++) {
         if (((ClusterCentre) clusterCentres.get (i)).repositionCentre ()) {
            change = true;
         }
      }
      return change;
   }

   /**
    * Comparing squared distances gives the same nearest centre as true distances. The strict <
    * sends ties to the earliest centre. If no squared distance is below Float.MAX_VALUE, for
    * example with NaN positions, centreOfPoint stays null and the call throws
    * NullPointerException.
    */
   private void assignParticles () {
      ClusterCentre centreOfPoint, centreOfList;
      DataPoint dataPoint;
      Vector3d a, b;
      double sum, det, detm;

      // clear down old stuff
      for (int i = 0; i < clusterCentres.size (); i++) {
         ((ClusterCentre) clusterCentres.get (i)).clearDataPoints ();
      }

      for (int i = 0; i < data_points.size (); i++) {
         dataPoint = (DataPoint) data_points.get (i);
         detm = Float.MAX_VALUE;
         a = dataPoint.getPosition ();
         centreOfPoint = null;
         for (int j = 0; j < clusterCentres.size (); j++) {
            centreOfList = (ClusterCentre) clusterCentres.get (j);
            b = centreOfList.getPosition ();
            sum = a.x - b.x;
            det = sum * sum;
            sum = a.y - b.y;
            det += sum * sum;
            sum = a.z - b.z;
            det += sum * sum;

            if (det < detm) {
               centreOfPoint = centreOfList;
               detm = det;
            }
         }
         centreOfPoint.addDataPoint (dataPoint);
      }
   }

   /**
    * A K-means centre and its members from the latest assignParticles pass.
    */
   private class ClusterCentre {
      private Vector3d position;
      private List dataPoints;

      private ClusterCentre (Vector3d pos) {
         this.position = pos;
         dataPoints = new ArrayList ();
      }

      private void addDataPoint (DataPoint dataPoint) {
         dataPoints.add (dataPoint);
      }

      private void clearDataPoints () {
         dataPoints.clear ();
      }

      private List getDataPoints () {
         return dataPoints;
      }

      /**
       * Moves the centre to the unweighted mean of its members, unlike the mass-weighted centres
       * used elsewhere; members at (0,0,0) and (2,4,0) give (1,2,0). Vector3d.equals compares
       * exactly, so convergence needs an exact repeat of the position.
       */
      private boolean repositionCentre () {
         boolean ret = false;
         // an empty centre keeps its position
         if (dataPoints.size () == 0) {
            return ret;
         }
         Vector3d temp = new Vector3d();
         double x = 0;
         double y = 0;
         double z = 0;
         DataPoint dataPoint;
         for (int i = 0; i < dataPoints.size (); i++) {
            dataPoint = (DataPoint) dataPoints.get (i);
            Vector3d pos = dataPoint.getPosition ();
            x += pos.x;
            y += pos.y;
            z += pos.z;
         }
         temp.x = x / dataPoints.size ();
         temp.y = y / dataPoints.size ();
         temp.z = z / dataPoints.size ();
         if (!temp.equals (position)) {
            position = temp;
            ret = true;
         }
         return ret;
      }

      private Vector3d getPosition () {
         return position;
      }
   }

/**
 * Shared view of atoms and amino acids so clustering handles either.
 */
public interface DataPoint {
   public Vector3d getPosition();
   public double getRadius();
   public double getMass();
}

   /**
    * Position stays null and mass and radius stay 0 until initAminoAcids sets them.
    */
   public class AminoAcid implements DataPoint {
      protected Vector3d position;
      protected double mass;
      protected float radius;
      private ArrayList atoms;
      private int id;

      public AminoAcid(int id) {
         this.id = id;
         atoms = new ArrayList();
      }

      /**
       * Returns a new array; the Atom objects are shared.
       */
      public Atom[] getAtoms() {
         return (Atom[])atoms.toArray(new Atom[0]);
      }

      public int getAminoAcidId() {
         return id;
      }

      public void addAtom(Atom atom) {
         atoms.add(atom);
      }

      public Vector3d getPosition()
      {
         return position;
      }

      public void setPosition(Vector3d position_in)
      {
         position = position_in;
      }

      public double getMass()
      {
         return mass;
      }

      public void setMass(double mass_in)
      {
         mass = mass_in;
      }

      public double getRadius()
      {
         return radius;
      }

      public void setRadius(float radius_in)
      {
         radius = radius_in;
      }
   }

   /**
    * Mass and radius come from the shared particle template, so changing the template changes
    * every atom that uses it.
    */
   public class Atom implements DataPoint {
      private SimParticleTemplate particle_template;
      private Vector3d position;

      public Atom(SimParticleTemplate particle_template_in, Vector3d position_in)
      {
         particle_template = particle_template_in;
         position = position_in;
      }

      public SimParticleTemplate getParticleTemplate() {
         return particle_template;
      }

      public double getRadius() {
         return particle_template.getRadius();
      }

      public double getMass() {
         return particle_template.getMass();
      }

      public Vector3d getPosition() {
         return position;
      }
   }

   /**
    * A finished K-means cluster: centre position, total member mass, and a radius that includes
    * the farthest member's own radius.
    */
   public class Cluster {
      protected Vector3d position;
      protected double mass;
      protected float radius;

      public Cluster(Vector3d position_in, double mass_in, float radius_in) {
         position = position_in;
         mass = mass_in;
         radius = radius_in;
      }

      public Vector3d getPosition() {
         return position;
      }

      public void setPosition(Vector3d position_in) {
         position = position_in;
      }

      public double getMass() {
         return mass;
      }

      public void setMass(double mass_in) {
         mass = mass_in;
      }

      public double getRadius() {
         return radius;
      }

      public void setRadius(float radius_in) {
         radius = radius_in;
      }
   }
}
