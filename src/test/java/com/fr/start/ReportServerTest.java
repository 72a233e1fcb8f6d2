/*
 * Runs ReportServer.main on a temporary environment and checks its console output, captured as
 * UTF-8 with System.out restored in a finally block. The environment holds a library jar, an
 * extra.xml naming a class that does not exist, and two plugins: one active with an extra-core tag
 * and one inactive. Despite the missing class, main must add the jar to the extended class path
 * and print exactly three lines.
 */
package com.fr.start;

import com.fr.Fixtures;
import com.fr.stable.ExtClasspathLoader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import static org.junit.Assert.*;

public class ReportServerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void startPrintsTheInstalledPlugins() throws Exception {
        File env = dir.newFolder("env");
        System.setProperty("report.install.home", dir.newFolder("install").getPath());
        System.setProperty("report.env.home", dir.newFolder("home").getPath());
        // The jar under lib must reach the extended class loader, which the resource lookup after
        // main confirms.
        Fixtures.jar(new File(env, "lib/server.jar"), "server/library.txt");
        Fixtures.write(new File(env, "resources/extra.xml"), "<Extra><WebService class=\"no.such.Service\"/></Extra>");
        Fixtures.write(new File(env, "plugins/plugin-on/plugin.xml"), "<plugin><id>on</id><name>On</name><active>yes</active>"
                + "<version>1.0</version><extra-core><Tag/></extra-core></plugin>");
        Fixtures.write(new File(env, "plugins/plugin-off/plugin.xml"), "<plugin><id>off</id><name>Off</name><active>no</active>"
                + "<version>2.0</version></plugin>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush is on, so each printed line reaches the buffer.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            ReportServer.main(new String[]{env.getPath()});
        } finally {
            System.setOut(console);
        }
        assertNotNull(ExtClasspathLoader.getClassLoader().getResource("server/library.txt"));
        // The first line is a JSON array holding both plugins; each following line is one plugin
        // as an object, in either order, so the id decides which values to expect.
        String[] lines = out.toString("UTF-8").trim().split("\n");
        assertEquals(3, lines.length);
        assertEquals(2, new JSONArray(lines[0]).length());
        for (int i = 1; i < 3; i++) {
            JSONObject plugin = new JSONObject(lines[i]);
            boolean on = plugin.getString("id").equals("on");
            assertEquals(on ? "On" : "Off", plugin.getString("name"));
            assertEquals(on ? "1.0" : "2.0", plugin.getString("version"));
            assertEquals(on, plugin.getBoolean("active"));
            // extra holds the extra-core tag names, and is empty for the plugin that has none.
            assertEquals(on ? "Tag" : "", plugin.getString("extra"));
        }
    }
}
