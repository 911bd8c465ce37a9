/*
 * Holds per-request rendering state shared by all tags on a page: a registry of tag copies keyed
 * by id in insertion order, plus two script buffers that tags append to. TagRender creates one per
 * request and stores it as a request attribute.
 */
package com.cydetro.core.taglib.bootstrap;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;

public class RenderContext
{
    /**
     * The subclasses default their id to "", so a second tag without an id in the same request is
     * rejected as a duplicate.
     */
    private final Map<String, TagRender> tags = new LinkedHashMap<>();

    private StringBuilder readyScripts = new StringBuilder();

    private StringBuilder defineScripts = new StringBuilder();

    private String userAgent;

    public RenderContext(HttpServletRequest request)
    {
        this.userAgent = request.getHeader("user-agent");
    }

    private boolean isIE()
    {
        return this.userAgent.contains("MSIE");
    }

    private boolean isIE8()
    {
        return this.userAgent.contains("MSIE 8.0");
    }

    public void putTag(TagRender tag)
            throws JspTagException
    {
        // A null tag or null id is skipped without error.
        if ((tag != null) && (tag.getId() != null))
        {
            if (this.tags.containsKey(tag.getId())) {
                throw new JspTagException("存在重复的ID：" + tag.getId());
            }
            this.tags.put(tag.getId(), tag);
        }
    }

    public TagRender getTag(String id)
    {
        return this.tags.get(id);
    }

    public void putReadyScript(String script)
    {
        this.readyScripts.append(script);
    }

    public void putDefineScript(String script)
    {
        this.defineScripts.append(script);
    }

    /**
     * Returns the live builder rather than a copy, so later appends by tags still show through it.
     */
    public StringBuilder getReadyScripts()
    {
        return this.readyScripts;
    }

    public StringBuilder getDefineScripts()
    {
        return this.defineScripts;
    }

}
