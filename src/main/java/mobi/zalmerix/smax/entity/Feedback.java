/*
 * Plain Gson data holder, filled through setters and serialized with its Expose fields; firstName
 * and lastName use the keys first_name and last_name. Nothing is checked or defaulted: unset
 * fields stay null, and a default Gson leaves null fields out of the JSON. setDevice keeps the
 * reference, so later changes to that Device show when the feedback is serialized.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A feedback or suggestion from the feedback form: type, sender's names and email, description,
 * and the device it is sent from.
 */
public final class Feedback {

    /**
     * Has no SerializedName, so its JSON key is the field name, type.
     */
    @Expose
    private String type;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    private String email;

    @Expose
    private String description;

    @Expose
    private Device device;

    public String getType() {
        return type;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public Device getDevice() {
        return device;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setDevice(final Device device) {
        this.device = device;
    }

}
