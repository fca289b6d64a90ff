package cn.sylato.bean;

import java.io.Serializable;

/**
 * A face registered for a camera: its name, thumbnail address and token on the face server.
 */
public class FaceResult implements Serializable {
    private String faceName;
    private String faceThumburl;
    private String faceToken;

    public String getFaceName() {
        return faceName;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public String getFaceThumburl() {
        return faceThumburl;
    }

    public void setFaceThumburl(String faceThumburl) {
        this.faceThumburl = faceThumburl;
    }

    public String getFaceToken() {
        return faceToken;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }
}
