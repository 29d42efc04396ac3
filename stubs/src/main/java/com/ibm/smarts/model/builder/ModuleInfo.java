package com.ibm.smarts.model.builder;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;

/** Stand-in for the product's module builder input: a metadata module to build from. */
public class ModuleInfo {
	private final String moduleId;
	private final Module module;
	private final boolean temporary;

	public ModuleInfo(String moduleId, Module module, boolean temporary) {
		this.moduleId = moduleId;
		this.module = module;
		this.temporary = temporary;
	}

	public String getModuleId() { return moduleId; }
	public Module getModule() { return module; }
	public boolean isTemporary() { return temporary; }
}
