package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.store.api.query.IRecord;

import java.util.List;

/** Stand-in for the product's store API: reads stored modules by id. */
public interface IPersistenceProvider {
	<T> IRecord<T> get(RequestContext ctx, String id, List<String> excludedColumnIdTags, SmartsModuleOptions options);
}
