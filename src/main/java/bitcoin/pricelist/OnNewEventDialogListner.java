/*
 * Declares a single no-argument callback, onNewEventCreated, for implementers.
 */
package bitcoin.pricelist;

public interface OnNewEventDialogListner {
    public void onNewEventCreated();
}
