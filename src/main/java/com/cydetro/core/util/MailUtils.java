/*
 * Sends plain-text mail through the injected JavaMailSender, falling back to the sender address
 * from the mail.from property when none is given.
 */
package com.cydetro.core.util;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Component;

/**
 * 邮件发送工具，通过配置的SMTP服务器发送文本邮件
 */
@Component
public class MailUtils {
	private static final Logger log = Logger.getLogger(MailUtils.class);

	@Autowired
	private JavaMailSender mailSender;

	@Value("${mail.from}")
	private String defaultFrom;

	/**
	 * 发送邮件；from为空时使用配置的发件人。A failure is logged, not thrown, so the caller's own
	 * outcome stays as it was.
	 */
	public void sendMail(String from, String to, String subject, String content) {
		try {
			SimpleMailMessage message = new SimpleMailMessage();
			// Only null falls back to the configured sender; an empty string is used as it is.
			message.setFrom(null == from ? defaultFrom : from);
			message.setTo(to);
			message.setSubject(subject);
			message.setText(content);
			mailSender.send(message);
		} catch (Exception e) {
			// Only the exception's message is logged, without the stack trace.
			log.error("邮件发送失败：" + e.getMessage());
		}
	}
}
