/*
 * Models a hyperlink that opens a web address by turning a stored URL template and its parameters
 * into client script. actionJS wraps createWebPath, which renders the URL through the template
 * engine, CJK-encodes it and URI-encodes it. It then pairs the URL with a parameter object from
 * createPara, the target frame and the window features in a call to FR.doHyperlinkByGet.
 * createJSONObject exposes the same encoded URL plus the useCJK flag. readXML and writeXML persist
 * the URL and both flags, and writeXML writes each flag only when it differs from its default.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class WebHyperlink extends Hyperlink {
    /**
     * Raw URL, which may hold template expressions; it is rendered only when a script or JSON
     * object is built.
     */
    private String url = "";
    /**
     * Defaults to true; writeXML emits a CJK tag only when this is false, and readXML leaves it
     * true when the tag is absent or blank.
     */
    private boolean useCJK = true;
    private boolean extendParameters = false;//是否将报表中所有的控件作为参数传递给url参数

    // ~ Constructors
    // ===========================================================

    /**
     * Web链接构造函数
     *
     */
    public WebHyperlink() {
    }

    /**
     * Web链接构造函数
     *
     * @param url 资源路径地址
     */
    public WebHyperlink(String url) {
        // Delegates with an empty target frame.
        this(url, "");
    }

    /**
     * 构造函数
     *
     * @param url    资源路径地址
     * @param target 目标框架
     */
    public WebHyperlink(String url, String target) {
        this.setURL(url);
        this.setTargetFrame(target);
    }

    // ~ Methods
    // ====================================================

    /**
     * 返回URL链接地址
     *
     * @return 返回url
     */
    public String getURL() {
        return this.url;
    }

    /**
     * 设置url
     *
     * @param url 资源链接地址
     */
    public void setURL(String url) {
        this.url = url;
    }

    /**
     * 是否要对字段进行CJK编码
     * @return boolean
     */
    public boolean isUseCJK() {
        return this.useCJK;
    }

    /**
     * 设置是否要对字段进行CJK编码
     *  @param cJK boolean
     */
    public void setUseCJK(boolean cJK) {
        this.useCJK = cJK;
    }

    /**
     * 设置是否将参数以key=${key}的形式传出去
     *
     * @param extendParameters 是否将系统参数传出去
     */
    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }

    /**
     * 判断产出的是否将系统参数传出去
     *
     * @return 将系统参数传出去
     */
    public boolean isExtendParameters() {
        return this.extendParameters;
    }

    /**
     * 动作执行函数
     *
     * @param env 提供请求上下文的仓库
     * @return 返回客户端做出动作的脚本
     */
    public String actionJS(Repository env) {
        // Any failure while building the path is logged and an empty script is returned, so the
        // caller never sees an exception.
        try {
            return createWebPath(env);
        } catch (Exception exp) {
            FRContext.getLogger().error(exp.getMessage(), exp);
            return "";
        }
    }

    /**
     * 易于浏览器解析和生成的轻量级数据交换格式的对象描述
     *
     * @param env 提供请求上下文的仓库
     * @return 返回JSONObject对象
     * @throws com.fr.json.JSONException json 格式错误。
     */
    public JSONObject createJSONObject(Repository env) throws JSONException {
        JSONObject jo = super.createJSONObject(env);

        // The url and useCJK entries are put in one chain; if building the URL throws, neither
        // entry is added and the superclass object is returned as it is.
        try {
            jo.put("url", this.createPrefixURL(env)).put("useCJK", this.useCJK);
        } catch (Exception exp) {
            FRContext.getLogger().error(exp.getMessage(), exp);
        }

        return jo;
    }

    public String getHyperlinkType() {
        return "web";
    }

    /**
     * 生成跳转到web资源的路径
     *
     * @param env 模板请求上下文
     * @return String 修改后的WEB地址
     * @throws Exception 找不到url属性时或url编码有错
     */
    private String createWebPath(Repository env) throws Exception {
        StringBuilder info = new StringBuilder();
        // The result has the form FR.doHyperlinkByGet({...}) with the JSON object as its only
        // argument; the GET form matches isPost returning false.
        info.append("FR.doHyperlinkByGet(");
        JSONObject jo = JSONObject.create();
        jo.put("url", this.createPrefixURL(env))
                .put("para", this.createPara(env))
                .put("target", this.getTargetFrame())
                .put("feature", this.features4NewWindow());

        info.append(jo.toString()).append(")");
        return info.toString();
    }

    /**
     * 地址url
     *
     * @param env 提供请求上下文的仓库
     * @return java.lang.String URL的前缀
     * @throws Exception 解析出错
     */
    public String createPrefixURL(Repository env) throws Exception {
        // Order matters: the template is rendered first, then CJK-encoded, then URI-component
        // encoded, so the encoding covers the final text including substituted values. The env
        // argument is not used here.
        return CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(TemplateUtils.render(this.getURL())));
    }

    /**
     * 生成参数对象，值为空的参数不传
     *
     * @param env 提供请求上下文的仓库
     * @return 参数对象
     */
    protected JSONObject createPara(Repository env) throws JSONException {
        JSONObject returnJSONObject = JSONObject.create();

        // parameters is inherited; a parameter whose value is null is skipped entirely, so no key
        // appears for it.
        for (int i = 0; i < parameters.length; i++) {
            Parameter ele = parameters[i];

            if (ele.getValue() == null) {
                continue;
            }
            // When useCJK is true, both key and value are CJK-encoded; otherwise both are put as
            // plain strings. A later parameter with the same resulting name overwrites an earlier
            // one in the object.
            returnJSONObject.put(useCJK ? CodeUtils.cjkEncode(ele.getName()) : ele.getName(), useCJK ? CodeUtils.cjkEncode(ele.valueToString()) : ele.valueToString());
        }

        // Runs after the explicit parameters have been put, and passes on the same useCJK choice.
        if (isExtendParameters()) {
            putExtendParameters(env, returnJSONObject, useCJK);
        }

        return returnJSONObject;
    }

    /**
     * 读取xml
     *
     * @param reader 从xml中读取
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads its own child tags first; this method then acts only on URL, CJK
        // and extendParameters and ignores every other tag.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            String val = null;

            if (tagName.equals("URL")) {
                // A blank value leaves the current field unchanged. For the flags, Boolean.valueOf
                // gives true only for "true" ignoring case, so any other non-blank text sets
                // false.
                if (StringUtils.isNotBlank(val = reader.getElementValue())) {
                    this.setURL(val);
                }
            } else if (tagName.equals("CJK")) {
                if (StringUtils.isNotBlank(val = reader.getElementValue())) {
                    this.setUseCJK(Boolean.valueOf(val));
                }
            } else if (tagName.equals("extendParameters")) {
                if (StringUtils.isNotBlank(val = reader.getElementValue())) {
                    this.setExtendParameters(Boolean.valueOf(val));
                }
            }
        }
    }

    /**
     * 写入xml
     *
     * @param writer 写进xml中
     */
    public void writeXML(XMLPrintWriter writer) {
        // Everything is wrapped in a JavaScript element whose class attribute records the runtime
        // class name, so a subclass writes its own name.
        writer.startTAG("JavaScript")
                .attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("URL")
                .textNode(this.getURL()).end();
        // Only non-default flag values are written; readXML keeps the defaults when the tags are
        // missing, so a write-then-read round trip preserves both flags.
        if (!isUseCJK()) {
            writer.startTAG("CJK")
                    .textNode(String.valueOf(isUseCJK())).end();
        }
        if (isExtendParameters()) {
            writer.startTAG("extendParameters")
                    .textNode(String.valueOf(isExtendParameters())).end();
        }
        writer.end();
    }

    /**
     * equals比较
     *
     * @param obj 比较的对象
     * @return 如果相等 true 不等 false
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof WebHyperlink)) {
            return false;
        }

        // Compares the superclass state, both flags and the URL, with the URL compared through
        // ComparatorUtils.equals.
        return super.equals(obj) && useCJK == ((WebHyperlink) obj).useCJK
                && ComparatorUtils.equals(this.url, ((WebHyperlink) obj).url)
                && this.extendParameters == ((WebHyperlink) obj).extendParameters;
    }

    @Override
    protected boolean isPost() {
        // Returning false marks the link as a GET request, in line with the doHyperlinkByGet
        // script.
        return false;
    }
}
