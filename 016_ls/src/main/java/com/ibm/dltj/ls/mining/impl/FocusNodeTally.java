/*
 * Running weight for one node, starting at zero; addWeight accumulates contributions and
 * toString(DecimalFormat) prints it as "(weight)=(value)" in the given format.
 */
package com.ibm.dltj.ls.mining.impl;

import java.text.DecimalFormat;

public class FocusNodeTally {
	private double	weight;

    static String getCopyright() {
        return
            "\n\n(C) Copyright Acme Labs 2003, 2008.\n\n";
    }

    public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public void addWeight(double _weight) {
		weight += _weight;
	}
	
	public String toString(DecimalFormat format) {
		StringBuffer buf = new StringBuffer(16);
		buf.append("(weight)=(").append(format.format(weight)).append(")");
		
		return buf.toString();
	}
}
