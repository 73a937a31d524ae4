/*
 * Declares a single callback that receives a Context when invoked.
 */
package bitcoin.pricelist;

import android.content.Context;

public interface OnBootFinisheDListner {
    public void onBootComplete(Context context);
}
