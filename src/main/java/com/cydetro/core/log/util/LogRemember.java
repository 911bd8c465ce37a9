/*
 * Turns method calls into log lines, printing them to the console and, once a current log file is
 * set, appending them to that file. The join-point overload finds the called method by reflection
 * and reads its module and description from the Logger annotation. It also turns the request map
 * and the response into JSON with the injected ObjectMapper. createNewlog only creates an empty
 * timestamped file and returns its path, so the caller must wrap that path in a File and pass it
 * to setCurrentLogFile.
 */
package com.cydetro.core.log.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cydetro.core.log.LogType;
import com.cydetro.core.log.annotation.Logger;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <strong>描述：日志记录类</strong>
 */
@Service
@Transactional
public class LogRemember {

	/**
	 * While this is null, the join-point overload writes only to the console.
	 */
	private File currentLogFile = null; //当前正在使用的日志文件
	
	/**
	 * <strong>方法功能描述：将日志信息输出到控制台</strong><br/>
	 * @param type 日志类型
	 * @param operator 操作人
	 * @param module 功能模块
	 * @param function 执行方法
	 * @param inParams 传入参数
	 * @param outParams 传出参数
	 * @param keywords 日志关键字
	 */
	@Async
	public void remember( LogType type,String operator,String module,String function,
			Object inParams,Object outParams,String keywords) {
		// Labels follow values directly with no separator, and null arguments print as "null".
		System.out.println( 
			new StringBuilder()
			.append("日志类型：") .append(type)
			.append("操作人：").append(operator)
			.append("功能模块：").append(module)
			.append("执行方法:").append(function)
			.append("日志内容：").append("传入参数：").append(inParams).append("传出参数：").append(outParams)
			.append("日志关键字：").append(keywords)
			.toString()
		);
	}
	
	/**
	 * Uses the first public method whose name and argument count match the join point and that
	 * carries the Logger annotation; with none, no entry is made.
	 */
	@Async
	public void remember(LogType type,ProceedingJoinPoint point,Map<String,String[]> request, Object response) {
		try {
			StringBuffer logs = new StringBuffer(50);
			String className = point.getTarget().getClass().getName();
			String methodName = point.getSignature().getName();
			// getMethods returns public methods only, inherited ones included, so an annotated
			// method that is not public is never matched.
			Method[] method = Class.forName(className).getMethods();
			for(Method m : method) {
				if(m.getName().equals(methodName)) {
					// Only the name and argument count are compared, so of two same-arity
					// overloads the first one in array order wins.
					if(m.getParameterTypes().length == point.getArgs().length) {
						Logger logger = m.getAnnotation(Logger.class);
						if(null != logger) {
							logs.append("【类名称：")                //类名称
								.append(className).append("】");
							logs.append("【功能模块：").append(logger.module()).append("】");
							logs.append("【方法名称：").append(methodName).append("】");
							logs.append("【方法描述：").append(logger.method()).append("】");
							// The operator is always the fixed text "SYSTEM" here.
							logs.append("【操作人：").append("SYSTEM").append("】");
							logs.append("【时间戳：").append(System.currentTimeMillis()).append("】");
							logs.append("【传入参数：").append(jsonMapper.writeValueAsString(request)).append("】");
							logs.append("【传出参数：").append(jsonMapper.writeValueAsString(response)).append("】")
								.append(System.getProperty("line.separator"));
							// The search stops at the first annotated arity match.
							break;
						}
					}
				}
			}
			// When no annotated method matched, logs is empty and an empty string is still
			// written.
			if(null != currentLogFile) {
				//追加写入当前日志文件
				FileWriter writer = new FileWriter(currentLogFile,true);
				// The true flag opens the file in append mode, and finally closes the writer even
				// when the write fails.
				try { writer.write(logs.toString()); } finally { writer.close(); }
			}
			System.out.print(logs.toString());
		}catch(Exception e) {
			 // Reflection, JSON and I/O failures are all printed and swallowed, so the caller
			 // never sees them.
			 e.printStackTrace();
		}
	}
	
	@Autowired
	private ObjectMapper jsonMapper;

	public File getCurrentLogFile() {
		return currentLogFile;
	}

	public void setCurrentLogFile(File currentLogFile) {
		this.currentLogFile = currentLogFile;
	}
	
	/**
	 * <strong>方法功能描述：在指定目录下创建以时间戳命名的新日志文件</strong><br/>
	 * @param path 日志目录
	 * @return String 新文件名，创建失败时返回 null
	 */
	public String createNewlog(String path) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// The pattern yields 17 digits, so path "logs" gives "logs/" plus 17 digits plus ".log".
		String newFileName = path + "/" + 
			sdf.format(Calendar.getInstance().getTime()) + ".log";
		try {
			File newLogFile = new File(newFileName);
			newLogFile.createNewFile(); //创建新的文件
			return newFileName;
		}catch(Exception e) {
			return null;
		}
	}
	
}
