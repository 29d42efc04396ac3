/*
 * Supplies the dashboard generator REST engine. staticConfig names the ping and generate handler
 * classes, and addSingletonProviders registers a context resolver that hands the builder's
 * generator to those handlers. The generator either comes from the shared factory instance, which
 * this builder initializes, or is passed in by the caller.
 */
package com.ibm.smarts.dashboard.generator.rest;

import com.ibm.smarts.core.rest.server.AbstractContextResolver;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dashboard.generator.rest.handlers.DashboardGeneratorGenerateApi;
import com.ibm.smarts.dashboard.generator.rest.handlers.DashboardGeneratorPingApi;

import java.util.Properties;

public class DashboardGeneratorRestServerBuilder extends AbstractRestServerBuilder {

    public final IDashboardGeneratorRest dashboardGenerator;

    public DashboardGeneratorRestServerBuilder(RequestContext requestContext, Properties config) {
        super(requestContext, config);
        // Creates or reuses the shared instance and runs componentInitialize with this request
        // context; the cast holds because the factory always returns a DashboardGeneratorRest.
        this.dashboardGenerator = DashboardGeneratorRest.createDashboardGenerator(config);
        ((DashboardGeneratorRest) this.dashboardGenerator).componentInitialize(requestContext);
    }

    public DashboardGeneratorRestServerBuilder(RequestContext requestContext, Properties config, IDashboardGeneratorRest dashboardGenerator) {
        super(requestContext, config);
        // A supplied generator is used as is, with no initialization here.
        this.dashboardGenerator = dashboardGenerator;
    }

    public static RestServerStaticConfig staticConfig() {
        // The static handler list is shared by every builder, regardless of which constructor was
        // used.
        Class<?>[] handlers = new Class<?>[] { DashboardGeneratorPingApi.class, DashboardGeneratorGenerateApi.class };
        return new RestServerStaticConfig(handlers);
    }

    @Override
    public RestServerStaticConfig getStaticConfig() {
        return staticConfig();
    }

    @Override
    public void addSingletonProviders(IRestServerConfiguration rsConfig) {

        rsConfig.addSingletonProvider(new AbstractContextResolver<IDashboardGeneratorRest>(this.dashboardGenerator) {
            @Override
            public IDashboardGeneratorRest getContext(Class<?> type) {
                // Every requested type resolves through the base resolver's getSingleton to the
                // generator given to this resolver.
                return getSingleton(type);
            }
        });
    }

}
