/*
 * Stand-in for the outside XML library's writer, which can't be had. Written from this project's
 * callers (model/neuroml_handler): it writes an object as XML, the element named after its simple
 * class name, each public non-static field that is a String, a primitive or a boxed value as an
 * attribute, and each List field as a child element holding one element per item. Null fields are
 * left out. XMLIn reads the same form back.
 */
package neuroml.util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import neuroml.core.List;

public class XMLOut
{
    public static void toFile(Object root, String path)
    {
	try
	    {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(toElement(doc, root));
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(new File(path)));
	    }
	catch (Exception e)
	    {
		System.out.println("ERROR "+path+" could not be written: "+e);
	    }
    }

    private static Element toElement(Document doc, Object o) throws IllegalAccessException
    {
	Element e = doc.createElement(o.getClass().getSimpleName());
	if (XMLIn.isValue(o.getClass()))
	    {
		e.setTextContent(o.toString());
		return e;
	    }
	Field[] fields = o.getClass().getFields();
	for (int i = 0; i < fields.length; i++)
	    {
		Object value = fields[i].get(o);
		if (Modifier.isStatic(fields[i].getModifiers()) || value == null)
		    continue;
		if (value instanceof List)
		    {
			Element list = doc.createElement(fields[i].getName());
			Object[] items = ((List)value).toArray();
			for (int j = 0; j < items.length; j++)
			    list.appendChild(toElement(doc, items[j]));
			e.appendChild(list);
		    }
		else
		    e.setAttribute(fields[i].getName(), value.toString());
	    }
	return e;
    }
}
