/*
 * Base of report links: it stores parameters, the target frame and the window features, reads and
 * writes them as XML child elements, and starts the JSON sent to the client with type, target and
 * feature. Subclasses give the type and whether the link posts, and may add each widget as a
 * placeholder parameter through putExtendParameters. Equality compares all three fields, while the
 * hash uses only the parameters.
 */
package com.fr.js;

import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A link of a report: its parameters, the frame it opens in and the features of a new window.
 */
public abstract class Hyperlink implements XMLReadable, XMLWriter {

    /**
     * Starts empty so writeXML can iterate it before any parameters are set.
     */
    protected Parameter[] parameters = new Parameter[0];
    private String targetFrame = "";
    private String features = "";

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters;
    }

    public String getTargetFrame() {
        return targetFrame;
    }

    public void setTargetFrame(String targetFrame) {
        this.targetFrame = targetFrame;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    /**
     * The features of the window the link opens, such as width=400,height=300.
     */
    public String features4NewWindow() {
        return features;
    }

    public abstract String getHyperlinkType();

    protected abstract boolean isPost();

    public JSONObject createJSONObject(Repository repository) throws JSONException {
        return JSONObject.create().put("type", getHyperlinkType()).put("target", targetFrame)
                .put("feature", features);
    }

    /**
     * Each widget of the report becomes a parameter name=${name}, which the client fills with
     * the widget's value.
     */
    protected void putExtendParameters(Repository repository, JSONObject jo, boolean useCJK) throws JSONException {
        for (String name : repository.getWidgetNames()) {
            // With useCJK the name goes through CodeUtils.cjkEncode, and that same key serves as
            // both the JSON key and the placeholder text; without it, a widget named city gives
            // city=${city}.
            String key = useCJK ? CodeUtils.cjkEncode(name) : name;
            jo.put(key, "${" + key + "}");
        }
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are handled, and any tag other than the three named is ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("TargetFrame")) {
                targetFrame = reader.getElementValue();
            } else if (tagName.equals("Features")) {
                features = reader.getElementValue();
            } else if (tagName.equals("Parameters")) {
                final List<Parameter> list = new ArrayList<Parameter>();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Values come back as strings whatever their type when written, and a
                        // missing attribute gives null.
                        list.add(new Parameter(reader.getAttrAsString("name", null), reader.getAttrAsString("value", null)));
                    }
                });
                // The list read replaces any earlier parameters rather than adding to them.
                parameters = list.toArray(new Parameter[list.size()]);
            }
        }
    }

    /**
     * A parameter's value is written as its text.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TargetFrame").textNode(targetFrame).end();
        writer.startTAG("Features").textNode(features).end();
        writer.startTAG("Parameters");
        for (Parameter parameter : parameters) {
            // A null value is passed on as null, not as the empty text valueToString would give.
            writer.startTAG("Parameter").attr("name", parameter.getName())
                    .attr("value", parameter.getValue() == null ? null : parameter.valueToString()).end();
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Hyperlink && Arrays.equals(parameters, ((Hyperlink) obj).parameters)
                && ComparatorUtils.equals(targetFrame, ((Hyperlink) obj).targetFrame)
                && ComparatorUtils.equals(features, ((Hyperlink) obj).features);
    }

    public int hashCode() {
        // Hashing only the parameters stays consistent with equals, since equal links have equal
        // parameter arrays.
        return Arrays.hashCode(parameters);
    }
}
