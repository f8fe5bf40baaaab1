package com.zalriza.dkp.al.android.chat.core.users.models;

/**
 * The plain IChatUser.
 */
public class ChatUser implements IChatUser {
    private String id;
    private String email;
    private String fullName;
    private String profilePictureUrl;

    public ChatUser() {
    }

    public ChatUser(String id, String fullName) {
        this.id = id;
        this.fullName = fullName;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    @Override
    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }
}
