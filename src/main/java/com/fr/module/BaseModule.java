/*
 * Supplies the base server module's concrete registrations: three service instances, no weblet
 * creators, and the lists of JavaScript, CSS, test-script and locale resources that
 * ServerModule.start hands to the framework. start first runs the ServerModule sequence, then
 * registers the extra-class manager and the plugin error collector under fixed names in
 * StableFactory. The chart script lists are empty, and the CSS list comes from a private helper.
 */
package com.fr.module;

import com.fr.general.Inter;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.PluginCollector;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.A.BD;
import com.fr.web.core.A.RC;
import com.fr.web.core.A.t;

public class BaseModule extends ServerModule {
    @Override
    public void start() {
        // The parent start must run first; it registers the services and resource files using the
        // getters below.
        super.start();
        // Both objects are registered under string keys so other code can look them up by name;
        // getInstance may build the manager and read extra.xml on first use.
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
        StableFactory.registerMarkedObject("PluginErrorCollector", PluginCollector.getCollector());
    }

    public Service[] service4Register() {
        // ServerModule.start combines these services with those from extra.xml before registering
        // them.
        return new Service[]{new RC(),
                new t(),
                new BD(),
        };
    }

    @Override
    public WebletCreator[] webletCreator4Register() {
        // Empty array, so the loop in ServerModule.start registers nothing for this module.
        return new WebletCreator[]{
        };
    }

    @Override
    public String[] getFiles4WebUnitTest() {
        // Classpath resources that ServerModule.start registers with WebUnitManager for web unit
        // tests.
        return new String[]{
                "/com/fr/web/core/js/test.jquery.base.js",
                "/com/fr/web/core/js/test.jquery.format.js",
                "/com/fr/web/core/js/test.jquery.ux.js",
                "/com/fr/web/core/js/test.widget.ux.js",
                "/com/fr/web/core/js/test.jLayout.js",
        };
    }

    public String[] getFiles4WebClient() {
        // The listed order is passed to registration unchanged, and ServerModule.start then
        // appends plugin scripts after these under the same bundle name.
        return new String[]{
                // fr
                "/com/fr/web/load.js",
                "/com/fr/web/core/js/events.js",
                // jQuery
                "/com/fr/web/core/js/jquery.base.js",
                "/com/fr/web/core/js/jquery.format.js",
                "/com/fr/web/core/js/jquery.observer.js",
                "/com/fr/web/core/js/jquery.widget.js",
                "/com/fr/web/core/js/jquery.message.js",
                // jLayout
                "/com/fr/web/core/js/jLayout.js",
                "/com/fr/web/core/js/third/jquery.sizes.js",
                "/com/fr/web/core/js/jquery.jlayout.js",
                "/com/fr/web/core/js/jquery.caretInsert.js",
                "/com/fr/web/core/js/jquery.date.js",
                "/com/fr/web/core/js/widget.layout.js",
                "/com/fr/web/core/js/jquery.tools.js",
                "/com/fr/web/core/js/jquery.watermark.js",
                "/com/fr/web/core/js/widget.container.js",
                // quickly
                "/com/fr/web/core/js/widget/widget.quicklist.js",
                "/com/fr/web/core/js/widget/widget.quickbutton.js",
                "/com/fr/web/core/js/widget/widget.quickgrid.js",
        };
    }

    public String[] getChartFiles4WebClient() {
        // Empty arrays, so this module contributes no chart scripts to finereport.chart.js or
        // chart_ie.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getChartFiles4IEWebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 通用css
     *
     * @return css文件路径
     */
    private String[] getCommonCSSFiles4WebClient() {
        return new String[]{
                "/com/fr/web/core/css/widget/basic/widget.quickgrid.css",
                "/com/fr/web/core/css/widget/basic/widget.quickbutton.css",
                "/com/fr/web/core/css/widget/basic/widget.quicklist.css",
                "/com/fr/web/core/css/widget/basic/widget.container.css",
                "/com/fr/web/core/css/widget/basic/widget.message.css",
        };
    }

    public String[] getCssFiles4WebClient() {
        // The public getter only forwards to the private common list.
        return getCommonCSSFiles4WebClient();
    }

    /*
    * 国际化
    * */
    public String[] getLocaleFile() {
        // Base name of the locale resource; unlike the script paths, it has no leading slash.
        return new String[]{
                "com/fr/general/locale/fr"
        };
    }

    public String getInterNationalName() {
        // Localized display name, looked up by the key baseModule.
        return Inter.getLocText("baseModule");
    }
}
