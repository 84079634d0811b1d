/*
 * XML element holding the simulation scale, which defaults to about 2e-7.
 */
package uk.ac.ed.simulator_pdb.model.neuroml_handler;

public class XMLParams
{
	public double simulationSize;
	
	public XMLParams()
	{
		simulationSize = 200*(float)Math.pow(10, -9);
	}	
	
	public double getSimulationSize()
	{
		return simulationSize;
	}
}
