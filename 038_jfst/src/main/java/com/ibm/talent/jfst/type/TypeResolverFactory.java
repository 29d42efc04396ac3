/*
 * Builds TypeResolver instances that share one descriptor mapping store created from the global
 * configuration. setCurrentTypeSystem, or the two-argument constructor, must run before
 * createTypeResolver. It loads the descriptor mappings against the type system, and each new
 * TypeSystemMappingSource reads that type system when constructed.
 */
package com.ibm.talent.jfst.type;

import com.ibm.talent.jfst.config.GlobalConfig;

import java.util.Map;

import org.apache.uima.cas.TypeSystem;

public class TypeResolverFactory {

	private TypeSystem typeSystem;
	private GlobalConfig globalConfig;
	private TypeMapStore descriptorMappings;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2006, 2013.\n\n";
	}

	public TypeResolverFactory(GlobalConfig globalConfig) {
		this.globalConfig = globalConfig;
		descriptorMappings = createDescriptorMappings(globalConfig.getDescriptorSymbolToTypeMap());
	}

	public TypeResolverFactory(TypeSystem typeSystem, GlobalConfig globalConfig) {
		this(globalConfig);
		setCurrentTypeSystem(typeSystem);
	}

	private TypeMapStore createDescriptorMappings(Map<String, String> descriptorSymbolToTypeMap) {
		TypeMapStore typeMapStore = null;
		// With no descriptor map in the configuration the store stays null and resolvers get an
		// empty descriptor slot.
		if (descriptorSymbolToTypeMap != null) {
			typeMapStore = new TypeMapStore(descriptorSymbolToTypeMap);
		}
		return typeMapStore;
	}

	public TypeResolver createTypeResolver(String language) {
		TypeResolver typeResolver = new TypeResolver(language);
		typeResolver.setDescriptorMappings(descriptorMappings);
		typeResolver.setTypeSystemSource(new TypeSystemMappingSource(typeSystem, globalConfig.getDefaultNamespace()));
		// The backup source is built against the same type system and is consulted after all other
		// sources.
		if (globalConfig.shouldTolerateMissingTypes()) {
			typeResolver.setBackupSource(new MissingTypeMappingSource(typeSystem));
		}
		return typeResolver;
	}

	public void setCurrentTypeSystem(TypeSystem typeSystem) {
		this.typeSystem = typeSystem;
		updateMappingSourcesForNewTypesystem();
	}

	private void updateMappingSourcesForNewTypesystem() {
		if (descriptorMappings != null) {
			descriptorMappings.loadTypesFromTypeSystem(typeSystem);
		}
	}

	protected void setDescriptorMappings(TypeMapStore descriptorMappings) {
		this.descriptorMappings = descriptorMappings;
	}

}
