/*
 * Holds one Noatus record as plain mutable fields with getters and setters. The only computed
 * value is get_GrandTotal, which adds three of the amounts. The ten-argument constructor fills the
 * text fields, phone, total and qty. The fields key, nhat, noat, the three padaan fields, saveDate
 * and ownrd keep their Java defaults (0, 0.0 or null) until their setters are called.
 */
package mn.btgt.smssender.database;

public class Noatus {
    //private variables
    private int key;
    private String rd;
    private String code;
    private String value;
    private String title;
    private String loto;
    private String ddtd;
    private String qrdata;
    /**
     * Stored as primitives, so an unset qty or total reads as 0.0 rather than null.
     */
    private double qty;
    private double total;
    private String padaanHead;
    private String padaanRows;
    private String padaanFoot;
    private double nhat;
    private double noat;
    /**
     * Boxed Long, so this stays null until setSaveDate is called, and callers that unbox it must
     * check for null first.
     */
    private Long saveDate;
    private String phone;
    private String ownrd;

    // Empty constructor
    public Noatus(){

    }
    // constructor
    public Noatus(String rd, String code, String value, String title, String phone, String loto, String qrdata, String ddtd, Double total, Double qty){

        // total and qty arrive as Double and are unboxed into primitive fields, so passing null
        // for either throws NullPointerException here. The parameter order (phone before loto,
        // qrdata before ddtd) differs from the field order, so match callers by position.
        this.rd   = rd;
        this.code = code;
        this.value = value;
        this.title = title;
        this.loto = loto;
        this.ddtd = ddtd;
        this.qrdata = qrdata;
        this.total = total;
        this.phone = phone;
        this.qty = qty;

    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getPadaanHead() {
        return padaanHead;
    }

    public void setPadaanHead(String padaanHead) {
        this.padaanHead = padaanHead;
    }

    public String getQrdata() {
        return qrdata;
    }

    public void setQrdata(String qrdata) {
        this.qrdata = qrdata;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDdtd() {
        return ddtd;
    }

    public void setDdtd(String ddtd) {
        this.ddtd = ddtd;
    }

    public String getPadaanRows() {
        return padaanRows;
    }

    public void setPadaanRows(String padaanRows) {
        this.padaanRows = padaanRows;
    }

    public String getPadaanFoot() {
        return padaanFoot;
    }

    public void setPadaanFoot(String padaanFoot) {
        this.padaanFoot = padaanFoot;
    }

    public String getLoto() {
        return loto;
    }

    public void setLoto(String loto) {
        this.loto = loto;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public Long getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(Long saveDate) {
        this.saveDate = saveDate;
    }

    public String getRd() {
        return rd;
    }

    public void setRd(String rd) {
        this.rd = rd;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public double getNoat() {
        return noat;
    }

    public void setNoat(double noat) {
        this.noat = noat;
    }

    public double getNhat() {
        return nhat;
    }

    public void setNhat(double nhat) {
        this.nhat = nhat;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Sums nhat, noat and total and leaves qty out. For example, total 1000, nhat 10 and noat 100
     * give 1110. Unset nhat or noat count as 0.0, so a record built only through the constructor
     * returns just total.
     */
    public double get_GrandTotal(){
        return nhat + noat + total;
    }

    public String getOwnrd() {
        return ownrd;
    }

    public void setOwnrd(String ownrd) {
        this.ownrd = ownrd;
    }
}
