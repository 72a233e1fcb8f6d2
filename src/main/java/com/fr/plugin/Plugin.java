/*
 * Holds one plugin's descriptive fields and extension registrations, filled mostly by readXML as
 * the reader walks the plugin's config one child tag at a time. The active flag gates every
 * extra-* section, move-after-install and dependence. Each checks active when its tag is reached,
 * so those sections take effect only if an active tag saying yes came earlier in the document.
 * Once read, the plugin is exported as JSON or HTML, and start puts its jar folder on the
 * classpath. modifyActive writes the active flag back into the config file. Two plugins are equal
 * when their ids match.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DesUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;
import com.fr.stable.ExtClasspathLoader;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraChartDesignClassManagerProvider;
import com.fr.stable.plugin.ExtraChartTypeClassManagerProvider;
import com.fr.stable.plugin.ExtraDesignClassManagerProvider;
import com.fr.stable.plugin.ExtraFormClassManagerProvider;
import com.fr.stable.plugin.ExtraPlatformClassManagerProvider;
import com.fr.stable.plugin.ExtraReportClassManagerProvider;
import com.fr.stable.plugin.PluginSimplify;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Plugin implements XMLable, JSONParser {

    /**
     * Separator used by toJSONObject to flatten each interface list into one string.
     */
    private static final String COL = ",";

    /**
     * Starts as an empty string so hashCode and getNodeName have a value before an id is read.
     */
    private String id = "";
    private String name;
    private String version;
    private String envVersion;
    /**
     * Set by the constructors and used by start as the jar folder name under plugins; getNodeName
     * does not return it but builds its name from id.
     */
    private String nodeName;
    /**
     * Build-time string compared by isJarExpired, which fills it in itself when it is still null.
     */
    private String requiredJarTime;
    private String md5Key;
    private String price;

    private String vendor;
    private String description;
    private String changeNotes;
    private boolean active;

    private boolean hidden;
    /**
     * Set by readExtraPlatform when no platform manager is registered at read time, marking that
     * those entries were not read.
     */
    private boolean waitForRead;

    /**
     * Created only when a dependence tag is read while active; otherwise stays null, which
     * toJSONObject writes as an empty string.
     */
    private PluginDependence dependence;

    /**
     * Each interface list receives the names registered by the matching manager during readXML,
     * and toJSONObject exports each list comma-joined.
     */
    private List<String> extraInterfaceList = new ArrayList<String>();
    private List<String> extraDesignInterfaceList = new ArrayList<String>();
    private List<String> extraReportInterfaceList = new ArrayList<String>();
    private List<String> extraFormInterfaceList = new ArrayList<String>();
    private List<String> extraPlatformInterfaceList = new ArrayList<String>();
    private List<String> extraChartInterfaceList = new ArrayList<String>();
    private List<String> extraChartDesignInterfaceList = new ArrayList<String>();
    /**
     * Collected from move-after-install entries and applied in read order by moveEmbFile.
     */
    private List<PluginEmbFile> pluginEmbFiles = new ArrayList<PluginEmbFile>();

    /**
     * Without an explicit name, a random UUID becomes the folder name used by start.
     */
    public Plugin() {
        this(UUID.randomUUID().toString());
    }

    public Plugin(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getRequiredJarTime() {
        return requiredJarTime;
    }

    public void setRequiredJarTime(String requiredJarTime) {
        this.requiredJarTime = requiredJarTime;
    }

    public String getId() {
        return id;

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEnvVersion() {
        return envVersion;
    }

    public void setEnvVersion(String envVersion) {
        this.envVersion = envVersion;
    }
    
    public String getMd5Key() {
		return md5Key;
	}

	public void setMd5Key(String md5Key) {
		this.md5Key = md5Key;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public PluginDependence getDependence() {
        return dependence;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChangeNotes() {
        return changeNotes;
    }

    public void setChangeNotes(String changeNotes) {
        this.changeNotes = changeNotes;
    }

    /**
     * Derived from id, e.g. id abc gives plugin-abc, so it does not follow the constructor
     * argument.
     */
    public String getNodeName() {
        return StableUtils.join(new String[] {"plugin", id}, "-");
    }

    /**
     * True when key is a substring of any of these seven text fields; md5Key, price and the jar
     * time are not searched.
     */
    public boolean match(String key) {
        return StringUtils.contains(id, key) || StringUtils.contains(name, key)
                || StringUtils.contains(version, key) || StringUtils.contains(envVersion, key)
                || StringUtils.contains(vendor, key) || StringUtils.contains(description, key)
                || StringUtils.contains(changeNotes, key);
    }

    /**
     * All four of id, name, version and envVersion must be non-empty for the plugin to count as
     * valid.
     */
    public boolean isValidate() {
        return StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(name)
                && StringUtils.isNotEmpty(version) && StringUtils.isNotEmpty(envVersion);
    }

    /**
     * 判断插件要求的jar时间是否晚于当前jar的构建时间
     *
     * @return 晚于则过期，返回真
     */
    public boolean isJarExpired() {
        // When the running jar reports the localized no-build text, the check is skipped and the
        // plugin never counts as expired.
        if (ComparatorUtils.equals(Inter.getLocText("FR-Basic_About_No_Build"), GeneralUtils.readBuildNO())) {
            return false;
        }
        // After this assignment both dates come from the same string, so the difference is zero
        // and the result is false; the field keeps the copied value for later calls.
        if (this.requiredJarTime == null) {
            //没有配置requiredJarTime的插件，取当前jar的构建时间
            this.requiredJarTime = GeneralUtils.readBuildNO();
        }
        Date dateFromFactory = DateUtils.string2Date(this.requiredJarTime, false);
        Date dateFromJar = DateUtils.string2Date(GeneralUtils.readBuildNO(), false);
        // Positive when the required date is later than the jar's build, e.g. a requirement one
        // day after the build gives 86400.
        long diffSeconds = DateUtils.subtractDate(dateFromFactory, dateFromJar, "s");

        // 大于零 过期
        return diffSeconds > 0;
    }
    
    public boolean isWaitForRead() {
		return waitForRead;
	}

	public void setWaitForRead(boolean waitForRead) {
		this.waitForRead = waitForRead;
	}

    /**
     * 返回插件简单信息
     *
     * @return 插件简单信息
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            jo.put("name", name);
            jo.put("version", version);
            jo.put("envversion", envVersion);
            jo.put("description", description);
            jo.put("changenotes", changeNotes);
            jo.put("vendor", vendor);
            jo.put("price", price);
            jo.put("jartime", requiredJarTime);
            jo.put("active", active);
            
            // A missing dependence is written as an empty string rather than an array, so readers
            // of this JSON must accept both types.
            jo.put("dependence", dependence == null ? "" : (Object) dependence.createJSON());

            // Lists are flattened, e.g. entries A and B become "A,B".
            jo.put("extra", StableUtils.join(this.extraInterfaceList, COL));
            jo.put("report", StableUtils.join(this.extraReportInterfaceList, COL));
            jo.put("form", StableUtils.join(this.extraFormInterfaceList, COL));
            jo.put("design", StableUtils.join(this.extraDesignInterfaceList, COL));
            jo.put("platform", StableUtils.join(this.extraPlatformInterfaceList, COL));
            jo.put("chart", StableUtils.join(this.extraChartInterfaceList, COL));
            jo.put("chartdesign", StableUtils.join(this.extraChartDesignInterfaceList, COL));
        } catch (JSONException e) {
            // A JSON error is logged, and the partly filled object is still returned.
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        return jo;
    }

    /**
     * 启动插件
     */
    public void start(Env env) {

        //未激活时不加载Jar包
    	if (active) {
	        // Adds the folder plugins/<nodeName> under the environment path to the classpath; an
	        // inactive plugin adds nothing.
	        ExtClasspathLoader.loadClasspath(StableUtils.pathJoin(env.getPath(), "plugins", nodeName));
        }
    }

    /**
     * 读取插件配置
     */
    public void readXML(XMLableReader reader) {
        // Called per node; only child nodes are handled, and tags not listed here are ignored.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();

            try {
	            if ("id".equals(tag)) {
	                id = reader.getElementValue();
	            } else if ("name".equals(tag)) {
	                name = reader.getElementValue();
	            } else if ("active".equals(tag)) {
	                // Only the exact text yes enables the flag; anything else, including Yes, sets
	                // it false.
	                active = "yes".equals(reader.getElementValue());
	            } else if ("hidden".equals(tag)) {
	                hidden = "yes".equals(reader.getElementValue());
	            } else if ("version".equals(tag)) {
	                version = reader.getElementValue();
	            } else if ("env-version".equals(tag)) {
	                envVersion = reader.getElementValue();
	            } else if ("vendor".equals(tag)) {
	                vendor = reader.getElementValue();
	            } else if ("description".equals(tag)) {
	                description = reader.getElementValue();
	            } else if ("change-notes".equals(tag)) {
	                changeNotes = reader.getElementValue();
	            } else if ("jartime".equals(tag)) {
	                requiredJarTime = reader.getElementValue();
	            } else if ("extra-core".equals(tag)) {
	                readExtraCore(reader);
	            } else if ("extra-report".equals(tag)) {
	                readExtraReport(reader);
	            } else if ("extra-form".equals(tag)) {
	                readExtraForm(reader);
	            } else if ("extra-designer".equals(tag)) {
	                readExtraDesigner(reader);
	            } else if ("extra-platform".equals(tag)) {
	                readExtraPlatform(reader);
	            } else if ("extra-chart".equals(tag)) {
	            	readExtraChart(reader);
	            } else if ("extra-chart-designer".equals(tag)) {
	            	readExtraChartDesigner(reader);
	            } else if ("move-after-install".equals(tag)) {
	                readEmbFileInfo(reader);
	            } else if ("md5-key".equals(tag)) {
	                md5Key = reader.getElementValue();
	            } else if ("price".equals(tag)) {
	                price = reader.getElementValue();
	            } else if("dependence".equals(tag)){
	            	readDependence(reader);
	            }
            } catch (Throwable e) {
	        	//如果plugin加载过程中报出了任何问题，本plugin就将其设置为无效,并记录日志
	        	this.setActive(false);
	        	// Any failure, even an Error, disables the plugin and then persists it through the
	        	// current environment. A failure while persisting is ignored so the log line below
	        	// still runs.
	        	try{
	        		FRContext.getCurrentEnv().writePlugin(this);
	        	}catch(Exception e2){
	        	}
	        	// The message is the localized prefix, the plugin name and the exception message
	        	// joined without separators; the name is still null if the failure came before a
	        	// name tag.
	        	FRLogger.getLogger().error(Inter.getLocText("FR-Designer-Failed_to_load_the_plugin") + getName() + e.getMessage());
            }
        }
    }
    
    private void readDependence(XMLableReader reader) {
        // Skipped when the plugin is not active at this point, so a dependence section placed
        // before the active tag is dropped.
        if (!this.active) {
            return;
        }
        // A new dependence object replaces any earlier one, so only the last dependence section
        // counts.
        this.dependence = new PluginDependence(this.id);
        this.dependence.readXML(reader);
    }

    private void readEmbFileInfo(XMLableReader reader) {
        if (!this.active) {
            return;
        }
        // Each child of move-after-install becomes one PluginEmbFile, appended in document order.
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    PluginEmbFile pef = new PluginEmbFile();
                    pef.readXML(reader);
                    pluginEmbFiles.add(pef);
                }
            }
        });
    }

    private void readExtraChartDesigner(XMLableReader reader) {
    	 if (!this.active) {
             return;
         }
    	reader.readXMLObject(new XMLReadable() {

			public void readXML(XMLableReader reader) {
				 if (reader.isChildNode()) {
			            // The manager is looked up for each child node; when none is registered
			            // the child is skipped without setting any flag.
			            ExtraChartDesignClassManagerProvider extraChartDesignManager = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraChartDesignClassManagerProvider", ExtraChartDesignClassManagerProvider.class);
			            if (extraChartDesignManager != null) {
			                extraChartDesignManager.readXML(reader, extraChartDesignInterfaceList, PluginSimplify.create(name, id));
			            }
			        }
			}
    	 });
	}

	private void readExtraChart(XMLableReader reader) {
    	if (!this.active) {
            return;
        }
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    ExtraChartTypeClassManagerProvider extraChartManager = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraChartTypeClassManagerProvider", ExtraChartTypeClassManagerProvider.class);
                    if (extraChartManager != null) {
                        extraChartManager.readXML(reader, extraChartInterfaceList, PluginSimplify.create(name, id));
                    }
                }
            }
        });
    	
    }

	private void readExtraPlatform(XMLableReader reader) {
        if (!this.active) {
            return;
        }
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    ExtraPlatformClassManagerProvider extraPlatformManager = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraPlatformClassManagerProvider", ExtraPlatformClassManagerProvider.class);
                    if (extraPlatformManager != null) {
                        extraPlatformManager.readXML(reader, extraPlatformInterfaceList, PluginSimplify.create(name, id));
                    }else{
                    	// Unlike the other extra sections, a missing platform manager is recorded
                    	// here so callers can tell that the entries were not read.
                    	setWaitForRead(true);
                    }
                }
            }
        });
    }


    private void readExtraDesigner(XMLableReader reader) {
        if (!this.active) {
            return;
        }
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    ExtraDesignClassManagerProvider extraDesignManager = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraDesignClassManagerProvider", ExtraDesignClassManagerProvider.class);
                    if (extraDesignManager != null) {
                        extraDesignManager.readXML(reader, extraDesignInterfaceList, PluginSimplify.create(name, id));
                    }
                }
            }
        });
    }


    private void readExtraReport(XMLableReader reader) {
        if (!this.active) {
            return;
        }

        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    ExtraReportClassManagerProvider extraReportManager = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraReportClassManagerProvider", ExtraReportClassManagerProvider.class);
                    if (extraReportManager != null) {
                        extraReportManager.readXML(reader, extraReportInterfaceList, PluginSimplify.create(name, id));
                    }
                }
            }
        });
    }


    private void readExtraForm(XMLableReader reader) {
        if (!this.active) {
            return;
        }
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    ExtraFormClassManagerProvider extraFormManager = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraFormClassManagerProvider", ExtraFormClassManagerProvider.class);
                    // Returns from this child only; later children are still offered to the
                    // callback.
                    if (extraFormManager == null) {
                        return;
                    }
                    extraFormManager.readXML(reader, extraFormInterfaceList, PluginSimplify.create(name, id));
                }
            }
        });
    }


    private void readExtraCore(XMLableReader reader) {
        if (!this.active) {
            return;
        }
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // Core entries go to the ExtraClassManager singleton rather than through a
                    // factory lookup, so they are read whenever the plugin is active.
                    ExtraClassManager.getInstance().readXML(reader, extraInterfaceList, PluginSimplify.create(name, id));
                }
            }
        });
    }


    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * 修改插件配置状态
     * @param configXML 插件配置文件
     * @throws Exception
     */
    public void modifyActive(File configXML) throws Exception{
        // Reads the whole config as a DOM and then overwrites the same file, so the file must be
        // both readable and writable.
        DocumentBuilderFactory docFactory= DocumentBuilderFactory.newInstance();
        // 不解析外部实体
        docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        docFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        Document doc = docBuilder.parse(configXML);
        // Every active element at any depth is rewritten, e.g. with active true each one becomes
        // yes.
        NodeList activityTags = doc.getElementsByTagName("active");
        for(int i = 0; i < activityTags.getLength(); i ++){
            Element currentElement = (Element)activityTags.item(i);
            currentElement.setTextContent(active ? "yes" : "no");
        }

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // Opening this stream truncates configXML; the finally block closes it even when transform
        // throws.
        FileOutputStream out = new FileOutputStream(configXML);
        try {
            StreamResult result = new StreamResult(out);
            transformer.transform(source, result);
        } finally {
            out.close();
        }
    }

    /**
     * 汇总信息
     * @return  汇总信息
     */
    public String toHTML(){


        String nameStr = Inter.getLocText("FR-Plugin-Plugin_Name");
        String versionStr = Inter.getLocText("FR-Plugin-Plugin_Version");
        String envverStr = Inter.getLocText("FR-Plugin-Start_Version");
        String vendStr = Inter.getLocText("FR-Plugin_Developer");
        String descripStr = Inter.getLocText("FR-Plugin-Function_Description");
        String changeStr = Inter.getLocText("FR-Plugin-Update_Log");

        // Keys pair a localized label with a _value entry holding the plugin field; a value is
        // null when that field was never read.
        Map<String,String> map = new HashMap<String, String>();
        map.put("name",nameStr);
        map.put("name_value",name);
        map.put("version",versionStr);
        map.put("version_value",version);

        map.put("env",envverStr);
        map.put("env_value",envVersion);
        map.put("dev",vendStr);
        map.put("dev_value",vendor);

        map.put("fun",descripStr);
        map.put("fun_value",description);
        map.put("update",changeStr);
        map.put("update_value",changeNotes);

        String code = "";
        try {
            // On IOException the result stays the empty string.
            code = TemplateUtils.renderTemplate("/com/fr/plugin/plugin.html", map);
        } catch (IOException e) {

        }

        return code;

    }

    @Override
    public int hashCode() {
        // Matches equals, since both use only id; two plugins with the same id occupy one slot in
        // hash-based collections.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Plugin && ComparatorUtils.equals(((Plugin) o).id, id);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares its lists and dependence with
        // this plugin.
        return super.clone();
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // Reads back only nine of the keys that toJSONObject writes; price, dependence and the
        // interface lists keep their current values.
        this.id = jo.optString("id");
        this.name = jo.optString("name");
        this.version = jo.optString("version");
        this.envVersion = jo.optString("envversion");
        this.vendor = jo.optString("vendor");
        this.description = jo.optString("description");
        this.changeNotes = jo.optString("changenotes");
        this.requiredJarTime = jo.optString("jartime");
        this.active = jo.optBoolean("active");
    }

    public void moveEmbFile(File inputPluginFolder) {
        // Runs every collected entry against the folder; a plugin that was inactive while reading
        // has an empty list, so nothing happens.
        for (PluginEmbFile emb : pluginEmbFiles) {
            emb.operate(inputPluginFolder);
        }
    }

    public InputStream readEncryptXml(InputStream inputStream) throws Exception{
        // Loads the whole stream into memory as UTF-8 text.
        String content = IOUtils.inputStream2String(inputStream,"UTF-8");
        // Marked content has every occurrence of the marker removed and the remaining hex text
        // decoded; any other content passes through unchanged.
        if(StringUtils.isNotBlank(content) && content.contains("<FREncrypted>")){
            content = DesUtils.decodeWithHex(content.replaceAll("<FREncrypted>", ""));
        }
        // Re-encodes the text as UTF-8 into a new in-memory stream for the caller.
        return new ByteArrayInputStream(content.getBytes("UTF-8"));
    }
}
