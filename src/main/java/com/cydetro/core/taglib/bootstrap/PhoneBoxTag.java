/*
 * Writes a Bootstrap input group for a mobile phone number: a label addon and a text input
 * carrying data-bv attributes for client-side validation. The input is always checked against a
 * fixed phone pattern and is marked non-empty unless require is false. Markup is printed directly
 * in renderStart, and nothing is added to the shared RenderContext scripts.
 */
package com.cydetro.core.taglib.bootstrap;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;

public class PhoneBoxTag extends TagRender
{
    private static final long serialVersionUID = -2722785607570094549L;

    private String id = "";

    private String name = "";

    private String label = "";

    /**
     * Unlike TextBoxTag, the field is required unless the page sets require to false.
     */
    private boolean require = true;

    private String value = "";

    public String getId()
    {
        return this.id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getLabel()
    {
        return this.label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public boolean isRequire()
    {
        return this.require;
    }

    public void setRequire(boolean require)
    {
        this.require = require;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Falls back to the id when no name is given, so the submitted parameter name matches the
     * element id.
     */
    public String getName()
    {
        if (null == this.name || this.name.length() == 0)
        {
            return this.id;
        }
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void renderStart(JspWriter out) throws JspException, IOException
    {
        String value = "<div class=\"form-group input-group input-group-sm\">\n";
        value = value + "\t<span class=\"input-group-addon\">" + getLabel() + "</span>\n";
        // Strips "&nbsp;" and full-width spaces used to pad the label, so placeholder and messages
        // read without padding.
        String labelRemoveSpace = getLabel().replaceAll("&nbsp;", "").replaceAll("　", "");
        String require_val = "";
        if (this.require)
        {
            require_val = " data-bv-notempty data-bv-notempty-message=\"请填写" + labelRemoveSpace + "！\"";
        }
        // Only the value is HTML-escaped; the label is inserted as given. The pattern takes 11
        // digits: "1", then one of 3, 4, 5, 7 or 8, then nine more digits. "13812345678" passes
        // and "12812345678" fails.
        value = value + "\t<input type=\"text\" id=\"" + getId() + "\" name=\"" + getName() + "\" class=\"form-control\" placeholder=\"" + labelRemoveSpace + "\" value=\"" + StringEscapeUtils.escapeHtml(getValue()) + "\"" + require_val + " pattern=\"^1[34578]\\d{9}$\" data-bv-regexp-message=\"" + labelRemoveSpace + "必须为手机号码！\">\n";
        value = value + "\t</div>\n";
        out.print(value);
    }

    public int renderBody()
    {
        return EVAL_BODY_INCLUDE;
    }

    public void renderEnd(JspWriter out) throws JspException, IOException
    {
    }
}
