/*
 * Serializable model of a course as the server returns it, with nested types for its pages, page
 * items, answers, and recommended courses and albums. parseCourse is the only code here that fills
 * it from JSON. Scalar fields and page ids come from the "course" object, while pages and their
 * items come from the top-level "coursePages" array. Fields that parseCourse does not read keep
 * their Java defaults. The private fields with accessors hold relearn answers, the relearn page,
 * the current page and time spent, which callers set and read themselves.
 */
package com.velrinex.teacher.bean;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//课程
public class Course implements Serializable {
    /**
     * Identifies the class layout to Java serialization; serialized Course data can only be read
     * back while this value matches.
     */
    private static final long serialVersionUID = 3L;
    public long id;
    public String name;
    public String cover;
    public String author;
    public String previewCover;
    public int status; // 课程状态
    public String studyStatus; // 学习状态
    public String tags;
    public long teacherId;
    public int time;
    public long createTime;
    public long updateTime;
    public int viewCount;
    public long orderId;
    public int totalStudentNum;
    /**
     * Filled by parseCourse from the course's "pages" value. Stays null when that value is missing
     * or an empty array.
     */
    public Integer[] pages; // 页id
    public Integer[] inNotePages;
    /**
     * parseCourse does not set recommendCourses, recommendAlbums or nextCourse, so they are null
     * after parsing.
     */
    public RecommendCourse[] recommendCourses; // 推荐课程
    public RecommendAlbum[] recommendAlbums; // 推荐专辑
    public RecommendCourse nextCourse; // 后续课程
    public CoursePage[] coursePages;
    /**
     * parseCourse fills neither answers nor descJSON; both stay null after parsing.
     */
    public Answer[] answers;
    public PageItem[] descJSON;
    public boolean hasBought;//是否已经购买了
    private Answer[] relearnAnswers;//返回上一页时，已经做着
    public double averageStar;//平均分
    private int releanPage;//记录再学的页码
    public double grade;
    public int price;//价格

    public boolean hasCollect;//是否收藏

    public String categoryName;// 分类名称

    private int currentPage;//记录当前页数

    private int costTime;//花费的时间

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    public int getCostTime() {
        return costTime;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Never returns null. A null field is replaced by a zero-length array that is stored, so later
     * calls return that same array until setRelearnAnswers assigns another one.
     */
    public Answer[] getRelearnAnswers() {
        if (relearnAnswers == null) {
            relearnAnswers = new Answer[0];
        }
        return relearnAnswers;
    }

    public void setRelearnAnswers(Answer[] relearnAnswers) {
        this.relearnAnswers = relearnAnswers;
    }

    public void setReleanPage(int releanPage) {
        this.releanPage = releanPage;
    }

    public int getReleanPage() {
        return releanPage;
    }

    /**
     * Arrays.toString renders a null array as "null", so fields that were never parsed do not
     * throw here.
     */
    @Override
    public String toString() {
        return "Course{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", author='" + author + '\'' +
                ", previewCover='" + previewCover + '\'' +
                ", status=" + status +
                ", studyStatus='" + studyStatus + '\'' +
                ", tags='" + tags + '\'' +
                ", teacherId=" + teacherId +
                ", time=" + time +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", viewCount=" + viewCount +
                ", orderId=" + orderId +
                ", totalStudentNum=" + totalStudentNum +
                ", pages=" + Arrays.toString(pages) +
                ", inNotePages=" + Arrays.toString(inNotePages) +
                ", recommendCourses=" + Arrays.toString(recommendCourses) +
                ", recommendAlbums=" + Arrays.toString(recommendAlbums) +
                ", nextCourse=" + nextCourse +
                ", coursePages=" + Arrays.toString(coursePages) +
                ", answers=" + Arrays.toString(answers) +
                ", descJSON=" + Arrays.toString(descJSON) +
                ", hasBought=" + hasBought +
                ", relearnAnswers=" + Arrays.toString(relearnAnswers) +
                ", averageStar=" + averageStar +
                ", releanPage=" + releanPage +
                ", grade=" + grade +
                ", price=" + price +
                ", currentPage=" + currentPage +
                ", costTime=" + costTime +
                ", hasCollect=" + hasCollect +
                ", categoryName='" + categoryName + '\'' +
                '}';
    }

    /**
     * One page of a course. parseCourse copies ids, times, name and parentId from each entry of
     * "coursePages" and wraps each of its items in a PageItem.
     */
    public static class CoursePage implements Serializable {
        private static final long serialVersionUID = 2L;
        public long id;
        public long createTime;
        public long updateTime;
        public long courseId;
        public long teacherId;
        public String name;
        public PageItem[] items;
        public long parentId;
        /**
         * Starts true on every page; only setRight changes it, and parseCourse never calls it.
         */
        private boolean right = true;//在知识回顾时，对错判断

        public boolean isRight() {
            return right;
        }

        public void setRight(boolean right) {
            this.right = right;
        }
    }

    /**
     * type is copied out of the item's JSON, so it can be read without parsing content.
     */
    public static class PageItem implements Serializable {
        private static final long serialVersionUID = 2L;
        public String type;
        public String content;
    }

    public static class Answer implements Serializable {
        private static final long serialVersionUID = 2L;
        public long questionId;
        public int answer;
        public int type;
        public int status;
        public double score;
        public boolean isRight;
        public String result;
        private int position;
        public String blankAnswers;
        public boolean[] blankAnswersIsRight;//这个主要是知道选哪个选项
        public String[] blankAnswer;
        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    public static class RecommendCourse implements Serializable {
        private static final long serialVersionUID = 2L;
        public long id;
        public String name;
        public String cover;
        public String author;
        public String previewCover;
        public int status;
        public String studyStatus; // 学习状态，inactive，正在学习： learning；未学习：inactive
        public long createTime;
        public long updateTime;
        public int price;
        public long teacherId;
        public int[] pages;
        public String reason;
        public double averageStar;//评分
        public int viewCount;//观看人数
        public int totalStudentNum;//学习人数
        public boolean hasBought;//是否已经购买了
        public int viewUserCount;
        public String recommendReason;
    }

    public static class RecommendAlbum implements Serializable {
        public long id;
        public String name;
        public String cover;
        public String author;
        public String previewCover;
        public int viewCount;
        public int feedbackNum;
        public int feedbackStar;//评分
        public String descJSON;
        public boolean isPrivate;
        public long orderId;
        public double payPrice;
        public int boughtType;//0代表免费，1代表需要支付，2代表需要兑换课时，3代表已购买不需要再购买.
        public String recommendReason;
        public boolean hasBought = false;
    }

    /**
     * Expects a response holding a "course" object and an optional "coursePages" array, and
     * returns a new Course filled from them.
     */
    public static Course parseCourse(JSONObject jsonObject) {
        Course course = new Course();
        try {
            // optJSONObject returns null when the key is absent or not an object. The reads below
            // use the result directly, so a "course" object is required.
            JSONObject jsonObjectCourse = jsonObject.optJSONObject("course");
            //course对象
            course.id = jsonObjectCourse.optLong("id");
            course.name = jsonObjectCourse.optString("name");
            course.cover = jsonObjectCourse.optString("cover");
            course.author = jsonObjectCourse.optString("author");
            course.previewCover = jsonObjectCourse.optString("previewCover");
            course.status = jsonObjectCourse.optInt("status");
            course.studyStatus = jsonObjectCourse.optString("studyStatus");
            course.tags = jsonObjectCourse.optString("tags");
            course.teacherId = jsonObjectCourse.optLong("teacherId");
            course.time = jsonObjectCourse.optInt("time");
            course.createTime = jsonObjectCourse.optLong("createTime");
            course.updateTime = jsonObjectCourse.optLong("updateTime");
            course.viewCount = jsonObjectCourse.optInt("viewCount");
            course.orderId = jsonObjectCourse.optLong("orderId");
            course.totalStudentNum = jsonObjectCourse.optInt("totalStudentNum");
            // Reading "pages" as a string accepts either a JSON array or a string containing one.
            // A missing key or an empty value yields "", read as no pages.
            String pageString = jsonObjectCourse.optString("pages");

            // Text that is not a valid JSON array throws JSONException here. Control then jumps to
            // the catch and leaves price, pages and coursePages unset. For example, "[3,5]" parses
            // to two entries.
            JSONArray jsonArrayPage = new JSONArray(pageString.isEmpty() ? "[]" : pageString);
            course.price = jsonObjectCourse.optInt("price");
            // An empty array leaves course.pages null rather than zero-length.
            if (jsonArrayPage != null && jsonArrayPage.length() != 0) {
                Integer[] page = new Integer[jsonArrayPage.length()];
                for (int i = 0; i <= jsonArrayPage.length() - 1; i++) {
                    // optInt returns 0 for entries that are not numbers, so [3,"x"] gives {3, 0}.
                    page[i] = jsonArrayPage.optInt(i);
                }
                course.pages = page;
            }

            //CoursePage对象
            JSONArray jsonArrayCoursePage = jsonObject.optJSONArray("coursePages");
            if (jsonArrayCoursePage != null && jsonArrayCoursePage.length() != 0) {
                CoursePage[] coursePages = new CoursePage[jsonArrayCoursePage.length()];
                for (int i = 0; i <= jsonArrayCoursePage.length() - 1; i++) {
                    JSONObject jsonObjectCoursePage = jsonArrayCoursePage.optJSONObject(i);
                    CoursePage coursePage = new CoursePage();
                    coursePage.courseId = jsonObjectCoursePage.optLong("courseId");
                    coursePage.createTime = jsonObjectCoursePage.optLong("createTime");
                    coursePage.updateTime = jsonObjectCoursePage.optLong("updateTime");
                    coursePage.id = jsonObjectCoursePage.optLong("id");
                    coursePage.name = jsonObjectCoursePage.optString("name");
                    coursePage.teacherId = jsonObjectCoursePage.optLong("teacherId");
                    coursePage.parentId = jsonObjectCoursePage.optLong("parentId");

                    //每页item的完整JSON存放在 coursePage.items[j].content 中
                    JSONArray jsonArrayPageItem = jsonObjectCoursePage.optJSONArray("items");
                    // A page without items keeps items null.
                    if (jsonArrayPageItem != null && jsonArrayPageItem.length() != 0) {
                        PageItem[] pageItems = new PageItem[jsonArrayPageItem.length()];
                        for (int j = 0; j <= jsonArrayPageItem.length() - 1; j++) {
                            JSONObject jsonObjectPageItem = jsonArrayPageItem.optJSONObject(j);
                            PageItem pageItem = new PageItem();
                            pageItem.type = jsonObjectPageItem.optString("type");
                            pageItem.content = jsonObjectPageItem.toString();
                            pageItems[j] = pageItem;
                        }
                        coursePage.items = pageItems;
                    }
                    coursePages[i] = coursePage;
                }
                course.coursePages = coursePages;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;


    }
}
