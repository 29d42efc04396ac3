package com.ibm.smarts.store.impl;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.IRecord;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.ws.rs.core.Response;

/**
 * Stand-in for the product's module store: the module {@code id} is the file {@code <id>.json} of
 * one folder. A module it does not hold is answered like the store's REST API does, with 404.
 */
public class ModuleStore implements IStoreProvider, IPersistenceProvider {

	private final Path folder;

	public ModuleStore(Path folder) {
		this.folder = folder;
	}

	@Override
	public IPersistenceProvider getPersistenceProvider(String tenant) {
		return this;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> IRecord<T> get(RequestContext ctx, String id, List<String> excludedColumnIdTags, SmartsModuleOptions options) {
		Path file = folder == null ? null : folder.resolve(id + ".json").normalize();
		if (file == null || !folder.equals(file.getParent()) || !Files.isRegularFile(file)) {
			throw new JaxRs20Exceptions.ResponseProcessingException(Response.status(Response.Status.NOT_FOUND).build(),
					"No module " + id);
		}
		try {
			SmartsModule sm = CommonJAXBHelper.unmarshalFromJSON(SmartsModule.class, Files.readString(file, StandardCharsets.UTF_8));
			if (sm.getId() == null) {
				sm.setId(id);
			}
			return () -> (T) sm;
		} catch (IOException e) {
			throw new InternalException(e, "Cannot read module " + id);
		}
	}
}
