/*
 * Holds the data of one order as public fields. Most of them are strings, so amounts, times and
 * several counts stay as text and must be parsed by whoever reads them. The primitive fields fall
 * back to 0, 0.0 or false when never set. toString renders every field on one line for logging.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class OrderItem {

    public String text;
    public String value;

    public String orderId;
    public String userId;
    public String otherInfo;
    public String appointmentTimes;
    public String downTimes;
    public String avatar;
    public String nickName;
    public String mobile;
    public String receiveAddressInfo;
    public String distance;
    /**
     * orderState is an int and reads 0 when never set, so a 0 cannot be told apart from a missing
     * value.
     */
    public int orderState;
    public String productName;
    public String productPrice;
    public String freightAmount;
    public String carAmount;
    /**
     * The coordinates are primitive doubles, so an unset position reads 0.0, 0.0 rather than null
     * and must not be mistaken for a real location.
     */
    public double receiveLat;
    public double receiveLon;
    /**
     * isQuick defaults to false, and quickHours stays null unless it is assigned.
     */
    public boolean isQuick;
    public String quickHours;
    public String afterSaleState;

    public String title;
    public String content;
    public String sendTime;
    /**
     * difSecond is an int that reads 0 when never set.
     */
    public int difSecond;

    /**
     * isServerStart is an int, while isServerEnd below is a boolean, so the two must be tested
     * differently: this one by value, that one as a flag.
     */
    public int isServerStart;
    public String serverDuration;
    /**
     * productCount is an int, but changeProductCount further down is a String, so the two counts
     * need different handling.
     */
    public int productCount;
    public boolean isOwn;

    public String projectPrice;
    public String projectServerPrice;
    public boolean isServerEnd;

    public String changeTime;
    public String diffencePrice;
    public String isChange;
    public String oldbandName;
    public String oldproductName;

    public String payStatus;
    public String chargePayType;
    public String changeProductCount;
    @Override
    public String toString() {
        // Builds one line of the form OrderItem{text='a', value='b', ...}. String fields are
        // wrapped in single quotes and a null string prints as 'null', while numbers and booleans
        // print bare. For example, orderId unset and orderState 3 give orderId='null' and
        // orderState=3. The fields declared after this method appear between sendTime and
        // otherInfo, and evaluatedState comes right after payTime.
        return "OrderItem{" +
                "text='" + text + '\'' +
                ", value='" + value + '\'' +
                ", orderId='" + orderId + '\'' +
                ", userId='" + userId + '\'' +
                ", appointmentTimes='" + appointmentTimes + '\'' +
                ", downTimes='" + downTimes + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickName='" + nickName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", receiveAddressInfo='" + receiveAddressInfo + '\'' +
                ", distance='" + distance + '\'' +
                ", orderState=" + orderState +
                ", productName='" + productName + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", freightAmount='" + freightAmount + '\'' +
                ", carAmount='" + carAmount + '\'' +
                ", receiveLat=" + receiveLat +
                ", receiveLon=" + receiveLon +
                ", isQuick=" + isQuick +
                ", quickHours='" + quickHours + '\'' +
                ", afterSaleState='" + afterSaleState + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", sendTime='" + sendTime + '\'' +
                ", leaveMsg='" + leaveMsg + '\'' +
                ", payType='" + payType + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", otherInfo='" + otherInfo + '\'' +
                ", userName='" + userName + '\'' +
                ", productId='" + productId + '\'' +
                ", paidAmount='" + paidAmount + '\'' +
                ", waiterHours='" + waiterHours + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", serverEndTime='" + serverEndTime + '\'' +
                ", serverStartTime='" + serverStartTime + '\'' +
                ", payTime='" + payTime + '\'' +
                ", evaluatedState=" + evaluatedState +
                ", difSecond=" + difSecond +
                ", isServerStart=" + isServerStart +
                ", serverDuration='" + serverDuration + '\'' +
                ", productCount=" + productCount +
                ", isOwn=" + isOwn +
                ", projectPrice='" + projectPrice + '\'' +
                ", projectServerPrice='" + projectServerPrice + '\'' +
                ", isServerEnd=" + isServerEnd +
                ", changeTime='" + changeTime + '\'' +
                ", diffencePrice='" + diffencePrice + '\'' +
                ", isChange='" + isChange + '\'' +
                ", oldbandName='" + oldbandName + '\'' +
                ", oldproductName='" + oldproductName + '\'' +
                ", payStatus='" + payStatus + '\'' +
                ", chargePayType='" + chargePayType + '\'' +
                ", changeProductCount='" + changeProductCount + '\'' +
                '}';
    }

    /**
     * leaveMsg through evaluatedState are declared after toString, but they are ordinary fields of
     * the same object and are included in its output.
     */
    public String leaveMsg;
    public String payType;
    public String orderNo;

    public String userName;
    public String productId;
    public String paidAmount;
    public String waiterHours;
    public String coverImage;
    public String serverEndTime;
    public String serverStartTime;
    public String payTime;
    /**
     * evaluatedState is an int and reads 0 when never set.
     */
    public int evaluatedState;
}
