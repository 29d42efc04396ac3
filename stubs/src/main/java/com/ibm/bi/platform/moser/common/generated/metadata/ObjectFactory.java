package com.ibm.bi.platform.moser.common.generated.metadata;

/** Stand-in for the metadata model's factory. */
public class ObjectFactory {
	public Module createModule() { return new Module(); }
	public QuerySubject createQuerySubject() { return new QuerySubject(); }
	public QueryItem createQueryItem() { return new QueryItem(); }
}
