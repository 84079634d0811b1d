package uk.ac.ed.simulator_pdb.model;

import java.util.ArrayList;
import java.util.EventObject;

import javax.vecmath.Vector3d;

/**
 * A hollow object or SimObjectTemplate is made of sub-particles - SimSubParticle.
 */
public class SimObjectTemplate extends TemplateFileObject {
    /** The mass of the object. */
    private double mass;
    /** The radius of the object, the sum of the radii of its sub-particles. */
    private double radius;
    /** The bonds that attach the SimObject with other SimObject instances */
    private ArrayList bond_sites;
    /** The sub-particles that make up the object will be added to this ArrayList. */
    private ArrayList sub_particles = new ArrayList();
    /** The offset of the centre of mass of the collection of sub-particles that make up the object relative to the original position
     * of the objects origin.
     */
    private Vector3d centre_of_mass_offset;
    /** Listeners to this SimObjectTemplate. */
    private ArrayList object_template_listeners;
    /** An array of SimSubStateRule's that determine the next state of the SimObjectTemplate */
    private ArrayList state_rule_templates;

    /**
     * These lists start empty; sub_particles is created at its declaration instead.
     */
    public SimObjectTemplate(String id) {
        super(id);
        bond_sites = new ArrayList();
        object_template_listeners = new ArrayList();
        state_rule_templates = new ArrayList();
    }

    /** Returns the radius by adding up the radius of the sub-particles the first time. */
    public double getRadius() {
        // Zero means not yet computed, so the sum is taken on the first call and reused until a
        // sub-particle is added or removed. If every sub-particle has radius zero, the sum is
        // repeated on each call. Example: radii 3e-9 and 4e-9 give 7e-9.
        if(radius == 0.0) {
            for(int i = 0; i < sub_particles.size(); i++) {
                radius += ((SimSubParticle) sub_particles.get(i)).getTemplate().getRadius();
            }
        }
        return radius;
    }

    /** Returns the mass by adding up the weight of the sub-particles the first time. */
    public double getMass() {
        // Cached the same way as getRadius, with zero meaning not yet computed. Example: three
        // sub-particles of mass 1 give 3.0.
        if(mass == 0.0) {
            for(int i = 0; i < sub_particles.size(); i++) {
                mass += ((SimSubParticle) sub_particles.get(i)).getTemplate().getMass();
            }
        }
        return mass;
    }
    /**
     * Returns the sub-particles array.
     */
    public SimSubParticle[] getSubParticles() {
        // Returns a new array; changing it does not change the template.
        return (SimSubParticle[]) sub_particles.toArray(new SimSubParticle[0]);
    }
    /**
     * Sets the new centre of mass of the group of sub-particles that constitute the object by making the centre of mass offset equal to the
     * mass-weighted average of the positions of the sub-particles. Each of the sub-particles and bonds have their position changed relative to
     * this new centre of mass.
     */
    public void recalculateCentreOfMass() {
        // Accumulates mass times position separately for each axis.
        Vector3d totalMassByDist = new Vector3d();
        double totalMass = 0;
        SimSubParticle[] sub_particles_array = getSubParticles();
        for(int i = 0; i < sub_particles_array.length; i++) {
            double particleMass = sub_particles_array[i].getTemplate().getMass();
            totalMass += particleMass;
            totalMassByDist.x += particleMass * sub_particles_array[i].getPosition().x;
            totalMassByDist.y += particleMass * sub_particles_array[i].getPosition().y;
            totalMassByDist.z += particleMass * sub_particles_array[i].getPosition().z;
        }

        // The sum is divided by the total mass of the particles.
        centre_of_mass_offset = new Vector3d();
        // Example: two sub-particles of mass 1 at x = 0 and x = 4 give a sum of 4 and an offset of
        // 2.
        // With no sub-particles, or no mass, the offset stays zero.
        if(totalMass > 0) {
            centre_of_mass_offset.x = totalMassByDist.x / totalMass;
            centre_of_mass_offset.y = totalMassByDist.y / totalMass;
            centre_of_mass_offset.z = totalMassByDist.z / totalMass;
        }

        // Change each Particle position to be relative to the new centre of mass
        for(int i = 0; i < sub_particles_array.length; i++) {
            // Continuing the example, the sub-particles move to x = -2 and x = 2, so the group is
            // centred on the origin.
            Vector3d new_centre_of_mass = new Vector3d();
            new_centre_of_mass.x = sub_particles_array[i].getPosition().x - centre_of_mass_offset.x;
            new_centre_of_mass.y = sub_particles_array[i].getPosition().y - centre_of_mass_offset.y;
            new_centre_of_mass.z = sub_particles_array[i].getPosition().z - centre_of_mass_offset.z;
            SimSubParticle particle = sub_particles_array[i];
            particle.setPositionRelativeToCOM(new_centre_of_mass);
        }

        // Change each BondSite position to be relative to the new centre of mass
        SimBondSite[] bond_sites_array = getBondSites();
        // Bond sites are shifted by the same offset so they keep their place relative to the
        // sub-particles.
        for(int j = 0; j < bond_sites_array.length; j++) {
            Vector3d new_centre_of_mass = new Vector3d();
            new_centre_of_mass.x = bond_sites_array[j].getPosition().x - centre_of_mass_offset.x;
            new_centre_of_mass.y = bond_sites_array[j].getPosition().y - centre_of_mass_offset.y;
            new_centre_of_mass.z = bond_sites_array[j].getPosition().z - centre_of_mass_offset.z;
            SimBondSite bond = bond_sites_array[j];
            bond.setPosition(new_centre_of_mass);
        }
    }
    public void addSubParticle(SimSubParticle new_sub_particle) {
        // The parent is set before the sub-particle is listed and before listeners hear of it, so
        // listeners see it already attached. The specific event fires before the general change
        // event.
        new_sub_particle.setParent(this);
        sub_particles.add(new_sub_particle);
        mass = radius = 0.0;
        fireSubParticleAddedEvent(new_sub_particle);
        fireTemplateFileObjectChangedEvent(this);
    }
    public void removeSubParticle(SimSubParticle sub_particle) {
        // The parent is cleared and both events fire even when the sub-particle was not in the
        // list; ArrayList.remove then leaves the list unchanged.
        sub_particle.setParent(null);
        sub_particles.remove(sub_particle);
        mass = radius = 0.0;
        fireSubParticleRemovedEvent(sub_particle);
        fireTemplateFileObjectChangedEvent(this);
    }
    public SimBondSite[] getBondSites() {
        return (SimBondSite[]) bond_sites.toArray(new SimBondSite[0]);
    }
    public void addBondSite(SimBondSite new_bond_site) {
        // Same order as addSubParticle: parent, list, specific event, then the general change
        // event.
        new_bond_site.setParent(this);
        bond_sites.add(new_bond_site);
        fireBondSiteAddedEvent(new_bond_site);
        fireTemplateFileObjectChangedEvent(this);
    }
    public void removeBondSite(SimBondSite bond_site) {
        // The parent is cleared before removal; ArrayList.remove drops only the first equal entry.
        bond_site.setParent(null);
        bond_sites.remove(bond_site);
        fireBondSiteRemovedEvent(bond_site);
        fireTemplateFileObjectChangedEvent(this);
    }
    public void addObjectTemplateListener(SimObjectTemplateListener listener) {
        // The same listener may be registered more than once and is then called once per
        // registration; each remove drops one registration.
        object_template_listeners.add(listener);
    }
    public void removeObjectTemplateListener(SimObjectTemplateListener listener) {
        object_template_listeners.remove(listener);
    }
    protected void fireSubParticleAddedEvent(SimSubParticle new_sub_particle) {
        SimObjectTemplateEvent event = new SimObjectTemplateEvent(this, new_sub_particle);
        // Listeners are copied to an array first, so a listener may add or remove listeners during
        // dispatch without a ConcurrentModificationException; such changes take effect from the
        // next event.
        Object[] listeners = object_template_listeners.toArray();
        for(int i = 0; i < listeners.length; i++) {
            SimObjectTemplateListener listener = (SimObjectTemplateListener) listeners[i];
            listener.subParticleAdded(event);
        }
    }
    protected void fireSubParticleRemovedEvent(SimSubParticle new_sub_particle) {
        SimObjectTemplateEvent event = new SimObjectTemplateEvent(this, new_sub_particle);
        Object[] listeners = object_template_listeners.toArray();
        for(int i = 0; i < listeners.length; i++) {
            SimObjectTemplateListener listener = (SimObjectTemplateListener) listeners[i];
            listener.subParticleRemoved(event);
        }
    }
    protected void fireSubParticleMovedEvent(SimSubParticle new_sub_particle) {
        SimObjectTemplateEvent event = new SimObjectTemplateEvent(this, new_sub_particle);
        Object[] listeners = object_template_listeners.toArray();
        for(int i = 0; i < listeners.length; i++) {
            SimObjectTemplateListener listener = (SimObjectTemplateListener) listeners[i];
            listener.subParticleMoved(event);
        }
    }
    protected void fireBondSiteAddedEvent(SimBondSite new_bond_site) {
        SimObjectTemplateEvent event = new SimObjectTemplateEvent(this, new_bond_site);
        Object[] listeners = object_template_listeners.toArray();
        for(int i = 0; i < listeners.length; i++) {
            SimObjectTemplateListener listener = (SimObjectTemplateListener) listeners[i];
            listener.bondSiteAdded(event);
        }
    }
    protected void fireBondSiteRemovedEvent(SimBondSite new_bond_site) {
        SimObjectTemplateEvent event = new SimObjectTemplateEvent(this, new_bond_site);
        Object[] listeners = object_template_listeners.toArray();
        for(int i = 0; i < listeners.length; i++) {
            SimObjectTemplateListener listener = (SimObjectTemplateListener) listeners[i];
            listener.bondSiteRemoved(event);
        }
    }
    protected void fireBondSiteMovedEvent(SimBondSite new_bond_site) {
        SimObjectTemplateEvent event = new SimObjectTemplateEvent(this, new_bond_site);
        Object[] listeners = object_template_listeners.toArray();
        for(int i = 0; i < listeners.length; i++) {
            SimObjectTemplateListener listener = (SimObjectTemplateListener) listeners[i];
            listener.bondSiteMoved(event);
        }
    }
    protected void fireSubStateRuleAddedEvent(SimSubStateRule new_sub_state_rule) {
        SimObjectTemplateEvent event = new SimObjectTemplateEvent(this, new_sub_state_rule);
        Object[] listeners = object_template_listeners.toArray();
        for(int i = 0; i < listeners.length; i++) {
            SimObjectTemplateListener listener = (SimObjectTemplateListener) listeners[i];
            listener.subStateRuleAdded(event);
        }
    }
    protected void fireSubStateRuleRemovedEvent(SimSubStateRule new_sim_state_rule) {
        SimObjectTemplateEvent event = new SimObjectTemplateEvent(this, new_sim_state_rule);
        Object[] listeners = object_template_listeners.toArray();
        for(int i = 0; i < listeners.length; i++) {
            SimObjectTemplateListener listener = (SimObjectTemplateListener) listeners[i];
            listener.subStateRuleRemoved(event);
        }
    }

    public void addStateRuleTemplate(SimStateRuleTemplate state_rule_template) {
        // Each call wraps the rule template in a new SimSubStateRule bound to this template. The
        // same rule template can be added twice; hasStateRuleTemplate tells whether it is already
        // present.
        SimSubStateRule rule = new SimSubStateRule(state_rule_template, this);
        state_rule_templates.add(rule);
        fireSubStateRuleAddedEvent(rule);
        fireTemplateFileObjectChangedEvent(this);
    }
    public boolean hasStateRuleTemplate(SimStateRuleTemplate state_rule_template) {
        // Compares the wrapped rule templates with equals and stops at the first match; an empty
        // list gives false.
        for(int i =  0; i < state_rule_templates.size(); i++) {
            SimSubStateRule subStateRule = (SimSubStateRule) state_rule_templates.get(i);
            if(subStateRule.getRuleTemplate().equals(state_rule_template))
                return true;
        }
        return false;
    }
    public void removeSubStateRule(SimSubStateRule state_rule_template) {
        // Takes the SimSubStateRule wrapper, not the rule template; both events fire whether or
        // not it was present.
        state_rule_templates.remove(state_rule_template);
        fireSubStateRuleRemovedEvent(state_rule_template);
        fireTemplateFileObjectChangedEvent(this);
    }
    public SimSubStateRule[] getSubStateRules() {
        return (SimSubStateRule[]) state_rule_templates.toArray(new SimSubStateRule[0]);
    }
    public interface SimObjectTemplateListener {
        void subParticleAdded(SimObjectTemplateEvent event);
        void subParticleRemoved(SimObjectTemplateEvent event);
        void subParticleMoved(SimObjectTemplateEvent event);
        void subStateRuleAdded(SimObjectTemplateEvent event);
        void subStateRuleRemoved(SimObjectTemplateEvent event);
        void bondSiteAdded(SimObjectTemplateEvent event);
        void bondSiteRemoved(SimObjectTemplateEvent event);
        void bondSiteMoved(SimObjectTemplateEvent event);
    }
    /**
     * Only the field matching the constructor used is set; the other two of sub-particle, state
     * rule and bond site stay null.
     */
    public static class SimObjectTemplateEvent extends EventObject {
        private SimObjectTemplate template;
        private SimSubParticle sub_particle;
        private SimSubStateRule state_rule;
        private SimBondSite bond_site;
        public SimObjectTemplateEvent(SimObjectTemplate template, SimSubParticle sub_particle) {
            super(template);
            this.template = template;
            this.sub_particle = sub_particle;
        }
        public SimObjectTemplateEvent(SimObjectTemplate template, SimSubStateRule state_rule) {
            super(template);
            this.template = template;
            this.state_rule = state_rule;
        }
        public SimObjectTemplateEvent(SimObjectTemplate template, SimBondSite bond_site) {
            super(template);
            this.template = template;
            this.bond_site = bond_site;
        }
        public SimObjectTemplate getTemplate() {
            return template;
        }
        public SimSubParticle getSimSubParticle() {
            return sub_particle;
        }
        public SimSubStateRule getSimSubStateRule() {
            return state_rule;
        }
        public SimBondSite getSimBondSite() {
            return bond_site;
        }
    }
    /**
     * Empty implementations, so a listener can override only the events it needs.
     */
    public static class SimObjectTemplateAdapter implements SimObjectTemplateListener {
        public void subParticleAdded(SimObjectTemplateEvent event) {
        }
        public void subParticleRemoved(SimObjectTemplateEvent event) {
        }
        public void subParticleMoved(SimObjectTemplateEvent event) {
        }
        public void subStateRuleAdded(SimObjectTemplateEvent event) {
        }
        public void subStateRuleRemoved(SimObjectTemplateEvent event) {
        }
        public void bondSiteAdded(SimObjectTemplateEvent event) {
        }
        public void bondSiteRemoved(SimObjectTemplateEvent event) {
        }
        public void bondSiteMoved(SimObjectTemplateEvent event) {
        }
    }
}
