/*
 * Writes a general Bootstrap text input group, optionally a password box. The tag attributes are
 * turned into data-bv validation attributes: required, a custom pattern, and minimum and maximum
 * length. Each optional attribute string is built separately and left empty when its option is
 * off. They are then appended in a fixed order: required, pattern, length, read-only. Only the
 * value is HTML-escaped, and the markup is printed directly with no script queued.
 */
package com.cydetro.core.taglib.bootstrap;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class TextBoxTag extends TagRender
{
    private static final long serialVersionUID = -4271193434392940151L;

    private String id = "";

    private String name = "";

    private String label = "";

    /**
     * A minlength or maxlength of 0 means no limit.
     */
    private int minlength = 0;

    private int maxlength = 0;

    private boolean require = false;

    private String regexp = "";

    private String regexpmsg = "";

    private String value = "";

    private boolean readonly = false;

    private boolean password = false;

    /**
     * When set, the group is stretched to full width with no bottom margin, as used when the box
     * is nested inside other layout.
     */
    private boolean inner = false;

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

    public int getMinlength()
    {
        return this.minlength;
    }

    public void setMinlength(int minlength)
    {
        this.minlength = minlength;
    }

    public int getMaxlength()
    {
        return this.maxlength;
    }

    public void setMaxlength(int maxlength)
    {
        this.maxlength = maxlength;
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

    public String getRegexp()
    {
        return this.regexp;
    }

    public void setRegexp(String regexp)
    {
        this.regexp = regexp;
    }

    public String getRegexpmsg()
    {
        return this.regexpmsg;
    }

    public void setRegexpmsg(String regexpmsg)
    {
        this.regexpmsg = regexpmsg;
    }

    public boolean isReadonly()
    {
        return this.readonly;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    public boolean isPassword()
    {
        return this.password;
    }

    public void setPassword(boolean password)
    {
        this.password = password;
    }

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

    public boolean isInner()
    {
        return this.inner;
    }

    public void setInner(boolean inner)
    {
        this.inner = inner;
    }

    public void renderStart(JspWriter out) throws JspException, IOException
    {
        String inner_val = "";
        if (inner) {
            inner_val = " style=\"width:100%;margin-bottom:0px;\"";
        }
        String value = "<div class=\"form-group input-group input-group-sm\" " + inner_val + ">\n";
        // Padding such as &nbsp; and full-width spaces is removed for the placeholder and
        // messages, while the label span keeps it.
        String labelRemoveSpace = getLabel().replaceAll("&nbsp;", "").replaceAll("　", "");
        // With an empty label no addon span is written, and the input stands alone.
        if ((null != getLabel()) && (getLabel().length() > 0)) {
            value = value + "\t<span class=\"input-group-addon\">" + getLabel() + "</span>\n";
        }
        String require_val = "";
        if (this.require)
        {
            require_val = " data-bv-notempty data-bv-notempty-message=\"请填写" + labelRemoveSpace + "！\"";
        }
        String readonly_val = "";
        if (this.readonly) {
            readonly_val = " readOnly=\"true\"";
        }
        String regexp_val = "";
        if (StringUtils.isNotEmpty(getRegexp()))
        {
            // A default message is used when none is given. Either way the stripped label is put
            // directly in front of the message with no separator.
            String regexp_val_msg = StringUtils.isEmpty(this.regexpmsg) ? "填写的内容无效！" : this.regexpmsg;
            regexp_val = " pattern=\"" + getRegexp() + "\" \tdata-bv-regexp-message=\"" + labelRemoveSpace + regexp_val_msg + "\"";
        }
        String strlen_val = "";
        // Only positive values take part. min 6 with max 0 gives minlength="6" only, min 0 with
        // max 20 gives maxlength="20" only, and min 6 with max 20 emits both with one combined
        // message. A pair such as min 6 with max -1 matches no branch, and no length check is
        // added.
        if ((getMinlength() > 0) && (getMaxlength() == 0))
        {
            strlen_val = " minlength=\"" + getMinlength() + "\" data-bv-stringlength-message=\"" + labelRemoveSpace + "必须大于" + getMinlength() + "个字符！\"";
        }
        else if ((getMinlength() == 0) && (getMaxlength() > 0))
        {
            strlen_val = " maxlength=\"" + getMaxlength() + "\" data-bv-stringlength-message=\"" + labelRemoveSpace + "必须小于" + getMaxlength() + "个字符！\"";
        }
        else if ((getMinlength() > 0) && (getMaxlength() > 0))
        {
            strlen_val = " minlength=\"" + getMinlength() + "\" maxlength=\"" + getMaxlength() + "\" data-bv-stringlength-message=\"" + labelRemoveSpace + "必须大于" + getMinlength() + "个字符且小于" + getMaxlength() + "个字符！\"";
        }
        String inputType = "text";
        if (isPassword()) {
            inputType = "password";
        }
        // The regexp is inserted into the pattern attribute exactly as given, so it must already
        // be valid inside a double-quoted HTML attribute.
        value = value + "\t<input type=\"" + inputType + "\" class=\"form-control\" placeholder=\"" + labelRemoveSpace + "\" id=\"" + getId() + "\" name=\"" + getName() + "\" value=\"" + StringEscapeUtils.escapeHtml(getValue()) + "\"" + require_val + regexp_val + strlen_val + readonly_val + "/>\n";
        value = value + "</div>";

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
