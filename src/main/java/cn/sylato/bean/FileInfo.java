package cn.sylato.bean;

/**
 * A cloud file record.
 */
public class FileInfo {
}
