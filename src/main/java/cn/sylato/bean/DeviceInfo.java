package cn.sylato.bean;

/**
 * A camera's record.
 */
public class DeviceInfo {
    public String UID;
}
