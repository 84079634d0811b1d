/*
 * Declares an empty public class with no fields or methods.
 */
package uk.ac.ed.simulator_pdb;

public class TreeController {

}
