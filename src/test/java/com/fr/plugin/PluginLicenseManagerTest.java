/*
 * Exercises licence checks for plugins whose extra-core lists a class marked @Authorize, against a
 * temporary environment and a separate env home given through the report.env.home property.
 * Plugins and licences are parsed from inline XML; licence files are encrypted with
 * DesUtils.encodeWithHex and passed to PluginManagerHelper.checkLic, and the outcome is then read
 * back from the shared PluginLicenseManager singleton. The tests share that singleton and its
 * licTrialSchedule, so each one uses plugin ids of its own.
 */
package com.fr.plugin;

import com.fr.Fixtures;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.general.DesUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.stable.fun.Authorize;
import com.fr.stable.fun.Level;
import com.fr.stable.xml.XMLTools;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class PluginLicenseManagerTest {

    /**
     * Milliseconds in one day; licence starts and trial schedule entries are epoch milliseconds
     * shifted by multiples of it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    private static List<String> log = Fixtures.log();
    private static File home;
    private static PluginLicenseManager manager;

    @Authorize
    public static class Paid implements Level {
        public int currentAPILevel() {
            return 1;
        }
    }

    /**
     * Sets report.env.home before the environment and the manager are first used; the first test
     * then reads home/some.info to see what the manager wrote there.
     */
    @BeforeClass
    public static void envHome() throws Exception {
        home = dir.newFolder("home");
        System.setProperty("report.env.home", home.getPath());
        FRContext.setCurrentEnv(new LocalEnv(dir.getRoot().getPath()));
        manager = PluginLicenseManager.getInstance();
    }

    private static Plugin plugin(String id, String core) throws Exception {
        Plugin plugin = new Plugin();
        XMLTools.readInputStreamXML(plugin, Fixtures.stream("<plugin><id>" + id + "</id><name>N-" + id
                + "</name><active>yes</active><extra-core>" + core + "</extra-core></plugin>"));
        return plugin;
    }

    private static Plugin paid(String id) throws Exception {
        return plugin(id, "<Paid class=\"com.fr.plugin.PluginLicenseManagerTest$Paid\"/>");
    }

    /**
     * Builds plain licence XML with a start ten days back and a life of 12; binding supplies the
     * type-specific elements such as mac, lock or project.
     */
    private static String licXml(String id, String type, String binding) {
        return "<lic><id>" + id + "</id><type>" + type + "</type>" + binding + "<start>"
                + (System.currentTimeMillis() - 10 * DAY) + "</start><life>12</life></lic>";
    }

    /**
     * Parses a licence directly, with no encryption and no helper, for the test that calls the
     * manager's own checkLic.
     */
    private static PluginLicense lic(String id, String type, String binding) throws Exception {
        PluginLicense lic = new PluginLicense(null, null);
        XMLTools.readInputStreamXML(lic, Fixtures.stream(licXml(id, type, binding)));
        return lic;
    }

    /**
     * Encrypts the licence XML the way a licence file is stored, lets the helper check it for the
     * plugin, then returns whatever licence the manager now holds for that id.
     */
    private static PluginLicense checkFile(Plugin plugin, String type, String binding) throws Exception {
        PluginManagerHelper.checkLic(plugin, Fixtures.stream(DesUtils.encodeWithHex(licXml(plugin.getId(), type, binding))));
        return manager.getPluginLicenseByID(plugin.getId());
    }

    @Test
    public void aPaidPluginWithoutLicenceIsOnATrialOfThirtyDays() throws Exception {
        // A null licence stream for a paid plugin starts a trial that is available with 30 left.
        assertTrue(PluginManagerHelper.checkLic(paid("t"), null));
        PluginLicense lic = manager.getPluginLicenseByID("t");
        assertTrue(lic.isAvailable() && lic.isTrial());
        assertEquals(30, lic.getLeftTime());
        String start = manager.licTrialSchedule.get("t");
        String file = Fixtures.read(new File(home, "some.info"));
        // Neither the id nor the trial start value appears in the plain text of some.info.
        assertFalse(file.contains("t") || file.contains(start));

        // Setting the environment again must keep the recorded start, and checking a freshly
        // parsed copy of the plugin must not restart the trial.
        FRContext.setCurrentEnv(new LocalEnv(dir.getRoot().getPath()));
        assertEquals(start, manager.licTrialSchedule.get("t"));
        Plugin plugin = paid("t");
        assertTrue(PluginManagerHelper.checkLic(plugin, null));
        assertEquals(start, manager.licTrialSchedule.get("t"));

        // Moving the start back 31 days puts it past the 30-day trial: the check fails, the stored
        // state turns false, the left time drops to 0, and the expiry message is logged between
        // the name N-t and the id.
        manager.licTrialSchedule.put("t", String.valueOf(System.currentTimeMillis() - 31 * DAY));
        assertFalse(PluginManagerHelper.checkLic(plugin, null));
        assertFalse(manager.readStateByID("t"));
        assertEquals(0, manager.getPluginLicenseByID("t").getLeftTime());
        assertTrue(Fixtures.logged(log, "N-t" + Inter.getLocText("FR-Plugin-Plug-trial_Expired") + "t"));

        // A plugin with no @Authorize class passes with no licence and gets no trial entry.
        Plugin free = plugin("free", "");
        assertTrue(PluginManagerHelper.checkLic(free, null));
        assertTrue(manager.isFree(free));
        assertNull(manager.licTrialSchedule.get("free"));
    }

    @Test
    public void licenceFilesBoundElsewhereFallBackToTheTrial() throws Exception {
        // Each of these licence files still yields a trial: a machine binding with a fresh UUID, a
        // lock given as 00 or left empty, and a project named elsewhere.
        assertTrue(checkFile(paid("m"), "MACHINE", "<mac>00-00-00-00-00-01</mac><machine>" + GeneralUtils.getUUID() + "</machine>").isTrial());
        assertTrue(checkFile(paid("l"), "LIC_LOCK", "<lock>00</lock>").isTrial());
        assertTrue(checkFile(paid("l2"), "LIC_LOCK", "<lock/>").isTrial());
        assertTrue(checkFile(paid("pr"), "PROJECT", "<project>elsewhere</project>").isTrial());
        // After the project-bound case falls back to the trial, the plugin's stored state is still
        // on.
        assertTrue(manager.readStateByID("pr"));
    }

    @Test
    public void aDamagedJarFailsAndALicenceReplacesItsNamesake() throws Exception {
        Plugin plugin = paid("v");
        PluginLicense damaged = lic("v", "PROJECT", "<project>elsewhere</project>");
        // jarDamage marks the licence so that the manager's check rejects it, makes it unavailable
        // and logs the plugin name with the damage message.
        damaged.jarDamage();
        assertFalse(manager.checkLic(plugin, damaged));
        assertFalse(damaged.isAvailable());
        assertTrue(Fixtures.logged(log, "N-v" + Inter.getLocText("FR-Plugin_Jar_Damage")));

        // Adding a second licence with the same id replaces the first instead of appending: the
        // count stays the same and lookups by id return the newer one.
        manager.addRemotePluginLicense(damaged);
        int count = manager.getPluginLicenses().length;
        PluginLicense other = lic("v", "MACHINE", "<mac>00-00-00-00-00-01</mac>");
        manager.addRemotePluginLicense(other);
        assertEquals(count, manager.getPluginLicenses().length);
        assertTrue(Arrays.asList(manager.getPluginLicenses()).contains(other));
        assertSame(other, manager.getPluginLicenseByID("v"));
        // The plugin still does not count as free once it has a licence.
        assertFalse(manager.isFree(plugin));
    }
}
