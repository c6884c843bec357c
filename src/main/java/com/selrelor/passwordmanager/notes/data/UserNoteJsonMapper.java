package com.selrelor.passwordmanager.notes.data;

import com.selrelor.passwordmanager.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a UserNote to and from the JSON kept per note in preferences and inside share links.
 */
public final class UserNoteJsonMapper {

    /**
     * <pre>
     * {
     *  "id" : note.getId(),
     *  "title" : note.getTitle,
     *  "content" : "this is test notes",
     *  "shared" : false,
     *  "modifiedAt" : 12312355,
     *  "sharedBy" : note.getSharedBy()
     * }
     * </pre>
     * @return {@link JSONObject} for the notes to store in locally
     */
    public static JSONObject getJsonFromUserNotes(UserNote notes) {
        JSONObject noteObj = new JSONObject();
        try {
            noteObj.put("id", notes.getId());
            noteObj.put("title", notes.getTitle());
            noteObj.put("content", notes.getContent());
            // "modifiedAt" is written as a number, and the reader parses it back as a long, e.g.
            // 12312355.
            noteObj.put("shared", notes.isShared());
            noteObj.put("modifiedAt", notes.getModifiedAt());
            // For UserNoteData this is "" when unset, never null.
            noteObj.put("sharedBy", notes.getSharedBy());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return noteObj;
    }

    /**
     * Keeps the regular fields and adds the "Shared*" copies. Their presence makes
     * getUserNotesfromJson treat the JSON as a shared note.
     */
    public static JSONObject getShareLinkJsonFromNotes(UserNote notes) {
        JSONObject noteObj = getJsonFromUserNotes(notes);
        try {
            noteObj.put("SharedNoteID", notes.getId());
            noteObj.put("SharedNoteTitle", notes.getTitle());
            noteObj.put("SharedNoteContent", notes.getContent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return noteObj;
    }

    /**
     * @return {@link UserNoteData} for the note parsed from the json, or null when the json is
     * missing or its "modifiedAt" is not a number
     * @see #getJsonFromUserNotes(UserNote) for format of json
     * @param noteJson is the note json; a shared note carries "SharedNoteID", "SharedNoteTitle"
     * and "SharedNoteContent" instead of "id", "title" and "content"
     */
    public static UserNoteData getUserNotesfromJson(JSONObject noteJson) {
        try {
            UserNoteData notes = null;
            if (noteJson == null) {
                return null;
            }
            // The presence of "SharedNoteID" alone decides which key set is read. The regular keys
            // are then ignored.
            boolean isSharedNote = noteJson.has("SharedNoteID");
            String titles = "";
            String entireNote = "";
            if (isSharedNote) {
                entireNote = JsonHelper.getString(noteJson, "SharedNoteTitle");
            } else {
                entireNote = JsonHelper.getString(noteJson, "title");
            }
            // A blank title gets a trimmed title made of the content's first three words
            if (entireNote.trim().isEmpty()) {
                if (isSharedNote) {
                    entireNote = JsonHelper.getString(noteJson, "SharedNoteContent");
                } else {
                    entireNote = JsonHelper.getString(noteJson, "content");
                }
                StringBuilder note = new StringBuilder();
                String[] arr = entireNote.split(" ");
                for (int i = 0; i < arr.length && i < 3; i++) {
                    note.append(arr[i]).append(" ");
                }

                titles = note.toString();
            }

            String lastModified = JsonHelper.getString(noteJson, "modifiedAt");
            // A missing or empty "modifiedAt" falls back to the current time. A non-numeric value
            // makes the whole note null.
            long lastModifiedLong = System.currentTimeMillis();
            if (lastModified != null && !lastModified.isEmpty()) {
                // For example, "12312355" gives 12312355L, while "12.5" or "abc" throws and is
                // caught below.
                lastModifiedLong = Long.parseLong(lastModified);
            }

            if (isSharedNote) {
                notes = new UserNoteData(
                        JsonHelper.getString(noteJson, "SharedNoteID"),
                        JsonHelper.getString(noteJson, "SharedNoteTitle"),
                        JsonHelper.getString(noteJson, "SharedNoteContent"),
                        JsonHelper.getBoolean(noteJson, "shared"),
                        lastModifiedLong,
                        titles,
                        JsonHelper.getString(noteJson, "sharedBy")
                );
            } else {
                notes = new UserNoteData(
                        JsonHelper.getString(noteJson, "id"),
                        JsonHelper.getString(noteJson, "title"),
                        JsonHelper.getString(noteJson, "content"),
                        JsonHelper.getBoolean(noteJson, "shared"),
                        lastModifiedLong,
                        titles,
                        JsonHelper.getString(noteJson, "sharedBy")
                );
            }

            return notes;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }
}
