/*
 * Named state holding an ordered array of transitions; findMatching returns the first transition
 * whose isMatch accepts the character, or null, and setTransitions must be called before it.
 */
package com.ibm.dltj.icu.rule.parser;

class RuleState
{
    private final String _name;
    private RuleStateTransition[] _trans;

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2006, 2007.\n\n";
    }

    
    RuleState(String inName)
    {
        _name = inName;
    }
    
    String getName()
    {
        return _name;
    }
    
    void setTransitions(RuleStateTransition[] trans)
    {
        _trans = trans;
    }
    
    RuleStateTransition findMatching(RuleChar rc)
    {
        // When several transitions match, the earliest in the array wins.
        for (int i = 0; i < _trans.length; i++)
        {
            RuleStateTransition rst = _trans[i];
            if (rst.isMatch(rc))
            {
                return rst;
            }
        }
        return null;
    }
}
