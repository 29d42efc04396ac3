package com.ibm.dltj.util;

class WD {

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Software Ltd. 2003, 2008.\n\n"; 
    }    

    public static final int DISTANCE_THRESHOLD = 2;
    
    //
    // main interface: return the dumbest possible edit distance
    //
    public static int GetDist(String s1, String s2) {
        int d = Integer.MAX_VALUE;
        
        if ((s1 != null) && (s2 != null)) {
            d = CalcDist(s1.toCharArray(), 0, s2.toCharArray(), 0, 0);
        }
        return d;
    }
    
    //
    // recursively calculate the edit distance, but breaking off if it gets
    // too big
    //
    private static int CalcDist(char[] s1, int i, char[] s2, int j, int c) {
        int d = Integer.MAX_VALUE;
        
        // trim recursion if we've got enough...
        if (c > DISTANCE_THRESHOLD) {
            d = c;
        }
        // calculate
        else if ((i < s1.length) && (j < s2.length)) {
            // match
            if (s1[i] == s2[j]) {
                d = CalcDist(s1,i+1,s2,j+1,c);
            }
            // mismatch
            else {
                // delete
                int d1 = CalcDist(s1,i+1,s2,j,c+1);
                // insert
                int d2 = CalcDist(s1,i,s2,j+1,c+1);
                // change
                int d3 = CalcDist(s1,i+1,s2,j+1,c+1);
                
                int d4 = (d2 < d1) ? d2 : d1;
                int d5 = (d3 < d4) ? d3 : d4;
                // the recursive results already include the cost so far
                d = d5;
            }
        }
        // end check #1
        else if (i == s1.length) {
            d = c + (s2.length - j);
        }
        // end check #2
        else {
            if (j == s2.length) {
                d = c + (s1.length - i);
            }
        }
        return d;
    }
    
}
