/*
 * Starts the app with an empty apimonitor.url and checks that the agent logs the missing setting,
 * registers the no-op filter under the same bean name, and that requests are still served
 * normally.
 */
package ai.caltevik.apisuite;

import ai.caltevik.apisuite.mirror.agent.ApimonitorNoOpFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * An empty URL counts as missing, and no test backend is started.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "apimonitor.url=")
@ExtendWith(OutputCaptureExtension.class)
class ApimonitorNoOpFilterTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    ApplicationContext context;

    @Test
    void servesThroughTheNoOpFilterWithoutAUrl(CapturedOutput output) {
        assertThat(output.getOut()).contains("Mandatory Config `apimonitor.url` is missing");
        // Same bean name as with a URL, but the no-op type.
        assertThat(context.getBean("getapimonitorSpringFilter")).isInstanceOf(ApimonitorNoOpFilter.class);
        // The app keeps serving requests through the no-op filter.
        assertThat(rest.getForObject("/hello", String.class)).isEqualTo("hello world");
    }
}
