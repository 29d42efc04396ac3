/*
 * Source writer that also exposes the type-code expression of its gloss.
 */
package com.ibm.dltj.builder.codegen;

interface IGlossSourceWriter extends ISourceWriter
{
    String getTypeCode();
}
