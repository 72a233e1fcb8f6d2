/*
 * Builds a plugins folder with several plugin.xml files, one of them encrypted, plus jars and a
 * file to move, then checks what PluginLoader made of it: which plugins count as installed, which
 * jars join the extended class path, what is logged for expired jars and missing dependencies, and
 * which sections reach the registered section managers. Tests run in name order, and the order
 * matters: test2 reads plugin a as loaded for test1, and test3 switches to another environment
 * folder without switching back. Section managers are found through StableFactory under marked
 * names, so each must be registered before the plugins that use it are read.
 */
package com.fr.plugin;

import com.fr.Fixtures;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.general.DesUtils;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.ExtClasspathLoader;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.mark.API;
import com.fr.stable.plugin.PluginSimplify;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PluginLoaderTest {

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    private static List<String> log = Fixtures.log();
    private static File env;
    /**
     * Receives extra-report sections; plugin a's R handler is expected to land here.
     */
    private static PluginSectionManager report = new PluginSectionManager();

    /**
     * The class named by plugin a's extra-report R entry and plugin p's extra-platform P entry;
     * its path list is empty.
     */
    @API(level = 1)
    public static class Js implements JavaScriptFileHandler {
        public int currentAPILevel() {
            return 1;
        }

        public String[] pathsForFiles() {
            return new String[0];
        }
    }

    /**
     * Writes plugins/plugin-<id>/plugin.xml under home, using the id in upper case as the name,
     * and returns the file so test3 can reread it.
     */
    private static File plugin(File home, String id, String body) throws Exception {
        return Fixtures.write(new File(home, "plugins/plugin-" + id + "/plugin.xml"),
                "<plugin><id>" + id + "</id><name>" + id.toUpperCase() + "</name>" + body + "</plugin>");
    }

    /**
     * Parses a plugin from inline XML without installing it, for checks on plugins the loader
     * never sees.
     */
    private static Plugin read(String xml) throws Exception {
        Plugin plugin = new Plugin();
        XMLTools.readInputStreamXML(plugin, Fixtures.stream(xml));
        return plugin;
    }

    @BeforeClass
    public static void load() throws Exception {
        env = dir.newFolder("env");
        System.setProperty("report.install.home", dir.newFolder("install").getPath());
        System.setProperty("report.env.home", dir.newFolder("home").getPath());
        // Plugin a is the full example: active, with version, vendor and notes, two extra-core
        // tags, one extra-report class, a dependence on b and one file to move after install.
        plugin(env, "a", "<active>yes</active><version>1.0</version><env-version>8.0</env-version><vendor>V</vendor>"
                + "<description>Does A</description><change-notes>first</change-notes><extra-core><X/><Y/></extra-core>"
                + "<extra-report><R class=\"com.fr.plugin.PluginLoaderTest$Js\"/></extra-report><dependence><id>b</id></dependence>"
                + "<move-after-install><file name=\"m.txt\" target=\"moved/m.txt\"/></move-after-install>");
        Fixtures.write(new File(env, "plugins/plugin-a/m.txt"), "m");
        Fixtures.jar(new File(env, "plugins/plugin-a/a.jar"), "a.txt");
        // Plugin b's XML is encrypted behind an FREncrypted prefix; the 2.0 version check in test1
        // shows that the loader decrypts it.
        Fixtures.write(new File(env, "plugins/plugin-b/plugin.xml"), "<FREncrypted>"
                + DesUtils.encodeWithHex("<plugin><id>b</id><version>2.0</version></plugin>"));
        // c is hidden and depends on a missing id: it is not listed by id, yet its jar still joins
        // the class path and the missing dependence is logged.
        plugin(env, "c", "<active>yes</active><hidden>yes</hidden><dependence><id>yyy</id></dependence>");
        Fixtures.jar(new File(env, "plugins/plugin-c/c.jar"), "c.txt");
        // d is not active and its jartime of 2999 counts as expired, so it is logged under its
        // name D as jar-expired.
        plugin(env, "d", "<jartime>2999.01.01.00.00.00</jartime>");
        // e depends on a missing id but is still listed; only the warning is logged.
        plugin(env, "e", "<active>yes</active><dependence><id>zzz</id></dependence>");
        // p holds a platform section while no platform manager is registered yet, so it waits
        // until test1 registers one.
        plugin(env, "p", "<active>yes</active><extra-platform><P class=\"com.fr.plugin.PluginLoaderTest$Js\"/></extra-platform>");
        // f sits under the install home rather than the environment and still counts as installed.
        plugin(new File(System.getProperty("report.install.home")), "f", "<version>3</version>");
        // Registered before any plugin is read, so plugin a's extra-report entry has a manager to
        // go to.
        StableFactory.registerMarkedObject("ExtraReportClassManagerProvider", report);
        FRContext.setCurrentEnv(new LocalEnv(env.getPath()));
    }

    @Test
    public void test1LoadsListsAndLooksUpPlugins() throws Exception {
        PluginLoader loader = PluginLoader.getLoader();
        // a, b, e, f and p are listed; c and d are not among them.
        assertEquals(5, loader.getInstalled().length);
        for (String id : new String[]{"a", "b", "e", "f", "p"}) {
            assertTrue(loader.isInstalled(loader.getPluginById(id)));
        }
        assertEquals("2.0", loader.getPluginById("b").getVersion());
        assertNull(loader.getPluginById("c"));
        assertNotNull(ExtClasspathLoader.getClassLoader().getResource("c.txt"));
        assertNotNull(ExtClasspathLoader.getClassLoader().getResource("a.txt"));
        assertTrue(Fixtures.logged(log, Inter.getLocText("FR-Plugin-Jar_Expired") + "D"));
        assertTrue(Fixtures.logged(log, "E" + Inter.getLocText("FR-Plugin_Dependence-Not-Found") + "zzz"));
        assertTrue(Fixtures.logged(log, "c" + Inter.getLocText("FR-Plugin_Dependence-Not-Found") + "yyy"));
        // b is among the loaded plugins, so a's dependence on it is not reported as missing.
        assertFalse(Fixtures.logged(log, Inter.getLocText("FR-Plugin_Dependence-Not-Found") + "b"));
        assertEquals(1, report.getArray("R").size());
        String list = loader.pluginsToString();
        // pluginsToString gives a JSON array with one object per installed plugin; f, which has
        // only an id and a version, appears as exactly those two fields.
        assertEquals(5, new org.json.JSONArray(list).length());
        assertTrue(list.contains("{\"id\":\"f\",\"version\":\"3\"}"));

        Plugin p = loader.getPluginById("p");
        // p's platform section was held back; readPluginsWaitForRead reads it once a platform
        // manager is registered.
        assertTrue(p.isWaitForRead());
        PluginSectionManager platform = new PluginSectionManager();
        StableFactory.registerMarkedObject("ExtraPlatformClassManagerProvider", platform);
        loader.readPluginsWaitForRead();
        assertEquals(1, platform.getArray("P").size());

        // A hidden remote plugin cannot be looked up by id, while a plain one can until it is
        // deleted; neither changes the installed count.
        loader.addRemotePlugin(read("<plugin><id>h</id><hidden>yes</hidden></plugin>"));
        loader.addRemotePlugin(read("<plugin><id>r</id></plugin>"));
        assertNull(loader.getPluginById("h"));
        assertNotNull(loader.getPluginById("r"));
        loader.deletePlugin(loader.getPluginById("r"));
        assertNull(loader.getPluginById("r"));
        assertEquals(5, loader.getInstalled().length);
    }

    @Test
    public void test2PluginDescribesAndMovesItself() throws Exception {
        Plugin a = PluginLoader.getLoader().getPluginById("a");
        JSONObject jo = a.toJSONObject();
        assertEquals("Does A", jo.getString("description"));
        assertEquals("8.0", jo.getString("envversion"));
        assertTrue(jo.getBoolean("active"));
        assertEquals("b", jo.getJSONArray("dependence").getString(0));
        // Extra-core tag names are joined with a comma, and the report key holds the extra-report
        // tag name.
        assertEquals("X,Y", jo.getString("extra"));
        assertEquals("R", jo.getString("report"));
        // With no dependence the JSON holds an empty string instead of an array.
        assertEquals("", PluginLoader.getLoader().getPluginById("f").toJSONObject().get("dependence"));

        Plugin parsed = new Plugin();
        parsed.parseJSON(jo);
        // These keys survive a round trip through parseJSON; the section keys and dependence are
        // not compared.
        for (String key : new String[]{"id", "name", "version", "envversion", "vendor", "description", "changenotes", "jartime", "active"}) {
            assertEquals(jo.get(key), parsed.toJSONObject().get(key));
        }
        assertTrue(a.isValidate());
        // A plugin with only id, name and version fails isValidate, while a passes.
        assertFalse(read("<plugin><id>q</id><name>Q</name><version>1</version></plugin>").isValidate());
        // match finds text from the description and the env version and rejects text the plugin
        // does not contain.
        assertTrue(a.match("Does") && a.match("8.0") && !a.match("zz"));
        assertFalse(a.isJarExpired());
        assertTrue(read("<plugin><jartime>2999.01.01.00.00.00</jartime></plugin>").isJarExpired());
        String html = a.toHTML();
        // The HTML carries labels and values, with every ${ placeholder filled in.
        assertTrue(html.contains("Description") && html.contains("Does A") && html.contains("V") && !html.contains("${"));

        // moveEmbFile moves each move-after-install file out of the plugin folder to its target
        // under the environment root: m.txt ends up at moved/m.txt and the original is gone.
        a.moveEmbFile(new File(env, "plugins/plugin-a"));
        assertEquals("m", Fixtures.read(new File(env, "moved/m.txt")));
        assertFalse(new File(env, "plugins/plugin-a/m.txt").exists());
    }

    @Test
    public void test3EnvChangeReloadsAndAFailingSectionDeactivates() throws Exception {
        // A form section manager whose readXML always throws, registered before the new
        // environment loads plugin g.
        StableFactory.registerMarkedObject("ExtraFormClassManagerProvider", new PluginSectionManager() {
            public void readXML(XMLableReader reader, List<String> tags, PluginSimplify simplify) {
                throw new IllegalStateException("broken section");
            }
        });
        File other = dir.newFolder("other");
        // g is active at the top, and its nested x element holds another active yes; after the
        // failure no yes may be left in the file.
        File xml = plugin(other, "g", "<active>yes</active><x><active>yes</active></x><extra-form><G/></extra-form>");
        FRContext.setCurrentEnv(new LocalEnv(other.getPath()));

        PluginLoader loader = PluginLoader.getLoader();
        // Two plugins are installed, and a from the first folder is gone.
        assertEquals(2, loader.getInstalled().length);
        assertNull(loader.getPluginById("a"));
        assertFalse(loader.getPluginById("g").isActive());
        // The failing section deactivates g and rewrites its plugin.xml on disk without any yes,
        // so rereading the file also gives an inactive plugin; the log holds G followed by the
        // exception message.
        assertFalse(Fixtures.read(xml).contains("yes"));
        assertFalse(read(Fixtures.read(xml)).isActive());
        assertTrue(Fixtures.logged(log, "G" + "broken section"));
    }
}
