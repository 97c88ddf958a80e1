/*
 * Gson-mapped payload for a contract update.
 */
package by.pribevia.cctv.network.bus;

import by.pribevia.cctv.network.models.ErrorContract;

import com.google.gson.annotations.SerializedName;

public class UpdateEventContract {
    @SerializedName("id")
    private String id;
    @SerializedName("login")
    private String login;
    @SerializedName("balance")
    private Float balance;
    @SerializedName("error")
    private ErrorContract errorContract;

    public ErrorContract getErrorContract() {
        return errorContract;
    }

    public void setErrorContract(ErrorContract errorContract) {
        this.errorContract = errorContract;
    }

    public String getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public Float getBalance() {
        return balance;
    }
}
