package com.selrelor.passwordmanager.notes.data;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.sync.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between the note list or note-id index and the JSON strings kept in preferences and
 * backups.
 */
public final class NotesJsonUtil {



    /**
     * Serializes the in-memory list of NotesStore, so it holds only the notes loaded so far.
     */
    public static String getRawPlainStringOfNotes(Context context) {
        return buildNotesJson(NotesStore.getInstance(context).getNotesList());
    }

    /**
     * @see #convertRawStorageStringToNotesList(String)
     * @param list : List of {@link UserNote}
     * @return a JsonString holding the json of every {@link UserNote} under "secureNotesData"
     */
    private static String buildNotesJson(List<UserNote> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (UserNote note : list) {
                // Null entries are skipped rather than written as JSON null.
                if (note != null) {
                    array.put(note.toJson());
                }
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("secureNotesData", array);
        } catch (JSONException e) {
            // put only throws for a null name, so with this literal key this path is not reached.
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * @return a JsonString consisting of ordered list of {@link String} Notes ID
     * @param noteIds : List of {@link String} index of all Notes ID list
     */
    static String buildNotesIndexJson(List<String> noteIds) {
        // Null ids are dropped and order is kept. This order becomes the load order in NotesStore.
        JSONArray array = new JSONArray();
        if (noteIds != null) {
            for (String index : noteIds) {
                if (index != null) {
                    array.put(index);
                }
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("notesIndexListData", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * @param note : {@link String} Jsonstring holding the ordered Notes IDs under "notesIndexListData"
     * @return {@link List<String>} of Notes IDs
     */
    public static List<String> convertRawStorageStringToNotesIndexList(String note) {
        List<String> list = new ArrayList<>();
        // Null or empty input gives an empty, mutable list instead of an error.
        if (TextUtils.isEmpty(note)) {
            return list;
        }

        try {
            JSONObject object = new JSONObject(note);
            // A missing "notesIndexListData" key throws JSONException, which is caught below and
            // leaves the list empty.
            String x = object.getJSONArray("notesIndexListData").toString();
            List<Object> objectList = JsonUtils.JSONFileToArraylist(x);

            for (Object o : objectList) {
                try {
                    // Entries that are not strings, such as numbers, are dropped silently.
                    if (o instanceof String) {
                        list.add((String) o);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * @param notes : {@link String} Jsonstring holding the notes under "secureNotesData"
     * @return {@link List<UserNote>} for all notes parsed from the string
     * @see #buildNotesJson(List) for format
     */
    public static List<UserNote> convertRawStorageStringToNotesList(String notes) {
        List<UserNote> list = new ArrayList<>();
        if (TextUtils.isEmpty(notes)) {
            return list;
        }

        try {
            JSONObject object = new JSONObject(notes);
            String jsonArray = object.getJSONArray("secureNotesData").toString();
            List<Object> objectList = JsonUtils.JSONFileToArraylist(jsonArray);

            // Elements are accepted as a JSON string, a JSONObject or a Map. Anything else is
            // skipped.
            for (Object o : objectList) {
                UserNoteData note = null;
                try {
                    if (o instanceof String) {
                        note = UserNoteData.fromJson(new JSONObject(((String) o)));
                    }
                    else if (o instanceof JSONObject) {
                        note = UserNoteData.fromJson((JSONObject)o);
                    }
                    else if (o instanceof Map) {
                        String json = JsonUtils.hashMapToJSONString((Map)o);
                        note = UserNoteData.fromJson(new JSONObject(json));
                    }
                } catch (Exception e) {
                    // A bad element is skipped and parsing goes on with the rest.
                    e.printStackTrace();
                }
                // fromJson returns null when "modifiedAt" is not a number, which drops that note.
                if (note != null) {
                    list.add(note);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
