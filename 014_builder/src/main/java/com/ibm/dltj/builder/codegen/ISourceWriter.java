/*
 * Writes generated Java source for a named gloss to a character stream.
 */
package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.builder.types.GlossName;

import java.io.Writer;

interface ISourceWriter
{
    GlossName getGlossName();
    void write(Writer writer);
}
