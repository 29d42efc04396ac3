package com.ibm.smarts.core.rest.server;

import com.ibm.smarts.core.util.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * A REST server made of the contributions of its builders. build() gathers their handler classes
 * and providers, which the JAX-RS application ({@link AbstractRestService}) then serves.
 */
public abstract class AbstractRestServer implements IRestServerConfiguration {

	protected final RequestContext requestContext = new RequestContext();
	protected final Properties config;
	protected final IRestEngineBuilder engineBuilder;

	private final List<AbstractRestServerBuilder> builders = new ArrayList<>();
	private final Set<Class<?>> handlerClasses = new LinkedHashSet<>();
	private final Set<Object> singletonProviders = new LinkedHashSet<>();

	protected AbstractRestServer(Properties config, IRestEngineBuilder engineBuilder) {
		this.config = config;
		this.engineBuilder = engineBuilder;
	}

	/** Takes its settings from the system properties. */
	protected AbstractRestServer(IRestEngineBuilder engineBuilder) {
		this(defaultConfig(), engineBuilder);
	}

	/** The settings of a service that is given none: a copy of the system properties. */
	public static Properties defaultConfig() {
		Properties config = new Properties();
		config.putAll(System.getProperties());
		return config;
	}

	public void addBuilder(AbstractRestServerBuilder builder) {
		builders.add(builder);
	}

	public void build() {
		for (AbstractRestServerBuilder builder : builders) {
			handlerClasses.addAll(Arrays.asList(builder.getStaticConfig().getHandlers()));
			builder.addSingletonProviders(this);
		}
	}

	@Override
	public void addSingletonProvider(Object provider) {
		singletonProviders.add(provider);
	}

	public Set<Class<?>> getHandlerClasses() {
		return Collections.unmodifiableSet(handlerClasses);
	}

	public Set<Object> getSingletonProviders() {
		return Collections.unmodifiableSet(singletonProviders);
	}
}
