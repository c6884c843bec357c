/*
 * Holds one parsed offlineWipe.json entry. Its fields are package-visible and mutable so
 * performWipe can replace the message, and actions is null when the entry lists none.
 */
package com.selrelor.secureid.device_integrity;

import org.json.JSONArray;

final class WipeInstruction {
    JSONArray actions;
    String inform = "";
    String title = "";
    String message = "";

    WipeInstruction(JSONArray actions, String inform, String title, String message) {
        this.actions = actions;
        this.inform = inform;
        this.title = title;
        this.message = message;
    }
}
