package uk.ac.ed.simulator_pdb;

import uk.ac.ed.simulator_pdb.model.Model;

/**
 * CLASS NAME: Main<br>
 * <br>
 * This class contains the main method and creates an instance of the Main class.<br>
 * The main class initialises the MVC.<br>
 */
public class Main
{
  /** The model of the MVC */
	private Model model;
  /** The view of the MVC */
	private View view;
  /** The controller of the MVC */
	private Controller controller;
	
	/**
	 * The constructor.
	 */
	public Main()
	{
		// Create a new MVC.
		model = new Model();
		// The view is built from the model first, and the controller last, because the controller
		// takes both and attaches its handlers to the finished view.
		view = new View(model);
		controller = new Controller(model, view);
	}
	
	/**
	 * This is the main method of the MVC.<br>
	 * The method requires no parameters.<br>
	 * @param args
	 */	
	public static void main(String [] args)
	{
		// The main method creates an instance of the main class.
		new Main();
	}

}
