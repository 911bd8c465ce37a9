/*
 * Renders an input group whose button opens a selection grid, and queues the script that drives
 * that grid. The button calls showSelectionWindow(), which the page is expected to provide. The
 * generated script targets an element with id SelectionsGrid, builds its columns from the columns
 * and titles lists, and defines assignValueFunc to copy fields of the first chosen row into page
 * inputs. It also defines loadSelectionGridData to refresh the grid from the context-relative url.
 * The script is added to the request's RenderContext through putDefineScript instead of being
 * printed with the markup.
 */
package com.cydetro.core.taglib.bootstrap;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class PopupBoxTag extends TagRender
{
    private static final long serialVersionUID = -1342408065482060631L;

    private String id = "";

    private String name = "";

    private String label = "";

    private String url = "";

    private String columns = "";

    private String titles = "";

    /**
     * Read-only by default, so the value is normally filled only through the selection window.
     */
    private boolean readonly = true;

    private boolean require = true;

    private String value = "";

    private String locals = "";

    private String selections = "";

    private String callback = "";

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

    public boolean isReadonly()
    {
        return this.readonly;
    }

    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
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

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getLocals()
    {
        return this.locals;
    }

    public void setLocals(String locals)
    {
        this.locals = locals;
    }

    public String getSelections()
    {
        return this.selections;
    }

    public void setSelections(String selections)
    {
        this.selections = selections;
    }

    public String getColumns()
    {
        return this.columns;
    }

    public void setColumns(String columns)
    {
        this.columns = columns;
    }

    public String getTitles()
    {
        return this.titles;
    }

    public void setTitles(String titles)
    {
        this.titles = titles;
    }

    public String getCallback()
    {
        return this.callback;
    }

    public void setCallback(String callback)
    {
        this.callback = callback;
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

    public void renderStart(JspWriter out) throws JspException, IOException
    {
        String value = "<div class=\"form-group input-group input-group-sm\">\n";
        value = value + "<span class=\"input-group-btn\">\n";
        value = value + "\t<button class=\"btn btn-default\" type=\"button\" onclick=\"showSelectionWindow()\"><span class=\"glyphicon glyphicon-map-marker\" aria-hidden=\"true\"></span>" + getLabel() + "</button>\n";
        value = value + "</span>\n";
        String require_val = "";
        if (this.require)
        {
            // The label goes into the messages unstripped; any &nbsp; padding stays in, unlike in
            // PhoneBoxTag and TextBoxTag.
            require_val = " data-bv-notempty data-bv-notempty-message=\"请选择" + getLabel() + "!\"";
        }
        String readonly_val = "";
        if (this.readonly)
        {
            readonly_val = " readOnly=\"true\"";
        }
        value = value + "\t<input type=\"text\" class=\"form-control\" placeholder=\"" + getLabel() + "\" id=\"" + getId() + "\" name=\"" + getName() + "\" value=\"" + StringEscapeUtils.escapeHtml(getValue()) + "\"" + require_val + readonly_val + "/>\n";
        value = value + "</div>";
        String defineScript = "function assignValueFunc(data){\n";
        // locals and selections pair up by position: locals "a,b" with selections "x,y" produces
        // $('#a').val(data[0].x) and $('#b').val(data[0].y). Only the first selected row is used.
        // Without locals and selections no assignment is generated.
        String[] localFields = StringUtils.split(this.locals, ",");
        String[] selectionFields = StringUtils.split(this.selections, ",");
        // commons-lang split returns an empty array for "", so with neither list set the lengths
        // match at zero and no line is produced. On a mismatch only a console message is printed,
        // and the rest of the function is still generated.
        if (localFields.length == selectionFields.length)
        {
            for (int i = 0; i < localFields.length; i++)
            {
                defineScript = defineScript + "$('#" + localFields[i] + "').val(data[0]." + selectionFields[i] + ");\n";
            }
        }
        else
        {
            System.out.println("设置赋值参数错误，请检查...");
        }
        // After the values are copied, every form on the page has its validator reset, rebuilt
        // with hidden and disabled fields excluded, and validated again. This lets the filled
        // inputs clear their "required" errors.
        defineScript = defineScript + "$('form').bootstrapValidator('resetForm');$('form').bootstrapValidator({excluded: [':disabled',':hidden',':not(:visible)']}).bootstrapValidator('validate');\n";
        if (StringUtils.isNotEmpty(getCallback())) {
          // The callback is written as a bare script identifier and receives the same selected-row
          // array.
          defineScript = defineScript + "if(undefined !=" + getCallback() + "){" + getCallback() + "(data)};\n";
        }
        defineScript = defineScript + "};\n";
        defineScript = defineScript + "var selectionsColumns = new Array();\n";
        // Slot 0 is always the checkbox column, so the configured columns start at index 1.
        defineScript = defineScript + "selectionsColumns[0] = {checkbox:true};\n";
        try
        {
            // String.split, unlike StringUtils.split, returns [""] for an empty string. With both
            // lists empty, one column with an empty field and title is still generated.
            String[] columnFields = this.columns.split(",");
            String[] columnTitles = this.titles.split(",");
            if (columnFields.length == columnTitles.length)
            {
                for (int j = 0; j < columnFields.length; j++) {
                    // With columns "code,name" and titles "Code,Name", this yields
                    // selectionsColumns[1] for code and selectionsColumns[2] for name.
                    defineScript = defineScript + "selectionsColumns[" + (j + 1) + "] = {halign:\"center\",field:\"" + columnFields[j] + "\",title:\"" + columnTitles[j] + "\"};\n";
                }
            }
            else
            {
                System.out.println("设置待选择数据列表样式错误，请检查...");
            }
        }
        catch (Exception e)
        {
            System.out.println("设置待选择数据格式错误，请检查...");
        }
        defineScript = defineScript + "$('#SelectionsGrid').bootstrapTable({columns:selectionsColumns});\n";
        HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
        defineScript = defineScript + "function loadSelectionGridData(){\n";
        // The context path is prepended to url, so url should begin with "/". With context "/app"
        // and url "/user/list", the grid loads from "/app/user/list".
        defineScript = defineScript + "$('#SelectionsGrid').bootstrapTable('refresh',{url:\"" + request.getContextPath()+ getUrl() + "\"});\n";
        defineScript = defineScript + "}\n";
        // Runs after TagRender.doStartTag has created the context, so getRenderContext is non-null
        // here.
        getRenderContext().putDefineScript(defineScript);
          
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
