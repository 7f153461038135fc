/*
 * Carries one message for the local queue: the destination number and text, plus the time it was
 * made in milliseconds when built with both values.
 */
package mn.btgt.smssender.database;

/**
 * One message of the local queue (sms_local), keyed on its number.
 */
public class SmsSendLocal {
    //private variables
    private String to;
    private String smsdata;
    private long time;
    private int status;

    // Empty constructor
    public SmsSendLocal(){

    }
    // constructor
    public SmsSendLocal(String to, String smsdata){
        this.to = to;
        this.smsdata = smsdata;
        // Only this constructor stamps time; the empty one leaves it 0, and status stays 0 until
        // setStatus changes it.
        this.time = System.currentTimeMillis();
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSmsdata() {
        return smsdata;
    }

    public void setSmsdata(String smsdata) {
        this.smsdata = smsdata;
    }

    public long getTime() {
        return time;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
