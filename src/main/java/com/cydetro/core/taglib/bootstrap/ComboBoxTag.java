/*
 * Renders a labelled Bootstrap input group holding a select styled for select2, with options from
 * one of four sources. With a url and pagination it emits no options and registers a ready script
 * that loads them remotely. With a url alone it calls that url on the local server, passing the
 * caller's access_token cookie. Otherwise it reads a dictionary catalog from DictCache or parses
 * the inline data JSON. In single-select mode the first option whose id or text appears in the
 * comma-separated value is marked selected, and all output is written in renderStart.
 */
package com.cydetro.core.taglib.bootstrap;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cydetro.core.cache.CacheService;
import com.cydetro.core.platform.model.Dictionary;
import com.cydetro.core.util.HttpUtils;
import com.cydetro.core.util.SpringBeanUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * ComboBox组件，依赖select2组件提供显示，封装动态数据
 *
 */
public class ComboBoxTag extends TagRender {

    private static final long serialVersionUID = 8484092329199746785L;
    private String id = "";
    private String name = "";
    private String label = "";
    private String url = "";
    private String catalog = "";
    private String data = "";
    private boolean seachable = true;
    /**
     * Defaults to true, so a not-empty validation attribute built from the label is added unless
     * the page turns it off.
     */
    private boolean require = true;
    private boolean readonly = false;
    private boolean allowclear = false;
    private boolean disable = false;
    /**
     * Comma-separated selection; a null value becomes the text "null" once wrapped in commas for
     * matching.
     */
    private String value = null;
    private boolean multiple = false;
    private boolean alloptions = false;

    /**
     * Takes effect only together with a url, in which case options are loaded by the client script
     * instead of during rendering.
     */
    private boolean pagination = false;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isSeachable() {
        return seachable;
    }

    public void setSeachable(boolean seachable) {
        this.seachable = seachable;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isRequire() {
        return require;
    }

    public void setRequire(boolean require) {
        this.require = require;
    }

    public String getName() {
        // Falls back to the id when no name is given, so the select still has a field name.
        if (null == this.name || this.name.length() == 0) {
            return this.id;
        }
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAllowclear() {
        return allowclear;
    }

    public void setAllowclear(boolean allowclear) {
        this.allowclear = allowclear;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public boolean isAlloptions() {
        return alloptions;
    }

    public void setAlloptions(boolean alloptions) {
        this.alloptions = alloptions;
    }

    public boolean isPagination() {
        return pagination;
    }

    public void setPagination(boolean pagination) {
        this.pagination = pagination;
    }

    private static String escapeOption(Object value) {
        // String.valueOf turns a missing id or text into "null" before HTML escaping.
        return StringEscapeUtils.escapeHtml(String.valueOf(value));
    }

    /**
     * 上下文渲染开始
     */
    @Override
    public void renderStart(JspWriter out) throws JspException, IOException {
        String value = "<div class=\"form-group input-group input-group-sm\">\n";
        value += "\t<span class=\"input-group-addon\">" + this.getLabel() + "</span>\n";
        // Strips &nbsp; entities and full-width spaces so the label can be reused in the
        // placeholder and validation message; example: "名&nbsp;称" gives "名称".
        String labelRemoveSpace = this.getLabel().replaceAll("&nbsp;", "").replaceAll("　", "");
        String placeholder_val = " data-placeholder=\"" + labelRemoveSpace + "\"";
        String require_val = "";
        if (this.require) {
            require_val = " data-bv-notempty data-bv-notempty-message=\"请填写" + labelRemoveSpace + "！\"";
        }
        String alowClear_val = "";
        if (this.allowclear) {
            alowClear_val = " data-allow-clear=\"true\" ";
            // Clearing replaces the label-based placeholder with the fixed text 全部.
            placeholder_val = " data-placeholder=\"全部\"";
        }
        String allOptions_val = "";
        if (this.alloptions) {
            allOptions_val = " data-alloptions=\"true\" ";
        }
        String disable_val = "";
        if (this.disable) {
            disable_val = " disabled=\"disabled\" ";
        }
        String multiple_val = "";
        if (this.multiple) {
            multiple_val = " multiple=\"multiple\" ";
        }
        String readonly_val = "";
        if (this.readonly) {
            readonly_val = " data-readonly=\"true\" ";
        }
        String ajax_remote_class = "";
        String options = "";
        if (StringUtils.isNotEmpty(this.getUrl()) && this.pagination) {
            HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
            ajax_remote_class = " select2-data-ajax";
            // Placeholder and clear attributes are dropped from the element; the label and the
            // allowclear flag go to initcombobox instead.
            placeholder_val = "";
            alowClear_val = "";
            // The url is prefixed with the servlet context path before being handed to the script.
            this.getRenderContext().putReadyScript("initcombobox('" + this.id + "','" + request.getContextPath() + this.getUrl() + "','" + labelRemoveSpace + "'," + this.allowclear + ");\n");
        } else {
            // Wrapping in commas lets indexOf match whole entries: value "2,5" gives ",2,5,",
            // which contains ",5," but not ",25,".
            String cv = "," + this.value + ",";
            if (StringUtils.isNotEmpty(this.getUrl()) && !this.pagination) {
                HttpUtils http = (HttpUtils) SpringBeanUtils.getBean("httpUtils");
                ObjectMapper om = new ObjectMapper();
                HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
                Cookie[] cookies = request.getCookies();
                String token = "";
                //从Cookies中获取access_token
                if (null != cookies) {
                    for (Cookie c : cookies) {
                        // The first access_token cookie wins; without one, an empty token is sent.
                        if ("access_token".equals(c.getName())) {
                            token = c.getValue();
                            break;
                        }
                    }
                }
                List<Map<String, Object>> optionMapper = null;
                try {
                    //send http request
                    optionMapper = om.readValue(http.get("http://127.0.0.1:" + request.getLocalPort() + request.getContextPath() + this.getUrl(), "access_token=" + token + "&nolog=1"), List.class);
                    boolean selected = false;
                    for (Map<String, Object> o : optionMapper) {
                        String selectedString = "";
                        // At most one option is marked, the first match in list order; in multiple
                        // mode nothing is pre-selected here.
                        if (!selected && (cv.indexOf("," + o.get("id") + ",") != -1 || cv.indexOf("," + o.get("text") + ",") != -1) && !this.multiple) {
                            selected = true;
                            selectedString = " selected=\"selected\"";
                        }
                        options += "\t\t<option value=\"" + escapeOption(o.get("id")) + "\"" + selectedString + ">" + escapeOption(o.get("text")) + "</option>\n";
                    }
                } catch (Exception e) {
                    System.out.println("输入的选项格式错误，正确的格式：[{\"id\":\"id\",\"text\":\"text\"}]");
                }
            } else if (StringUtils.isNotEmpty(this.getCatalog())) {
                CacheService cacheService = (CacheService) SpringBeanUtils.getBean("cacheService");
                Dictionary o = new Dictionary();
                // Entries are filtered by catalogcode equal to the catalog attribute; dictcode
                // becomes the option value and dictvalue its text.
                List<Dictionary> list = cacheService.getCache("DictCache").list(o, new String[]{"catalogcode"}, new String[]{this.getCatalog()});
                boolean selected = false;
                for (Dictionary dictionary : list) {
                    String selectedString = "";
                    if (!selected && (cv.indexOf("," + dictionary.getDictcode() + ",") != -1 || cv.indexOf("," + dictionary.getDictvalue() + ",") != -1) && !this.multiple) {
                        selected = true;
                        selectedString = " selected=\"selected\"";
                    }
                    options += "\t\t<option value=\"" + escapeOption(dictionary.getDictcode()) + "\"" + selectedString + ">" + escapeOption(dictionary.getDictvalue()) + "</option>\n";
                }
            } else if (StringUtils.isNotEmpty(this.getData())) {
                ObjectMapper om = new ObjectMapper();
                List<Map<String, String>> optionMapper = null;
                try {
                    // On malformed JSON the hint is printed and optionMapper stays null, so no
                    // options are written.
                    optionMapper = om.readValue(this.getData(), List.class);
                } catch (Exception e) {
                    System.out.println("输入的选项格式错误，正确的格式：[{\"id\":\"id\",\"text\":\"text\"}]");
                }

                if (null != optionMapper) {
                    boolean selected = false;
                    for (Map<String, String> o : optionMapper) {
                        String selectedString = "";
                        if (!selected && (cv.indexOf("," + o.get("id") + ",") != -1 || cv.indexOf("," + o.get("text") + ",") != -1) && !this.multiple) {
                            selected = true;
                            selectedString = " selected=\"selected\"";
                        }
                        options += "\t\t<option value=\"" + escapeOption(o.get("id")) + "\"" + selectedString + ">" + escapeOption(o.get("text")) + "</option>\n";
                    }
                }
            }
        }

        // Each attribute fragment carries its own leading space, so an empty fragment adds nothing
        // to the tag.
        value += "\t<select id=\"" + this.getId() + "\" name=\"" + this.getName() + "\" class=\"form-control select2" + ajax_remote_class + "\"" + placeholder_val + require_val + alowClear_val + allOptions_val + disable_val + multiple_val + readonly_val + ">\n";
        value += options;
        value += "\t</select>\n";
        value += "</div>";

        if (null != this.value && this.value.indexOf("null") > -1) {

        }
        // The whole group is printed in one call after all options are built.
        out.print(value);
    }

    /**
     * 上下文渲染
     */
    @Override
    public int renderBody() {
        // Lets the tag body be evaluated; this tag's markup comes entirely from renderStart.
        return Tag.EVAL_BODY_INCLUDE;
    }

    /**
     * 上下文渲染结束
     */
    @Override
    public void renderEnd(JspWriter out) throws JspException, IOException {

    }


}
