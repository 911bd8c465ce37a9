/*
 * Error-page controller for /exception/{errorcode}. It reads the exception the servlet container
 * stored on the request and unwraps ServletException root causes. Depending on the cause, it may
 * mail an alert to the configured manager address. It then resolves a view under view/base/error/
 * named by the path segment. Any failure while inspecting or mailing is caught and printed, so the
 * error page is still chosen afterwards.
 */
package com.cydetro.core.common.controller;

import com.cydetro.core.controller.BaseController;
import com.cydetro.core.exception.PageNotFoundException;
import com.cydetro.core.model.Message;
import com.cydetro.core.util.MailUtils;
import com.cydetro.core.util.ResourceUtils;

import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.apache.commons.lang.time.FastDateFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class CommonController extends BaseController{
	@Autowired
	private MailUtils mailUtils;
	@Autowired
	private ResourceUtils resourceUtils;

	/**
	 * FastDateFormat is thread-safe, so this controller instance can share it across requests.
	 */
	private FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	@RequestMapping("/exception/{errorcode}")
	public String exception(@PathVariable String errorcode,String errorType,String errorMsg, HttpServletRequest request, Message message, ModelMap model) {
		try{
			// Containers set this attribute when forwarding to an error page. It is null when the
			// URL is requested directly, and then no mail is sent. A stored Throwable that is not
			// an Exception makes this cast throw, and the catch below absorbs it.
			Exception ex = (Exception) request.getAttribute("javax.servlet.error.exception");
			// The container hands on the thrown exception inside its own ServletException wrappers;
			// the checks below read what they wrap.
			while(ex instanceof ServletException && ((ServletException) ex).getRootCause() instanceof Exception){
				ex = (Exception) ((ServletException) ex).getRootCause();
			}
			if(null != ex){
				// Without a cause, the generic "unknown error" mail goes out and the stack trace
				// is printed.
				if(null == ex.getCause()){
					mailUtils.sendMail(null, resourceUtils.getResource("manager.mail.addr"), resourceUtils.getResource("system.modulename")+ "系统出现错误！" , sdf.format(Calendar.getInstance().getTime())+"系统未知错误，请检查！");
					ex.printStackTrace();
				}else if(ex.getCause().getClass() == JspException.class){
					// Only the database-connection text in the top-level message triggers a mail
					// here; other JspException causes are silent.
					if(ex.getMessage().indexOf("数据库连接错误！")>-1){
						mailUtils.sendMail(null, resourceUtils.getResource("manager.mail.addr"), resourceUtils.getResource("system.modulename")+ "系统出现错误！" , sdf.format(Calendar.getInstance().getTime())+"数据库连接错误，请检查数据库连接！");
					}
				}else if(ex.getCause().getClass() == JspTagException.class){
					mailUtils.sendMail(null, resourceUtils.getResource("manager.mail.addr"), resourceUtils.getResource("system.modulename")+ "系统出现错误！" , sdf.format(Calendar.getInstance().getTime())+"页面错误，请检查！");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// This check runs after the mail step, so a rejected segment still produces any alert
		// first.
		if(!isPlainViewSegment(errorcode)){
			throw new PageNotFoundException("页面不存在：" + errorcode);
		}
		// For example, errorcode "404" resolves to "view/base/error/404".
		return "view/base/error/"+errorcode;
	}

	/**
	 * Accepts only a non-empty single path segment. For example, "500" passes, while "../login",
	 * "a/b", "x:y" and "${p}" are rejected.
	 */
	private boolean isPlainViewSegment(String segment) {
		return segment != null && segment.length() > 0
				&& segment.indexOf("..") < 0
				&& segment.indexOf('/') < 0
				&& segment.indexOf('\\') < 0
				&& segment.indexOf(':') < 0
				&& segment.indexOf('$') < 0
				&& segment.indexOf('{') < 0;
	}
	

}
