package com.melsavio.account.model;

/**
 * Stand-in for the maker's sign-in library (not to be had): the signed-in user.
 */
public class UserInfo {
    public String userName;
    public String headPhotoUrl;
}
