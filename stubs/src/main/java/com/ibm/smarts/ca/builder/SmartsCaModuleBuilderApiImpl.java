package com.ibm.smarts.ca.builder;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the product's module builder: turns a metadata module into an analysed module,
 * one data set per query subject and one column per query item (usage "fact" is a measure).
 */
public class SmartsCaModuleBuilderApiImpl {

	private final SmartsCaSystem system;

	public SmartsCaModuleBuilderApiImpl(SmartsCaSystem system) {
		this.system = system;
	}

	public SmartsModule createSmartsModule(RequestContext ctx, ModuleInfo moduleInfo, SmartsModuleInfo smartsModuleInfo,
			Object dataSource, Object progress, SmartsModuleOptions options) throws SmartsBuilderException {
		Module module = moduleInfo.getModule();
		if (module == null || module.getQuerySubject().isEmpty()) {
			throw new SmartsBuilderException("The module has no query subject to build from");
		}
		List<DatasetInfo> datasets = new ArrayList<>();
		for (QuerySubject qs : module.getQuerySubject()) {
			List<ColumnInfo> columns = new ArrayList<>();
			for (QueryItem qi : qs.getQueryItem()) {
				String usage = "fact".equalsIgnoreCase(qi.getUsage()) ? "measure"
						: "identifier".equalsIgnoreCase(qi.getUsage()) ? "identifier" : "dimension";
				columns.add(new ColumnInfo(qi.getIdentifier(), qi.getIdentifier(), qi.getLabel(), usage, qi.getDatatype()));
			}
			datasets.add(new DatasetInfo(qs.getIdentifier(), columns));
		}
		SmartsModule previous = smartsModuleInfo == null ? null : smartsModuleInfo.getSmartsModule();
		return new SmartsModule(previous != null ? previous.getId() : module.getIdentifier(), datasets);
	}
}
