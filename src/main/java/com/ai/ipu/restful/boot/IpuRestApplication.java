/*
 * Boots the REST service as a Spring Boot application with Mongo auto-configuration excluded,
 * servlet components scanned, discovery enabled and Feign clients searched under com.ai and
 * com.asiainfo. start checks the arguments for a server port, records the class that called start
 * as the main class, then runs Spring with the arguments unchanged.
 */
package com.ai.ipu.restful.boot;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.basic.util.MainUtil;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;

@SpringBootApplication(exclude = {
        MongoAutoConfiguration.class,
        MongoDataAutoConfiguration.class})
@ServletComponentScan
@EnableDiscoveryClient
@EnableFeignClients(basePackages = { "com.ai", "com.asiainfo"})
public class IpuRestApplication extends SpringBootServletInitializer{
    private static final ILogger log = IpuLoggerFactory.createLogger(IpuRestApplication.class);
    public static void main(String[] args) {
        start(args);
    }

    /**
     * 启动
     */
    public static void start(String[] args) {
        boolean hasServerPort = false;
        for(String arg : args){
            // This is a substring test, so an argument like --server.port=8080 counts, and the
            // port value itself is never checked.
            if(arg.contains("--server.port")){
                hasServerPort = true;
            }
            log.debug(arg);
        }
        // With no port argument, IpuUtility.error is called before init and the Spring run.
        if(!hasServerPort){
            IpuUtility.error("需要指定[--server.port]参数");
        }
        init();
        SpringApplication springApp = new SpringApplication(IpuRestApplication.class);

        springApp.run(args);
    }

    /**
     * 通过调用栈找到调用start的类，并记录为主类
     */
    private static void init() {
        // In this trace, index 0 is init, 1 is start, and 2 is whatever called start, such as main
        // here. Traces of two or fewer entries save nothing.
        StackTraceElement stackElements[] = new Throwable().getStackTrace();
        if (stackElements != null && stackElements.length > 2) {
            try {
                MainUtil.saveMainClass(Class.forName(stackElements[2].getClassName()));
            } catch (ClassNotFoundException e) {
                IpuUtility.error(e);
            }
        }

    }
}
