/*
 * Base for managers that read plugin extension classes from an XML file and sort them by tag.
 * readStandard loads the class named by an element, registers any license annotation and
 * instantiates the class as a Level. It then files the object as a Mutable (many per tag) or an
 * Immutable (one per tag, highest layer wins), or hands it to readSpecific. Mutable and Immutable
 * objects are kept only when their class carries the API annotation and passes the plugin level
 * check; getArray and getSingle read the two maps back.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Authorize;
import com.fr.stable.fun.Level;
import com.fr.stable.fun.mark.API;
import com.fr.stable.fun.mark.Aftermath;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.plugin.PluginSimplify;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ExtraXMLFileManager extends XMLFileManager {
    /**
     * Captured once from the thread that loads this class and shared by all instances and
     * subclasses.
     */
    protected static ClassLoader loader = Thread.currentThread().getContextClassLoader();

    /**
     * XMLFileManager读取xml文件时，读取到的Mutable(可混合)对象。
     * <br>String 对象类型的xml标签类型。
     * <br>Set<Mutable> 可混合的 Mutable 对象集合
     */
    private Map<String, Set<Mutable>> mutableMap = new HashMap<String, Set<Mutable>>();

    /**
     * 已经读取过扩展文件的不可混合对象 Immutable
     */
    private Map<String, Immutable> immutableMap = new HashMap<String, Immutable>();


    public ExtraXMLFileManager() {
    }

    /**
     * 获取指定标签下的可混合对象
     *
     * @return 不可修改的对象集合
     * */
    public <T extends Mutable> Set<T> getArray(String tag) {
        // An unknown tag yields a new empty set; a known tag yields a read-only view, so later
        // additions under that tag show through it.
        Set<Mutable> mutables = mutableMap.get(tag);

        if (mutables == null){
            return new HashSet<T>();
        }

        return  (Set<T>)Collections.unmodifiableSet(mutables);
    }


    /**
     * 新增一个可体
     *
     * @param tag   标签
     * @param mutable
     * @param simplify simplify
     */
    public void addMutable(String tag, Mutable mutable, PluginSimplify simplify) {
        // Objects whose class lacks the API annotation are dropped without notice.
        API api = mutable.getClass().getAnnotation(API.class);

        if (api != null) {
            // Throws PluginInvalidLevelException when the level is rejected, before anything is
            // stored.
            validAPILevel(mutable, api.level(), simplify.getPluginName());

            Set<Mutable> mutables = mutableMap.get(tag);

            if (mutables == null){
                mutables = new HashSet<Mutable>();
                mutableMap.put(tag, mutables);
            }

            // Set semantics keep an equal object from being stored twice; doAftermath runs
            // afterwards in either case.
            mutables.add(mutable);

            doAftermath(mutable);
        }
    }

    /**
     * 做一些结束工作
     *
     * @param mutable mutable
     * */
    private void doAftermath(Mutable mutable) {
        if (mutable instanceof Aftermath){
            ((Aftermath) mutable).process();
        }
    }

    public <T extends Immutable> T getSingle(String tag){
        // Unchecked cast; the result is null when nothing is stored under the tag.
        return (T)immutableMap.get(tag);
    }

    /**
     * @param tag tag
     * @param clazz class
     * @param <T> 范型
     * @return 唯一对象
     * */
    public <T extends Immutable> T getSingle(String tag, Class<? extends T> clazz) {
        Immutable rt = immutableMap.get(tag);

        if (rt != null){
            return (T)rt;
        }

        try {
            // With nothing stored, a fresh default is created on every call and not cached;
            // instantiation failures are logged and give null.
            return clazz.newInstance();
        } catch (InstantiationException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        return null;
    }

    public <T extends Immutable> T getSingle(String tag, T defaultObj){
        Immutable rt = immutableMap.get(tag);

        if (rt != null){
            return (T)rt;
        }

        // defaultObj is returned unchanged, even if it is null.
        return defaultObj;
    }

    /**
     * 设置
     *
     * @param tag       标签
     * @param immutable
     * @param simplify  simplify
     */
    public void setImmutable(String tag, Immutable immutable, PluginSimplify simplify) {
        API api = immutable.getClass().getAnnotation(API.class);

        if (api != null) {
            validAPILevel(immutable, api.level(), simplify.getPluginName());

            Immutable oldImmutable = immutableMap.get(tag);

            if (oldImmutable != null) {
                // Replacement needs a strictly higher layerIndex, so with equal layers the first
                // object read is kept.
                if (immutable.layerIndex() > oldImmutable.layerIndex()) {
                    immutableMap.put(tag, immutable);
                }
            } else {
                immutableMap.put(tag, immutable);
            }
        }
    }

    protected void validAPILevel(Level level, int apiLevel, String pluginName) {
        // The check is delegated to the plugin collector; on error, the exception carries the
        // plugin name and the object's current API level.
        if (PluginCollector.getCollector().isError(level, apiLevel, pluginName)){
            throw new PluginInvalidLevelException(pluginName, level.currentAPILevel());
        }
    }

    /**
     * 读取xml
     *
     * @param reader   xml 中读取
     * @param xmlTags xml 标签
     * @param simplify    简化
     */
    public void readXML(XMLableReader reader, List<String> xmlTags, PluginSimplify simplify) {
        if (reader.isChildNode()) {

            String xmlTag = reader.getTagName();
            // The tag is recorded before the class check, so elements without a class still appear
            // in xmlTags.
            if (xmlTags != null) {
                xmlTags.add(xmlTag);
            }
            String cls = reader.getAttrAsString("class", "");
            if (StringUtils.isEmpty(cls)) {
                return;
            }

            readStandard(xmlTag, cls, simplify, reader);
        }
    }

    protected void readStandard(String xmlTag, String cls, PluginSimplify simplify, XMLableReader reader){
        try {
            // Steps run in a fixed order: load the class, register its license, then instantiate
            // it.
            Class clazz = loader.loadClass(cls);

            Authorize auth = (Authorize) clazz.getAnnotation(Authorize.class);
            if (auth != null) {
                // 先解锁先
                PluginLicenseManager.getInstance().registerPaid(auth, simplify);
            }
            // A class that is not a Level fails this cast, ends in the generic catch and is
            // logged.
            Level level = (Level)clazz.newInstance();

            if (level instanceof Mutable){
                this.addMutable(xmlTag, (Mutable) level, simplify);
            } else if (level instanceof Immutable) {
                this.setImmutable(xmlTag, (Immutable)level, simplify);
            } else {
                this.readSpecific(xmlTag, level, simplify, reader);
            }
        } catch (PluginInvalidLevelException e){
            // 不做加载=-=，给出解决方法
            PluginMessage.remindUpdate(e.getMessage());
        } catch (Exception e) {
            // Other failures are logged by message only, and reading continues with the next
            // element.
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 处理特殊的类
     *
     * @param xmlTag xmlTag
     * @param simplify simplify
     * @param reader reader
     * @param level level
     * @throws Exception 抛错
     */
    protected void readSpecific(String xmlTag, Level level, PluginSimplify simplify, XMLableReader reader) throws Exception{
        // 处理不做
    }
}
