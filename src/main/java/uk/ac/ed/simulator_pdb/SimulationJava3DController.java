package uk.ac.ed.simulator_pdb;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import uk.ac.ed.java3d_handler.Java3DDebug;
import uk.ac.ed.simulator_pdb.model.Constants;
import uk.ac.ed.simulator_pdb.model.Model;
import uk.ac.ed.simulator_pdb.model.SimBond;
import uk.ac.ed.simulator_pdb.model.SimCluster;
import uk.ac.ed.simulator_pdb.model.SimLandscapeTemplate;
import uk.ac.ed.simulator_pdb.model.SimObject;
import uk.ac.ed.simulator_pdb.model.SimObjectTemplate;
import uk.ac.ed.simulator_pdb.model.SimParticle;
import uk.ac.ed.simulator_pdb.model.SimulatorModel;
import uk.ac.ed.simulator_pdb.model.TemplateFile;

/**
 * The controller for the simulator.
 * An implimentation of the Metropolis Monte Carlo method.
 * */
public class SimulationJava3DController extends Java3DController {

	/**
	 * This is the half-width of the axis-aligned box searched around each new particle position in
	 * the two-cluster collide. A third-party particle whose indexed centre is farther than this on
	 * any axis is never tested, whatever the radii.
	 */
	public static final double MAX_COLLISION_DIST = 1.2e-9;
	/**
	 * This is the half-width of the box in which bond partners are looked for by
	 * checkForBondUpdates.
	 */
	public static final double MAX_BOND_DIST = 1.0e-8;
	/**
	 * The float literal widens to 0.4000000059604645, not exactly 0.4. Each indexed bond is
	 * examined with this chance per update, so with 10 bonds about 4 are checked on average.
	 */
	public static final double PROBABILITY_OF_BOND_UPDATE = 0.4f;

	private Random rand = new Random();
	private double water_viscosity;
	private double temperature;
	/**
	 * This is added to the uniform draw in the acceptance test. At 0 the test is plain Metropolis.
	 * With a positive old energy, a value of 1 or more means no uphill move is ever accepted,
	 * since the exponential is then below 1.
	 */
	private double acceptance_factor;

	/**
	 * Field initialisers run after super(model, view) returns and before the constructor body. So
	 * model is set when these two constructors register their listeners, and both register before
	 * the controller's own listener at initModelEventHandler.
	 */
	private ParticlePositions particle_positions = new ParticlePositions();
	private BondPositions bond_positions = new BondPositions();

	/**
	 * Constuctor. Initalises the controller.
	 *
	 * @param model The model controlled by this controller.
	 * @param view  The view controlled by this controller.
	 */
	public SimulationJava3DController(Model model, Java3DView view) {

		super(model, view);

		// 1.0e-3f widens to about 0.0010000000474974513; 300.0f widens exactly. Both are SI
		// values: Pa·s and kelvin.
		water_viscosity = 1.0e-3f;
		temperature = 300.0f;
		acceptance_factor = 0.0f;

		initModelEventHandler();
	}

	/**
	 * Run a simulation step
	 * Take a Monte Carlo step for each cluster in the simulation.
	 */
	public synchronized void update(){

		//test for movements
		SimCluster[] clusters = model.getSimulation().getClusters();
		// A random starting cluster, wrapped with modulo, means no cluster is always moved first.
		// Each accepted move is visible to the collision checks of the clusters moved after it.
		// With no clusters nothing moves, since nextInt(0) would throw, and only the time passes.
		int start = clusters.length > 0 ? rand.nextInt(clusters.length) : 0;
		for(int i=0; i<clusters.length; i++){
			// With 4 clusters and start 2, the order is 2, 3, 0, 1.
			moveCluster(clusters[ (i + start) % clusters.length ]);
		}

		//test for state changes
		for(int i=0; i<clusters.length; i++){
			// State changes run after all moves, in plain array order, over the array fetched
			// before the moves. Clusters created by splits during this pass are not visited until
			// the next update.
			SimCluster cluster = clusters[i];
			SimObject[] obj = cluster.getObjects();
			for(int j=0; j<obj.length; j++){
				SimObject simObject = obj[j];
				String state = simObject.getNextState();
				if( state != null){
					//get template
					changeState(simObject, state);
				}
			}
		}

		//sort out bonds
		SimBond[] all_bonds = bond_positions.getBonds();
		// The guard is needed because nextInt(0) throws when no bond is indexed. getBonds returns
		// a fresh array, so bonds broken or merged inside the loop are still visited from this
		// snapshot.
		if(all_bonds.length>0){
			start = rand.nextInt(all_bonds.length);
			for(int i=0; i<all_bonds.length; i++){
				if(rand.nextDouble() < PROBABILITY_OF_BOND_UPDATE){
					checkForBondUpdates( all_bonds[(i+start) % all_bonds.length] );
				}
			}
		}

		//update elapsed time
		model.getSimulation().updateElapsedTime();
	}

	/**
	 * All connected bonds of the object are broken and their clusters split first. Then the
	 * object's bond and particle entries are dropped from the indices, and the template is
	 * swapped. Finally its cluster is removed and added again, so the clusterRemoved and
	 * clusterAdded listeners in this file rebuild index entries, displacement and energy.
	 */
	private void changeState(SimObject simObject, String state) {

		//get template of new state
		SimObjectTemplate nextTemplate = null;
		TemplateFile[] templates = model.getTemplates().getTempateFiles();
		for (int k = 0; k < templates.length && nextTemplate == null; k++) {
			nextTemplate = templates[k].getSimObjectTemplate( state );
		}

		//get connected bonds of said object
		SimBond[] bonds = simObject.getBonds();
		for (int k = 0; k < bonds.length; k++) {
			SimBond bond = bonds[k];

			SimBond broken_bond;
			// Only bonds that have a partner are broken. The partner is read before breakBond
			// because the link is taken from bond itself.
			if(bond.getConnectedBond() != null){
				broken_bond = bond.getConnectedBond();
				bond.breakBond();
				model.getSimulation().splitClusterAt(bond, broken_bond);
			}
		}

		// Removal happens while the object still has its old template, so the entries removed
		// belong to the old bonds and particles.
		bond_positions.removeBondPositions(simObject);
		particle_positions.removeParticlePositions(simObject);
		//change state
		simObject.setTemplate(nextTemplate);

		SimCluster cluster = simObject.getCluster();
		model.getSimulation().removeCluster(cluster);
		model.getSimulation().addCluster(cluster);
	}

	/**
	 * Setup the event handlers for the java 3D model.
	 */
	protected void initModelEventHandler() {

		model.getSimulation().addSimulationListener(new SimulatorModel.SimulationAdapter() {

					/**
         * Run by the simulator engine, used to start and stop the simulation.
         */
        public void simualtionStateChanged(SimulatorModel.SimulationEvent e) {

            //running
            if(e.getNewSimulationState() == SimulatorModel.SIMULATION_PLAYING){

							//play
							Thread simulation = new Thread(){

								private long current_time;
								
								// The first frame's delay counts from the thread's creation.
								{
									current_time = System.currentTimeMillis();
								}
								
								public void run(){
									// The state is re-read on every pass. Leaving the playing state
									// ends the thread after the update in progress finishes.
									while(model.getSimulation().getState() == SimulatorModel.SIMULATION_PLAYING){
										update();
										// The delay counts the time update took: a frame delay of
										// 50 ms and an update of 20 ms give a 30 ms sleep. If
										// update ran longer than the delay, there is no sleep.
										long wait_time = model.getSimulation().getFrameDelay() -
												(System.currentTimeMillis() - current_time);
										if(wait_time > 0){
											try{
												Thread.sleep(wait_time);
											}catch(InterruptedException ex){}
										}
										current_time = System.currentTimeMillis();
									}
								}
							};
							// A new thread is started each time the event reports the playing state.
							simulation.start();
            }

						//single step, then pause
						if(e.getNewSimulationState() == SimulatorModel.SIMULATION_STEP){
							// The single step runs update on the thread that fired the event.
							// update is synchronized, so it cannot overlap a running loop.
							update();
							model.getSimulation().setState(SimulatorModel.SIMULATION_PAUSED);
						}
        }

				public void simualtionTimeStepChanged(SimulatorModel.SimulationEvent e){

					//update displacement of existing clusters
					SimCluster[] clusters = model.getSimulation().getClusters();
					for(int i=0; i<clusters.length; i++){
						SimCluster cluster = clusters[i];
						// Stokes drag 6πηr feeds D = kT/drag, and each axis gets an rms step of
						// sqrt(2·D·dt). With r = 1e-9 m, η = 1e-3, T = 300 and k ≈ 1.38e-23: drag
						// ≈ 1.885e-11, D ≈ 2.2e-10 m²/s, and a dt of 1e-6 s gives about 2.1e-8 m.
						double drag_coefficient = 6*Math.PI*water_viscosity*cluster.getRadius();
						double diffusion_coefficient = Constants.BOLTZMANN_CONSTANT*temperature /
								drag_coefficient;
						// The displacement scales with sqrt(dt), so quadrupling the time step
						// doubles every cluster's step.
						double displacment = Math.sqrt(2 * diffusion_coefficient * e.getNewValue());
						cluster.setDisplacment(displacment);
					}
				}

				public void simualtionFrameDelayChanged(SimulatorModel.SimulationEvent e){}

				public void clusterAdded(SimulatorModel.SimulationEvent e){

							//setup clusters displacement
							SimCluster cluster = e.getCluster();
							// Same formula as the time-step handler, but using the simulation's
							// current time step.
							double drag_coefficient = 6*Math.PI*water_viscosity*cluster.getRadius();
							double diffusion_coefficient = Constants.BOLTZMANN_CONSTANT*temperature /
									drag_coefficient;
							double displacment = Math.sqrt(2 * diffusion_coefficient *
									model.getSimulation().getTimeStep());
							cluster.setDisplacment(displacment);
							// The baseline energy is taken at the cluster's current matrix so the
							// first Metropolis comparison in moveCluster has an old value.
							cluster.setEnergy(getClusterEnergy(cluster, cluster.getTransformationMatrix()));
				}
		});
	}

	/**
	 * Move a cluster.
	 * Takes a cluster and moves/rotates it in a random direction.
	 * @param cluster - The cluster to be moved.
	 * @return true if the cluster was moved, false if the cluster was not moved.
	 */
	protected boolean moveCluster(SimCluster cluster) {

		//create transformation matrix (translation)
		//get displacment
		double rms_displacement = cluster.getDisplacment();
		//set up rms_trans * random_gaussian vector
		Vector3d displacement = new Vector3d(rms_displacement*rand.nextGaussian(),
				rms_displacement*rand.nextGaussian(),
				rms_displacement*rand.nextGaussian());
		//get centre of mass of cluster
		Vector3d centre_of_mass = cluster.getCentreOfMass();
		//create new centre of mass for cluster (relative to origin)
		Vector3d new_centre_of_mass = new Vector3d(displacement.x + centre_of_mass.x,
				displacement.y + centre_of_mass.y,
				displacement.z + centre_of_mass.z);

		//create rotation matrix
		//set up a random rotation axis
		Vector3d object_rotation_axis = new Vector3d(rand.nextDouble() - 0.5,
				rand.nextDouble() -  0.5,
				rand.nextDouble() -  0.5);
		//normalise rotation
		object_rotation_axis.normalize();
		//calculate rotation angle from rms_trans/(cluster_radius*2*PI/360)*rand_gauss(0,pi/180)
		double rotion_factor = 360 * rms_displacement/(2*Math.PI*cluster.getRadius())
				*(rand.nextGaussian()*Math.PI/180.0);
		//create the rotation matrix
		AxisAngle4d rotation = new AxisAngle4d(object_rotation_axis, rotion_factor);
		// The angle works out to rms/radius times a N(0,1) draw in radians, because 360/(2π)·π/180
		// = 1. An rms of 2e-9 with a radius of 1e-8 gives 0.2 rad, about 11.5°, per unit draw.
		// set(AxisAngle4d) replaces the whole matrix with the rotation and a zero translation, so
		// the identity copy here is overwritten.
		Matrix4d rotation_matrix = new Matrix4d(Constants.IDENTITY_4D);
		rotation_matrix.set(rotation);

		//multiee the rotation and trnslation matrix togeather to get the total transform for
		//the cluster
		Matrix4d new_transformation_matrix = cluster.getTransformationMatrix(); //get copy of new
		// Multiplying on the right applies the rotation in the cluster's own frame, about its
		// origin. The translation column is left alone until the next line.
		new_transformation_matrix.mul(rotation_matrix); //rotate from centre of object
		// The translation is overwritten with the centre of mass plus the N(0, rms) offset on each
		// axis; it is not added to the previous translation.
		new_transformation_matrix.setTranslation(new_centre_of_mass); //translate

		//constrain to landscape
		constrain(cluster, new_transformation_matrix);

		//calculate weight Wtest=(exp(-(E(New)-E(Old))/E(Old)))
		double old_enrgy = cluster.getEnergy();
		double new_energy = getClusterEnergy(cluster, new_transformation_matrix);

		// A move is accepted when the new energy is not higher, or when exp(-(Enew-Eold)/Eold)
		// beats a uniform draw plus acceptance_factor, and in both cases only if collide also
		// reports no collision. For example, old 2.0 and new 3.0 give exp(-0.5) ≈ 0.607, so with a
		// factor of 0 the move passes about 61% of the time. With an old energy of 0 any rise
		// gives exp(-∞) = 0 and is rejected. collide is evaluated only after the energy test
		// passes.
		if (!((new_energy <= old_enrgy) ||
				(Math.exp(-(new_energy - old_enrgy) / old_enrgy)) >  rand.nextDouble() + acceptance_factor) ||
				collide(cluster, new_transformation_matrix)) {
			return false;
		} else {
				cluster.setTransformationMatrix(new_transformation_matrix);
				cluster.setEnergy(new_energy);
				model.getSimulation().setTransformationMatrix(cluster, new_transformation_matrix);
				return true;
		}
	}

	/**
	 * Takes a transformation matrix of a cluster, and alters it so that all particles fall within the landscape.
	 *
	 * @param cluster The cluster to constrain.
	 * @param new_transformation_matrix The transformation matrix of the cluster (cluster transformed into world space).
	 * @return True if the cluster was transformed, false if the cluster does not intersect with the landscape.
	 */
	protected boolean constrain(SimCluster cluster, Matrix4d new_transformation_matrix){

		//test all particles for any that are below the landscape
		boolean constrained = false;
		// The argument matrix is modified in place, and callers read the constrained transform
		// from it. The copy is only a working value between particles.
		Matrix4d new_cluster_matrix = new Matrix4d(new_transformation_matrix);
		SimObject[] objects = cluster.getObjects();
		for(int i=0; i<objects.length; i++){
			Matrix4d object_matrix = objects[i].getTransformationMatrix();
			Matrix4d new_object_to_world_matrix = new Matrix4d(new_cluster_matrix);
			new_object_to_world_matrix.mul(object_matrix);
			SimParticle[] particles = objects[i].getParticles();
			for(int j=0; j<particles.length; j++){
				// Particles whose template has no landscape are neither constrained nor counted in
				// energy.
				SimLandscapeTemplate landscape = particles[j].getTemplate().getLandscape();
				if(landscape != null){

					//need particles current position
					Matrix4d particle_matrix = particles[j].getTransformationMatrix();
					Matrix4d new_particle_to_world_matrix = new Matrix4d(new_object_to_world_matrix);
					new_particle_to_world_matrix.mul(particle_matrix);
					// The previous world matrix comes from the particle index, so the particle
					// must already be indexed there.
					Matrix4d old_particle_to_world_matrix =
							particle_positions.getParticleToWorldMatrix(particles[j]);
					Matrix4d adjusted_particle_matrix =
							landscape.adjustTransformationMatrix(new_particle_to_world_matrix,
							                                     old_particle_to_world_matrix);
					// A null return means the landscape left this particle as it was.
					if(adjusted_particle_matrix != null){
						//constrain changes, need to convert matrix back to parent space
						constrained = true;
						// Since particle-to-world = C·O·P, the cluster matrix is recovered as C =
						// adjusted·P⁻¹·O⁻¹.
						Matrix4d adjusted_cluster_matrix = new Matrix4d(adjusted_particle_matrix);
						//particle converter
						adjusted_cluster_matrix.mul(particles[j].getInverseTransformationMatrix());
						//object converter
						adjusted_cluster_matrix.mul(objects[i].getInverseTransformationMatrix());
						//set teh revised cluster coordinates
						new_transformation_matrix.set( adjusted_cluster_matrix );
						//reset the temp variables to the new positions
						new_cluster_matrix = new Matrix4d(new_transformation_matrix);
						new_object_to_world_matrix = new Matrix4d(new_cluster_matrix);
						new_object_to_world_matrix.mul(object_matrix);
					}
				}
			}
		}
		// True if at least one particle was adjusted. Later particles are tested against the
		// revised cluster matrix.
		return constrained;
	}

	/**
	 * Return the cluster energy
	 *
	 * @param cluster The cluster to test.
	 * @param transformation_matrix The transformation matrix of the cluster (cluster transformed into world space).
	 * @return The sum of the landscape values at the positions of the cluster's particles.
	 */
	protected double getClusterEnergy(SimCluster cluster, Matrix4d transformation_matrix){

		// This is the sum of landscape values at each particle centre; orientation does not enter.
		// An empty cluster, or one with no landscape particles, scores 0. The matrix argument is
		// copied and not modified.
		double new_energy = 0.0;
		Matrix4d cluster_matrix = new Matrix4d(transformation_matrix);
		SimObject[] objects = cluster.getObjects();
		for(int i=0; i<objects.length; i++){
			Matrix4d object_matrix = objects[i].getTransformationMatrix();
			Matrix4d object_to_world_matrix = new Matrix4d(cluster_matrix);
			object_to_world_matrix.mul(object_matrix);
			SimParticle[] particles = objects[i].getParticles();
			for(int j=0; j<particles.length; j++){
				SimLandscapeTemplate landscape = particles[j].getTemplate().getLandscape();
				if(landscape != null){
					//need particles current position
					Matrix4d particle_matrix = particles[j].getTransformationMatrix();
					Matrix4d particle_to_world_matrix = new Matrix4d(object_to_world_matrix);
					particle_to_world_matrix.mul(particle_matrix);
					Vector3d particle_position = new Vector3d();
					particle_to_world_matrix.get(particle_position);
					new_energy += landscape.valueAt(particle_position);
				}
			}
		}
		return new_energy;
	}

	/**
	 * Test if a cluster can move to the specified position.
	 * First check if particles in any of the clusters particles are colliding with objects in the
	 * landscape. Then checks if the cluster collides with any other clusters.
	 *
	 * @param cluster The cluster to test.
	 * @param new_transformation_matrix The transformation matrix of the cluster (cluster transformed into world space).
	 * @return true if the cluster is colliding with the landscape or with another cluster.
	 *         false if this cluster does not collide
	 */
	protected boolean collide(SimCluster cluster, Matrix4d new_transformation_matrix){

		//start by checking collisions with landscape
		Hashtable new_particle_positions = particle_positions.getParticlePositions(cluster, new_transformation_matrix);
		// Every trial particle position must pass testPosition. The first failure counts as a
		// collision before any cluster is looked at.
		Enumeration new_positions = new_particle_positions.elements();

		while(new_positions.hasMoreElements()){
			if( !model.getSimulation().testPosition((Vector3d)new_positions.nextElement()) ){
				return true;
			}
		}

		// The cluster's translation column serves as the centre of its bounding sphere of radius
		// getRadius.
		Vector3d cluster_pos = new Vector3d();
		double cluster_radius = cluster.getRadius();
		new_transformation_matrix.get(cluster_pos);
		SimCluster[] clusters = model.getSimulation().getClusters();
		Vector3d nearby_cluster_pos = new Vector3d();

		for(int i=0; i<clusters.length; i++){
			SimCluster nearby_cluster = clusters[i];

			if(cluster == nearby_cluster){
				continue;
			}

			double nearby_cluster_radius = nearby_cluster.getRadius();
			nearby_cluster.getTransformationMatrix().get(nearby_cluster_pos);

			//check distance between clusters
			double squared_sum_of_radii = ((cluster_radius + nearby_cluster_radius)
			                               * (cluster_radius + nearby_cluster_radius));
			// Squared distances avoid a square root. Radii 3e-9 and 2e-9 give 2.5e-17; a
			// separation of 4e-9 gives 1.6e-17, so the pairwise test runs.
			double seperation_distance = model.getSimulation().getSquaredDistance(cluster_pos, nearby_cluster_pos);
			if (squared_sum_of_radii > seperation_distance) {
				//each of siblings particles to clusters particles
				SimParticle[] particles = cluster.getParticles();
				SimParticle[] nearby_particles = nearby_cluster.getParticles();
				for (int j = 0; j < particles.length; j++) {
					SimParticle particle = particles[j];
					for (int k = 0; k < nearby_particles.length; k++) {
						SimParticle nearby_particle = nearby_particles[k];
						Vector3d new_position = (Vector3d) new_particle_positions.get(particle);
						// Trial positions of this cluster are compared with the indexed current
						// positions of the other. This version needs no MAX_COLLISION_DIST box
						// because the sphere test gates it.
						if (collide(particle, new_position, nearby_particle, 
												particle_positions.
												getParticleCentreOfMass(nearby_particle))) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Test if a two cluster can both move to the specified position.
	 * First check if particles in any of the clusters particles are colliding with objects in the
	 * landscape. Then checks if the clusters collide with each other or with any other particles.
	 *
	 * @param cluster1 The first cluster to test.
	 * @param new_cluster1_transformation The transformation matrix of the first cluster (cluster transformed into world space).
	 * @param cluster2 The second cluster to test.
	 * @param new_cluster2_transformation The transformation matrix of the second cluster (cluster transformed into world space).
	 * @return true if either cluster is colliding with the landscape, the other cluster or any other particle.
	 *         false if neither cluster collides
	 */
	protected boolean collide(SimCluster cluster1, Matrix4d new_cluster1_transformation,
														SimCluster cluster2, Matrix4d new_cluster2_transformation){

		//start by checking collisions with landscape
		Hashtable cluster1_new_particle_positions = particle_positions.getParticlePositions(cluster1, new_cluster1_transformation);
		// Trial positions for both clusters are computed up front. Neither cluster's indexed
		// entries change here.
		Hashtable cluster2_new_particle_positions = particle_positions.getParticlePositions(cluster2, new_cluster2_transformation);
		Enumeration cluster1_new_positions = cluster1_new_particle_positions.elements();

		//test for position with the end of the simulation walls
		while(cluster1_new_positions.hasMoreElements()){
			if( !model.getSimulation().testPosition((Vector3d)cluster1_new_positions.nextElement()) ){
				return true;
			}
		}
		Enumeration cluster2_new_positions = cluster2_new_particle_positions.elements();
		while(cluster2_new_positions.hasMoreElements()){
			if( !model.getSimulation().testPosition((Vector3d)cluster2_new_positions.nextElement()) ){
				return true;
			}
		}

		//test for collisions between clusters
		Enumeration cluster1_particles = cluster1_new_particle_positions.keys();
		Enumeration cluster2_particles;

		// Every pair between the two clusters is tested at their trial positions.
		while(cluster1_particles.hasMoreElements()){
			SimParticle cluster1_particle = (SimParticle)cluster1_particles.nextElement();
			Vector3d cluster1_particles_position = (Vector3d)cluster1_new_particle_positions.get(
					cluster1_particle);
			cluster2_particles = cluster2_new_particle_positions.keys();
			while(cluster2_particles.hasMoreElements()){
				SimParticle cluster2_particle = (SimParticle)cluster2_particles.nextElement();
				Vector3d cluster2_particle_position = (Vector3d)cluster2_new_particle_positions.get(
					cluster2_particle);
				if( collide(cluster1_particle, cluster1_particles_position,
							cluster2_particle, cluster2_particle_position)){
					return true;
				}
			}
		}
		
		//test the first cluster for collisions with other nearby particles
		cluster1_particles = cluster1_new_particle_positions.keys();
		while(cluster1_particles.hasMoreElements()){

			SimParticle particle = (SimParticle)cluster1_particles.nextElement();
			Vector3d new_position = (Vector3d)cluster1_new_particle_positions.get(particle);

			// The box search uses the particle index, which still holds both clusters at their old
			// positions.
			ArrayList nearby_particles = particle_positions.getNearbyParticles(new_position, MAX_COLLISION_DIST);

			//remove particles from this cluster
			Enumeration local_particles = cluster1_new_particle_positions.keys();
			// Particles of both clusters are dropped from the candidates, because their indexed
			// positions are stale and the pairs were already tested above with trial positions.
			while(local_particles.hasMoreElements()){
				nearby_particles.remove( local_particles.nextElement() );
			}
			//remove particles from the other cluster
			local_particles = cluster2_new_particle_positions.keys();
			while(local_particles.hasMoreElements()){
				nearby_particles.remove( local_particles.nextElement() );
			}

			for(int i=0; i<nearby_particles.size(); i++){
				SimParticle nearby_particle = (SimParticle)nearby_particles.get(i);
				if (collide(particle, new_position, nearby_particle,
										particle_positions.
										getParticleCentreOfMass(nearby_particle))) {
						return true;
				}
			}
		}

		//test the second cluster for collisions with other nearby particles
		cluster2_particles = cluster2_new_particle_positions.keys();
		while(cluster2_particles.hasMoreElements()){

			SimParticle particle = (SimParticle)cluster2_particles.nextElement();
			Vector3d new_position = (Vector3d)cluster2_new_particle_positions.get(particle);

			ArrayList nearby_particles = particle_positions.getNearbyParticles(new_position, MAX_COLLISION_DIST);

			//remove particles from the other cluster
			Enumeration local_particles = cluster1_new_particle_positions.keys();
			while(local_particles.hasMoreElements()){
				nearby_particles.remove( local_particles.nextElement() );
			}
			//remove particles from this cluster
			local_particles = cluster2_new_particle_positions.keys();
			while(local_particles.hasMoreElements()){
				nearby_particles.remove( local_particles.nextElement() );
			}

			for(int i=0; i<nearby_particles.size(); i++){
				SimParticle nearby_particle = (SimParticle)nearby_particles.get(i);
				if (collide(particle, new_position, nearby_particle,
										particle_positions.
										getParticleCentreOfMass(nearby_particle))) {
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * Test if 2 particles are colliding given the target position they are being moved to.
	 * @param particle The particle to move.
	 * @param particle_position The position to move the particle to (in world space).
	 * @param nearby_particle The object to test for collisions against.
	 * @param nearby_particle_position The position of the element being testing.
	 * @return true if the objects collide, false if they do not.
	 */
	private boolean collide(SimParticle particle, Vector3d particle_position, SimParticle
		nearby_particle, Vector3d nearby_particle_position){

		// The comparison is strict, so spheres exactly touching do not collide. Radii of 0.5e-9
		// each (sum² 1e-18) against a separation of 0.9e-9 (0.81e-18) do collide.
		double particle_radius = particle.getTemplate().getRadius();
		double nearby_particle_radius = nearby_particle.getTemplate().getRadius();
		double squared_sum_of_radii = ((particle_radius +  nearby_particle_radius) *  (particle_radius
			+ nearby_particle_radius));
		double seperation_distance = model.getSimulation().getSquaredDistance(particle_position,
								nearby_particle_position);
		return (squared_sum_of_radii > seperation_distance);
	}

	/**
	 * Check for bond changes at the bounded mediator given.
	 * Allows for bonds to be broken, bonds to be made, and faces to by aligned for bonding. If more
	 * than one bonding choice was possible from testing the nearby mediators, one is picked at random.
	 *
	 * @param bond The bond to check for bond changed.
	 */
	protected void checkForBondUpdates(SimBond bond){

		//first test if this bond should be broken
		if( bond.getConnectedBond() != null
				&& bond.shouldBreakBond(model.getSimulation().getElapsedTime())){
			// The partner is saved before breakBond clears the link. After a break, the same bond
			// goes on to look for new partners in this call.
			SimBond broken_bond = bond.getConnectedBond();
			bond.breakBond();
			model.getSimulation().splitClusterAt(bond, broken_bond);
		}

		//get nearby bonds
		Matrix4d bond_to_world_matrix = bond_positions.getBondToWorldMatrix(bond);
		Vector3d bond_position = new Vector3d();
		bond_to_world_matrix.get(bond_position);

		ArrayList nearby_bonds = bond_positions.getNearbyBonds(bond_position, MAX_BOND_DIST);

		//remove the bonds belonging to its own object
		SimBond[] bonds_on_same_object= bond.getObject().getBonds();
		for(int j=0; j<bonds_on_same_object.length; j++){
			// This also removes the bond itself. Bonds on other objects of the same cluster stay,
			// and updateBonds handles them without moving anything.
			nearby_bonds.remove(bonds_on_same_object[j]);
		}

		//if the mediator has things close to it
		if(nearby_bonds.size() > 0) {

			//test to see if any of these bond positions are correct for making a bond
			ArrayList possible_new_bonds = new ArrayList();
			testBondChanges(bond, nearby_bonds, possible_new_bonds);

			//test the first bond facing possible
			if (possible_new_bonds.size() > 0) {
				updateBonds(bond, possible_new_bonds);
			}

		}
	}

	/**
	 * Test if the bond should be broken of if any nearly bonds should be formed.
	 *
	 * @param bond The bond being tested.
	 * @param nearby_bonds Possible bonds aould should be formed.
	 * @param possible_new_bonds Filled with the potential bonds to be formed; only those marked
	 *                           "all" are kept.
	 */
	protected void testBondChanges(SimBond bond, ArrayList nearby_bonds, ArrayList
													possible_new_bonds){

		// Each entry filled in is an Object[] whose [0] and [1] are SimBonds and whose [2] is
		// compared with "all", so [2] must not be null.
		bond.update(nearby_bonds, possible_new_bonds,
				model.getSimulation().getElapsedTime());
				//remove all other than 'all'
		for(int i=0; i<possible_new_bonds.size(); i++){
			Object[] possible_bond = (Object[])possible_new_bonds.get(i);
			if( !possible_bond[2].equals("all") ){
				// The i-- keeps the element that shifts into slot i from being skipped. Removing
				// index 1 of [a, b, c] moves c to 1, which is then checked next.
				possible_new_bonds.remove(i--);
			}
		}
	}

	/**
	 * Takes a list of possible bonds and tests if vaild bonds can be made from them.
	 *
	 * @param bond The bond being updated.
	 * @param possible_new_bonds A list of potential new connections that can formed.
	 */
	protected void updateBonds(SimBond bond, ArrayList possible_new_bonds){

		if(possible_new_bonds.size() == 0){
			return;
		}

		//is there more than one possible bond?
		int i;
		// Only one candidate is tried per call; the rest are left for later updates.
		if(possible_new_bonds.size() == 1){
			//only one possible
			i = 0;
		}else{
			//more than one possible facing, pick one at random
			i = rand.nextInt(possible_new_bonds.size());
		}

		Object[] possible_new_bond = (Object[])possible_new_bonds.get(i);

		// The pair comes from the entry and need not include the bond argument. If either end
		// already has a partner, the call ends without trying another candidate.
		SimBond bond1 = (SimBond)possible_new_bond[0];
		SimBond bond2 = (SimBond)possible_new_bond[1];

		//check the bonds are not already connected
		if(bond1.getConnectedBond() != null || bond2.getConnectedBond() != null) {
			//the bonds are currently connected to something, they should not be rebonded
			return;
		}
		//check whether the bonds are from the same cluster
		SimCluster cluster1 = bond1.getObject().getCluster();
		SimCluster cluster2 = bond2.getObject().getCluster();

		// A pair from different clusters moves both clusters and merges them. A pair from the same
		// cluster bonds only if it is already aligned, since moving one end would move the other.
		if( !cluster1.equals(cluster2) ){
			//move clusters towards each other until they fit
			if( alignForBonding(bond1, bond2) ){
				// The bond is made only after alignForBonding has moved both clusters, and the
				// clusters are merged only after bonding.
				bond1.bondTo(bond2);
				possible_new_bonds.remove(possible_new_bond);
				//mergeClusters
				SimCluster[] clusters_to_merge = new SimCluster[]{cluster1, cluster2};
				model.getSimulation().mergeClusters(clusters_to_merge);
			}
		}else{
			//only bond if they are already aligned
			if( isAlignedForBonding(bond1, bond2) ){
				bond1.bondTo(bond2);
				//break this possible bond as it is no longer possible
				possible_new_bonds.remove(possible_new_bond);
			}
		}

	}

	/**
	 * Orientate two bonds so they are ready for bonding.
	 * Orientate bond1 so it is in the reverse direction facing bond2.  As primary axes of the two
	 * bonds have been matched and the facings become relative, therfore the direction must be
	 * reversed to allow for bonding.
	 *
	 * @param bond1_to_world_transform The transformation matrix from bond1 space to world space (this
	 *                               will be later changed to the new transform).
	 * @param bond2_to_world_transform The transformation matrix from bond2 space to world space (this
	 *                               is used before and not changed).
	 * @param ratio The ratio of change each bond takes to match the other. 1 means bond2 does not
	 *              move 0 means bond1 does not move.
	 */
	protected void orientateForBonding(Matrix4d bond1_to_world_transform,
																		 Matrix4d bond2_to_world_transform,
																		 double ratio){

		// The ratio is compared exactly, so only 0, 0.5 and 1 do anything; any other value leaves
		// both matrices untouched. Ratio 1 gives bond1 bond2's rotation columns with the x and z
		// columns negated, which is bond2·rotY(π), the relation isOrientatedForBonding checks.
		// Translations are kept.
		if(ratio == 1.0){

			//matches directly
			bond1_to_world_transform.m00 = -bond2_to_world_transform.m00;
			bond1_to_world_transform.m10 = -bond2_to_world_transform.m10;
			bond1_to_world_transform.m20 = -bond2_to_world_transform.m20;
			bond1_to_world_transform.m01 = bond2_to_world_transform.m01;
			bond1_to_world_transform.m11 = bond2_to_world_transform.m11;
			bond1_to_world_transform.m21 = bond2_to_world_transform.m21;
			bond1_to_world_transform.m02 = -bond2_to_world_transform.m02;
			bond1_to_world_transform.m12 = -bond2_to_world_transform.m12;
			bond1_to_world_transform.m22 = -bond2_to_world_transform.m22;

		}else if(ratio == 0){

			//matches directly
			bond2_to_world_transform.m00 = -bond1_to_world_transform.m00;
			// Ratio 0 mirrors ratio 1: bond2 becomes bond1·rotY(π) and bond1 is unchanged.
			bond2_to_world_transform.m10 = -bond1_to_world_transform.m10;
			bond2_to_world_transform.m20 = -bond1_to_world_transform.m20;
			bond2_to_world_transform.m01 = bond1_to_world_transform.m01;
			bond2_to_world_transform.m11 = bond1_to_world_transform.m11;
			bond2_to_world_transform.m21 = bond1_to_world_transform.m21;
			bond2_to_world_transform.m02 = -bond1_to_world_transform.m02;
			bond2_to_world_transform.m12 = -bond1_to_world_transform.m12;
			bond2_to_world_transform.m22 = -bond1_to_world_transform.m22;

		}else if(ratio == 0.5){

			//use quaternions, it is the shorter path between both
			Quat4d bond1_quat = new Quat4d();
			// Both current orientations are captured before either matrix is written below.
			Java3DDebug.setQuatToMatrix(bond1_quat, bond1_to_world_transform);
			Quat4d bond2_quat = new Quat4d();
			Java3DDebug.setQuatToMatrix(bond2_quat, bond2_to_world_transform);

			// Each target is the other bond's rotation with its y and z columns negated, keeping
			// the bond's own translation.
			Matrix4d new_bond1_to_world_transform = new Matrix4d(
					bond2_to_world_transform.m00,
					-bond2_to_world_transform.m01,
					-bond2_to_world_transform.m02,
					bond1_to_world_transform.m03,
					bond2_to_world_transform.m10,
					-bond2_to_world_transform.m11,
					-bond2_to_world_transform.m12,
					bond1_to_world_transform.m13,
					bond2_to_world_transform.m20,
					-bond2_to_world_transform.m21,
					-bond2_to_world_transform.m22,
					bond1_to_world_transform.m23,
					0.0, 0.0, 0.0, 1.0);

			Matrix4d new_bond2_to_world_transform = new Matrix4d(
					bond1_to_world_transform.m00,
					-bond1_to_world_transform.m01,
					-bond1_to_world_transform.m02,
					bond2_to_world_transform.m03,
					bond1_to_world_transform.m10,
					-bond1_to_world_transform.m11,
					-bond1_to_world_transform.m12,
					bond2_to_world_transform.m13,
					bond1_to_world_transform.m20,
					-bond1_to_world_transform.m21,
					-bond1_to_world_transform.m22,
					bond2_to_world_transform.m23,
					0.0, 0.0, 0.0, 1.0);

			Quat4d new_bond1_quat = new Quat4d();
			Java3DDebug.setQuatToMatrix(new_bond1_quat, new_bond1_to_world_transform);
			Quat4d new_bond1_orientation = new Quat4d();
			// At ratio 0.5 the interpolation lands halfway between the current and target
			// orientations. The result is renormalised, and setRotation leaves the translation
			// unchanged.
			new_bond1_orientation.interpolate(bond1_quat, new_bond1_quat, ratio);
			new_bond1_orientation.normalize();
			bond1_to_world_transform.setRotation(new_bond1_orientation);

			Quat4d new_bond2_quat = new Quat4d();
			Java3DDebug.setQuatToMatrix(new_bond2_quat, new_bond2_to_world_transform);
			Quat4d new_bond2_orientation = new Quat4d();
			new_bond2_orientation.interpolate(bond2_quat, new_bond2_quat, ratio);
			new_bond2_orientation.normalize();
			bond2_to_world_transform.setRotation(new_bond2_orientation);
		}
	}

	/**
	 * Position two bonds so they are ready for bonding.
	 * Place the two bonds at the same position.
	 *
	 * @param bond1_to_world_transform The transformation matrix from bond1 space to world space (this
	 *                               will be later changed to the new transform).
	 * @param bond2_to_world_transform The transformation matrix from bond2 space to world space (this
	 *                               is used before and not changed).
	 * @param ratio The ratio of change each bond takes to match the other. 1 means bond2 does not
	 *              move 0 means bond1 does not move.
	 */
	protected void positionForBonding(Matrix4d bond1_to_world_transform,
																		 Matrix4d bond2_to_world_transform,
																		 double ratio){

		// At ratio 1, bond1 travels the whole gap onto bond2 and bond2 stays put.
		if(ratio == 1.0){
			
			Vector3d bond1_position = new Vector3d();
			bond1_to_world_transform.get(bond1_position);
			Vector3d bond2_position = new Vector3d();
			bond2_to_world_transform.get(bond2_position);

			Vector3d bond1_translation = new Vector3d();
			bond1_translation.sub(bond2_position, bond1_position);
			bond1_translation.scale(ratio);
			Vector3d new_bond1_position = new Vector3d(bond1_position);
			new_bond1_position.add(bond1_translation);
			bond1_to_world_transform.setTranslation(new_bond1_position);

		}else if(ratio == 0){

			Vector3d bond1_position = new Vector3d();
			bond1_to_world_transform.get(bond1_position);
			Vector3d bond2_position = new Vector3d();
			bond2_to_world_transform.get(bond2_position);

			Vector3d bond2_translation = new Vector3d();
			bond2_translation.sub(bond1_position, bond2_position);
			// At ratio 0 the scale is 1 - 0 = 1, so bond2 lands on bond1.
			bond2_translation.scale(1-ratio);
			Vector3d new_bond2_position = new Vector3d(bond2_position);
			new_bond2_position.add(bond2_translation);
			bond2_to_world_transform.setTranslation(new_bond2_position);
		
		}else if(ratio == 0.5){

			Vector3d bond1_position = new Vector3d();
			bond1_to_world_transform.get(bond1_position);
			Vector3d bond2_position = new Vector3d();
			bond2_to_world_transform.get(bond2_position);

			Vector3d bond1_translation = new Vector3d();
			bond1_translation.sub(bond2_position, bond1_position);
			// At ratio 0.5 both bonds meet at the midpoint. Bonds at (0,0,0) and (2e-9,0,0) both
			// end at (1e-9,0,0).
			bond1_translation.scale(0.5);
			Vector3d bond2_translation = new Vector3d();
			bond2_translation.sub(bond1_position, bond2_position);
			bond2_translation.scale(0.5);

			Vector3d new_bond1_position = new Vector3d(bond1_position);
			new_bond1_position.add(bond1_translation);
			Vector3d new_bond2_position = new Vector3d(bond2_position);
			new_bond2_position.add(bond2_translation);

			bond1_to_world_transform.setTranslation(new_bond1_position);
			bond2_to_world_transform.setTranslation(new_bond2_position);
		}
	}

	/**
	 * Orientate and then position two bonds for bonding.
	 */
	protected void alignForBonding(Matrix4d bond1_to_world_transform,
																		 Matrix4d bond2_to_world_transform,
																		 double ratio){

		// Both matrices are modified in place. Orientation changes only the rotation part and
		// positioning only the translation.
		orientateForBonding(bond1_to_world_transform, bond2_to_world_transform, ratio);
		positionForBonding(bond1_to_world_transform, bond2_to_world_transform, ratio);
	}

	/**
	 * Move two bonds towards each other so they are ready for bonding.
	 * Both bonds move half way, unless a cluster is constrained by the landscape, in which case
	 * that cluster stays fixed and the other is matched to it.
	 * @param bond1 The first bond.
	 * @param bond2 The second bond.
	 * @return true if the two bonds can be aligned without conflicting with the lanscape or other
	 * clusters. false if no alignment is possible.
	 */
	protected boolean alignForBonding(SimBond bond1, SimBond bond2){

		//get the two matricies for the bonds
		SimObject object1 = bond1.getObject();
		SimObject object2 = bond2.getObject();
		SimCluster cluster1 = object1.getCluster();
		SimCluster cluster2 = object2.getCluster();

		// Copies of the entries in bond_to_world_matrices, so a rejected alignment leaves the index
		// as it was. Ratio 0.5 moves both bonds halfway.
		Matrix4d bond1_to_world_transform = new Matrix4d(bond_positions.getBondToWorldMatrix(bond1));
		Matrix4d bond2_to_world_transform = new Matrix4d(bond_positions.getBondToWorldMatrix(bond2));

		alignForBonding(bond1_to_world_transform, bond2_to_world_transform, 0.5);

		// From bond-to-world = C·O·B, the cluster matrix is C = bond·B⁻¹·O⁻¹.
		Matrix4d new_cluster1_transformation = new Matrix4d(bond1_to_world_transform);
		new_cluster1_transformation.mul(bond1.getInverseTransformationMatrix());
		new_cluster1_transformation.mul(object1.getInverseTransformationMatrix());

		Matrix4d new_cluster2_transformation = new Matrix4d(bond2_to_world_transform);
		new_cluster2_transformation.mul(bond2.getInverseTransformationMatrix());
		new_cluster2_transformation.mul(object2.getInverseTransformationMatrix());

		// constrain may rewrite either cluster matrix, and its result decides which cluster stays
		// fixed.
		boolean cluster1_constrained = constrain(cluster1, new_cluster1_transformation);
		boolean cluster2_constrained = constrain(cluster2, new_cluster2_transformation);

		//fix the clusters, if one cluster is constrained this now becomes the fixed cluster and the
		//other is matched to it.

		if (cluster1_constrained || cluster2_constrained) {

			// The bond's world matrix is rebuilt as C·O·B from the constrained cluster. Ratio 0
			// then keeps bond1 fixed and moves bond2 fully onto it.
			if (cluster1_constrained && !cluster2_constrained) {
				//cluster 1 is constrained, now becomes the fixed cluster
				bond1_to_world_transform = new Matrix4d(new_cluster1_transformation);
				bond1_to_world_transform.mul(object1.getTransformationMatrix());
				bond1_to_world_transform.mul(bond1.getTransformationMatrix());
				alignForBonding(bond1_to_world_transform, bond2_to_world_transform, 0);

			} else if (!cluster1_constrained && cluster2_constrained) {
				//cluster 2 is constrained, now becomes the fixed cluster
				bond2_to_world_transform = new Matrix4d(new_cluster2_transformation);
				bond2_to_world_transform.mul(object2.getTransformationMatrix());
				bond2_to_world_transform.mul(bond2.getTransformationMatrix());
				// Ratio 1 keeps the constrained bond2 fixed and moves bond1 fully onto it.
				alignForBonding(bond1_to_world_transform, bond2_to_world_transform, 1);

			} else if( cluster1_constrained && cluster2_constrained ){
				//both clusters are constrained, use the constrained positions of both

				bond1_to_world_transform = new Matrix4d(new_cluster1_transformation);
				bond1_to_world_transform.mul(object1.getTransformationMatrix());
				bond1_to_world_transform.mul(bond1.getTransformationMatrix());

				// When both clusters are constrained there is no realignment; the check below
				// decides whether the constrained positions already fit.
				bond2_to_world_transform = new Matrix4d(new_cluster2_transformation);
				bond2_to_world_transform.mul(object2.getTransformationMatrix());
				bond2_to_world_transform.mul(bond2.getTransformationMatrix());

			}

			// This check runs only after a constraint. The unconstrained halfway result goes
			// straight to the collision test.
			if(!isAlignedForBonding(bond1_to_world_transform, bond2_to_world_transform)){
				//must be aligned for bonding else no bond is possible otherwise
				return false;
			}

			// Cluster matrices are recomputed from the final bond matrices, so what gets stored
			// matches the aligned bonds.
			new_cluster1_transformation = new Matrix4d(bond1_to_world_transform);
			new_cluster1_transformation.mul(bond1.getInverseTransformationMatrix());
			new_cluster1_transformation.mul(object1.getInverseTransformationMatrix());

			new_cluster2_transformation = new Matrix4d(bond2_to_world_transform);
			new_cluster2_transformation.mul(bond2.getInverseTransformationMatrix());
			new_cluster2_transformation.mul(object2.getInverseTransformationMatrix());
		}

		//orientation vaild, move both clusters into the positions given above
		if( !collide(cluster1, new_cluster1_transformation, cluster2, new_cluster2_transformation) ){

			// Both clusters are stored only when neither collides at its new transform.
			cluster1.setTransformationMatrix(new_cluster1_transformation);
			cluster2.setTransformationMatrix(new_cluster2_transformation);
			model.getSimulation().setTransformationMatrix(cluster1, cluster1.getTransformationMatrix());
			model.getSimulation().setTransformationMatrix(cluster2, cluster2.getTransformationMatrix());
			return true;

		}else{
			return false;
		}
	}

	/**
	 * Given the matrices of the two bonds, test if they are orientated for bonding.
	 * @param bond1_to_world_transform The matrix for bond 1.
	 * @param bond2_to_world_transform The matrix for bond 2.
	 * @return true if the orientations match allowing them to be bound togeather, false if this is
	 *         not the case.
	 */
	protected boolean isOrientatedForBonding(Matrix4d bond1_to_world_transform,
																				 Matrix4d bond2_to_world_transform){

		//need to test that both bonds are facing from opposite directions and are orientated the
		//same.  Trying to get them to be a 180 rotation around y (transposed form -ve z to -ve z).

		Matrix4d y_axis_180_rotation = new Matrix4d();
		// rotY(π) is diag(-1, 1, -1) in the rotation part, so multiplying on the right negates the
		// x and z columns.
		y_axis_180_rotation.rotY(Math.PI);

		Matrix4d new_bond1_to_world_transform = new Matrix4d(bond1_to_world_transform);
		new_bond1_to_world_transform.mul(y_axis_180_rotation);
		Matrix4d new_bond2_to_world_transform = new Matrix4d(bond2_to_world_transform);
		new_bond2_to_world_transform.mul(y_axis_180_rotation);

		// Both directions are checked. epsilonEquals compares all 16 elements, translation
		// included, within 0.001, so position needs the separate 1e-9 test.
		if(new_bond1_to_world_transform.epsilonEquals(bond2_to_world_transform, 0.001) &&
				new_bond2_to_world_transform.epsilonEquals(bond1_to_world_transform, 0.001)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Given the matrices of the two bonds, test if they are posiioned for bonding.
	 * @param bond1_to_world_transform The matrix for bond 1.
	 * @param bond2_to_world_transform The matrix for bond 2.
	 * @return true if bond positions match, false if this is not the case.
	 */
	protected boolean isPositionedForBonding(Matrix4d bond1_to_world_transform,
																				 Matrix4d bond2_to_world_transform){

		Vector3d bond1_position = new Vector3d();
		bond1_to_world_transform.get(bond1_position);
		Vector3d bond2_position = new Vector3d();
		bond2_to_world_transform.get(bond2_position);

		// Each component must differ by at most 1e-9: an offset of 0.5e-9 passes and one of 1.2e-9
		// fails.
		if ( bond1_position.epsilonEquals( bond2_position, 1.0e-9) ) {
			//bond positons match
			return true;
		}else{
			//bond positions do not match
			return false;
		}
	}
	
	/**
	 * Given the matrices of the two bonds, test if they are aligned for bonding.
	 * @param bond1_to_world_transform The matrix for bond 1.
	 * @param bond2_to_world_transform The matrix for bond 2.
	 * @return true if the positions and orientations match allowing them to be bound togeather,
	 *         false if this is not the case.
	 */
	protected boolean isAlignedForBonding(Matrix4d bond1_to_world_transform,
																				 Matrix4d bond2_to_world_transform){

		// Position is tested first and short-circuits the orientation test.
		return (isPositionedForBonding(bond1_to_world_transform, bond2_to_world_transform)
		        && isOrientatedForBonding(bond1_to_world_transform, bond2_to_world_transform));
	}

	/**
	 * Given two bonds tests if they are in the correct position and orientation.
	 * @param bond1 The first bond to test.
	 * @param bond2 The secoond bond to test.
	 * @return true if the bonds are currently aligned correctly for bonding, false if this is not
	 *              the case.
	 */
	protected boolean isAlignedForBonding(SimBond bond1, SimBond bond2){

		//get the two matricies for the bonds
		Matrix4d bond1_to_world_transform = bond_positions.getBondToWorldMatrix(bond1);
		// Both bonds must be indexed for these lookups.
		Matrix4d bond2_to_world_transform = bond_positions.getBondToWorldMatrix(bond2);

		return isAlignedForBonding(bond1_to_world_transform, bond2_to_world_transform);
	}

	/**
	 * Returns the position of all of the particles in cluster.  This is a way getting all of the particles and
	 * their centre of masses.
	 */
	protected class ParticlePositions{

		/**
		 * This maps each particle to its particle-to-world matrix. Three pairs of parallel vectors
		 * hold the particles sorted ascending by x, y and z. At every index i the coord and
		 * particle vectors describe the same particle, so any change must touch both vectors at
		 * the same index.
		 */
		private Hashtable particle_to_world_matrices = new Hashtable();

		/**
		 * Coordinates are stored as Float, so the sorted lists round positions to about 7
		 * significant digits. The matrix map keeps full doubles.
		 */
		private Vector xcoord = new Vector();
		private Vector xparticle = new Vector();
		private Vector ycoord = new Vector();
		private Vector yparticle = new Vector();
		private Vector zcoord = new Vector();
		private Vector zparticle = new Vector();

		public ParticlePositions(){
			// This calls the inner class's own private initModelEventHandler, not the
			// controller's.
			initModelEventHandler();
		}

		/**
		 * Get the Particle CentreOfMass to World Matrix
		 * @param particle The particle to get the matrix for.
		 * @return The Particle CentreOfMass to World Matrix
		 */
		public Matrix4d getParticleToWorldMatrix(SimParticle particle){
				// This returns the stored instance, or null for a particle that is not indexed.
				return (Matrix4d)particle_to_world_matrices.get(particle);
		}

		/**
		 * Get the particles centre of mass positions.
		 * @param particle The particle to get the position of.
		 * @return The position of the particle centre of a given particle.
		 */
		public Vector3d getParticleCentreOfMass(SimParticle particle){
			// The particle must be indexed, otherwise the null lookup fails.
			Vector3d centre_of_mass = new Vector3d();
			((Matrix4d)particle_to_world_matrices.get(particle)).get(centre_of_mass);
			return centre_of_mass;
		}

		/**
		 * Get the particles orientation.
		 * @param particle The particle to get the orientation of.
		 * @return The orientation orientation of a given particle.
		 */
		public Quat4d getParticleOrientation(SimParticle particle){
			Quat4d orientation = new Quat4d();
			orientation.set( (Matrix4d)particle_to_world_matrices.get(particle) );
			orientation.normalize();
			return orientation;
		}

		/**
		 * Return the particles in the cluster and their coordinates.
		 * @param cluster The cluster to get the particles from.
		 * @param transform The cluster to world matrix.
		 * @return The centre of masses of all the particles in the cluster, as a hashtable.
		 */
		public Hashtable getParticlePositions(SimCluster cluster, Matrix4d transform){

			// Trial positions are computed from the given transform and the index is not touched.
			// The table is keyed by particle.
			Hashtable particle_positions = new Hashtable();

			SimObject[] objects = cluster.getObjects();
			for (int i = 0; i < objects.length; i++) {
				Matrix4d object_matrix = objects[i].getTransformationMatrix();
				Matrix4d object_to_world_matrix = new Matrix4d(transform);
				object_to_world_matrix.mul(object_matrix);

				SimParticle[] particles = objects[i].getParticles();
				for(int j=0; j<particles.length; j++){
					Matrix4d particle_matrix = particles[j].getTransformationMatrix();
					Matrix4d particle_to_world_matrix = new Matrix4d(object_to_world_matrix);
					particle_to_world_matrix.mul(particle_matrix);
					Vector3d particle_position = new Vector3d();
					particle_to_world_matrix.get(particle_position);
					particle_positions.put(particles[j], particle_position);
				}
			}
			return particle_positions;
		}

		/**
		 * Return the particles transforms in the cluster and their coordinates
		 * @param cluster The cluster to get the particles from.
		 * @param transform The cluster to world matrix.
		 * @return The particle to world matrices of all the particles in the cluster, as a hashtable.
		 */
		public Hashtable getParticleTransforms(SimCluster cluster, Matrix4d transform){

			Hashtable particle_positions = new Hashtable();

			Matrix4d cluster_matrix = new Matrix4d(transform);

			SimObject[] objects = cluster.getObjects();
			for (int i = 0; i < objects.length; i++) {
				Matrix4d object_matrix = objects[i].getTransformationMatrix();
				Matrix4d object_to_world_matrix = new Matrix4d(cluster_matrix);
				object_to_world_matrix.mul(object_matrix);

				SimParticle[] particles = objects[i].getParticles();
				for(int j=0; j<particles.length; j++){
					Matrix4d particle_matrix = particles[j].getTransformationMatrix();
					Matrix4d particle_to_world_matrix = new Matrix4d(object_to_world_matrix);
					particle_to_world_matrix.mul(particle_matrix);
					particle_positions.put(particles[j], particle_to_world_matrix);
				}
			}

			return particle_positions;
		}

		/**
		 * Returns particles within a specified distance from the input position.
		 * @param pos The position to search around.
		 * @param axialDist The search distance.
		 * @return All particles that are axialDist from the position pos.
		 */
		public ArrayList getNearbyParticles(Vector3d pos, double axialDist) {

			// The search area is a cube of half-side axialDist, not a sphere. A particle is kept
			// only if it falls in all three axis ranges.
			ArrayList xnearby = particlesInRange(xcoord, xparticle, pos.x - axialDist, pos.x + axialDist);
			ArrayList ynearby = particlesInRange(ycoord, yparticle, pos.y - axialDist, pos.y + axialDist);
			ArrayList znearby = particlesInRange(zcoord, zparticle, pos.z - axialDist, pos.z + axialDist);
			ArrayList nearbyParticles = new ArrayList();
			for (int i = 0; i < xnearby.size(); i++) {
				Object part = xnearby.get(i);
				// indexOf is linear, so the intersection costs about the product of the list
				// sizes.
				if (ynearby.indexOf(part) != -1 && znearby.indexOf(part) != -1) {
					nearbyParticles.add(part);
				}
			}
			return nearbyParticles;
		}

		/**
		 * Setup the event handlers for the particle update methods.
		 */
		private void initModelEventHandler() {

			model.getSimulation().addSimulationListener(new SimulatorModel.SimulationAdapter(){

				public void clusterAdded(SimulatorModel.SimulationEvent e){
					//recurse over the cluster placing all particles by either moving them to a new
					//position or inserting them
					updateParticlePositions( e.getCluster() );
				}

				public void clusterRemoved(SimulatorModel.SimulationEvent e){
					//remove all of the cluster's particles
					removeParticlePositions( e.getCluster() );
				}

				public void clusterTransformed(SimulatorModel.SimulationEvent e){
					//recurse over the cluster placing all particles by either moving them to a new
					//position or inserting them
					updateParticlePositions( e.getCluster() );
				}
			});
		}

		/**
		 * Add/update all particle positions within the cluster.
		 * Note that this method call the setParticleToWorldMatrix.
		 */
		private void updateParticlePositions(SimCluster cluster){

			Matrix4d cluster_matrix = cluster.getTransformationMatrix();

			SimObject[] objects = cluster.getObjects();
			for (int i = 0; i < objects.length; i++) {
				Matrix4d object_matrix = objects[i].getTransformationMatrix();
				Matrix4d object_to_world_matrix = new Matrix4d(cluster_matrix);
				object_to_world_matrix.mul(object_matrix);

				SimParticle[] particles = objects[i].getParticles();
				for(int j=0; j<particles.length; j++){
					Matrix4d particle_matrix = particles[j].getTransformationMatrix();
					Matrix4d particle_to_world_matrix = new Matrix4d(object_to_world_matrix);
					particle_to_world_matrix.mul(particle_matrix);
					setParticleToWorldMatrix(particles[j], particle_to_world_matrix);
				}
			}
		}

		/**
		 * Remove all particles in cluster.
		 */
		private void removeParticlePositions(SimCluster cluster){

			SimObject[] objects = cluster.getObjects();
			for (int i = 0; i < objects.length; i++) {
				SimParticle[] particles = objects[i].getParticles();
				for(int j=0; j<particles.length; j++){
					removeFrom(xcoord, xparticle, particles[j]);
					removeFrom(ycoord, yparticle, particles[j]);
					removeFrom(zcoord, zparticle, particles[j]);
					particle_to_world_matrices.remove(particles[j]);
				}
			}
		}

		/**
		 * Remove an objects particles from the list.
		 * @param object The object to remove.
		 */
		public void removeParticlePositions(SimObject object) {

			SimParticle[] particles = object.getParticles();
			for(int j=0; j<particles.length; j++){
				removeFrom(xcoord, xparticle, particles[j]);
				removeFrom(ycoord, yparticle, particles[j]);
				removeFrom(zcoord, zparticle, particles[j]);
				particle_to_world_matrices.remove(particles[j]);
			}
		}

		/**
		 * Sets the particles position. Add this particle to the list of particles sorted by
		 * positions it they do not already exist in this list.  If the particle does exist in this
		 * list then change its position.
		 * Also adjust the particle_to_world_matrices hashtable with new entry.
		 * @param particle The particle being added.
		 * @param particle_to_world_matrix Particles transformation matrix to world coordinates
		 */
		private void setParticleToWorldMatrix(SimParticle particle, Matrix4d
				particle_to_world_matrix){

			Vector3d position = new Vector3d();
			particle_to_world_matrix.get(position);

			//remove particle if it already exists
			removeFrom(xcoord, xparticle, particle);
			removeFrom(ycoord, yparticle, particle);
			removeFrom(zcoord, zparticle, particle);
			particle_to_world_matrices.remove(particle);

			//add it back in place again
			insertInto(xcoord, xparticle, 0, xcoord.size(), particle, position.x);
			insertInto(ycoord, yparticle, 0, ycoord.size(), particle, position.y);
			insertInto(zcoord, zparticle, 0, zcoord.size(), particle, position.z);
			particle_to_world_matrices.put(particle, particle_to_world_matrix);
		}

		/**
		 * Finds all objects in list of val coords and locations that are within the range of
		 * minPos to maxPos.
		 * @param coord A Vector containing coordinates.
		 * @param particle A Vector of particles at the coordinates of coord.
		 * @param minPos Starting coordinate.
		 * @param maxPos Ending coordinates.
		 * @return Returns a list of all objects that are found between minPos and maxPos in the
		 *         coord list.
		 */
		private ArrayList particlesInRange(Vector coord, Vector particle, double minPos,
				double maxPos) {

			// start is the first index with coord >= minPos and end the first with coord > maxPos,
			// so both bounds are inclusive. Coords [1, 2, 2, 3] with range 2..2 give indices 1 and
			// 2.
			int start = minIndex(coord, minPos, 0, coord.size());
			int end = maxIndex(coord, maxPos, 0, coord.size());
			ArrayList partsInRange = new ArrayList();
			for (int i = start; i < end; i++) {
				partsInRange.add(particle.elementAt(i));
			}
			return partsInRange;
		}

		/**
		 * Finds the minimum index that contains a coordinate pos or greater within the range
		 * min..max. Note this uses a binary search.
		 * @param coord The ordered coordinates list.
		 * @param pos The coordinate to search for.
		 * @param min Starting position of array.
		 * @param max End position of array.
		 * @return Returns the position of pos or just above between the range min to max.
		 */
		private int minIndex(Vector coord, double pos, int min, int max) {

			// min..max is a half-open range [min, max). An empty range returns min.
			if (max - min > 1) {
				int split = (min + max) / 2;
				// Using <= moves left on equal values, so the first of several equal coordinates
				// is found.
				if (pos <= ((Float) coord.elementAt(split)).floatValue()) {
					return minIndex(coord, pos, min, split);
				} else {
					return minIndex(coord, pos, split + 1, max);
				}
			} else if (min == max) {
				return min;
			} else {
				if (pos <= ((Float) coord.elementAt(min)).floatValue()) {
					return min;
				} else {
					return max;
				}
			}
		}

		/**
		 * Finds the index just past the last coordinate of pos or less within the range
		 * min..max. Note this uses a binary search.
		 * @param coord The ordered coordinates list.
		 * @param pos The coordinate to search for.
		 * @param min Starting position of array.
		 * @param max End position of array.
		 * @return Returns the index in the range min to max just past the coordinates up to pos.
		 */
		private int maxIndex(Vector coord, double pos, int min, int max) {
			if (max - min > 1) {
				int split = (min + max) / 2;
				// Using < passes over equal values, so the result is just past the last equal
				// coordinate.
				if (pos < ((Float) coord.elementAt(split)).floatValue()) {
					return maxIndex(coord, pos, min, split);
				} else {
					return maxIndex(coord, pos, split + 1, max);
				}
			} else if (min == max) {
				return min;
			} else {
				if (pos < ((Float) coord.elementAt(min)).floatValue()) {
					return min;
				} else {
					return max;
				}
			}
		}

		/**
		 * Removes the index associated with bound.
		 * @param coord The array of coordinates.
		 * @param vector The associated particles.
		 * @param particle The particle to remove.
		 */
		private void removeFrom(Vector coord, Vector vector, SimParticle particle) {

			// The lookup is a linear search by equals in the particle vector, and the coordinate
			// at the same index is removed with it.
			int index = vector.indexOf(particle);	//get the objects index
			if (index != -1) {
				coord.removeElementAt(index);
				vector.removeElementAt(index);
			}
		}

		/**
		 * Uses a binary insert method of searching for the correct position to place the particle
		 * within the Vector vector using the coordinate, position and based on the search limits
		 * min and max.
		 * @param coord The ordered coordinates list.
		 * @param vector The particles list.
		 * @param min The starting point of the list.
		 * @param max The ending point of the list.
		 * @param particle The particle to add.
		 * @param position The coord of the particle to add.
		 */
		private void insertInto(Vector coord, Vector vector, int min, int max,
				SimParticle particle, double position) {

			if (max - min > 1) {
				int split = (min + max) / 2;
				// Using <= places a new entry before any equal coordinates.
				if ( position <= ( (Float) coord.elementAt(split)).floatValue()) {
					insertInto(coord, vector, min, split, particle, position);
				} else {
					insertInto(coord, vector, split + 1, max, particle, position);
				}
			} else if (min == max) {
				// An empty range, including an empty list called with 0 and 0, inserts at min.
				coord.insertElementAt(new Float(position), min);
				vector.insertElementAt(particle, min);
			} else {
				if ( position <=  ( (Float) coord.elementAt(min)).floatValue()) {
					coord.insertElementAt(new Float(position), min);
					vector.insertElementAt(particle, min);
				} else {
					coord.insertElementAt(new Float(position), max);
					vector.insertElementAt(particle, max);
				}
			}
		}
	}

	/**
	 * Returns the position of all of the bonds in cluster and their clusters.
	 */
	protected class BondPositions{

		/**
		 * This has the same structure as ParticlePositions, with the x, y and z particle vectors
		 * holding bonds. HashMap key order is arbitrary, which is why update walks bonds from a
		 * random start.
		 */
		private HashMap bond_to_world_matrices = new HashMap();

		private Vector xcoord = new Vector();
		private Vector xparticle = new Vector();
		private Vector ycoord = new Vector();
		private Vector yparticle = new Vector();
		private Vector zcoord = new Vector();
		private Vector zparticle = new Vector();

		public BondPositions(){
			initModelEventHandler();
		}

		public SimBond[] getBonds(){
				// A new array is built on every call, so callers get a snapshot.
				return (SimBond[])bond_to_world_matrices.keySet().toArray(new SimBond[0]);
		}

		public Matrix4d getBondToWorldMatrix(SimBond bond){
				return (Matrix4d)bond_to_world_matrices.get(bond);
		}

		/**
		 * Return the bond coordinates for the cluster and their coordinates.
		 * @param cluster The cluster to get the bonds from.
		 * @param transform The cluster transformation matrix to world.
		 * @return The bond of all the bonds in the cluster, as a hashtable.
		 */
		public Hashtable getBondPositions(SimCluster cluster, Matrix4d transform){

			// Trial positions are computed from the given transform without touching the index.
			Hashtable bond_positions = new Hashtable();

			SimObject[] objects = cluster.getObjects();
			for (int i = 0; i < objects.length; i++) {
				Matrix4d object_matrix = objects[i].getTransformationMatrix();
				Matrix4d object_to_world_matrix = new Matrix4d(transform);
				object_to_world_matrix.mul(object_matrix);

				SimBond[] bonds = objects[i].getBonds();
				for(int j=0; j<bonds.length; j++){
					Matrix4d bond_matrix = bonds[j].getTransformationMatrix();
					Matrix4d bond_to_world_matrix = new Matrix4d(object_to_world_matrix);
					bond_to_world_matrix.mul(bond_matrix);
					Vector3d bond_position = new Vector3d();
					bond_to_world_matrix.get(bond_position);
					bond_positions.put(bonds[j], bond_position);
				}
			}
			return bond_positions;
		}

		/**
		 * Return the bonds transforms from cluster coordinates to world coordinates for a given cluster.
		 * @param cluster The cluster to get the bonds from.
		 * @param transform The cluster to world matrix.
		 * @return The bond to world matrices of all the bonds in the cluster, as a hashtable.
		 */
		public Hashtable getBondTransforms(SimCluster cluster, Matrix4d transform){

			Hashtable bond_positions = new Hashtable();

			Matrix4d cluster_matrix = new Matrix4d(transform);

			SimObject[] objects = cluster.getObjects();
			for (int i = 0; i < objects.length; i++) {
				Matrix4d object_matrix = objects[i].getTransformationMatrix();
				Matrix4d object_to_world_matrix = new Matrix4d(cluster_matrix);
				object_to_world_matrix.mul(object_matrix);

				SimBond[] bonds = objects[i].getBonds();
				for(int j=0; j<bonds.length; j++){
					Matrix4d bond_matrix = bonds[j].getTransformationMatrix();
					Matrix4d bond_to_world_matrix = new Matrix4d(object_to_world_matrix);
					bond_to_world_matrix.mul(bond_matrix);
					bond_positions.put(bonds[j], bond_to_world_matrix);
				}
			}

			return bond_positions;
		}

		/**
		 * Returns bonds within a specified distance from the input position.
		 * @param pos The position to search around.
		 * @param axialDist The search distance.
		 * @return All bonds that are axialDist from the position pos.
		 */
		public ArrayList getNearbyBonds(Vector3d pos, double axialDist) {

			// This uses the same inclusive cube query as getNearbyParticles.
			ArrayList xnearby = bondsInRange(xcoord, xparticle, pos.x - axialDist, pos.x + axialDist);
			ArrayList ynearby = bondsInRange(ycoord, yparticle, pos.y - axialDist, pos.y + axialDist);
			ArrayList znearby = bondsInRange(zcoord, zparticle, pos.z - axialDist, pos.z + axialDist);
			ArrayList nearbyBonds = new ArrayList();
			for (int i = 0; i < xnearby.size(); i++) {
				Object bond = xnearby.get(i);
				if (ynearby.indexOf(bond) != -1 && znearby.indexOf(bond) != -1) {
					nearbyBonds.add(bond);
				}
			}
			return nearbyBonds;
		}

		/**
		 * Setup the event handlers for the bond update methods.
		 */
		private void initModelEventHandler() {

			model.getSimulation().addSimulationListener(new SimulatorModel.SimulationAdapter(){

				public void clusterAdded(SimulatorModel.SimulationEvent e){
					//recurse over the cluster placing all bonds by either moving them to a new
					//position or inserting them
					updateBondPositions( e.getCluster() );
				}

				public void clusterRemoved(SimulatorModel.SimulationEvent e){
					//remove all of the cluster's bonds
					removeBondPositions( e.getCluster() );
				}

				public void clusterTransformed(SimulatorModel.SimulationEvent e){
					//recurse over the cluster placing all bonds by either moving them to a new
					//position or inserting them

					updateBondPositions( e.getCluster() );
				}
			});
		}

		/**
		 * Method to efficiently update the positions of the bonds in cluster.
		 */
		private void updateBondPositions(SimCluster cluster){

			Matrix4d cluster_matrix = cluster.getTransformationMatrix();

			SimObject[] objects = cluster.getObjects();
			for (int i = 0; i < objects.length; i++) {
				Matrix4d object_matrix = objects[i].getTransformationMatrix();

				Matrix4d object_to_world_matrix = new Matrix4d(cluster_matrix);
				object_to_world_matrix.mul(object_matrix);

				SimBond[] bonds = objects[i].getBonds();
				for(int j=0; j<bonds.length; j++){
					Matrix4d bond_matrix = bonds[j].getTransformationMatrix();
					Matrix4d bond_to_world_matrix = new Matrix4d(object_to_world_matrix);
					bond_to_world_matrix.mul(bond_matrix);
					setBondToWorldMatrix(bonds[j], bond_to_world_matrix);
				}
			}
		}

		/**
		 * Remove all bonds in cluster.
		 */
		private void removeBondPositions(SimCluster cluster){
			SimObject[] objects = cluster.getObjects();
			for (int i = 0; i < objects.length; i++) {
				SimBond[] bonds = objects[i].getBonds();
				for(int j=0; j<bonds.length; j++){
					removeFrom(xcoord, xparticle, bonds[j]);
					removeFrom(ycoord, yparticle, bonds[j]);
					removeFrom(zcoord, zparticle, bonds[j]);
					bond_to_world_matrices.remove(bonds[j]);
				}
			}
		}

		/**
		 * Remove an objects bonds from the list.
		 * @param object The object to remove
		 */
		private void removeBondPositions(SimObject object) {

			SimBond[] bonds = object.getBonds();
			for(int j=0; j<bonds.length; j++){
				removeFrom(xcoord, xparticle, bonds[j]);
				removeFrom(ycoord, yparticle, bonds[j]);
				removeFrom(zcoord, zparticle, bonds[j]);
				bond_to_world_matrices.remove(bonds[j]);
			}
		}

		/**
		 * Sets the bonds position. Add this bond to the list of bonds sorted by
		 * positions it they do not already exist in this list.  If the bond does exist in this
		 * list then change its position.
		 * Also adjust the bond_to_world_matrices map with new entry.
		 * @param bond The bond being added.
		 * @param bond_to_world_matrix The bond to world transformation matrix, this
		 *                             includes rotations.
		 */
		private void setBondToWorldMatrix(SimBond bond, Matrix4d bond_to_world_matrix){

			Vector3d position = new Vector3d();
			bond_to_world_matrix.get(position);

			//remove bond if it already exists
			removeFrom(xcoord, xparticle, bond);
			removeFrom(ycoord, yparticle, bond);
			removeFrom(zcoord, zparticle, bond);
			bond_to_world_matrices.remove(bond);

			//add it back in place again
			insertInto(xcoord, xparticle, 0, xcoord.size(), bond, position.x);
			insertInto(ycoord, yparticle, 0, ycoord.size(), bond, position.y);
			insertInto(zcoord, zparticle, 0, zcoord.size(), bond, position.z);
			bond_to_world_matrices.put(bond, bond_to_world_matrix);
		}

		/**
		 * Finds all objects in list of val coords and locations that are within the range of
		 * minPos to maxPos.
		 * @param coord A Vector containing coordinates.
		 * @param bonds A Vector of bonds at the coordinates of coord.
		 * @param minPos Starting coordinate.
		 * @param maxPos Ending coordinates.
		 * @return Returns a list of all objects that are found between minPos and maxPos in the
		 *         coord list.
		 */
		private ArrayList bondsInRange(Vector coord, Vector bonds, double minPos, double maxPos) {

			// Both bounds are inclusive, as in particlesInRange.
			int start = minIndex(coord, minPos, 0, coord.size());
			int end = maxIndex(coord, maxPos, 0, coord.size());
			ArrayList bondsInRange = new ArrayList();
			for (int i = start; i < end; i++) {
				bondsInRange.add(bonds.elementAt(i));
			}
			return bondsInRange;
		}

		/**
		 * Finds the minimum index that contains a coordinate pos or greater within the range
		 * min..max. Note this uses a binary search.
		 * @param coord The ordered coordinates list.
		 * @param pos The coordinate to search for.
		 * @param min Starting position of array.
		 * @param max End position of array.
		 * @return Returns the position of pos or just above between the range min to max.
		 */
		private int minIndex(Vector coord, double pos, int min, int max) {

			if (max - min > 1) {
				int split = (min + max) / 2;
				if (pos <= ((Float) coord.elementAt(split)).floatValue()) {
					return minIndex(coord, pos, min, split);
				} else {
					return minIndex(coord, pos, split + 1, max);
				}
			} else if (min == max) {
				return min;
			} else {
				if (pos <= ((Float) coord.elementAt(min)).floatValue()) {
					return min;
				} else {
					return max;
				}
			}
		}

		/**
		 * Finds the index just past the last coordinate of pos or less within the range
		 * min..max. Note this uses a binary search.
		 * @param coord The ordered coordinates list.
		 * @param pos The coordinate to search for.
		 * @param min Starting position of array.
		 * @param max End position of array.
		 * @return Returns the index in the range min to max just past the coordinates up to pos.
		 */
		private int maxIndex(Vector coord, double pos, int min, int max) {
			if (max - min > 1) {
				int split = (min + max) / 2;
				if (pos < ((Float) coord.elementAt(split)).floatValue()) {
					return maxIndex(coord, pos, min, split);
				} else {
					return maxIndex(coord, pos, split + 1, max);
				}
			} else if (min == max) {
				return min;
			} else {
				if (pos < ((Float) coord.elementAt(min)).floatValue()) {
					return min;
				} else {
					return max;
				}
			}
		}

		/**
		 * Removes the index associated with bound.
		 * @param coord The array of coordinates.
		 * @param vector The associated bonds.
		 * @param bond The bond to remove.
		 */
		private void removeFrom(Vector coord, Vector vector, SimBond bond) {

			int index = vector.indexOf(bond);	//get the objects index
			if (index != -1) {
				coord.removeElementAt(index);
				vector.removeElementAt(index);
			}
		}

		/**
		 * Uses a binary insert method of searching for the correct position to place the bond
		 * within the Vector vector using the coordinate, position and based on the search limits
		 * min and max.
		 * @param coord The ordered coordinates list.
		 * @param vector The bonds list.
		 * @param min The starting point of the list.
		 * @param max The ending point of the list.
		 * @param bond The bond to add.
		 * @param position The coord of the bond to add.
		 */
		private void insertInto(Vector coord, Vector vector, int min, int max,
				SimBond bond, double position) {

			if (max - min > 1) {
				int split = (min + max) / 2;
				if ( position <= ( (Float) coord.elementAt(split)).floatValue()) {
					insertInto(coord, vector, min, split, bond, position);
				} else {
					insertInto(coord, vector, split + 1, max, bond, position);
				}
			} else if (min == max) {
				coord.insertElementAt(new Float(position), min);
				vector.insertElementAt(bond, min);
			} else {
				if ( position <=  ( (Float) coord.elementAt(min)).floatValue()) {
					coord.insertElementAt(new Float(position), min);
					vector.insertElementAt(bond, min);
				} else {
					coord.insertElementAt(new Float(position), max);
					vector.insertElementAt(bond, max);
				}
			}
		}
	}
}
