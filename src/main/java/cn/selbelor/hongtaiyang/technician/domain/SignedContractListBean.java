/*
 * Holds a signed contract's title, id, PDF link, state and start and end times, all as strings,
 * and prints them on one line for logging.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class SignedContractListBean {

    public String endTime;
    public String htmlTitle;
    public String startTime;
    public String htmlId;
    public String htmlPdf;
    public String state;

    @Override
    public String toString() {
        // Null fields print as 'null' inside the quotes; for example, an unset state gives
        // state='null'.
        return "SignedContractListBean{" +
                "endTime='" + endTime + '\'' +
                ", htmlTitle='" + htmlTitle + '\'' +
                ", startTime='" + startTime + '\'' +
                ", htmlId='" + htmlId + '\'' +
                ", htmlPdf='" + htmlPdf + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
