/*
 * Holds a conference's fields as strings, lock and video included, exactly as they are given to
 * the constructor. After construction only the member list can change.
 */
package com.mobile.voip.sdk.model;

import java.util.List;

/** A conference as the conference server describes it. */
public class ConferenceData {
    private String accessCode;
    private String subject;
    private String creator;
    private String startTime;
    private String lock;
    private String video;
    /**
     * Null until setMediaMembers is called. The getter returns the stored list itself, not a copy.
     */
    private List<MediaMember> mediaMembers;

    public ConferenceData(String accessCode, String subject, String creator, String startTime, String lock, String video) {
        this.accessCode = accessCode;
        this.subject = subject;
        this.creator = creator;
        this.startTime = startTime;
        this.lock = lock;
        this.video = video;
    }

    public List<MediaMember> getMediaMembers() {
        return mediaMembers;
    }

    public void setMediaMembers(List<MediaMember> mediaMembers) {
        this.mediaMembers = mediaMembers;
    }
}
