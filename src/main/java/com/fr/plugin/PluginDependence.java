/*
 * Keeps the ids of plugins that the owning plugin needs, read from id tags, and checks them
 * against an array of loaded plugins. checkDependExist only logs and changes no plugin state.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class PluginDependence implements XMLable {
	
	private String currentPluginID;
	
	/**
	 * Filled in document order; duplicate ids are kept.
	 */
	private List<String> dependPluginIDs;
	
	public PluginDependence(String currentPluginID){
		this.currentPluginID =currentPluginID;
		this.dependPluginIDs = new ArrayList<String>();
	}
	
	/**
	 * check 依赖的plugin是否存在
	 */
	public void checkDependExist(Plugin[] plugins){
		// Logs one error for each missing id, e.g. two absent ids give two log lines.
		for (String pID : dependPluginIDs) {
			Plugin depPlugin = findFromLoadedPlugins(pID,plugins);
			if(depPlugin == null){
				// The current plugin is looked up in the same array to name it in the log message;
				// a hidden plugin is not in it and is named by its id.
				Plugin currentPlugin = findFromLoadedPlugins(currentPluginID,plugins);
				FRContext.getLogger().error((currentPlugin == null ? currentPluginID : currentPlugin.getName())+Inter.getLocText("FR-Plugin_Dependence-Not-Found")+pID);
			}
		}
	}
	
	/**
	 * Linear search by id that returns the first match or null.
	 */
	private Plugin findFromLoadedPlugins(String id,Plugin[] plugins){
		for (Plugin plugin : plugins) {
			if(ComparatorUtils.equals(id, plugin.getId())){
				return plugin;
			}
		}
		return null;
	}

	public JSONArray createJSON(){
		return new JSONArray(this.dependPluginIDs);
	}
    public void writeXML(XMLPrintWriter writer) {
    }


    public void readXML(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			@Override
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tag = reader.getTagName();
					// Only id children count; other tags are ignored.
					if ("id".equals(tag)) {
						dependPluginIDs.add(reader.getElementValue());
					} 
				}
			}
		});
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	
        // Shallow copy, so the clone shares the id list.
        return super.clone();
    }
    
	
}
