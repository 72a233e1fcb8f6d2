/*
 * Keeps, as one shared instance, the license state of plugins: a map from plugin id to license for
 * registered plugins, and a map from plugin id to trial start time in milliseconds. checkLic first
 * requires an intact jar, then checks the license's binding (MAC address and machine id, a lock
 * serial, or a project id). If that passes, expiry is computed from the license start time and its
 * life in months; otherwise the plugin falls back to a trial. The trial table is loaded from a
 * decrypted XML file under the env home at construction and on each environment change, and is
 * written back and encrypted whenever a new trial starts.
 */
package com.fr.plugin;

import Sense4.Elite4;
import Sense4.LockUtils;

import com.fr.base.FRContext;
import com.fr.general.AppContentGenerator;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Authorize;
import com.fr.stable.plugin.PluginSimplify;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class PluginLicenseManager implements XMLable {

    /**
     * Trial length in days, and also the time left given to a fresh trial.
     */
    private static final int TRIAL_TIME = 30;
    private static final int TIMEOUT = 0;
    /**
     * 86,400,000 milliseconds, which still fits in an int.
     */
    private static final int MS_OF_A_DAY = 1000 * 60 * 60 * 24;
    /**
     * licTimeCheck multiplies a license life, counted in months, by this to get days.
     */
    private static final int DAYS_OF_A_MONTH = 30;
    
    private static final String LOCAL_PLUGIN = "some.info";
    /**
     * Created eagerly when the class loads, so the trial file is read at that moment.
     */
    private static final PluginLicenseManager PLUGIN_LICENSE_MANAGER = new PluginLicenseManager();
    
    //已注册的插件License信息表
    public Map<String, PluginLicense> licenseMap = new HashMap<String, PluginLicense>();

    //试用的插件时间表
    public HashMap<String, String> licTrialSchedule = new HashMap<String, String>();

    
    private PluginLicenseManager() {
        readConfig();
        // On an environment change both tables are cleared and only the trial file is reread from
        // the new env home, so licenses in licenseMap must be registered again.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            
            @Override
            public void envChanged() {
                if (licenseMap != null && licTrialSchedule != null) {
                    licenseMap.clear();
                    licTrialSchedule.clear();
                    readConfig();
                }
            }
        });
    }

    public static PluginLicenseManager getInstance() {
        return PLUGIN_LICENSE_MANAGER;
    }

    /**
     * 注册已付费插件
     * 
     * @param authorize 插件的Authorize
     */
    public void registerPaid(Authorize authorize, PluginSimplify ps) {
        licenseMap.put(ps.getPluginID(), new PluginLicense(authorize, ps.getPluginID()));
    }

    /**
     * An id with no entry yields PluginLicense.NULL, so the plugin counts as free when the found
     * license has a blank plugin id.
     */
    public boolean isFree(Plugin plugin) {
        return  StringUtils.isBlank(getPluginLicenseByID(plugin.getId()).getPluginID());
    }
    
    /**
     * True only when the license is marked available; trial and licTimeCheck are what set that
     * flag.
     */
    public boolean readStateByID(String id) {
        PluginLicense licByID = getPluginLicenseByID(id);
        return licByID != null && licByID.isAvailable();
    }
    
    /**
     * Never returns null; an id with no entry gets the shared PluginLicense.NULL, and trial sets
     * fields on whatever object this returns.
     */
    public PluginLicense getPluginLicenseByID(String id) {
        PluginLicense pl = licenseMap.get(id);
        if(pl == null){
            pl = PluginLicense.NULL;
        }
        return pl;
    }

    /**
     * A damaged jar is recorded and rejected with no trial, while a license that fails validity or
     * the type check does not reject the plugin but starts or continues its trial.
     */
    public boolean checkLic(Plugin plugin, PluginLicense lic) throws Exception {
        if(lic.isJarIntact()) {//如果jar包是完整的，则继续判断
            if(lic.isValid() && licTypeCheck(lic)) {//如果所有都没有问题，则使用具体的lic验证机制
                return licTimeCheck(plugin, lic);
            } else {
                return trial(plugin);
            }
        } else {//如果jar包被破坏，则记录相关日志信息
            lic.jarDamage();
            PluginMessage.jarDamage(plugin.getName());
            return false;
        }

    }

    /**
     * 开始试用插件
     */
    public boolean trial(Plugin plugin) throws Exception {
        // Start time of an earlier trial for this id, or null if it has never been tried.
        String st = licTrialSchedule.get(plugin.getId());
        PluginLicense curLic = getPluginLicenseByID(plugin.getId());
        curLic.setPluginID(plugin.getId());
        curLic.setTrial(true);
        if (st != null) {// 之前试用过
            long start = Long.parseLong(st);// 理论起始日期
            long total = System.currentTimeMillis() - start;
            // Whole days elapsed, truncated: 31.5 days of milliseconds gives 31; the parse throws
            // if the count exceeds int range.
            int days = Integer.parseInt(String.valueOf(total / MS_OF_A_DAY));
            
            // Day 30 is still allowed with 0 days left; from day 31 the plugin is rejected.
            if (days > TRIAL_TIME) {// 超期
                curLic.setAvailable(false);
                curLic.setLeftTime(TIMEOUT);
                String msg = plugin.getName()+Inter.getLocText("FR-Plugin-Plug-trial_Expired") + plugin.getId();
                FRLogger.getLogger().error(msg);
                return false;
            }
            
            curLic.setAvailable(true);
            curLic.setLeftTime(TRIAL_TIME - days);

        } else {
            curLic.setAvailable(true);
            curLic.setLeftTime(TRIAL_TIME);
            // A first trial records now and persists it at once, so the trial length survives a
            // restart.
            licTrialSchedule.put(curLic.getPluginID(), System.currentTimeMillis() +"");
            writeConfig();
        }
        return true;
    }

    /**
     * Any type other than the three handled, including one that does not parse, fails the check.
     */
    private boolean licTypeCheck(PluginLicense lic) {
        if (PluginLicType.parse(lic.getLicType()) == PluginLicType.MACHINE) {
            // Both the MAC address and the machine id must match this machine.
            return checkMACAddress(lic.getMACAddress()) && checkUUID(lic.getMachineID());
        } else if (PluginLicType.parse(lic.getLicType()) == PluginLicType.LIC_LOCK) {
            // Compares the hex form of the lock's serial with the value stored in the license.
            return ComparatorUtils.equals(LockUtils.toHexString(Elite4.readElite4Serial()), lic.getLicLock());
        } else if (PluginLicType.parse(lic.getLicType()) == PluginLicType.PROJECT) {
            return ComparatorUtils.equals(AppContentGenerator.generateAppContent(), lic.getProjectID());
        }
        
            return false;
    }

    /**
     * True if any MAC address of this machine equals the given one; an I/O failure while listing
     * them is logged and gives false.
     */
    public boolean checkMACAddress(String macAddress) {
        try {
            String[] addresses = GeneralUtils.getMacAddresses();
            for (String string : addresses) {
                if (ComparatorUtils.equals(string, macAddress)) {
                    return true;
                }
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        return false;
    }

    public boolean checkUUID(String uuid) {
        return ComparatorUtils.equals(GeneralUtils.getUUID(), uuid);
    }

    /**
     * A license with no start time fails; for example a life of "12" gives 360 days, and after 100
     * days 260 are left. A life that is not a number throws NumberFormatException up through
     * checkLic.
     */
    private boolean licTimeCheck(Plugin plugin, PluginLicense lic) throws Exception {
        String st = lic.getStartTime();
        if (st != null) {
            long start = Long.parseLong(st);// 理论起始日期
            long total = System.currentTimeMillis() - start;// 已经使用的日期
            int days = Integer.parseInt(String.valueOf(total / MS_OF_A_DAY));
            int canUsedDays = Integer.parseInt(lic.getPluginLife())
                    * DAYS_OF_A_MONTH;

            if (days > canUsedDays) {// 超期,设置无法使用
                lic.setAvailable(false);
                lic.setLeftTime(TIMEOUT);
                String msg = plugin.getName() + Inter.getLocText("FR-Plugin-Plug_Expired") + plugin.getId();
                FRLogger.getLogger().error(msg);
                return false;
            } else {
                lic.setAvailable(true);
                lic.setLeftTime(canUsedDays - days);
                return true;
            }
        }

        return false;
    }
    
    /**
     * Overwrites the whole file with a pluginID root holding one child per plugin id whose text is
     * the trial start time; I/O errors are logged, not thrown.
     */
    public void writeConfig(){
        File file = new File(StableUtils.pathJoin(ProductConstants.getEnvHome(), LOCAL_PLUGIN));
        try {
            FileOutputStream out = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            PrintWriter printWriter = new PrintWriter(writer);
            XMLPrintWriter writter = XMLPrintWriter.create(printWriter);
            writter.startTAG("pluginID");
            for (Map.Entry<String, String> entry : licTrialSchedule.entrySet()) {
                // Plugin ids become tag names, which is how readXML reads them back as keys.
                writter.startTAG(entry.getKey()).textNode(entry.getValue()).end();
            }
            writter.end();
            writter.flush();
            writter.close();
            printWriter.close();
            writer.close();
            out.close();
            // Encryption runs only after every stream is closed, so the complete file is encrypted
            // in place.
            PluginManagerHelper.fileEncrypt(file);
        } catch (FileNotFoundException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
    
    public PluginLicense[] getPluginLicenses() {
        return this.licenseMap.values().toArray(new PluginLicense[licenseMap.size()]);
    }
    
    /**
     * A missing file leaves the table empty; any failure while decrypting or parsing is silently
     * ignored, possibly leaving the table partly filled.
     */
    private void readConfig(){
        try {
            File file = new File(StableUtils.pathJoin(ProductConstants.getEnvHome(), LOCAL_PLUGIN));
            if (!file.exists()) {
                return;
            }
            ByteArrayInputStream in = PluginManagerHelper.XMLLileDecrypt(file);
            if(in != null){
                // The XML reader calls readXML for the nodes, which fills licTrialSchedule.
                XMLTools.readInputStreamXML(this, in);
            }
        } catch (Exception e) {

        }
    }
    
    /**
     * Keyed by the license's own plugin id and replaces any entry with that id.
     */
    public void addRemotePluginLicense(PluginLicense pl){
        licenseMap.put(pl.getPluginID(), pl);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void readXML(XMLableReader reader) {
            // Each child element becomes one entry, tag name to text; a repeated tag name keeps
            // the later value.
            if (reader.isChildNode()) {
                String key = reader.getTagName();
                String value = reader.getElementValue();
                licTrialSchedule.put(key, value);
            }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    
    }
}
