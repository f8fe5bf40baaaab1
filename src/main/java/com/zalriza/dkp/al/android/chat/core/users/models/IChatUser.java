package com.zalriza.dkp.al.android.chat.core.users.models;

import java.io.Serializable;

/**
 * A chat user: its Firebase uid, e-mail, display name and picture URL. Serializable because it
 * travels in Intents and fragment arguments.
 */
public interface IChatUser extends Serializable {
    void setId(String id);

    String getId();

    void setEmail(String email);

    String getEmail();

    void setFullName(String fullName);

    String getFullName();

    void setProfilePictureUrl(String profilePictureUrl);

    String getProfilePictureUrl();
}
