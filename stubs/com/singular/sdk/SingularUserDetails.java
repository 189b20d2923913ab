// Stand-in for the Singular SDK's user details: keeps what it is given.
package com.singular.sdk;

public class SingularUserDetails {
    private String email;
    private String phone;
    private String preHashedEmail;
    private String preHashedEmailVariant;
    private String preHashedPhone;
    private String preHashedPhoneVariant;

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPreHashedEmail() { return preHashedEmail; }
    public void setPreHashedEmail(String value) { preHashedEmail = value; }
    public String getPreHashedEmailVariant() { return preHashedEmailVariant; }
    public void setPreHashedEmailVariant(String value) { preHashedEmailVariant = value; }
    public String getPreHashedPhone() { return preHashedPhone; }
    public void setPreHashedPhone(String value) { preHashedPhone = value; }
    public String getPreHashedPhoneVariant() { return preHashedPhoneVariant; }
    public void setPreHashedPhoneVariant(String value) { preHashedPhoneVariant = value; }
}
