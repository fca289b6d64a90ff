/*
 * Holds one camera edit: the session token, the camera's device_uid and the new name, password,
 * location and family, each a string set separately and null until set. The getters let a caller
 * read back what it filled in, except the password, which has only a setter.
 */
package cn.sylato.bean.json;

/**
 * Changes a camera's name, password, location and family on the server.
 */
public class DeviceEditBean {
    private String token;
    private String device_uid;
    private String name;
    private String login_pwd;
    private String location;
    private String family;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDevice_uid() {
        return device_uid;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogin_pwd(String login_pwd) {
        this.login_pwd = login_pwd;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }
}
