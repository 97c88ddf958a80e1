/*
 * Gson body object holding one name string, set at construction and serialized under the key
 * "name".
 */
package by.pribevia.cctv.network.models;

import com.google.gson.annotations.SerializedName;

public class RenameCameraRequest {

    @SerializedName("name")
    private final String name;

    public RenameCameraRequest(String name) {
        this.name = name;
    }
}
