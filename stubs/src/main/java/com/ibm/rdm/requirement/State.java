// Stand-in for the requirement model's State (outside product): the managed state of a requirement.
package com.ibm.rdm.requirement;

public enum State { DRAFT, PUBLISHED }
