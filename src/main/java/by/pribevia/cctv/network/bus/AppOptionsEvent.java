/*
 * Immutable event that pairs an application id with a contract application id.
 */
package by.pribevia.cctv.network.bus;

public class AppOptionsEvent {
    private final String contractApplicationId;
    private final String appId;

    /**
     * The first argument is stored as appId and the second as contractApplicationId.
     */
    public AppOptionsEvent(String appId, String applicationId) {
        this.appId = appId;
        this.contractApplicationId = applicationId;
    }

    public String getContractApplicationId() {
        return contractApplicationId;
    }

    public String getAppId() {
        return appId;
    }
}
