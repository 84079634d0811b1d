/*
 * Holds the state of a running simulation: the loaded instance file, an int play state, a frame
 * delay, a time step and a map of clusters keyed by cluster id. Each mutator stores its value and
 * then passes a SimulationEvent to every registered SimulationListener through a matching fire
 * method. Loading an instance file calls reset, which removes the current clusters through the
 * top-level Model's simulation and then adds one single-object cluster per object. Position and
 * distance helpers switch on the type string between a walled box, where points at or past the
 * half-scale bounds fail, and a tesselated space that wraps coordinates back into the box.
 */
package uk.ac.ed.simulator_pdb.model;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;

import javax.media.j3d.BadTransformException;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

public class SimulatorModel {

	// simulation state static variables
	public static final int SIMULATION_RESET = 0;
	/**
	 * State codes are plain ints passed to setState and carried unchanged in SimulationEvent;
	 * nothing here checks that a value is one of these five.
	 */
	public static final int SIMULATION_PLAYING = 1;
	public static final int SIMULATION_PAUSED = 2;
	public static final int SIMULATION_HAULTED = 3;
	public static final int SIMULATION_STEP = 4;
	
	// the currently loaded/selected instance file
	protected InstanceFile instance_file;
	
	// simulation state
	private int state;
	private long frame_delay;
	
	// time step = tv * tu
	private double time_value;
	private double time_unit;
	/**
	 * time_step is kept equal to time_unit * time_value by both setters, so it must not be
	 * assigned on its own; with the defaults 1 and 0.000001 it is 0.000001.
	 */
	private double time_step;
	/**
	 * Grows by time_step on each updateElapsedTime call; only the constructor sets it to zero.
	 */
	private double elapsed_time;
	
	/**
	 * Any value other than "tesselated" selects the walled geometry in testPosition, getPosition,
	 * getDistance and getSquaredDistance.
	 */
	private String type = "walled";
	
	// containers for simulation objects
	private ArrayList simulation_listeners;
	/**
	 * Maps cluster id to SimCluster; adding a cluster whose id is already present replaces the
	 * earlier entry, and removal is by id.
	 */
	private HashMap cluster_hashmap;

	// top level application level model
	private Model model;
	
	
	/**
	 * Starts halted with no instance file, so reset and the position tests need setInstanceFile to
	 * have been called first, since both read the instance file.
	 */
	public SimulatorModel(Model model) {
		this.model = model;
		
		// create the containers for the objects
		cluster_hashmap = new HashMap();
		simulation_listeners = new ArrayList();
		
		// set up the simulation defaults
		state = SIMULATION_HAULTED;
		frame_delay = 30;
		time_value = 1;
		time_unit = 0.000001d;
		time_step = time_unit*time_value;
		elapsed_time = 0;
	}

	/**
	 * Gets the current instance file.
	 * 
	 * @return The current instance file.
	 */
	public InstanceFile getInstanceFile() {
		return instance_file;
	}
	
	/**
	 * Sets the selected instance file to display in 3d simulator
	 * and also displays the contents.
	 *
	 */
	public void setInstanceFile(InstanceFile instance_file) {
		this.instance_file = instance_file;
		reset();
	}
	
	/**
	 * Brings the simulator model to its initial state
	 * as defined by the loaded instance file.
	 *
	 */
	public void reset() {
		
		// Values are copied to an array first, so the loop does not iterate the live map even if
		// removal through the simulation alters cluster_hashmap.
		Object[] clusters = cluster_hashmap.values().toArray();
		for(int i=0; i<clusters.length; i++) {
			SimCluster cluster = (SimCluster)clusters[i];
			model.getSimulation().removeCluster(cluster);
		}
		// Listeners hear SIMULATION_RESET before the new clusters are added; the stored state
		// field is not changed by reset.
		fireSimulationStateChangedEvent(SIMULATION_RESET);
		
		// get the objects and create a cluster of size 1 for each
		SimObject[] objects = instance_file.getObjects();
		for(int i=0;i<objects.length; i++) {
			// Each cluster wraps a clone of the instance file's object rather than the object
			// itself, one cluster per object.
			SimCluster cluster = new SimCluster((SimObject)objects[i].clone());
			model.getSimulation().addCluster(cluster);
		}
	}
	
	
	/**
	 * Order follows the HashMap's values, which is unspecified; the instanceof test drops any
	 * value that is not a SimCluster.
	 */
	public SimCluster[] getClusters() {
		ArrayList list = new ArrayList();
		Object[] clusters = cluster_hashmap.values().toArray();
		for(int i=0; i<clusters.length; i++) {
			if(clusters[i] instanceof SimCluster) {
				list.add(clusters[i]);
			}
		}
		return (SimCluster[])list.toArray(new SimCluster[0]);
	}
	public void addCluster(SimCluster cluster) {
		cluster_hashmap.put(cluster.getId(),cluster);
		fireClusterAddedEvent(cluster);
	}
	public void removeCluster(SimCluster cluster) {
		cluster_hashmap.remove(cluster.getId());
		fireClusterRemovedEvent(cluster);
	}
	/**
	 * The matrix is applied to the cluster before listeners receive it in clusterTransformed.
	 */
	public void setTransformationMatrix(SimCluster cluster, Matrix4d transform) {
		cluster.setTransformationMatrix(transform);
		fireClusterTransformedEvent(cluster,transform);
	}
	
	/**
	 * Removes each given cluster, firing clusterRemoved for each, then adds one new cluster built
	 * from the first cluster's object; the array must hold at least one cluster because
	 * clusters[0] is read. A BadTransformException raised while adding or notifying is printed and
	 * not rethrown, so the old clusters stay removed.
	 */
	public void mergeClusters(SimCluster[] clusters) {
		for(int i=0;i<clusters.length;i++) {
			removeCluster(clusters[i]);
		}
		SimCluster cluster = new SimCluster(clusters[0].getObject());
		try {
			addCluster(cluster);
			
		} catch(BadTransformException e) {
			System.out.println("ERROR BadTransformException "+e);
		}
	}
		
	/**
	 * Splits only when both bonds' objects share one cluster and no chain of connected bonds links
	 * them; then that cluster is removed and each of the two objects gets a new cluster.
	 */
	public void splitClusterAt(SimBond bond_a, SimBond bond_b) {
		SimObject obj_a = bond_a.getObject();
		SimCluster cls_a = obj_a.getCluster();
		SimObject obj_b = bond_b.getObject();
		SimCluster cls_b = obj_b.getCluster();
		
		// if not same cluster then return
		if(cls_a!=cls_b) return;
		
		// if have link then return
		if(isConnectedTo(obj_a,obj_b)) return;
		
		removeCluster(cls_a);
		SimCluster new_cls_a = new SimCluster(obj_a);
		SimCluster new_cls_b = new SimCluster(obj_b);
		addCluster(new_cls_a);
		addCluster(new_cls_b);
	}
	
	/**
	 * Breadth-first search from obj_a: each dequeued object is skipped if visited, compared with
	 * obj_b by reference, marked visited, and its bonded neighbours queued. With bonds a–c and c–b
	 * the queue runs [a], [c], [b] and returns true on b; bonds whose connected bond is null are
	 * ignored.
	 */
	private boolean isConnectedTo(SimObject obj_a, SimObject obj_b) {
		
		// return true if there is a connection between a and b
		ArrayList list = new ArrayList();
		ArrayList used_list = new ArrayList();
		list.add(obj_a);
		
		while(list.size()>0) {
			SimObject obj = (SimObject)list.remove(0);
			// An object can be queued twice before it is visited, so the later copies are dropped
			// here.
			if(used_list.contains(obj)) continue;
			if(obj==obj_b) return true;

			list.remove(obj);
			used_list.add(obj);
			
			SimBond[] bonds = obj.getBonds();
			for(int i=0;i<bonds.length;i++) {
				SimBond connected_bond = bonds[i].getConnectedBond();
				if(connected_bond==null) continue;
				SimObject connect_obj = connected_bond.getObject();
				if(!used_list.contains(connect_obj)) {
					list.add(connect_obj);
				}
			}
			
		}
		return false;
	}
	
	
	public long getFrameDelay() { return frame_delay; }
	public void setFrameDelay(long frame_delay) {
		long old_delay = this.frame_delay;
		this.frame_delay = frame_delay;
		fireSimualtionFrameDelayChangedEvent(this.frame_delay,old_delay);
	}
	
	public double getTimeStep() { return time_step; }
	public double getElapsedTime() { return elapsed_time; }
	public void updateElapsedTime() { elapsed_time += time_step; }
	
	public double getTimeValue() { return time_value; }
	/**
	 * Recomputes time_step from the new value: time_value 5 with the default unit 0.000001 gives
	 * 0.000005, and the event carries that and the previous step.
	 */
	public void setTimeValue(double time_value) {
		this.time_value = time_value;
		double old_time_step = time_step;
		time_step = time_unit*this.time_value;
		fireSimualtionTimeStepChangedEvent(time_step,old_time_step);
	}
	
	public double getTimeUnit() { return time_unit; }
	public void setTimeUnit(double time_unit) {
		this.time_unit = time_unit;
		double old_time_step = time_step;
		time_step = this.time_unit*time_value;
		fireSimualtionTimeStepChangedEvent(time_step,old_time_step);
	}
	
	public int getState() { return state; }
	/**
	 * Any int is stored and broadcast, including a repeat of the current state.
	 */
	public void setState(int state) {
		this.state = state;
		fireSimulationStateChangedEvent(state);
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public boolean testPosition(Vector3d pos_vector) {
		if(type.equals("tesselated")) return true;
		return testPositionWalled(pos_vector);
	}
	
	public double getSquaredDistance(Vector3d pos_vector_a, Vector3d pos_vector_b) {
		if(type.equals("tesselated")) return getSquaredDistanceTesselated(pos_vector_a,pos_vector_b);
		return getSquaredDistanceWalled(pos_vector_a,pos_vector_b);
	}
	
	// test if position is out of space and wall has been hit
	protected boolean testPositionWalled(Vector3d pos_vector) {
		double scale = getInstanceFile().getHalfScale();
		if(pos_vector.x>=scale || pos_vector.x<=-scale) return false;
		if(pos_vector.y>=scale || pos_vector.y<=-scale) return false;
		if(pos_vector.z>=scale || pos_vector.z<=-scale) return false;
		return true;
	}

	protected Vector3d getPosition(Vector3d pos_vector) {
		if(type.equals("tesselated")) return getPositionTesselated(pos_vector);
		return pos_vector;
	}
	
	// move object to equivalent position if wall has been hit
	protected Vector3d getPositionTesselated(Vector3d pos_vector) {
		// Works on a copy and shifts each axis by whole periods of the inverse scale: with inverse
		// scale 10 and half 5, x = 12 becomes 2 and x = -13 becomes -3.
		Vector3d vector = new Vector3d(pos_vector);
		// The loops end only if this value is positive.
		double scale = getInstanceFile().getInverseScale();
		double half = getInstanceFile().getHalfScale();
		while(vector.x>=half) vector.x -= scale;
		while(vector.x<=-half) vector.x += scale;
		while(vector.y>=half) vector.y -= scale;
		while(vector.y<=-half) vector.y += scale;
		while(vector.z>=half) vector.z -= scale;
		while(vector.z<=-half) vector.z += scale;
		return vector;
	}

	protected double getDistance(Vector3d pos_vector_a, Vector3d pos_vector_b) {
		if(type.equals("tesselated")) return getDistanceTesselated(pos_vector_a,pos_vector_b);
		return getDistanceWalled(pos_vector_a,pos_vector_b);
	}
	
	protected double getDistanceWalled(Vector3d pos_a, Vector3d pos_b) {
		return Math.sqrt(getSquaredDistanceWalled(pos_a, pos_b));
	}
	
	/**
	 * Squared Euclidean length of b minus a, e.g. (0,0,0) to (1,2,2) gives 9.
	 */
	protected double getSquaredDistanceWalled(Vector3d pos_a, Vector3d pos_b) {
		Vector3d vector = new Vector3d(pos_b.x-pos_a.x,pos_b.y-pos_a.y,pos_b.z-pos_a.z);
		return (vector.x*vector.x + vector.y*vector.y + vector.z*vector.z);
	}

	protected double getDistanceTesselated(Vector3d pos_a, Vector3d pos_b) {
		return (float)Math.sqrt(getSquaredDistanceTesselated(pos_a, pos_b));
	}
	
	/**
	 * Wraps the difference vector, not the points: with inverse scale 10 and half 5, x = -4 and x
	 * = 4 differ by 8, which wraps to -2, giving 4.
	 */
	protected double getSquaredDistanceTesselated(Vector3d pos_a, Vector3d pos_b) {
		Vector3d vector = getPositionTesselated(new Vector3d(pos_b.x-pos_a.x,pos_b.y-pos_a.y,pos_b.z-pos_a.z));
		return (vector.x*vector.x + vector.y*vector.y + vector.z*vector.z);
	}
	
	
	
	
	/**
	 * The same listener can be added twice and is then notified twice; removal drops one
	 * occurrence.
	 */
	public void addSimulationListener(SimulationListener agent) { simulation_listeners.add(agent); }
	public void removeSimulationListener(SimulationListener agent) { simulation_listeners.remove(agent); }

	/**
	 * Listeners are copied to an array first, so one may add or remove listeners during its
	 * callback without disturbing this loop; an exception from one listener stops delivery to the
	 * rest.
	 */
	private void fireSimulationStateChangedEvent(int new_sim_state) {
		SimulationEvent evt = new SimulationEvent(this,new_sim_state);
		Object[] listeners = simulation_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			SimulationListener listen = (SimulationListener)listeners[i];
			listen.simualtionStateChanged(evt);
		}
	}
	private void fireSimualtionFrameDelayChangedEvent(long new_delay, long old_delay) {
		SimulationEvent evt = new SimulationEvent(this,new_delay,old_delay);
		Object[] listeners = simulation_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			SimulationListener listen = (SimulationListener)listeners[i];
			listen.simualtionFrameDelayChanged(evt);
		}
	}
	private void fireSimualtionTimeStepChangedEvent(double new_time_step, double old_time_step) {
		SimulationEvent evt = new SimulationEvent(this,new_time_step,old_time_step);
		Object[] listeners = simulation_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			SimulationListener listen = (SimulationListener)listeners[i];
			listen.simualtionTimeStepChanged(evt);
		}
	}
	
	private void fireClusterAddedEvent(SimCluster cluster) {
		SimulationEvent evt = new SimulationEvent(this,cluster);
		Object[] listeners = simulation_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			SimulationListener listen = (SimulationListener)listeners[i];
			listen.clusterAdded(evt);
		}
	}
	private void fireClusterRemovedEvent(SimCluster cluster) {
		SimulationEvent evt = new SimulationEvent(this,cluster);
		Object[] listeners = simulation_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			SimulationListener listen = (SimulationListener)listeners[i];
			listen.clusterRemoved(evt);
		}
	}
	private void fireClusterTransformedEvent(SimCluster cluster, Matrix4d transform) {
		SimulationEvent evt = new SimulationEvent(this,cluster,transform);
		Object[] listeners = simulation_listeners.toArray();
		for(int i=0; i< listeners.length; i++ ) {
			SimulationListener listen = (SimulationListener)listeners[i];
			listen.clusterTransformed(evt);
		}
	}
	

	
	
	
	
	public interface SimulationListener {
		public void simualtionStateChanged(SimulationEvent evt);
		public void simualtionTimeStepChanged(SimulationEvent evt);
		public void simualtionFrameDelayChanged(SimulationEvent evt);
		public void clusterAdded(SimulationEvent evt);
		public void clusterRemoved(SimulationEvent evt);
		public void clusterTransformed(SimulationEvent evt);
	}
	
	public static class SimulationAdapter implements SimulationListener {
		
		public void simualtionStateChanged(SimulationEvent evt) {}
		public void simualtionSizeChanged(SimulationEvent evt) {}
		public void simualtionTimeStepChanged(SimulationEvent evt) {}
		public void simualtionFrameDelayChanged(SimulationEvent evt) {}
		public void clusterAdded(SimulationEvent evt) {}
		public void clusterRemoved(SimulationEvent evt) {}
		public void clusterTransformed(SimulationEvent evt) {}
	}
	
	/**
	 * One event type serves every callback; each constructor fills only its own fields, so getters
	 * for other kinds return 0 or null, and getNewSimulationState then returns 0, the value of
	 * SIMULATION_RESET.
	 */
	public static class SimulationEvent extends EventObject {
		private int simulation_state;
		private double new_value;
		private double old_value;
		private long new_frame_delay;
		private long old_frame_delay;
		private SimCluster cluster;
		private Matrix4d new_transform;
		
		public SimulationEvent(Object source, int sim_state) {
			super(source);
			simulation_state = sim_state;
		}
		
		/**
		 * int or long arguments resolve to this constructor and double arguments to the next, so
		 * the argument types decide which fields are set.
		 */
		public SimulationEvent(Object source, long new_frame_delay, long old_delay) {
			super(source);
			this.new_frame_delay = new_frame_delay;
			this.old_frame_delay = old_delay;
		}
		
		public SimulationEvent(Object source, double new_value, double old_value) {
			super(source);
			this.new_value = new_value;
			this.old_value = old_value;
		}
		
		public SimulationEvent(Object source, SimCluster cluster) {
			super(source);
			this.cluster = cluster;
		}

		public SimulationEvent(Object source, SimCluster cluster, Matrix4d transform) {
			super(source);
			this.cluster = cluster;
			this.new_transform = transform;
		}

		public Matrix4d getNewTransformationMatrix() {
			return new_transform;
		}
		
		public int getNewSimulationState() {
			return simulation_state;
		}
		
		public double getNewValue() {
			return new_value;
		}
		
		public double getOldValue() {
			return old_value;
		}
		
		public long getNewFrameDelay() {
			return new_frame_delay;
		}
		
		public long getOldFrameDelay() {
			return old_frame_delay;
		}
		
		public SimCluster getCluster() {
			return cluster;
		}
	}
}
