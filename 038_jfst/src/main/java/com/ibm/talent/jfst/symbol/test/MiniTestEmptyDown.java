/*
 * An always-accepting empty step taken from MiniTestEmpty, which sets noAdvance and empty, with
 * both constructors also setting the descend flag; its image text is <down>;.
 */
package com.ibm.talent.jfst.symbol.test;

import java.util.ArrayList;

/**
 * MiniTest that checks for an empty string.
 */
public class MiniTestEmptyDown extends MiniTestEmpty {

    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    public MiniTestEmptyDown() {
        super();
        descend = true;
    }

    public MiniTestEmptyDown(ArrayList<MiniTest> miniTests) {
        super(miniTests);
        descend = true;
        return;
    }

    @Override
    public String toStringImage() {
        return "<down>;";
    }
}
