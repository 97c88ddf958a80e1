/*
 * Holds a version string deserialized by Gson and classifies it by splitting on dots and parsing
 * numeric segments, with unparsable parts treated as 0.
 */
package by.pribevia.cctv.network.models;

import com.google.gson.annotations.SerializedName;

public class VersionResponse {

    @SerializedName("version")
    private String version;

    public String getVersion() {
        return version;
    }

    public boolean isMajorVersion() {
        int number;
        try {
            // Reads the second dot-separated segment; for "v.4.1" the split gives ["v","4","1"],
            // so the number is 4 and the method returns true.
            number = Integer.parseInt(getVersion().split("\\.")[1]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.getMessage();
            // A missing or non-numeric segment counts as 0, so the result is false.
            number = 0;
        }
        return number == Integer.parseInt("4");
    }

    public boolean isMinorVersion() {
        int number;
        try {
            number = Integer.parseInt(getVersion().split("\\.")[2]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.getMessage();
            // The fallback of 0 passes the <= 2 test; for "v.2.0-beta" the third segment "0-beta"
            // fails to parse, so the method returns true.
            number = 0;
        }
        return number <= Integer.parseInt("0") + 2;
    }

    public boolean isOldVersion(){
        // Only an exact string match counts.
        return "v.2.0-beta".equals(getVersion());
    }
}
