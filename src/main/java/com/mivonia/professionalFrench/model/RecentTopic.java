/*
 * Holds one recent-topic row as an immutable value built only through the constructor. Identity
 * deliberately rests on topicID and topicName alone, so section and chapter names are carried
 * along but never decide equality.
 */
package com.mivonia.professionalFrench.model;

import java.io.Serializable;
import java.util.Objects;

/** A topic the user opened, as kept in the recent-topics table. Equal when id and name are equal. */
public class RecentTopic implements Serializable {

    private String topicID;
    private String topicName;
    private String sectionName;
    private String chapterName;

    public RecentTopic(String topicID, String topicName, String sectionName, String chapterName) {
        this.topicID = topicID;
        this.topicName = topicName;
        this.sectionName = sectionName;
        this.chapterName = chapterName;
    }

    public String getTopicID() {
        return topicID;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getChapterName() {
        return chapterName;
    }

    /**
     * Two entries with the same topic id and name compare equal even when their section or chapter
     * names differ, so collections treat them as one recent topic.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false without a separate check.
        if (!(o instanceof RecentTopic)) {
            return false;
        }
        RecentTopic other = (RecentTopic) o;
        return Objects.equals(topicID, other.topicID) && Objects.equals(topicName, other.topicName);
    }

    /**
     * This hashes exactly the two fields that equals compares, which keeps hash-based sets and
     * maps consistent; Objects.hash accepts null fields.
     */
    @Override
    public int hashCode() {
        return Objects.hash(topicID, topicName);
    }
}
