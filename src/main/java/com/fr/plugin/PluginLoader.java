/*
 * Builds and holds the set of installed, non-hidden plugins in a lazily created singleton that is
 * rebuilt on each environment change. Reading first scans the plugins folder under the install
 * home for plain plugin.xml files, then, if a current env exists, the env's plugin folders, whose
 * plugin.xml is decrypted, licensed through the env, started and checked for dependencies. Folders
 * of plugins flagged wait-for-read are remembered so readPluginsWaitForRead can load them later,
 * checking their license through PluginManagerHelper. The static accessors are synchronized on the
 * class; the instance methods other than readPluginsWaitForRead are not.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.ResourceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PluginLoader implements XMLWriter , XMLReadable {

    /**
     * A HashSet, so membership and removal rely on Plugin's equals and hashCode, and the order of
     * getInstalled and pluginsToString is not fixed.
     */
    private Set<Plugin> plugins = new HashSet<Plugin>();
    /**
     * Folder names under the env's plugins directory, filled by readFromEnv and read by
     * readPluginsWaitForRead.
     */
    private Set<String> pluginsFoldersWaitForRead = new HashSet<String>();

    static{
    	  // On every environment change the loader is discarded and plugins are read again from
    	  // the new env.
    	  GeneralContext.addEnvChangedListenerToLast(new EnvChangedListener() {
              
              @Override
              public void envChanged() {
            	  foreInit();
              }
          });
    }
    
    private static PluginLoader loader = null;

    /**
     * The first call creates and reads the loader; later calls return the same instance until
     * foreInit replaces it.
     */
    public static synchronized PluginLoader getLoader() {
    	init();
        return loader;
    }

    public static synchronized void init() {
    	if(loader == null) {
    		loader = new PluginLoader();
    		// A failure in readPlugins is logged, and the loader keeps whatever plugins were read
    		// before the failure.
    		try {
                loader.readPlugins();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
    	}
    }
    
    /**
     * Instances obtained before this call keep their old plugin sets; only later getLoader calls
     * see the fresh one.
     */
    public static synchronized void foreInit(){
    	loader = null;
    	init();
    	ResourceHelper.clearAllJsCache();
    }
    
    /**
     * Does nothing without a current env; it iterates the static loader's folder set but adds into
     * this instance, and the set is not cleared, so a later call reads the same folders again.
     */
    public void readPluginsWaitForRead(){
    	synchronized (this) {
    		 Env env = FRContext.getCurrentEnv();
    	     if(env == null){
    	    	 return;
    	     }
	    	 	
	    	 Iterator<String> pluginsFolders = loader.pluginsFoldersWaitForRead.iterator();
	       	while(pluginsFolders.hasNext()) {
	       		InputStream inputStream = null;
	       		String pluginName = pluginsFolders.next();		
		            try {
		                // A read failure is logged and the folder is skipped, because the stream
		                // stays null.
		                inputStream = env.readBean("plugin.xml", StableUtils.pathJoin("plugins", pluginName));
		            } catch (Exception e) {
		                FRLogger.getLogger().error(e.getMessage(), e);
		            }
		            if (inputStream != null) {
		                Plugin tmplugin = new Plugin(pluginName);
		
		                try {
		                    // Parse and license errors are logged only; the plugin is still added
		                    // if not hidden even when they failed.
		                    XMLTools.readInputStreamXML(tmplugin, tmplugin.readEncryptXml(inputStream));
		                    
		                    PluginManagerHelper.checkLic(tmplugin, env.readBean(tmplugin.getId() + ".lic", 
		                			StableUtils.pathJoin("plugins", pluginName)));
		                } catch (Exception e) {
		                    FRLogger.getLogger().error(e.getMessage(), e);
		                }
		                
		                if (!tmplugin.isHidden()) {//隐藏的插件，不显示
		                    this.plugins.add(tmplugin);
		                }
		            }
	       	 }
    	}
    	
    }
    
    /**
     * 添加远程的插件
     * @param plugin
     */
    public void addRemotePlugin(Plugin plugin){
        if (!plugin.isHidden()) {//隐藏的插件，不显示
            this.plugins.add(plugin);
        }
    }

    /**
     * Install-home plugins are read even without an env; readFromEnv and the plugin read listeners
     * run only when an env exists.
     */
    @SuppressWarnings("deprecation")
	private void readPlugins() throws Exception {
        readFromInstallHome();//读安装目录的plugins文件夹
        if(FRContext.getCurrentEnv() == null){
        	return;
        }
        readFromEnv();//读当前环境的plugins目录
        GeneralContext.firePluginReadListener();
    }

    /**
     * 从安装目录中读取插件。
     * @throws Exception
     */
    private void readFromInstallHome() throws Exception {
        // listFiles returns null when the folder is missing or not a directory, which the check
        // below handles.
        String pluginsPath = StableUtils.pathJoin(StableUtils.getInstallHome(), "plugins");
        File pluginsFolder = new File(pluginsPath);
        File[] files = pluginsFolder.listFiles();
        
        //插件目录可能不存在
        if(files == null) {
        	return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                File pluginxml = new File(StableUtils.pathJoin(file.getAbsolutePath(), "plugin.xml"));
                if (pluginxml.exists()) {
                    // Read as plain XML here, unlike env plugins, which are decrypted first.
                    FileInputStream in = new FileInputStream(pluginxml);
                    Plugin tmplugin = new Plugin(file.getName());
                    XMLTools.readInputStreamXML(tmplugin, in);
                    // Expired jars are logged and left out.
                    if (!tmplugin.isJarExpired()) {
                        if (!tmplugin.isHidden()) {//隐藏的插件，不显示
                            this.plugins.add(tmplugin);
                        }
                    } else {
                        FRLogger.getLogger().error(Inter.getLocText("FR-Plugin-Jar_Expired") + tmplugin.getName());
                    }
                }
            }
        }
    }

    /**
     * 从当前环境中读取插件。
     * @throws Exception
     */
    private void readFromEnv() throws Exception {
        Env env = FRContext.getCurrentEnv();
        FileNode []pluginFolders = env.listFile("plugins");
        Set<PluginDependence> pluginDependens = new HashSet<PluginDependence>();
        for (FileNode fold : pluginFolders) {
            if(fold.isDirectory()) {
                InputStream inputStream = env.readBean("plugin.xml", StableUtils.pathJoin("plugins", fold.getName()));
                if (inputStream != null) {
                    Plugin tmplugin = new Plugin(fold.getName());

                    //进行解密
                    XMLTools.readInputStreamXML(tmplugin, tmplugin.readEncryptXml(inputStream));
                    if (tmplugin.isJarExpired()) {
                        FRLogger.getLogger().error(Inter.getLocText("FR-Plugin-Jar_Expired") + tmplugin.getName());
                    } else {//注册插件的lic

                        // The license is registered before the plugin is added or started.
                        env.checkAndRegisterLic(fold, tmplugin);
                        if(tmplugin.isWaitForRead()){
                        	// Only the folder name is kept for later; the plugin itself is still
                        	// added and started now.
                        	pluginsFoldersWaitForRead.add(fold.getName());
                        }
                        PluginDependence pd = tmplugin.getDependence();
                        if(pd != null){
                            pluginDependens.add(pd);
                        }
                        if (!tmplugin.isHidden()) {//隐藏的插件，不显示
                            this.plugins.add(tmplugin);
                        }
                        // Started even when hidden, since hiding only keeps it out of the set.
                        tmplugin.start(env);
                    }
                }
            }
        }
        // Runs after every folder has been read, so the dependence check below sees the complete
        // set.
        env.readPluginLicenses();
        //分析插件依赖
        analyDependence(pluginDependens);
    }
    
    /**
     * 分析插件依赖
     * @param pluginDependens
     */
    private void analyDependence(Set<PluginDependence> pluginDependens){
        // Each dependence is checked against a snapshot of all non-hidden plugins read so far,
        // including install-home ones; hidden plugins are not in that snapshot.
        Iterator<PluginDependence> it = pluginDependens.iterator();
        Plugin[] plugs = plugins.toArray(new Plugin[plugins.size()]);
        while(it.hasNext()){
            PluginDependence pd = it.next();
            pd.checkDependExist(plugs);
        }
    }

    public void checkAndRegisterLic(FileNode fold, Plugin tmplugin) throws Exception {
        // Reads the file named by the plugin id with a .lic suffix from the plugin's folder, which
        // needs a current env.
        PluginManagerHelper.checkLic(tmplugin, FRContext.getCurrentEnv().readBean(tmplugin.getId() + ".lic", StableUtils.pathJoin("plugins", fold.getName())));
    }

    public Plugin[] getInstalled() {
        return this.plugins.toArray(new Plugin[this.plugins.size()]);
    }

    public boolean isInstalled(Plugin plugin) {
        return this.plugins.contains(plugin);
    }

    /**
     * Linear scan returning the first match by id, or null; with duplicate ids the one returned is
     * not fixed, since the set is unordered.
     */
    public Plugin getPluginById(String id) {
        Iterator<Plugin> it = this.plugins.iterator();
        Plugin plugin;
        while (it.hasNext()) {
            plugin = it.next();
            if (ComparatorUtils.equals(plugin.getId(), id)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Produces a JSON array with one object per plugin holding only its id and version.
     */
    public String pluginsToString() throws Exception {
        JSONArray array = new JSONArray();
        Iterator<Plugin> it = plugins.iterator();
        while(it.hasNext()){
            Plugin plugin = it.next();
            JSONObject obj = new JSONObject();
            obj.put("id", plugin.getId());
            obj.put("version", plugin.getVersion());
            array.put(obj);
        }

        return array.toString();
    }

    public void deletePlugin(Plugin plugin) {
        this.plugins.remove(plugin);
    }

    @Override
    public void readXML(XMLableReader reader) {
    	
    }

	@Override
	public void writeXML(XMLPrintWriter writer) {
		
	}
}
