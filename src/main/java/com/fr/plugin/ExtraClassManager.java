/*
 * Loads plugin extension classes declared in extra.xml and keeps them for lookup: web services,
 * XML file managers, request interceptors keyed by op and cmd, and function definitions. Any other
 * tag goes to the parent's generic mutable/immutable handling. One shared instance is built lazily
 * by getInstance, which reads the file at creation, and is dropped on every environment change so
 * the next call rebuilds it. readXML dispatches each child element on its tag name and class
 * attribute, and the add methods instantiate classes by name and log, rather than throw, when
 * loading fails. writeXML writes only an empty root element.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.file.DefaultClusterServerProcessor;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.record.FunctionRecorderManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.Authorize;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.Level;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.fun.RequestInterceptor;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.plugin.PluginSimplify;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 额外的类的管理器
 * 来自于extra.xml
 */
public class ExtraClassManager extends ExtraXMLFileManager implements ExtraClassManagerProvider {
    /**
     * Lazily created shared instance, guarded by the class lock in both getInstance and
     * envChanged.
     */
    private static ExtraClassManager classManager;
    static {
        // Registered once when the class is loaded, so every later environment change clears the
        // cached instance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ExtraClassManager.envChanged();
            }
        });
    }

    private static synchronized void envChanged() {
        classManager = null;
    }

    /**
     * Creation and reading both happen under the lock, so concurrent first callers get one
     * instance that has already read extra.xml.
     */
    public static synchronized ExtraClassManager getInstance() {
        if (classManager == null) {
            classManager = new ExtraClassManager();
            classManager.readXMLFile();
        }
        return classManager;
    }

    /**
     * Only services is created in the constructor; the other collections stay null until their
     * first entry is added, and their getters turn null into an empty array.
     */
    private Set<Service> services;
    private Set<XMLFileManagerProvider> xmlFileManagers;
    /**
     * 扩展的action，key为op值，value为Map
     * value 中的key为 cmd的扩展，value为action的扩展处理类。
     */
    private Map<String, Map<String, RequestInterceptor>> hackActionMap;

    /**
     * 函数定义
     */
    private Set<FunctionDef> functions;

    public ExtraClassManager() {
        services = new HashSet<Service>();
        xmlFileManagers = null;
        hackActionMap = null;
        functions = null;
    }

    /**
     * 获取extra.xml中定义的服务
     *
     * @return 返回集合
     */
    public Service[] getServices() {
        // Returns a new array; its order follows HashSet iteration.
        return services.toArray(new Service[services.size()]);
    }


    /**
     * 新增一个Service
     *
     * @param serName 服务名
     */
    private void addService(String serName) {
        // Blank names are ignored; a class that cannot be found, instantiated or cast is logged by
        // name and skipped.
        if (StringUtils.isNotBlank(serName)) {
            try {
                Class clazz = GeneralUtils.classForName(serName);
                services.add((Service) clazz.newInstance());
            } catch (Exception e) {
                recordClassLoadError(serName);
            }
        }
    }

    /**
     * 获取xmlManager
     *
     * @return 返回集合
     */
    public XMLFileManagerProvider[] getXmlFileManagers() {
        return xmlFileManagers == null ? new XMLFileManagerProvider[0] : xmlFileManagers.toArray(new XMLFileManagerProvider[xmlFileManagers.size()]);
    }

    /**
     * 新增一个manager
     *
     * @param name   名字
     * @param simplify simplify
     */
    public void addXMLFileManager(String name, PluginSimplify simplify) {
        if (xmlFileManagers == null) {
            xmlFileManagers = new HashSet<XMLFileManagerProvider>();
        }
        try {
            // Loaded through the shared loader; a license annotation, if present, is registered
            // before the instance is created.
            Class clazz = loader.loadClass(name);
            Authorize auth = (Authorize) clazz .getAnnotation(Authorize.class);
            if (auth != null) {
                PluginLicenseManager.getInstance().registerPaid(auth, simplify);
            }
            XMLFileManagerProvider instance = (XMLFileManagerProvider) StableUtils.getInstance(clazz);
            xmlFileManagers.add(instance);
        } catch (Exception e) {
            recordClassLoadError(name);
        }
    }

    /**
     * 获取函数处理器
     *
     * @return provider
     * */
    public FunctionProcessor getFunctionProcessor() {
        return FunctionRecorderManager.getInstance();
    }

    /**
     * 专门为国际化插件的简化定义
     *
     * @param level level
     * @param simplify simplify
     * @throws Exception 解析出错
     */
    public void addLocaleFinder(Level level, PluginSimplify simplify) throws Exception {
        // Throws PluginInvalidLevelException when the plugin's API level is rejected; readStandard
        // catches that exception and turns it into an update reminder.
        validAPILevel(level, 1, simplify.getPluginName());
        LocaleFinder finder = (LocaleFinder) level;
        // The finder's language is loaded first, and then its find result is registered as a
        // locale file.
        Inter.loadLanguageFromPlugin(finder);
        StableFactory.registerLocaleFile(new String[]{finder.find()});
    }

    /**
     * 获取Action的cmd
     *
     * @param op  op
     * @param cmd cmd
     * @return cmd
     */
    public RequestCMDReceiver getActionCMD(String op, String cmd) {
        return getActionCMD(op, cmd, RequestCMDReceiver.class);
    }

    /**
     * 钩子
     *
     * @param <T>   类型
     * @param op    op
     * @param cmd   cmd
     * @param clazz class
     * @return cmd
     */
    public <T extends RequestCMDReceiver> T getActionCMD(String op, String cmd, Class<T> clazz) {
        // Returns null for a blank op or cmd, when nothing is registered, or when the registered
        // interceptor is not an instance of clazz.
        if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
            return null;
        }
        if (hackActionMap == null) {
            return null;
        }
        Map<String, RequestInterceptor> map = hackActionMap.get(op);
        if (map == null) {
            return null;
        }
        RequestInterceptor ri = map.get(cmd);
        if (ri == null) {
            return null;
        }
        // The runtime type is checked before the unchecked cast, so a caller asking for a narrower
        // receiver type gets null instead of a ClassCastException.
        if (StableUtils.classInstanceOf(ri.getClass(), clazz)) {
            return (T) ri;
        } else {
            return null;
        }
    }

    /**
     * 增加动作命令
     *
     * @param op     op
     * @param cmd    cmd
     * @param clsStr classname
     */
    public void addHackActionCMD(String op, String cmd, String clsStr) {
        // A blank op or cmd is ignored before any map is created.
        if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
            return;
        }
        // The outer and inner maps are created on demand, even if instantiation below then fails.
        if (hackActionMap == null) {
            hackActionMap = new HashMap<String, Map<String, RequestInterceptor>>();
        }
        Map<String, RequestInterceptor> map = hackActionMap.get(op);
        if (map == null) {
            map = new HashMap<String, RequestInterceptor>();
            hackActionMap.put(op, map);
        }
        RequestInterceptor actionIn = map.get(cmd);
        // When a cmd already has an interceptor, the new one replaces it only with a strictly
        // higher layerIndex; for example, with an existing layer of 1, a new layer 1 keeps the
        // existing one and a new layer 2 replaces it.
        try {
            RequestInterceptor actionNew = (RequestInterceptor) GeneralUtils.classForName(clsStr).newInstance();
            if (actionIn == null) {
                map.put(cmd, actionNew);
            } else if (actionNew.layerIndex() > actionIn.layerIndex()) {
                map.put(cmd, actionNew);
            }
        } catch (Exception e) {
            recordClassLoadError(clsStr);
        }
    }

    /**
     * 函数定义
     *
     * @return 返回函数定义
     */
    public FunctionDef[] getFunctionDef() {
        if (functions == null) {
            return new FunctionDef[0];
        }
        return functions.toArray(new FunctionDef[functions.size()]);
    }

    /**
     * 新加一个函数定义
     *
     * @param name        函数名
     * @param description 函数描述
     * @param clsStr      类名
     */
    public void addFunctionDef(String name, String description, String clsStr) {
        // Both name and class are required; description may be empty.
        if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(clsStr)) {
            if (functions == null) {
                functions = new HashSet<FunctionDef>();
            }
            functions.add(new FunctionDef(name, description, clsStr));
        }
    }


    /**
     * 记录加载失败的类
     *
     * @param cls 类名
     */
    private void recordClassLoadError(String cls) {
        FRContext.getLogger().error("Error to load:" + cls);
    }

    public String fileName() {
        return "extra.xml";
    }

    public void readXML(XMLableReader reader) {
        readXML(reader, null, PluginSimplify.NULL);
    }

    /**
     * tags, when not null, collects every non-empty child tag name before the class check, so tags
     * without a class attribute are still recorded.
     */
    public void readXML(XMLableReader reader, List<String> tags, PluginSimplify simplify) {
        if (reader.isChildNode()) {
            String xmlTag = reader.getTagName();
            if (StringUtils.isEmpty(xmlTag)) {
                return;
            }
            if (tags != null) {
                tags.add(xmlTag);
            }
            String cls = reader.getAttrAsString("class", "");

            if (StringUtils.isEmpty(cls)) {
                return;
            }

            if (xmlTag.equals("XMLFileManagerProvider")) {
                addXMLFileManager(cls, simplify);
            } else if (xmlTag.equals("WebService")) {
                addService(cls);
            } else if (xmlTag.equals("RequestInterceptor") || xmlTag.equals("ActionCMD")) {
                addHackActionCMD(reader.getAttrAsString("op", ""), reader.getAttrAsString("cmd", ""), cls);
            } else if (xmlTag.equals("FunctionDefineProvider")) {
                this.addFunctionDef(reader.getAttrAsString("name", ""), reader.getAttrAsString("description", ""), cls);
            } else {
                // Any other tag goes to the parent's generic loader, which may call readSpecific
                // below.
                readStandard(xmlTag, cls, simplify, reader);
            }
        }
    }

    protected void readSpecific(String xmlTag, Level level, PluginSimplify simplify, XMLableReader reader) throws Exception{
        // Only LocaleFinder gets special handling here; other level objects that are neither
        // mutable nor immutable are ignored.
        if (xmlTag.equals("LocaleFinder")){
            addLocaleFinder(level, simplify);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes an empty element, so the loaded classes are not written back.
        writer.startTAG("ExtraClassManager");
        writer.end();
    }

    /**
     * 集群处理
     *
     * @return provider
     * */
    @Deprecated
    public ClusterServerProcessor getClusterServerProcessor(){
        // Returns the immutable registered under this tag if there is one, otherwise a new
        // DefaultClusterServerProcessor instance.
        return getSingle("ClusterServerProcessor", DefaultClusterServerProcessor.class);
    }
}
