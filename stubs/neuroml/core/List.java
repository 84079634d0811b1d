/*
 * Stand-in for the outside XML library's List, which can't be had. Written from this project's
 * callers (model/neuroml_handler): only new List(), add(Object) and toArray() are used.
 */
package neuroml.core;

import java.util.ArrayList;

public class List extends ArrayList
{
}
