package com.ibm.smarts.model.builder;

import com.ibm.smarts.schema.SmartsModule;

/** Stand-in for the product's module builder input: an already analysed module, if any. */
public class SmartsModuleInfo {
	private final String smartsModuleId;
	private final SmartsModule smartsModule;

	public SmartsModuleInfo(String smartsModuleId, SmartsModule smartsModule) {
		this.smartsModuleId = smartsModuleId;
		this.smartsModule = smartsModule;
	}

	public String getSmartsModuleId() { return smartsModuleId; }
	public SmartsModule getSmartsModule() { return smartsModule; }
}
