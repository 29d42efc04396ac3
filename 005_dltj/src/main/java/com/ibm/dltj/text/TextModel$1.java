/*
 * Declares an empty package-private class with no members.
 */
package com.ibm.dltj.text;

class TextModel$1 {
}
