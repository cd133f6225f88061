/*
 * Spring configuration that loads the process engine beans from activiti-context.xml on the
 * classpath, then, once the engine is injected, logs its name and the engine library's VERSION
 * constant at info level.
 */
package bap.plugins.bpm.config;

import javax.annotation.PostConstruct;

import org.activiti.engine.ProcessEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@Configuration
@ImportResource({ "classpath:activiti-context.xml" })
public class ActivitiEngineConfig {

	private static final Logger logger = LoggerFactory.getLogger(ActivitiEngineConfig.class);
	@Autowired
	private ProcessEngine processEngine;

	@PostConstruct
	public void init() {
		logger.info("流程引擎名称:{},版本:{}", this.processEngine.getName(), ProcessEngine.VERSION);
	}


}
