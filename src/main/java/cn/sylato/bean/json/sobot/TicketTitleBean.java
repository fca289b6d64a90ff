package cn.sylato.bean.json.sobot;

/**
 * Asks for the question titles a support ticket may take, in the app's language.
 */
public class TicketTitleBean {
    private int app_type;
    private String lang;

    public void setApp_type(int app_type) {
        this.app_type = app_type;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    // reply: data is the list of titles
    public static class Resp {
        private int code;
        private String[] data;

        public String[] getData() {
            return data;
        }
    }
}
