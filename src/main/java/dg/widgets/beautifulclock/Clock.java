/*
 * Models one clock design as an ordered list of themes built from XML. getItems parses the
 * clocks.xml asset into one Clock per <clock> element, numbered by position, and each Clock turns
 * its <theme> elements into Theme objects numbered the same way. The theme lookups treat a theme's
 * id as its list index.
 */
package dg.widgets.beautifulclock;

import android.content.Context;

import dg.lib.util.BasicHelper;
import dg.lib.util.Logger;
import dg.lib.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Clock 
{	
	public final int id;
	private List<Theme> themes;
	
	public List<Theme> getThemes(){
		return themes;
	}
	
	public Theme getDefaultTheme() {
		// Throws when there are no themes; otherwise the first theme is the default.
		if (themes == null || themes.isEmpty()) throw new NullPointerException("List<Theme> is empty");
		return themes.get(0);
	}
	
	public Clock(Context context, int id, Element element) {
		this.id = id;
		// getElementsByTagName matches theme elements nested at any depth, in document order.
		NodeList themesNode = element.getElementsByTagName("theme");		
		themes = new ArrayList<Theme>();
		for (int i = 0; i < themesNode.getLength(); i++) {
			Element elTheme = (Element) themesNode.item(i);
			Theme theme = new Theme(context, i, this.id, elTheme);
			themes.add(theme);
		}
	}
	
	/**
	 * Wraps around: with three themes, the next theme after id 2 is id 0, and the previous theme
	 * before id 0 is id 2.
	 */
	public Theme getNextTheme(Theme theme) {
		int id = theme.id + 1;
		if (id >= themes.size()) id = 0;
		return themes.get(id);
	}
	
	public Theme getPrevTheme(Theme theme) {
		int id = theme.id - 1;
		if (id < 0) id = themes.size() - 1;
		return themes.get(id);
	}
	
	public Theme getTheme(int id) {
		return themes.get(id);
	}
	
	public static List<Clock> getItems(Context context) {
		Logger.log("Generate Clocks list from Xml");
		String xmlContent = BasicHelper.getContentFromAsset(context, "clocks.xml");
		Document doc = XmlUtil.getXmlFromString(xmlContent);

		NodeList clockNodes =  doc.getElementsByTagName("clock");
		List<Clock> list = new ArrayList<Clock>();
		
		for (int i = 0; i < clockNodes.getLength(); i++) {
			Element el = (Element)clockNodes.item(i);
			Clock c = new Clock(context, i, el);
			list.add(c);
		}
		
		return list;
	}
}
