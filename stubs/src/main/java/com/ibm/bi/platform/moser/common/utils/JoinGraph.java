package com.ibm.bi.platform.moser.common.utils;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for the metadata model's join graph: two data sets of a module join when they have a
 * column of the same name.
 */
public class JoinGraph {
	private final SmartsModule module;

	public JoinGraph(SmartsModule module) {
		this.module = module;
	}

	/** The data sets reachable by joins from the given one, itself included. */
	public Set<DatasetInfo> reachable(DatasetInfo from) {
		Set<DatasetInfo> seen = new LinkedHashSet<>();
		Deque<DatasetInfo> todo = new ArrayDeque<>(List.of(from));
		while (!todo.isEmpty()) {
			DatasetInfo ds = todo.pop();
			if (seen.add(ds)) {
				module.getDatasets().stream().filter(other -> joins(ds, other)).forEach(todo::push);
			}
		}
		return seen;
	}

	public SmartsModule getModule() {
		return module;
	}

	private static boolean joins(DatasetInfo a, DatasetInfo b) {
		return a != b && a.getColumns().stream().map(ColumnInfo::getName).filter(Objects::nonNull)
				.anyMatch(n -> b.getColumns().stream().anyMatch(c -> n.equals(c.getName())));
	}
}
