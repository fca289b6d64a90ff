/*
 * Holds one cloud-stored recording or picture as the file list uses it. It keeps the server's id,
 * uuid and camera uid, the object-store paths of the file and its image, the local path or URI of
 * a downloaded copy, and the record time and length shown in the list. It is a plain mutable
 * record filled through setters.
 */
package cn.sylato.bean;

import cn.sylato.oss.OssService;

import java.io.Serializable;
import java.util.Date;

/**
 * A cloud file record: where it lives in the object store (fileCloudPath, fileImgCloudPath),
 * where its downloaded copy lives (fileLocatPath, syncState 1), and what the list shows.
 */
public class FileInfo implements Serializable {
    /**
     * The server's numeric id; 0 until setId is called.
     */
    private int id;
    private String uuid;
    private String uid;
    private int fileType;
    // 2, 3 videos, 4 a picture, 6 a video of a box bell
    private int status;
    // 1 while the file is still inside the device's service, else it has expired
    private int cloud;
    private int index;
    private long timestamp;
    private String fileName;
    private String realName;
    private String duration;
    private int fileTimeLength;
    private Date recordTime;
    private String fileCloudPath;
    private String fileImgCloudPath;
    private String fileLocatPath;
    private String fileLocatUri;
    // local path of the downloaded thumbnail
    private String thumbnailImg;
    // 0 not downloaded, 1 a local copy exists
    private int syncState;
    /**
     * Not serialized: a deserialized copy has a null oss until setOss is called again.
     */
    private transient OssService oss;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getStatus() {
        // Returns 0 for a record whose status was never set, which is none of the listed kinds.
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCloud() {
        return cloud;
    }

    public void setCloud(int cloud) {
        this.cloud = cloud;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // the list sorts by this: names start with the record date and time
    public String getDisplayName() {
        // Returns "" for a null name, so a sort comparing these strings never meets null.
        return fileName == null ? "" : fileName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getFileTimeLength() {
        return fileTimeLength;
    }

    public void setFileTimeLength(int fileTimeLength) {
        this.fileTimeLength = fileTimeLength;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    /**
     * The same Date object is stored and returned, so a caller that changes it also changes this
     * record.
     */
    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    public String getFileCloudPath() {
        return fileCloudPath;
    }

    public void setFileCloudPath(String fileCloudPath) {
        this.fileCloudPath = fileCloudPath;
    }

    public String getFileImgCloudPath() {
        return fileImgCloudPath;
    }

    public void setFileImgCloudPath(String fileImgCloudPath) {
        this.fileImgCloudPath = fileImgCloudPath;
    }

    public String getFileLocatPath() {
        return fileLocatPath;
    }

    public void setFileLocatPath(String fileLocatPath) {
        this.fileLocatPath = fileLocatPath;
    }

    public void setFileLocatUri(String fileLocatUri) {
        this.fileLocatUri = fileLocatUri;
    }

    public String getThumbnailImg() {
        return thumbnailImg;
    }

    public void setThumbnailImg(String thumbnailImg) {
        this.thumbnailImg = thumbnailImg;
    }

    public int getSyncState() {
        return syncState;
    }

    /**
     * Keep this in step with fileLocatPath: a value of 1 promises that a local copy exists.
     */
    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public OssService getOss() {
        return oss;
    }

    public void setOss(OssService oss) {
        this.oss = oss;
    }
}
