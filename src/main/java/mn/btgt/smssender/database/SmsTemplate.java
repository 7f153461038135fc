package mn.btgt.smssender.database;

/**
 * One row of sms_template: the text of template id in list type (0 main screen, 1 send templates,
 * 2 settings list).
 */
public class SmsTemplate {
    //private variables
    private int id;
    private int type;
    private String smsdata;

    // Empty constructor
    public SmsTemplate(){

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSmsdata() {
        return smsdata;
    }

    public void setSmsdata(String smsdata) {
        this.smsdata = smsdata;
    }
}
