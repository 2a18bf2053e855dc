package com.mivonia.professionalFrench.model;

import java.io.Serializable;

/** A topic named in the content JSON whose page is missing on the device. */
public class MissingTopics implements Serializable {

    private String topicId;
    private String title;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
