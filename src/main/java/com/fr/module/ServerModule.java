/*
 * Defines the startup sequence shared by server modules. start registers the script namespace, the
 * services from extra.xml together with the subclass's own, every weblet creator and an attachment
 * ID creator. It then registers the client JavaScript and CSS bundles, the unit-test files and the
 * locale files, and finally records the module as started. The abstract getters are the hooks a
 * subclass fills, and start calls each of them once. Plugin script and style paths are gathered
 * from ExtraClassManager handlers and appended after the module's own files under the same bundle
 * names.
 */
package com.fr.module;

import com.fr.base.DefaultNameSpace;
import com.fr.general.ModuleContext;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.A.rC;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.factory.WebletFactory;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 报表模块类
 */
public abstract class ServerModule extends TopModule {
    public void start() {
        super.start();
        StableFactory.registerMarkedObject("com.fr.stable.script.NameSpace", DefaultNameSpace.getInstance());
        // Plugin services from extra.xml come first and the module's own follow; ArrayUtils.addAll
        // concatenates the two arrays.
        ReportDispatcher.registerGroupService((Service[]) ArrayUtils
                .addAll(ExtraClassManager.getInstance().getServices(), service4Register()));

        WebletCreator[] webletCreators = webletCreator4Register();

        for (WebletCreator webletCreator : webletCreators) {
            WebletFactory.registerWebletCreator(webletCreator);
        }

        // 这个地方先静态设置着
        StableFactory.registerMarkedObject("AttachmentIDCreator", new rC());

        // Each bundle name is registered twice, module files first and plugin files second, so
        // plugin paths follow the built-in ones.
        StableFactory.registerJavaScriptFiles("finereport.js", getFiles4WebClient());
        StableFactory.registerJavaScriptFiles("finereport.js", getExtraJavaScriptFiles());
        StableFactory.registerStyleFiles("finereport.css", getCssFiles4WebClient());
        StableFactory.registerStyleFiles("finereport.css", getExtraCssFiles());
        StableFactory.registerJavaScriptFiles("finereport.chart.js", getChartFiles4WebClient());
        StableFactory.registerJavaScriptFiles("chart_ie", getChartFiles4IEWebClient());

        WebUnitManager.getInstance().registerFiles4WebUnitTest(getFiles4WebUnitTest());
        // 国际化
        StableFactory.registerLocaleFile(getLocaleFile());

        // This happens last, after every resource is registered; the key is ServerModule's class
        // name, not the subclass's.
        ModuleContext.registerStartedModule(ServerModule.class.getName(), this);
    }

    private String[] getExtraJavaScriptFiles() {
        // getArray returns an empty set when no handler is registered, which makes the result an
        // empty array.
        Set<JavaScriptFileHandler> handlers = ExtraClassManager.getInstance().getArray("JavaScriptFileHandler");
        // LinkedHashSet keeps first-seen order and drops duplicates across handlers; for example,
        // two handlers that both list a.js yield one a.js entry.
        Set<String> scripts = new LinkedHashSet<String>();
        for (JavaScriptFileHandler handler : handlers) {
            scripts.addAll(Arrays.asList(handler.pathsForFiles()));
        }
        return scripts.toArray(new String[scripts.size()]);
    }

    private String[] getExtraCssFiles() {
        // Same collection as for scripts, applied to the CssFileHandler entries.
        Set<CssFileHandler> handlers = ExtraClassManager.getInstance().getArray("CssFileHandler");
        Set<String> styles = new LinkedHashSet<String>();
        for (CssFileHandler handler : handlers) {
            styles.addAll(Arrays.asList(handler.pathsForFiles()));
        }
        return styles.toArray(new String[styles.size()]);
    }

    /**
     * 提供服务
     */
    public abstract Service[] service4Register();

    /**
     * 提供webletCreator
     *
     * @return webletCreator数组
     */
    public abstract WebletCreator[] webletCreator4Register();

    /**
     * 获取待进行测试的文件
     *
     * @return 测试文件
     */
    public abstract String[] getFiles4WebUnitTest();

    /**
     * 获取Web展现端所需JavaScript文件
     *
     * @return 获得文件
     */
    public abstract String[] getFiles4WebClient();

    /**
     * 获取图表Web展现端所需JavaScript文件
     *
     * @return 获得文件
     */
    public abstract String[] getChartFiles4WebClient();

    /**
     * 获取IE下图表Web展现端所需JavaScript文件
     *
     * @return 获得文件
     */
    public abstract String[] getChartFiles4IEWebClient();

    /**
     * 获取Web展现端所需的css文件
     */

    public abstract String[] getCssFiles4WebClient();


}
