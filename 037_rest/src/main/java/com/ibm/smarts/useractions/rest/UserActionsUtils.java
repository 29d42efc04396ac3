/*
 * Finds the module that user actions refer to, from an id, a URI holding an id, or an inline JSON
 * document, and checks that a request names one of them. Stored modules are fetched from the
 * persistence provider. A not-found response becomes null, and other response failures are
 * rethrown as internal errors.
 */
package com.ibm.smarts.useractions.rest;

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

/**
 * Util methods specific to User Actions.
 * 
 *
 */
public class UserActionsUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(UserActionsUtils.class);
    /**
     * Defaults used when a lookup passes no options: bivariates are included and failed data sets
     * left out.
     */
    public static final SmartsModuleOptions USERACTIONS_DEFAULT_SMARTS_MODULE_OPTIONS = new SmartsModuleOptions.SmartsModuleOptionsBuilder().addBivariates(true).addFailedDataSets(false).build();

	/**
	 * Takes the first non-blank source in the order id, URI, JSON, where blank means null, empty
	 * or whitespace only. Later sources are ignored even if they are also set, and null comes back
	 * when all three are blank.
	 */
	public static SmartsModule getSmartsModule(RequestContext context, IPersistenceProvider persistenceProvider, String moduleId, String moduleURI, String smartsModuleJSON, List<String> columnIdTags, SmartsModuleOptions smartsModuleOptions) {
		SmartsModule smartsModule = null;
		if (!StringUtils.isBlank(moduleId)) {
			smartsModule = getSmartsModuleById(context, persistenceProvider, moduleId, columnIdTags, smartsModuleOptions);
		} else if (!StringUtils.isBlank(moduleURI)) {
			smartsModule = getSmartsModuleByUri(context, persistenceProvider, moduleURI, columnIdTags, smartsModuleOptions);
		} else if (!StringUtils.isBlank(smartsModuleJSON)) {
			smartsModule = CommonJAXBHelper.unmarshalFromJSON(SmartsModule.class, smartsModuleJSON);
		} 
		return smartsModule;
	}
	
	public static SmartsModule getSmartsModuleByUri(RequestContext requestContext, IPersistenceProvider persistenceProvider, String moduleURI, List<String> columnIdTags, SmartsModuleOptions smartsModuleOptions) {
        /* Note: CA core framework method SmartsCaCoreHelper.extractModuleId(String moduleURI) is expecting a URI with a SmartsModuleId 
         * eg: http://localhost:9080/profiler/v3/modules/:smartsmoduleid:/tables
         */
        String smartsModuleId = SmartsCaCoreHelper.extractModuleId(moduleURI);
        // The id taken from the URI goes through the same lookup as a direct id.
        return getSmartsModuleById(requestContext, persistenceProvider, smartsModuleId, columnIdTags, smartsModuleOptions);
    }
	
	/**
	 * Retrieves the smartsModule with the given id.
	 *
	 * @param requestContext The context for the current incoming request
	 * @param persistenceProvider The persistence provider to be used for retrieval
	 * @param moduleId The smartsModuleId in question
	 * @return SmartsModule instance for the given id
	 */
	public static SmartsModule getSmartsModuleById(RequestContext requestContext, IPersistenceProvider persistenceProvider, String moduleId, List<String> columnIdTags, SmartsModuleOptions smartsModuleOptions) {
        // If no options are specified, use the defaults
        if (null == smartsModuleOptions) {
            smartsModuleOptions = USERACTIONS_DEFAULT_SMARTS_MODULE_OPTIONS;
        }
        try {
            IRecord<SmartsModule> record = persistenceProvider.<SmartsModule> get(requestContext, moduleId, columnIdTags, smartsModuleOptions);
            // A null record from the provider is reported as a missing module, the same as a
            // not-found response.
            return record != null ? record.getRecord() : null;
        } catch (JaxRs20Exceptions.ResponseProcessingException e) {
            // Only HTTP 404 counts as absence; any other status, such as 500, is wrapped in
            // InternalException and passed to the caller.
            if (e.getResponse().getStatus() == Response.Status.NOT_FOUND.getStatusCode()) {
                LOGGER.warn("SmartsModule [{}] was not found.", moduleId);
                return null;
            } else {
                throw new InternalException(e, "Failed to get SmartsModule response from persistenceProvider.");
            }
        }
    }

	/**
	 * Returns true at the first entry that is non-null and non-empty, so a whitespace-only value
	 * counts as given; an empty array gives false.
	 */
	public static boolean checkSmartsModule(String[] params) {
		for (String param : params) {
			if (param != null && !param.isEmpty()) {
				return true;
			}
		}
		return false;
	}

}
