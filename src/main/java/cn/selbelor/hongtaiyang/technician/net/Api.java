/*
 * Central table of the server endpoint URLs used by the network layer. IP comes from the system
 * property api.ip, falling back to a built-in host. ROOT_URL appends /api to IP, and every other
 * field appends one path to ROOT_URL. All of them are plain static Strings, built once when the
 * class is first initialized and in the order written, so each URL is fixed from the IP and
 * ROOT_URL values seen at that moment.
 */
package cn.selbelor.hongtaiyang.technician.net;

/**
 * Fields fall into three commented groups: common endpoints, a second common group and technician
 * endpoints. Most technician endpoints sit under /waiterApi, while some point to /commonServer or
 * /userApi. Some fields resolve to the same URL: appPay and app both end in /pay/app, and
 * waiterBindShop and getBindShop both end in /waiterApi/getWaiterBindShop, so editing one of a
 * pair leaves the other unchanged. Field names do not always match their paths; for example,
 * FeedbackList points to /waiterApi/suggestList and verifyId to /commonServer/idCard.
 */
public class Api {
   public static String IP = System.getProperty("api.ip", "https://app.example");

    /** 接口根地址 **/
    public static String ROOT_URL = IP + "/api";

    /**
     * =======================================================
     * 公共接口
     * =======================================================
     */
    /** getHtml **/
    public static String getHtml = ROOT_URL + "/commonServer/getHtml";
    /**登录**/
    public static String login= ROOT_URL + "/login/token";
    /**获取融云信息**/
    public static String rongGetUserInfo= ROOT_URL + "/commonServer/rongGetUserInfo";
    /**share**/
    public static String sharDownload = ROOT_URL+"/commonServer/sharDownload";
    /**注册**/
    public static String register = ROOT_URL+"/login/register";
    /**忘記密碼**/
    public static String resetPwdBySmsCode = ROOT_URL+"/common/resetPwdBySmsCode";
    /**獲取验证码**/
    public static String getSmsCode = ROOT_URL+"/common/getSmsCode";
    /**獲取付费规则**/
    public static String payconfig = ROOT_URL+"/payconfig/page";



    /**
     * =======================================================
     * 公共接口2
     * =======================================================
     */
    /**验证手机号是否已经被注册**/
    public static String getMobile = ROOT_URL+"/common/getMobile";
    /**获取隐私协议以及用户协议链接**/
    public static String getPar = ROOT_URL+"/commonServer/getPar";
    /**验证手机号是否被绑定**/
    public static String verifyMobileBind=ROOT_URL+"/commonServer/verifyMobileBind";
    /**更换手机验证号码**/
    public static String verifyMobile = ROOT_URL+"/commonServer/verifyMobile";
    /**绑定手机号**/
    public static String bindMobile = ROOT_URL+"/front/user/bindMobile";
    /**修改绑定手机号**/
    public static String changeMobile = ROOT_URL+"/front/user/changeMobile";
    /**上传文件**/
    public static String upload = ROOT_URL+"/file/upload";
    /**支付**/
    public static String appPay = ROOT_URL+"/pay/app";
    /**个人资料标签**/
    public static String getTag = ROOT_URL+"/commonServer/getTag";
    /**个人资料修改**/
    public static String updateMine = ROOT_URL+"/front/user/updateMine";
    /**修改头像**/
    public static String upAvatar = ROOT_URL+"/commonServer/upAvatar";
    /**修改昵称**/
    public static String upNickName = ROOT_URL+"/commonServer/upNickName";
    /**升级**/
    public static String get_version= ROOT_URL+"/commonServer/get_version";



    /**
     * =======================================================
     * 技师接口
     * =======================================================
     */
    /**getSales**/
    public static String getSales= ROOT_URL+"/waiterApi/getSales";

    /**获取绑定店铺信息**/
    public static String waiterBindShop = ROOT_URL+"/waiterApi/getWaiterBindShop";
    /**店铺详情**/
    public static String shopDetail = ROOT_URL+"/userApi/shopDetail";
    /**实名认证**/
    public static String waiterApisetReal=ROOT_URL+"/waiterApi/setReal";
    /**保证金**/
    public static String depositMoney=ROOT_URL+"/waiterApi/depositMoney";
    /**支付**/
    public static String app = ROOT_URL+"/pay/app";
    /**支付成功**/
    public static String paySuccess=ROOT_URL+"/waiterApi/paySuccess";
    /**个人资料**/
    public static String userInfo=ROOT_URL+"/waiterApi/userInfo";
    /**上下班**/
    public static String restOrWork=ROOT_URL+"/waiterApi/restOrWork";
    /**交易記錄**/
    public static String waiterTransactionRecord=ROOT_URL+"/waiterApi/waiterTransactionRecord";
    /**首页**/
    public static String pageHome=ROOT_URL+"/waiterApi/pageHome";
    /**我的消息**/
    public static String myNews=ROOT_URL+"/waiterApi/myNews";
    /**waiterUnbindShop**/
    public static String waiterUnbindShop=ROOT_URL+"/waiterApi/waiterUnbindShop";
    /**applyBindShop**/
    public static String applyBindShop=ROOT_URL+"/waiterApi/applyBindShop";
    /**newDetail**/
    public static String newDetail=ROOT_URL+"/waiterApi/newDetail";
    /**setFreeTime**/
    public static String setFreeTime=ROOT_URL+"/waiterApi/setFreeTime";
    /**getBrand**/
    public static String getBrand=ROOT_URL+"/waiterApi/getBrand";
    /**obliCount**/
    public static String obliCount=ROOT_URL+"/waiterApi/obliCount";
    /**countDownWaiter**/
    public static String countDownWaiter=ROOT_URL+"/commonServer/countDownWaiter";
    /**getOptions**/
    public static String getOptions=ROOT_URL+"/waiterApi/getOptions";
    /**addProduct**/
    public static String addProduct=ROOT_URL+"/waiterApi/addProduct";
    /**订单详情**/
    public static String orderDetail=ROOT_URL+"/waiterApi/orderDetail";
    /**upProduct 编辑商品**/
    public static String upProduct=ROOT_URL+"/waiterApi/upProduct";
    /**getMyProduct**/
    public static String getMyProduct=ROOT_URL+"/waiterApi/getMyProduct";
    /**searchShop**/
    public static String searchShop=ROOT_URL+"/waiterApi/searchShop";
    /**proDetail**/
    public static String proDetail=ROOT_URL+"/waiterApi/proDetail";
    /**commentReply**/
    public static String commentReply=ROOT_URL+"/waiterApi/commentReply";
    /**proComment**/
    public static String proComment=ROOT_URL+"/waiterApi/proComment";
    /**MyOrder**/
    public static String myOrder=ROOT_URL+"/waiterApi/myOrder";
    /**refundInfo**/
    public static String refundInfo=ROOT_URL+"/waiterApi/refundInfo";
    /**refund**/
    public static String refund=ROOT_URL+"/waiterApi/refund";
    /**更新订单状态**/
    public static String upOrderState=ROOT_URL+"/waiterApi/upOrderState";
    /**取消订单**/
    public static String cancelOrder=ROOT_URL+"/waiterApi/cancelOrder";
    /**是否完成服务**/
    public static String isFinishServer=ROOT_URL+"/waiterApi/isFinishServer";
    /**exitCollect**/
    public static String exitCollect=ROOT_URL+"/waiterApi/exitCollect";
    /**collect**/
    public static String collect=ROOT_URL+"/waiterApi/collect";
    /**用户类型**/
    public static String getUserType=ROOT_URL+"/commonServer/getUserType";
    /**deleteCollecon**/
    public static String deleteCollecon=ROOT_URL+"/waiterApi/deleteCollecon";
    /**拒绝订单 refuseOrder**/
    public static String refuseOrder=ROOT_URL+"/waiterApi/refuseOrder";
    /**pushMyProduct**/
    public static String pushMyProduct=ROOT_URL+"/waiterApi/pushMyProduct";
    /**删除商品 deleteProduct**/
    public static String deleteProduct=ROOT_URL+"/waiterApi/deleteProduct";
    /**商品信息 proInfo**/
    public static String proInfo=ROOT_URL+"/waiterApi/proInfo";
    /**police**/
    public static String police=ROOT_URL+"/waiterApi/police";
    public static String finishOrder=ROOT_URL+"/waiterApi/finishOrder";
    /**myWaiterComment**/
    public static String myWaiterComment=ROOT_URL+"/waiterApi/myWaiterComment";
    /**friendQR**/
    public static String friendQR=ROOT_URL+"/waiterApi/friendQR";
    /**myFriend**/
    public static String myFriend=ROOT_URL+"/waiterApi/myFriend";
    /**编辑资料upUserInfo**/
    public static String upUserInfo=ROOT_URL+"/waiterApi/upUserInfo";
    /**上传位置upLonLat**/
    public static String upLonLat=ROOT_URL+"/waiterApi/upLonLat";
    /**pushShow**/
    public static String pushShow=ROOT_URL+"/waiterApi/pushShow";
    /**getShowList**/
    public static String getShowList=ROOT_URL+"/waiterApi/getShowList";
    /**colleconList**/
    public static String colleconList=ROOT_URL+"/waiterApi/colleconList";
    /**helpProblemList**/
    public static String helpProblemList=ROOT_URL+"/waiterApi/helpProblemList";
    /**addSuggest**/
    public static String addSuggest=ROOT_URL+"/waiterApi/addSuggest";
    /**FeedbackList**/
    public static String FeedbackList=ROOT_URL+"/waiterApi/suggestList";
    /**report**/
    public static String report=ROOT_URL+"/waiterApi/report";
    /**payCashout**/
    public static String payCashout=ROOT_URL+"/waiterApi/payCashout";
    /**upWaiterLonLat**/
    public static String upWaiterLonLat=ROOT_URL+"/waiterApi/upWaiterLonLat";
    /**waiterComment**/
    public static String waiterComment=ROOT_URL+"/waiterApi/waiterComment";
    /**certification技师认证**/
    public static String certification=ROOT_URL+"/waiterApi/certification";
    /**校验身份证**/
    public static String verifyId=ROOT_URL+"/commonServer/idCard";
    public static String faceLogin=ROOT_URL+"/waiterApi/faceLogin/login/token";
    /**服务提示弹窗 alertService**/
    public static String publishServiceDialogNotice=ROOT_URL+"/waiterApi/alertService";
    /**一键续约**/
    public static String oneClickRenewal=ROOT_URL+"/waiterApi/xyContract";
    /**我的签约meContractList**/
    public static String signedContractList=ROOT_URL+"/waiterApi/meContractList";
    /**更新简历upwaiterInfo**/
    public static String updateResume=ROOT_URL+"/waiterApi/upwaiterInfo";
    /**一键签约addContract**/
    public static String submitSign=ROOT_URL+"/waiterApi/addContract";
    /**协议详情htmlDetail*/
    public static String agreementDetail=ROOT_URL+"/waiterApi/htmlDetail";
    /**contractList**/
    public static String contractList=ROOT_URL+"/waiterApi/contractList";
    /**技师简历**/
    public static String personalResume=ROOT_URL+"/waiterApi/getwaiterInfo";
    /**保证金**/
    public static String myDeposit=ROOT_URL+"/waiterApi/mydepositMoney";
    /**addVoice**/
    public static String liveVoice=ROOT_URL+"/waiterApi/addVoice";
    /**getserviceImgs**/
    public static String getServicePicture=ROOT_URL+"/waiterApi/getserviceImgs";
    /**uploadServiceImg**/
    public static String uploadServicePicture=ROOT_URL+"/waiterApi/uploadServiceImg";
    /**oss配置**/
    public static String getOssConfig=ROOT_URL+"/commonServer/oss/info";
    /**获取绑定店铺**/
    public static String getBindShop=ROOT_URL+"/waiterApi/getWaiterBindShop";
    /**获取待签约商铺**/
    public static String getAgreementByShop=ROOT_URL+"/waiterApi/shopList";
    /**已签约商铺详情**/
    public static String signedAgreementDetail=ROOT_URL+"/waiterApi/contanctDetail";
}
