/*
 * Starts one BaseModule against a temporary environment whose resources/extra.xml names nested
 * classes of this test, then checks what that start left in the shared registries: the
 * dispatcher's services, the merged script and style lists, and the ExtraClassManager lookups. The
 * class setup runs once, and the tests read the static state it filled without starting the module
 * again. A second test feeds a plugin's extra-core section through the same manager. A third swaps
 * in an environment with a different extra.xml and restores the first in a finally block, so the
 * other tests still see the original setup.
 */
package com.fr.module;

import com.fr.Fixtures;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.file.DefaultClusterServerProcessor;
import com.fr.general.Inter;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.Plugin;
import com.fr.plugin.PluginCollector;
import com.fr.plugin.PluginLicenseManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.Authorize;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.Level;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.fun.RequestInterceptor;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.mark.API;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.xml.XMLTools;
import com.fr.web.core.A.BD;
import com.fr.web.core.A.RC;
import com.fr.web.core.A.t;
import com.fr.web.core.ReportDispatcher;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;

public class BaseModuleTest {

    /**
     * One temporary folder for the whole class, used as the environment root that FRContext is
     * pointed at; JUnit deletes it after the last test.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    /**
     * Captured log lines, searched with Fixtures.logged for the name of a class that failed to
     * load and for plugin warnings.
     */
    private static List<String> log = Fixtures.log();
    /**
     * Binary-name prefix of the nested classes, so extra.xml can name them as
     * com.fr.module.BaseModuleTest$Web and so on; the dollar sign is how Class.forName spells a
     * nested class.
     */
    private static final String T = "com.fr.module.BaseModuleTest$";

    public static class Web implements Service {
    }

    public static class Files implements XMLFileManagerProvider {
    }

    /**
     * Registered as a RequestInterceptor for op o and cmd c with layer 1, while Cmd2 is registered
     * for the same pair as an ActionCMD with layer 2; the test expects getActionCMD("o", "c") to
     * yield Cmd2, the one with the higher layer.
     */
    public static class Cmd implements RequestInterceptor {
        public int layerIndex() {
            return 1;
        }
    }

    public static class Cmd2 extends Cmd {
        public int layerIndex() {
            return 2;
        }
    }

    /**
     * Registered once as a JavaScriptFileHandler and once as a CssFileHandler, so its two paths
     * show up in both the merged script list and the merged style list.
     */
    @API(level = 1)
    public static class Js implements JavaScriptFileHandler, CssFileHandler {
        public int currentAPILevel() {
            return 1;
        }

        public String[] pathsForFiles() {
            return new String[]{"/a.js", "/b.js"};
        }
    }

    /**
     * Shares /b.js with Js, so the merged script list must hold /a.js, /b.js and /c.js once each:
     * three extra entries, not four.
     */
    public static class Js2 extends Js {
        public String[] pathsForFiles() {
            return new String[]{"/b.js", "/c.js"};
        }
    }

    /**
     * Listed three times under the Single tag, in the order One, Two, One; getSingle is expected
     * to return Two, the entry with layer 2, even though One is read again after it.
     */
    @API(level = 1)
    public static class One implements Immutable {
        public int currentAPILevel() {
            return 1;
        }

        public int layerIndex() {
            return 1;
        }
    }

    public static class Two extends One {
        public int layerIndex() {
            return 2;
        }
    }

    /**
     * Points the locale lookup at the com/fr/module/finder resources, from which the test expects
     * Inter to resolve finderKey to "Finder text".
     */
    public static class Finder implements LocaleFinder {
        public int currentAPILevel() {
            return 1;
        }

        public String find() {
            return "com/fr/module/finder";
        }
    }

    @Authorize
    public static class Paid extends One {
    }

    /**
     * Declares API level 2 while its inherited currentAPILevel returns 1; the plugin test expects
     * it to stay out of the Old array, its plugin to be listed as an error plugin, and an update
     * reminder to be logged.
     */
    @API(level = 2)
    public static class Old extends Js {
    }

    /**
     * Builds a self-closing element whose class attribute is a nested class of this test; for
     * example el("Single", "Two") gives <Single class="com.fr.module.BaseModuleTest$Two"/>.
     */
    private static String el(String tag, String cls) {
        return "<" + tag + " class=\"" + T + cls + "\"/>";
    }

    /**
     * Wraps content in an Extra root and writes it to resources/extra.xml under the given
     * environment folder, the file read on start and again when the environment changes.
     */
    private static void extraXml(File env, String content) throws Exception {
        Fixtures.write(new File(env, "resources/extra.xml"), "<Extra>" + content + "</Extra>");
    }

    /**
     * Writes extra.xml first, then sets the environment, then starts the module, so start reads
     * the file just written. Missing names a class that does not exist and NoClass has no class
     * attribute at all; start must get past both, and the first is expected in the log.
     */
    @BeforeClass
    public static void start() throws Exception {
        extraXml(dir.getRoot(), el("WebService", "Web")
                + "<ActionCMD op=\"o\" cmd=\"c\" class=\"" + T + "Cmd2\"/><RequestInterceptor op=\"o\" cmd=\"c\" class=\"" + T + "Cmd\"/>"
                + "<FunctionDefineProvider name=\"F\" description=\"d\" class=\"" + T + "Web\"/>" + el("XMLFileManagerProvider", "Files")
                + el("JavaScriptFileHandler", "Js") + el("JavaScriptFileHandler", "Js2") + el("CssFileHandler", "Js")
                + el("Single", "One") + el("Single", "Two") + el("Single", "One") + el("LocaleFinder", "Finder")
                + "<Missing class=\"no.such.Missing\"/><NoClass/>");
        FRContext.setCurrentEnv(new LocalEnv(dir.getRoot().getPath()));
        new BaseModule().start();
    }

    @Test
    public void startRegistersTheModuleAndExtraXml() {
        Service[] services = ReportDispatcher.getServices();
        // Four services: Web from extra.xml first, then three that the module registers itself, in
        // that order.
        assertEquals(4, services.length);
        assertTrue(services[0] instanceof Web && services[1] instanceof RC && services[2] instanceof t && services[3] instanceof BD);

        BaseModule module = new BaseModule();
        List<String> scripts = Arrays.asList(StableFactory.getJavaScriptFiles("finereport.js"));
        // The module's own scripts come first in finereport.js, followed by the handlers' paths;
        // own is their count, so subList(own, size) isolates the handler paths.
        int own = module.getFiles4WebClient().length;
        assertEquals(Arrays.asList(module.getFiles4WebClient()), scripts.subList(0, own));
        assertEquals(new HashSet<String>(Arrays.asList("/a.js", "/b.js", "/c.js")), new HashSet<String>(scripts.subList(own, scripts.size())));
        assertEquals(3, scripts.size() - own);
        List<String> styles = Arrays.asList(StableFactory.getStyleFiles("finereport.css"));
        // The first five style entries are the module's own CSS files, and only Js was registered
        // as a style handler, so /a.js and /b.js follow.
        assertEquals(Arrays.asList(module.getCssFiles4WebClient()), styles.subList(0, 5));
        assertEquals(Arrays.asList("/a.js", "/b.js"), styles.subList(5, styles.size()));

        ExtraClassManager manager = ExtraClassManager.getInstance();
        assertSame(manager, StableFactory.getMarkedObject("ExtraClassManager"));
        assertSame(PluginCollector.getCollector(), StableFactory.getMarkedObject("PluginErrorCollector"));
        assertTrue(manager.getActionCMD("o", "c") instanceof Cmd2);
        // A blank op, or a mismatch in either op or cmd, finds nothing.
        assertNull(manager.getActionCMD(" ", "c"));
        assertNull(manager.getActionCMD("o", "x"));
        assertNull(manager.getActionCMD("x", "c"));
        assertEquals("F", manager.getFunctionDef()[0].getName());
        // Js and Js2 count as two handlers even though their paths overlap.
        assertEquals(2, manager.getArray("JavaScriptFileHandler").size());
        assertTrue(manager.getSingle("Single") instanceof Two);
        assertTrue(manager.getXmlFileManagers()[0] instanceof Files);
        // extra.xml names no cluster processor, so the manager supplies its default one.
        assertTrue(manager.getClusterServerProcessor() instanceof DefaultClusterServerProcessor);
        assertTrue(Fixtures.logged(log, "no.such.Missing"));

        assertEquals("Base Module", module.getInterNationalName());
        assertEquals("Finder text", Inter.getLocText("finderKey"));
    }

    @Test
    public void aPluginSectionRegistersPaidClassesAndRejectsNewerLevels() throws Exception {
        Plugin plugin = new Plugin();
        XMLTools.readInputStreamXML(plugin, Fixtures.stream("<plugin><id>p</id><name>P</name><active>yes</active><extra-core>"
                + el("Old", "Old") + el("Paid", "Paid") + "</extra-core></plugin>"));
        // The Paid entry, marked @Authorize, makes the plugin count as not free.
        assertFalse(PluginLicenseManager.getInstance().isFree(plugin));
        assertEquals(Arrays.asList("P"), Arrays.asList(PluginCollector.getCollector().getErrorPlugins()));
        // Old never reaches the Old array; instead the plugin is listed by name as an error plugin
        // and the update reminder is logged.
        assertTrue(ExtraClassManager.getInstance().getArray("Old").isEmpty());
        assertTrue(Fixtures.logged(log, Inter.getLocText("FR-Plugin_Remind_Update")));
    }

    @Test
    public void anEnvChangeRereadsExtraXml() throws Exception {
        File other = dir.newFolder();
        // The new extra.xml names only Files, under WebService.
        extraXml(other, el("WebService", "Files"));
        try {
            // Changing the environment makes the manager reread extra.xml: Files does not
            // implement Service, so no service is expected, and the action and script handlers of
            // the first setup must be gone.
            FRContext.setCurrentEnv(new LocalEnv(other.getPath()));
            ExtraClassManager manager = ExtraClassManager.getInstance();
            assertEquals(0, manager.getServices().length);
            assertNull(manager.getActionCMD("o", "c"));
            assertEquals(0, manager.getArray("JavaScriptFileHandler").size());
        } finally {
            // Restores the first environment, because the other tests share the static registries
            // and expect the original extra.xml.
            FRContext.setCurrentEnv(new LocalEnv(dir.getRoot().getPath()));
        }
    }
}
