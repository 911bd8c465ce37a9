/*
 * Base for the Bootstrap form tags. It turns the JSP tag lifecycle into three hooks: renderStart,
 * renderBody and renderEnd. On each start tag, it looks up or creates the request's RenderContext,
 * registers a copy of the tag, and then lets the subclass write its markup. Exceptions from either
 * phase are rethrown as JspException.
 */
package com.cydetro.core.taglib.bootstrap;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Cloneable is required so that the clone() call in doStartTag does not throw
 * CloneNotSupportedException.
 */
public abstract class TagRender extends BodyTagSupport
        implements Cloneable
{
    private static final long serialVersionUID = 5595214527147361445L;

    public abstract int renderBody();

    public abstract void renderStart(JspWriter out)
            throws JspException, IOException;

    public abstract void renderEnd(JspWriter out)
            throws JspException, IOException;

    public RenderContext getRenderContext()
    {
        // Returns null until the first tag in the request has run doStartTag.
        return (RenderContext) this.pageContext.getRequest().getAttribute("_BootstrapTags_");
    }

    public int doStartTag()
            throws JspException
    {
        try
        {
            RenderContext renderContext = getRenderContext();
            if (renderContext == null)
            {
                renderContext = new RenderContext((HttpServletRequest) this.pageContext.getRequest());
                this.pageContext.getRequest().setAttribute("_BootstrapTags_", renderContext);
            }
            // A clone is stored, so later attribute changes on a pooled tag handler do not alter
            // the registered entry. A duplicate id throws here, and the page fails with it.
            renderContext.putTag((TagRender) clone());
            renderStart(this.pageContext.getOut());
        }
        catch (Exception e)
        {
            throw new JspException(e.getMessage(), e);
        }
        // The subclass decides whether the body is evaluated; every subclass shown returns
        // EVAL_BODY_INCLUDE.
        return renderBody();
    }

    public int doEndTag()
            throws JspException
    {
        try
        {
            renderEnd(this.pageContext.getOut());
        }
        catch (Exception e)
        {
            throw new JspException(e.getMessage(), e);
        }
        return EVAL_PAGE;
    }

    /**
     * Uses the id field inherited from the servlet tag support; the subclasses declare their own
     * id and override these accessors.
     */
    public String getId()
    {
        return this.id;
    }

    public void setId(String id)
    {
        this.id = id;
    }
  
}
