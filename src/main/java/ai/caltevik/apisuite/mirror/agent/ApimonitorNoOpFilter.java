/*
 * A servlet filter that leaves each request and response alone; the OncePerRequestFilter base runs
 * doFilterInternal at most once per request, even across forwards.
 */
package ai.caltevik.apisuite.mirror.agent;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Used when a mandatory config is missing: every request passes on untouched.
 */
public class ApimonitorNoOpFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(
            final HttpServletRequest servletRequest,
            final HttpServletResponse servletResponse,
            final FilterChain filterChain
    ) throws ServletException, IOException {
        // Handing the pair to the chain is what lets later filters and the handler run; without
        // this call the request would stop here and get no response.
        filterChain.doFilter(servletRequest, servletResponse);
    }
}
