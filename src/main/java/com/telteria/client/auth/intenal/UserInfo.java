/*
 * Read-only profile fields shared by a user and by each of its sign-in providers.
 */
package com.telteria.client.auth.intenal;

public interface UserInfo {


    public String getUid();

    public String getProviderId();

    public String getDisplayName();

    public String getPhotoUrl();

    public String getEmail();

    public String getPhone();

}
