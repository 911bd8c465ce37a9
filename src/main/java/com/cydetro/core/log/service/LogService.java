/*
 * Aspect that records calls to methods annotated with the Logger annotation. The constructor takes
 * the log directory from the "system.operatelog.path" resource and creates it if missing. It then
 * points LogRemember at the most recently modified file there, or at a newly created one when the
 * directory is empty. around captures the request parameters, runs the target, and passes
 * parameters, join point and result to LogRemember as NETWORK entries.
 */
package com.cydetro.core.log.service;

import com.cydetro.core.log.LogType;
import com.cydetro.core.log.util.LogRemember;
import com.cydetro.core.util.ResourceUtils;
import com.cydetro.core.util.SpringBeanUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
@Aspect
public class LogService
{

    private LogRemember logRemember;

 
    public LogService()
    {
        System.out.println("开始系统启动日志记录器.............................");
        // Autowired fields are not yet set inside a constructor, so beans come from
        // SpringBeanUtils. Those beans must already exist when this aspect is instantiated.
        ResourceUtils resourceUtils = (ResourceUtils) SpringBeanUtils.getBean("resourceUtils");
        String logPath = resourceUtils.getResource("system.operatelog.path");
        logRemember = (LogRemember) SpringBeanUtils.getBean("logRemember");
        File file = null;
        try
        {
            file = new File(logPath);
            if (!file.exists())
            {
                makeDir(file);
            }
        }
        catch (Exception e)
        {
            makeDir(file);
        }
        String fileName = "";
        File[] files = file.listFiles();
        // Keeps the newest file by lastModified. For example, files stamped 100 and 250 yield the
        // 250 one. The strict comparison keeps the first file seen on a tie.
        if (files.length > 0)
        {//找到日志中修改日期最近的一个日志文件
            long modifytime = 0;
            for (File temp : files)
            {
                if (temp.lastModified() > modifytime)
                {
                    modifytime = temp.lastModified();
                    fileName = temp.getName();
                }
            }
            // The chosen file name is joined with "/" onto the configured directory path.
            fileName = logPath + "/" + fileName;
        }
        else
        {//创建一个新的日志文件
            // LogRemember creates the new log in the directory and returns its path.
            fileName = logRemember.createNewlog(logPath);
        }
        logRemember.setCurrentLogFile(new File(fileName));
    }

    private void makeDir(File dir)
    {
        // Recurses to the root creating each missing parent; a bare relative name has no parent.
        if (null != dir.getParentFile() && !dir.getParentFile().exists())
        {
            makeDir(dir.getParentFile());
        }
        dir.mkdir();
    }

    @Pointcut("@annotation(com.cydetro.core.log.annotation.Logger)")
    public void methodPointcut()
    {

    }

    @Around("methodPointcut()")
    public Object around(ProceedingJoinPoint point) throws Throwable
    {
        // Parameters are copied before proceed, so they are captured before the target method
        // runs. A current web request must be bound to the thread; otherwise getRequestAttributes
        // returns null.
        Map<String, String[]> params = new HashMap<String, String[]>();
        params.putAll(((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getParameterMap());
        Object response = point.proceed();
        // An entry is written only when proceed returns normally. If the target throws, nothing is
        // remembered and the exception propagates.
        logRemember.remember(LogType.NETWORK, point, params, response);
        return response;
    }

    /**
     * Matches every controller method under com.cydetro packages, not only annotated ones. It
     * prints the message only, and the exception keeps propagating.
     */
    @AfterThrowing(pointcut = ("execution(* com.cydetro..controller.*.*(..))"), throwing = "ex")
    public void afterThrowing(Exception ex)
    {
        System.out.println("日志记录器运行错误，错误信息：" + ex.getMessage());
    }
}
