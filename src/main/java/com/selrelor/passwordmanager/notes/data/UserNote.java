/*
 * A note's fields (id, title, content, shared flag, a long modification time, trimmed title and
 * sharer) plus JSON conversion. It is Serializable, so a note can travel in an Intent extra.
 */
package com.selrelor.passwordmanager.notes.data;

import java.io.Serializable;

import com.selrelor.passwordmanager.callbacks.SearchResultItem;

import org.json.JSONObject;

public interface UserNote extends SearchResultItem, Serializable {
    String getId();

    void setId(String s);

    JSONObject toJson();

    String getTitle();

    void setTitle(String s);

    String getContent();

    void setContent(String s);

    boolean isShared();

    void setShared(boolean b);

    long getModifiedAt();

    void setModifiedAt(long i);

    String getTrimmedTitle();

    void setTrimmedTitle(String s);

    String getSharedBy();
}
