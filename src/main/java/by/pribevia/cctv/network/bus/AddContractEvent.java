/*
 * Event that carries the result of adding a CCTV contract. Gson fills id and login from the
 * contract JSON, and the messaging service then sets cctv, subject, status and the error flag from
 * the other message fields.
 */
package by.pribevia.cctv.network.bus;

import com.google.gson.annotations.SerializedName;

public class AddContractEvent {
    @SerializedName("id")
    private String id;
    @SerializedName("login")
    private String login;
    /**
     * No SerializedName here; the flag starts false and is set from the message status.
     */
    private boolean isError = false;
    @SerializedName("cctv")
    private String cctv;
    @SerializedName("subject")
    private String subject;
    @SerializedName("status")
    private String status;

    public String getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public String getCctv() {
        return cctv;
    }

    public void setCctv(String cctv) {
        this.cctv = cctv;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Also holds the error message text when an error payload replaces the subject.
     */
    public void setSubject(String errorSubject) {
        this.subject = errorSubject;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddContractEvent that = (AddContractEvent) o;

        // Equality uses only id and login, so two events that differ only in status or subject
        // compare equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return login != null ? login.equals(that.login) : that.login == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals; with both null the result is 0, and with only
        // login null it is id.hashCode() times 31.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (login != null ? login.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AddContractEvent{" +
                "id=" + id +
                ", login='" + login + '\'' +
                '}';
    }
}
