/*
 * Stand-in for the outside XML library's reader, which can't be had. Written from this project's
 * callers (model/neuroml_handler): it reads back what XMLOut writes. Element names are looked up
 * as classes in the known packages (and java.lang for Double, Float and String); an object is
 * built by its no-argument constructor, its fields set from the attributes by field type and its
 * List fields filled from the child elements. A missing or malformed file, or an unknown element
 * or field, gives null.
 */
package neuroml.util;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import neuroml.core.List;

public class XMLIn
{
    private static ArrayList packages = new ArrayList();

    public static void addKnownPackage(String name)
    {
	if (!packages.contains(name))
	    packages.add(name);
    }

    public static Object loadXML(String path)
    {
	try
	    {
		return fromElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				   .parse(new File(path)).getDocumentElement());
	    }
	catch (Exception e)
	    {
		System.out.println("ERROR "+path+": "+e);
		return null;
	    }
    }

    static boolean isValue(Class c)
    {
	return c == String.class || c == Double.class || c == Float.class;
    }

    private static Class findClass(String name) throws ClassNotFoundException
    {
	for (int i = 0; i < packages.size(); i++)
	    {
		try
		    {
			return Class.forName(packages.get(i)+"."+name);
		    }
		catch (ClassNotFoundException e)
		    {
		    }
	    }
	return Class.forName("java.lang."+name);
    }

    private static Object fromElement(Element e) throws Exception
    {
	Class c = findClass(e.getTagName());
	if (isValue(c))
	    return c.getMethod("valueOf", String.class).invoke(null, e.getTextContent().trim());
	Object o = c.getConstructor().newInstance();
	NamedNodeMap attributes = e.getAttributes();
	for (int i = 0; i < attributes.getLength(); i++)
	    {
		Node a = attributes.item(i);
		Field f = c.getField(a.getNodeName());
		f.set(o, parse(f.getType(), a.getNodeValue()));
	    }
	NodeList children = e.getChildNodes();
	for (int i = 0; i < children.getLength(); i++)
	    {
		if (!(children.item(i) instanceof Element))
		    continue;
		Element field_element = (Element)children.item(i);
		List list = new List();
		NodeList items = field_element.getChildNodes();
		for (int j = 0; j < items.getLength(); j++)
		    {
			if (items.item(j) instanceof Element)
			    list.add(fromElement((Element)items.item(j)));
		    }
		c.getField(field_element.getTagName()).set(o, list);
	    }
	return o;
    }

    private static Object parse(Class type, String s)
    {
	if (type == String.class) return s;
	if (type == double.class || type == Double.class) return Double.valueOf(s);
	if (type == float.class || type == Float.class) return Float.valueOf(s);
	if (type == int.class || type == Integer.class) return Integer.valueOf(s);
	if (type == long.class || type == Long.class) return Long.valueOf(s);
	if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(s);
	throw new IllegalArgumentException("unknown field type "+type);
    }
}
