/*
 * Stand-in for the defect-tracking framework's Artifact (dct artifact core): a record with its
 * primary key and type.
 */
package com.ibm.rational.dct.artifact.core;

public class Artifact {
	private final AttributeValue primaryKey_;
	private final ArtifactType type_;

	public Artifact(String typeName, Object primaryKey) {
		type_ = new ArtifactType(typeName);
		primaryKey_ = new AttributeValue(primaryKey);
	}

	public AttributeValue getPrimaryKeyAttribute() {
		return primaryKey_;
	}

	public ArtifactType getArtifactType() {
		return type_;
	}

	public static class ArtifactType {
		private final String typeName_;

		public ArtifactType(String typeName) {
			typeName_ = typeName;
		}

		public String getTypeName() {
			return typeName_;
		}
	}
}
