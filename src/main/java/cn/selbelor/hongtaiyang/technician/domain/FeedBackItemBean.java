/*
 * Read-only shape of the feedback list reply: data wraps records, and each record is one feedback
 * entry with its time, content, reply and image list. Only getters exist, so nothing in this code
 * sets the fields.
 */
package cn.selbelor.hongtaiyang.technician.domain;

import java.util.List;

/**
 * 意见反馈列表：{code, message, data:{records:[{images, createTime, content, reply}]}}
 */
public class FeedBackItemBean {

    private DataChild data;

    public DataChild getData() {
        return data;
    }

    public static class DataChild {

        private List<RecordsChild> records;

        public List<RecordsChild> getRecords() {
            return records;
        }

        public static class RecordsChild {
            /**
             * 图片json数组字符串 [{"url":"..."}]
             */
            private String images;
            private String createTime;
            private String content;
            /**
             * Stays null, the field default, when a record was given no reply.
             */
            private String reply;

            public String getImages() {
                return images;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getContent() {
                return content;
            }

            public String getReply() {
                return reply;
            }
        }
    }
}
