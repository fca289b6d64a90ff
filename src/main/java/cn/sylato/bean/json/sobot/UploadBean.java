package cn.sylato.bean.json.sobot;

/**
 * Reply of a ticket file upload: ret_code "000000" and item.file_url, the stored file's address.
 */
public class UploadBean {
    public static class Resp {
        private String ret_code;
        private Item item;

        public Item getItem() {
            return item;
        }
    }

    public static class Item {
        private String file_url;

        public String getFile_url() {
            return file_url;
        }
    }
}
