/*
 * Stand-in for the maker's ads SDK entry, which is not served: it does nothing.
 */
package s.d.k.gg;

import android.content.Context;

public class LibSDK {
    public void Ssss(Context context) {
    }
}
