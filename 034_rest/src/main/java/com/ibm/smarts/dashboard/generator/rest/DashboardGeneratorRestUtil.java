/*
 * Resolves a SmartsModule from one of three request inputs: a stored id, a URI, or inline JSON.
 * getSmartsModule tries them in that order. The URI path extracts an id and joins the id path. The
 * id path reads the record through the persistence provider, substituting default module options
 * when none are passed, and returns null when the provider reports the module as not found.
 */
package com.ibm.smarts.dashboard.generator.rest;

import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.IRecord;

import java.util.List;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardGeneratorRestUtil {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DashboardGeneratorRestUtil.class);
	
	/**
	 * Shared default options, which add bivariates and exclude labels. getSmartsModuleById applies
	 * them whenever the caller passes null options.
	 */
	public static final SmartsModuleOptions DASHBOARD_GEN_DEFAULT_SMARTS_MODULE_OPTIONS = new SmartsModuleOptions.SmartsModuleOptionsBuilder()
	        .addBivariates(true).excludeLabels(true).build();
	
	public static SmartsModule getSmartsModule(RequestContext ctx, IPersistenceProvider persistenceProvider, String id, String uri, String moduleJson, List<String> excludedColumnIdTags, SmartsModuleOptions smartsModuleOptions){
        SmartsModule mod = null;
        // Only the first non-blank input is used: with id "" and a URI set, the URI path runs. If
        // all three are blank or null, null is returned.
        if (!StringUtils.isBlank(id)) { //existing cached SmartsModule
            mod = getSmartsModuleById(ctx, persistenceProvider, id, excludedColumnIdTags, smartsModuleOptions);
        }else if(!StringUtils.isBlank(uri)) {
        	mod = getSmartsModuleByUri(ctx, persistenceProvider, uri, excludedColumnIdTags, smartsModuleOptions);
        }
        else if (!StringUtils.isBlank(moduleJson)) { //inline SmartsModule
            // Inline JSON is unmarshalled directly, so excludedColumnIdTags and the module options
            // have no effect on this path.
            mod = CommonJAXBHelper.unmarshalFromJSON(SmartsModule.class, moduleJson);
        }
        return mod;
    }
	
	
	public static SmartsModule getSmartsModuleByUri(RequestContext ctx, IPersistenceProvider persistenceProvider, String uri, List<String> excludedColumnIdTags, SmartsModuleOptions smartsModuleOptions){
		String id = SmartsCaCoreHelper.extractModuleId(uri);
		return getSmartsModuleById(ctx, persistenceProvider, id, excludedColumnIdTags, smartsModuleOptions);
    }
	
	
	 public static SmartsModule getSmartsModuleById(RequestContext ctx, IPersistenceProvider persistenceProvider, String id, List<String> excludedColumnIdTags, SmartsModuleOptions smartsModuleOptions){
                 if (smartsModuleOptions == null) {
                     smartsModuleOptions = DASHBOARD_GEN_DEFAULT_SMARTS_MODULE_OPTIONS;
                 }
			 try {
				IRecord<SmartsModule> record = persistenceProvider.get(ctx, id, excludedColumnIdTags, smartsModuleOptions);
		        // A null record from the provider yields null, matching the not-found case below.
		        return (record != null) ? record.getRecord() : null;
			 }catch (JaxRs20Exceptions.ResponseProcessingException e) {
				// Only a 404 status is turned into a logged warning and a null result. Every other
				// status is wrapped in InternalException, and other exception types propagate
				// unchanged.
				if (e.getResponse().getStatus() == Response.Status.NOT_FOUND.getStatusCode()) {
		            LOGGER.warn("SmartsModule [{}] was not found.", id);
		            return null;
		        }
		        throw new InternalException(e, "Failed to get SmartsModule response from persistenceProvider.");
			 }
	    }
}
