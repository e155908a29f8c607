/*
 * Plain data holder for a group's extra info, in three nested parts. The first is an activity
 * summary with price, threshold, start time, join count, location and state. The second is a user
 * strip holding image URLs and a title. The third is a detail record with images, tags, share text
 * and URL, and mini-program id and path. All fields are public and have no defaults set.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.util.List;

public class GroupExtraInfoBean {

    public ActivityInfoBean activityInfo;
    public ActivityUserInfoBean activityUserInfo;
    public ActivityDetailInfoBean activityDetailInfo;

    public static class ActivityInfoBean{

        public int id;
        public String name;
        public long price;
        public int userThreshold;
        public int source;
        public String description;
        public String detailUrl;
        public long startTime;
        public int joinCount;
        public String location;
        public int stat; //活动状态
    }

    public static class ActivityUserInfoBean{

        public List<String> imgList;
        public String title;


    }

    public static class ActivityDetailInfoBean{

        /**
         * This id is a long, while ActivityInfoBean.id is an int.
         */
        public long id;
        public String name;
        public String img;
        public String difficultyImg;
        public String defaultScriptBg;
        public String shareContent;
        public String shareTitle;
        public String shareUrl;
        public List<String> tagList;
        public String miniProgramId;
        public String miniProgramPath;
    }
}
