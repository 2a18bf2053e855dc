/*
 * Hands one lookup result from DbHelper to the screens. One of the two package-level factories
 * fills either the topic group of fields or the figure group, and the getters read the values
 * back. Each factory leaves the other group at its "" default.
 */
package com.mivonia.professionalFrench.db;

/**
 * One row found by DbHelper: a topic (or a chapter without topics) with the section and chapter
 * that hold it, or a figure with its description, copyright and related topic. Missing values are
 * "" rather than null, so callers can render them as they are.
 */
public class DbData {

    /**
     * All ten fields start at "", so a row built by one factory still returns "" from the other
     * group's getters, for example getTopicName() on a figure row.
     */
    private String topicId = "";
    private String topicName = "";
    private String sectionId = "";
    private String sectionName = "";
    private String chapterId = "";
    private String chapterName = "";
    private String relatedTopicId = "";
    private String relatedTopicName = "";
    private String figuresDescription = "";
    private String figuresCopyright = "";

    /**
     * Package-private, so rows are built only inside this package. For a chapter without topics,
     * DbHelper passes the chapter's id and title twice, as both topic and chapter.
     */
    static DbData topic(String topicId, String topicName, String sectionId, String sectionName,
                        String chapterId, String chapterName) {
        DbData data = new DbData();
        data.topicId = orEmpty(topicId);
        data.topicName = orEmpty(topicName);
        data.sectionId = orEmpty(sectionId);
        data.sectionName = orEmpty(sectionName);
        data.chapterId = orEmpty(chapterId);
        data.chapterName = orEmpty(chapterName);
        return data;
    }

    /**
     * The related topic name can arrive null when no topic was found for the id; orEmpty turns it
     * into "".
     */
    static DbData figure(String description, String copyright, String relatedTopicId, String relatedTopicName) {
        DbData data = new DbData();
        data.figuresDescription = orEmpty(description);
        data.figuresCopyright = orEmpty(copyright);
        data.relatedTopicId = orEmpty(relatedTopicId);
        data.relatedTopicName = orEmpty(relatedTopicName);
        return data;
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getRelatedTopicId() {
        return relatedTopicId;
    }

    public String getRelatedTopicName() {
        return relatedTopicName;
    }

    public String getFiguresDescription() {
        return figuresDescription;
    }

    public String getFiguresCopyright() {
        return figuresCopyright;
    }
}
