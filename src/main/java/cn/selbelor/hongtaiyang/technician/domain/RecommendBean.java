/*
 * Holds one product comment with its author, an anonymity flag, counts kept as strings, image URLs
 * and a nested list of ReRecommend entries.
 */
package cn.selbelor.hongtaiyang.technician.domain;

import java.util.List;

public class RecommendBean {

    public String avatar;
    public String nickName;
    public String content;
    public String times;
    public String userId;
    public String productCommentId;
    public boolean isAnonym;
    public String serverNum;
    public String tackNum;

    public List<String> images;
    public List<ReRecommend> reRecommends;
}
