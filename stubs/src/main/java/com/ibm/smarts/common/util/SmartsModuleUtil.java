package com.ibm.smarts.common.util;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.query.IRecord;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/** Stand-in for the product's module helpers. */
public final class SmartsModuleUtil {

	private SmartsModuleUtil() {
	}

	/**
	 * The module cut down to the query items named (subjects left empty are dropped); the module
	 * as it is when no column is named; null for no module.
	 */
	public static Module shrinkWrapModuleColumnInput(RequestContext ctx, String moduleId, Module module, List<String> columnIds) {
		if (module == null || columnIds.isEmpty()) {
			return module;
		}
		Module shrunk = new Module();
		shrunk.setIdentifier(module.getIdentifier());
		for (QuerySubject qs : module.getQuerySubject()) {
			QuerySubject kept = new QuerySubject();
			kept.setIdentifier(qs.getIdentifier());
			for (QueryItem qi : qs.getQueryItem()) {
				if (columnIds.contains(qi.getIdentifier())) {
					kept.getQueryItem().add(qi);
				}
			}
			if (!kept.getQueryItem().isEmpty()) {
				shrunk.getQuerySubject().add(kept);
			}
		}
		return shrunk;
	}

	/** An analysed module is done once it holds at least one data set. */
	public static boolean isDone(SmartsModule sm) {
		return sm != null && !sm.getDatasets().isEmpty();
	}

	/** The join graph of a module held by the running system's store. */
	public static Optional<JoinGraph> getJoinGraph(RequestContext ctx, String moduleId) {
		SmartsCaSystem system = SmartsCaSystem.running();
		if (system == null) {
			return Optional.empty();
		}
		try {
			IRecord<SmartsModule> record = system.getStoreProvider().getPersistenceProvider(null).get(ctx, moduleId,
					Collections.emptyList(), null);
			return Optional.of(new JoinGraph(record.getRecord()));
		} catch (JaxRs20Exceptions.ResponseProcessingException e) {
			return Optional.empty();
		}
	}

	/** The columns of every data set joined to the data sets of the given columns. */
	public static List<String> getRelatedColumnIds(JoinGraph joinGraph, List<String> columnIds) {
		QuickAccessSmartsModule quick = new QuickAccessSmartsModule(joinGraph.getModule());
		Set<String> related = new LinkedHashSet<>();
		for (String columnId : columnIds) {
			DatasetInfo ds = quick.getDatasetInfo(columnId);
			if (ds != null) {
				joinGraph.reachable(ds).forEach(d -> d.getColumns().forEach(c -> related.add(c.getId())));
			}
		}
		return List.copyOf(related);
	}
}
