/*
 * Servlet listener that runs at web context startup. It builds and starts a SmartsCaSystem from
 * the inherited CA config, creates the shared dashboard generator on that system, and builds a
 * DashboardGeneratorRestServer around it. Startup metrics are logged whether or not system
 * initialization throws. A server is created only when none exists yet, but the handlers' static
 * generator field is reassigned from the current server on every call.
 */
package com.ibm.smarts.dashboard.generator.rest;

import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.server.AbstractCaRestServiceContextListener;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.dashboard.generator.rest.handlers.DashboardGeneratorBaseRestApi;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

/**
 * Manages the startup of the dashboard generator service.
 *
 */
@WebListener
public class DashboardGeneratorRestServiceContextListener extends AbstractCaRestServiceContextListener {

    // System embedded within the service
    private SmartsCaSystem system = null;

    /**
     * Startup initialization.
     */
    @Override
    public void contextInitialized(ServletContextEvent event) {
        super.contextInitialized(event);

        // Set up the dashboard generator server
        if (this.getServer() == null) {

            // Setup smarts ca system
            this.system = SmartsCaSystem.with(this.caConfig);

            // Startup system
            try {
                this.systemRequestContext.setAttribute("serviceInitOwner", false);
                this.system.componentInitialize(systemRequestContext);
            } finally {
                // Runs in finally so metrics are logged even when system startup throws.
                String metrics = this.systemRequestContext.requestMetrics.toString();
                this.systemLogger.info("Startup metrics: {}", metrics);
            }

            // If a shared instance already exists, it is returned and this new system is not
            // attached to it.
            IDashboardGeneratorRest dashboardGenerator = DashboardGeneratorRest
                    .createDashboardGenerator(this.caConfig, this.system);

            systemLogger.info("DashboardGenerator: {}", dashboardGenerator);

            IRestEngineBuilder engineBuilder = null;
            // A null engine builder is passed explicitly, so the server relies on its base class's
            // handling of that case.
            DashboardGeneratorRestServer server = new DashboardGeneratorRestServer(engineBuilder, dashboardGenerator);
            server.build();

            // The server is registered only after build, and the cast below relies on it being a
            // DashboardGeneratorRestServer.
            this.setServer(server);
        }

        // Dashboard Generator REST instance
        DashboardGeneratorBaseRestApi.__static_Generator = ((DashboardGeneratorRestServer) this.getServer())
                .getDashboardGenerator();
    }
}
