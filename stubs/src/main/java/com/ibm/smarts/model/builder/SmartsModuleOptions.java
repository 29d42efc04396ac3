package com.ibm.smarts.model.builder;

/** Stand-in for the product's module builder options. */
public class SmartsModuleOptions {
	private final boolean bivariates;
	private final boolean excludeLabels;
	private final boolean failedDataSets;

	private SmartsModuleOptions(SmartsModuleOptionsBuilder b) {
		this.bivariates = b.bivariates;
		this.excludeLabels = b.excludeLabels;
		this.failedDataSets = b.failedDataSets;
	}

	public boolean isBivariates() { return bivariates; }
	public boolean isExcludeLabels() { return excludeLabels; }
	public boolean isFailedDataSets() { return failedDataSets; }

	public static class SmartsModuleOptionsBuilder {
		private boolean bivariates;
		private boolean excludeLabels;
		private boolean failedDataSets;

		public SmartsModuleOptionsBuilder addBivariates(boolean v) { bivariates = v; return this; }
		public SmartsModuleOptionsBuilder excludeLabels(boolean v) { excludeLabels = v; return this; }
		public SmartsModuleOptionsBuilder addFailedDataSets(boolean v) { failedDataSets = v; return this; }

		public SmartsModuleOptions build() {
			return new SmartsModuleOptions(this);
		}
	}
}
