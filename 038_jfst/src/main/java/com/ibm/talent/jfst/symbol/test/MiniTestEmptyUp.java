/*
 * An always-accepting empty step taken from MiniTestEmpty, which sets noAdvance and empty, with
 * both constructors also setting the ascend flag; its image text is <up>;.
 */
package com.ibm.talent.jfst.symbol.test;

import java.util.ArrayList;

/**
 * MiniTest that checks for an empty string.
 */
public class MiniTestEmptyUp extends MiniTestEmpty {

    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    public MiniTestEmptyUp() {
        super();
        ascend = true;
    }

    public MiniTestEmptyUp(ArrayList<MiniTest> miniTests) {
        super(miniTests);
        ascend = true;
        return;
    }

    @Override
    public String toStringImage() {
        return "<up>;";
    }
}
