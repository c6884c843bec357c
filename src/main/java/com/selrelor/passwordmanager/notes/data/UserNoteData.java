/*
 * Mutable note whose string getters return "" instead of null, so callers can compare and search
 * without null checks. JSON conversion in both directions goes through UserNoteJsonMapper.
 */
package com.selrelor.passwordmanager.notes.data;

import java.io.Serializable;

import org.json.JSONObject;

public final class UserNoteData implements UserNote, Serializable {

    String id;
    String title;
    String content;
    boolean shared;
    long modifiedAt;
    String trimmedTitle;
    String sharedBy;

    /**
     * Leaves sharedBy null, which getSharedBy reports as "".
     */
    public UserNoteData(String key, String title, String content, boolean shared, long modifiedAt, String trimmedTitle) {
        this.id = key;
        this.title = title;
        this.content = content;
        this.shared = shared;
        this.modifiedAt = modifiedAt;
        this.trimmedTitle = trimmedTitle;
    }

    public UserNoteData(String key, String title, String content, boolean shared, long modifiedAt, String trimmedTitle, String sharedBy) {
        this.id = key;
        this.title = title;
        this.content = content;
        this.shared = shared;
        this.modifiedAt = modifiedAt;
        this.trimmedTitle = trimmedTitle;
        this.sharedBy = sharedBy;
    }

    /**
     * Never null: a null id reads as "", so the equals call in NotesStore's id lookup does not
     * throw on it.
     */
    public final String getId() {
        return id == null ? "" : id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * Returns null when the mapper does, for example when "modifiedAt" is not a number; NotesStore
     * skips such notes.
     */
    public static UserNoteData fromJson(JSONObject noteJson) {
       return UserNoteJsonMapper.getUserNotesfromJson(noteJson);
    }

    /**
     * Built fresh from the getters on each call, so null fields are written as "". trimmedTitle is
     * not written; parsing rebuilds it from the content only when the title is blank.
     */
    public final JSONObject toJson() {
        return UserNoteJsonMapper.getJsonFromUserNotes(this);
    }

    public final String getTitle() {
        return title == null ? "" : title;
    }

    public final void setTitle(String s) {
        title = s;
    }

    public final String getContent() {
        return content == null ? "" : content;
    }

    public final void setContent(String s) {
        content = s;
    }

    public final boolean isShared() {
        return shared;
    }

    public final void setShared(boolean b) {
        shared = b;
    }

    public final long getModifiedAt() {
        return modifiedAt;
    }

    public final void setModifiedAt(long i) {
        modifiedAt = i;
    }

    /**
     * Empty unless set, or derived at parse time from a blank title. In that case it holds up to
     * the first three space-separated words of the content, each followed by a space. Example:
     * content "buy milk and eggs" gives "buy milk and ".
     */
    public final String getTrimmedTitle() {
        return trimmedTitle == null ? "" : trimmedTitle;
    }

    public final void setTrimmedTitle(String s) {
        trimmedTitle = s;
    }

    @Override
    public String getSharedBy() {
        return sharedBy == null ? "" : sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }
}
