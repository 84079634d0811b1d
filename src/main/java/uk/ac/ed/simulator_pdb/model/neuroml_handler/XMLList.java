/*
 * Wraps a neuroml List as the root object NeuroMLHandler writes and reads; the Vector constructor
 * copies elements into the list in order, and toVector copies them back out into a new Vector.
 */
package uk.ac.ed.simulator_pdb.model.neuroml_handler;

import java.util.Vector;

import neuroml.core.List;

public class XMLList
{
    public List list;
    
    public XMLList()
    {
	list = new List();
    }
    
    public XMLList(Vector list)
    {
	this.list = new List();
	for (int i = 0; i < list.size(); i++)
	    {
		this.list.add(list.elementAt(i));
	    }
    }
   
    private void add(Object o)
    {
	list.add(o);
    }
    
    private Object[] toArray()
    {
	return list.toArray();
    }
    
    public Vector toVector()
    {
	Vector list1 = new Vector();
	Object[] o = this.toArray();
	for (int i = 0; i < o.length; i++)
	    {
		list1.addElement(o[i]);
	    }
	return list1;
    }
}
