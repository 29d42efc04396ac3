package com.ibm.talent.jfst.variable;

import java.util.Stack;

import org.apache.uima.cas.Type;

/**
 * This class implements methods for storing values of its variables.
 * 
 * 
 */
public abstract class Variable {
	/**
	 * Values of the variables. Note that some variables can have more than one value.
	 */
	Stack values;

	/**
	 * Name of the variable, compared by equals and shown in the posts' string images.
	 */
	String name;
	/**
	 * UIMA type of the variable.
	 */
	Type range;

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Initialize the values stack.
	 * 
	 * @param typeString
	 *            name of the variable
	 * @param type
	 *            UIMA type of the variable
	 */
	public Variable(String typeString, Type type) {
		name = typeString;
		range = type;
		values = new Stack();
	}

	/**
	 * Create a new variable by copying an existing one
	 * 
	 * @param dup
	 *            variable to duplicate
	 */
	public Variable(Variable dup) {
		// The copy gets its own stack, so pushes and pops on either variable leave the other
		// alone. The stored values themselves are shared, not copied.
		name = dup.getName();
		range = dup.getRange();
		values = new Stack();
		for (int i = 0; i < dup.values.size(); i++)
			values.add(dup.values.get(i));
	}

	/**
	 * Compare two variables
	 * 
	 * @param var
	 *            variable to compare to
	 * 
	 * @return true if variables are the same (name, type uima range and values)
	 */
	public boolean equals(Variable var) {
		if (!this.getClass().equals(var.getClass()))
			return false;
		if (!name.equals(var.name))
			return false;
		if (!range.equals(var.range))
			return false;
		if (values.size() != var.values.size())
			return false;
		for (int i = 0; i < values.size(); i++) {
			if (!values.get(i).equals(var.values.get(i)))
				return false;
		}
		return true;
	}

	/**
	 * Pushes rather than replaces, so the previous value stays reachable through pop.
	 */
	public void setValue(Object o) {
		values.push(o);
	}

	public String getName() {
		return name;
	}

	public Type getRange() {
		return range;
	}

	/**
	 * Removes the top value. Returns null instead of throwing when the stack is empty.
	 */
	public Object pop() {
		if (values.size() > 0)
			return values.pop();
		else
			return null;
	}

	public Object getValue() {
		if (values.size() > 0)
			return values.peek();
		else
			return null;
	}

	public int getSize() {
		return values.size();
	}

	public void reset() {
		values.clear();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
		sb.append(" [name=");
		sb.append(name);
		sb.append(", values=");
		sb.append(values.toString());
		sb.append("]");
		return sb.toString();

	}

}
