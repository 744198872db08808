/*
 * Three avatar sizes and a user id for an author, parsed from responses.
 */
package com.duowan.api.comm;

public class AvatarModel {
    public String middle_avatar;
    public String small_avatar;
    public String big_avatar;
    public String uid;
}
