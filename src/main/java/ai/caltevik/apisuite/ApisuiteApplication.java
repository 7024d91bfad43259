/*
 * Starts the Spring Boot application and explicitly imports the monitoring auto-configuration,
 * which then decides from properties whether to install its request filter.
 */
package ai.caltevik.apisuite;

import ai.caltevik.apisuite.mirror.agent.ApimonitorAutoConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@ImportAutoConfiguration(ApimonitorAutoConfiguration.class)
public class ApisuiteApplication {

	public static void main(String[] args) {
		SpringApplication.run(ApisuiteApplication.class, args);
	}

}
