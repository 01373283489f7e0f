/*
 * Accepts a Context in its constructor and does nothing with it.
 */
package ir.calvitix.myutils.utils;

import android.content.Context;

public class TopBarFunctions {
    
    public TopBarFunctions(Context ctx) {
    }
    
    
}
