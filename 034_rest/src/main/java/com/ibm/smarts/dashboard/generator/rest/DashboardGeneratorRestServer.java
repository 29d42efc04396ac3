/*
 * Embeddable REST server that registers one DashboardGeneratorRestServerBuilder. The config-only
 * constructor lets the builder obtain the shared generator through the factory, so
 * getDashboardGenerator returns null for that server. The other constructor stores a supplied
 * generator and hands it to the builder along with the base server's request context and config.
 */
package com.ibm.smarts.dashboard.generator.rest;

import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;

import java.util.Properties;

/**
 * Embeddable server for the Dashboard Generator REST API.
 */
public class DashboardGeneratorRestServer extends AbstractRestServer {

    private IDashboardGeneratorRest dashboardGenerator;

    public DashboardGeneratorRestServer(Properties config) {
        super(config, (IRestEngineBuilder) null);
        this.addBuilder(new DashboardGeneratorRestServerBuilder(requestContext, config));
    }

    public DashboardGeneratorRestServer(IRestEngineBuilder engineBuilder, IDashboardGeneratorRest dashboardGenerator) {
        super(engineBuilder);
        this.dashboardGenerator = dashboardGenerator;
        this.addBuilder(new DashboardGeneratorRestServerBuilder(this.requestContext, this.config, this.dashboardGenerator));
    }

    public IDashboardGeneratorRest getDashboardGenerator() {
        return dashboardGenerator;
    }
}
