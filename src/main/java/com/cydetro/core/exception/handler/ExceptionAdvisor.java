/*
 * Spring AOP throws advice for advised beans. It logs a category message for each exception
 * between two separator lines. It mails the manager when a transaction failure is caused by a
 * persistence problem. It then rethrows the same exception, so callers still receive it.
 */
package com.cydetro.core.exception.handler;

import com.cydetro.core.util.MailUtils;
import com.cydetro.core.util.ResourceUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Calendar;

import javax.persistence.PersistenceException;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.springframework.aop.ThrowsAdvice;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.transaction.TransactionSystemException;

public class ExceptionAdvisor implements ThrowsAdvice {
	@Autowired
	private ResourceUtils resourceUtils;
	@Autowired
	private MailUtils mailUtils;
	Logger log = Logger.getLogger(ExceptionAdvisor.class);
	/**
	 * Used only to timestamp the mail body.
	 */
	public FastDateFormat sdf = FastDateFormat.getInstance(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Spring's throws-advice adapter finds this four-argument signature by reflection. It calls it
	 * with the invoked method, its arguments, the target and the thrown Exception.
	 */
	public void afterThrowing(Method method, Object[] args, Object target,
			Exception ex) throws Throwable {
		log.error("**************************************************************");
		// Classes are compared exactly, so subclasses such as FileNotFoundException fall through to
		// the final branch; DataAccessException, which is abstract, takes its subclasses.
		if (ex instanceof DataAccessException) {
			log.error("数据库操作失败！");
		}  else if (ex.getClass().equals(NullPointerException.class)){
			log.error("调用了未经初始化的对象或者是不存在的对象！");
		} else if (ex.getClass().equals(IOException.class)) {
			log.error("IO异常！");
		} else if (ex.getClass().equals(ClassNotFoundException.class)) {
			log.error("指定的类不存在！");
		} else if (ex.getClass().equals(ArithmeticException.class)) {
			log.error("数学运算异常！");
		} else if (ex.getClass().equals(ArrayIndexOutOfBoundsException.class)) {
			log.error("数组下标越界!");
		} else if (ex.getClass().equals(IllegalArgumentException.class)) {
			log.error("方法的参数错误！");
			// This is the only branch that also prints a stack trace.
			ex.printStackTrace();
		} else if (ex.getClass().equals(ClassCastException.class)) {
			log.error("类型强制转换错误！");
		}  else if (ex.getClass().equals(SecurityException.class)) {
			log.error("违背安全原则异常！");
		} else if (ex.getClass().equals(SQLException.class)) {
			log.error("操作数据库异常！");
		} else if (ex.getClass().equals(NoSuchMethodError.class)) {
			log.error("方法末找到异常！");
		} else if (ex.getClass().equals(InternalError.class)) {
			log.error("Java虚拟机发生了内部错误");
		} else if (ex.getClass().equals(TransactionSystemException.class)) {
			// The mail is sent only when the direct cause is exactly PersistenceException. A
			// TransactionSystemException with any other cause logs nothing between the separators.
			if(ex.getCause() != null && PersistenceException.class.equals(ex.getCause().getClass())){
				log.error("数据库连接池异常！");
				mailUtils.sendMail(null, resourceUtils.getResource("manager.mail.addr"), resourceUtils.getResource("system.modulename")+ "系统出现错误！" , sdf.format(Calendar.getInstance().getTime())+"数据库连接错误，请检查数据库连接！");
			}
		} else if (ex.getClass().equals(AuthenticationException.class)) {
			// The exception message is appended so the log shows the authentication reason.
			log.error("权限认证失败，" + ex.getMessage());
		} else {
			log.error("程序内部错误，操作失败！" + ex.getMessage());
		}
		log.error("**************************************************************");
		// Rethrowing keeps the advice from swallowing the failure. The caller sees the original
		// exception, not a wrapper.
		throw ex;
	}
}
