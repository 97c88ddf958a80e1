/*
 * Mutable event that carries whether a balance update is in progress.
 */
package by.pribevia.cctv.network.bus;

public class UpdateBalanceEventStatus {
    public boolean isUpdating = false;

    public UpdateBalanceEventStatus(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }
}
