package com.jalrarix.sdecoration.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * User record built on SharedPreferencesDTO, holding u_id, name, avatar and phone plus the css_id,
 * css_name and css_avatar strings. isSame decides identity by u_id alone.
 */
public class User extends SharedPreferencesDTO<User> {

    private static final long serialVersionUID = 1L;

    private String u_id;
    private String u_name;
    private String u_avatar;
    private String phone;

    private String css_id;

    private String css_avatar;
    private String css_name;

    public String getU_id() {
        return u_id;
    }

    public String getCss_id() {
        return css_id;
    }

    public void setCss_id(String css_id) {
        this.css_id = css_id;
    }


    public String getCss_avatar() {
        return css_avatar;
    }

    public void setCss_avatar(String css_avatar) {
        this.css_avatar = css_avatar;
    }

    public String getCss_name() {
        return css_name;
    }

    public void setCss_name(String css_name) {
        this.css_name = css_name;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    /**
     * getU_phone and setPhone read and write the same phone field, despite their different names.
     */
    public String getU_phone() {
        return phone;
    }

    public void setPhone(String u_phone) {
        this.phone = u_phone;
    }

    public String getU_avatar() {
        return u_avatar;
    }

    public void setU_avatar(String u_avatar) {
        this.u_avatar = u_avatar;
    }

    @Override
    public boolean isSame(User t) {
        return u_id.equals(t.getU_id());
    }

}
