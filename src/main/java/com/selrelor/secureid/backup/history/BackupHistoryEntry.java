/*
 * Holds the IDs of the password, TOTP and notes backup files from one backup, plus its timestamp,
 * and carries them across Android Parcels. Instances are built by the manager from newly created
 * files or parsed from history JSON by BackupHistoryJson.
 */
package com.selrelor.secureid.backup.history;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry in backup history which contains the IDs of the various backup files created in a single backup
 */
public final class BackupHistoryEntry implements Parcelable {
    public static final Creator<BackupHistoryEntry> CREATOR = new Creator<BackupHistoryEntry>() {
        @Override
        public BackupHistoryEntry createFromParcel(Parcel parcel) {
            return new BackupHistoryEntry(parcel);
        }

        @Override
        public BackupHistoryEntry[] newArray(int size) {
            return new BackupHistoryEntry[size];
        }
    };
    /**
     * -1 means no time is known; fromJsonObject leaves this value when the stored text cannot be
     * parsed.
     */
    private long timeStamp = -1;
    private String pswdsFileId, totpFileId, notesFileId;

    /**
     * Package-private, for BackupHistoryJson and the manager; all three IDs start as "" so an
     * unset type reads as empty rather than null.
     */
    BackupHistoryEntry() {
        this("", "");
    }

    private BackupHistoryEntry(String pswdId, String totpId) {
        this.pswdsFileId = pswdId;
        this.totpFileId = totpId;
        this.notesFileId = totpId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: passwords ID, TOTP ID,
     * notes ID, then timestamp. Changing one order without the other mixes up the fields.
     */
    protected BackupHistoryEntry(Parcel in) {
        this.pswdsFileId = in.readString();
        this.totpFileId = in.readString();
        this.notesFileId = in.readString();
        this.timeStamp = in.readLong();
    }

    public final String getPswdsBackupFileId() {
        return pswdsFileId;
    }

    public final void setPswdsFileId(String pswdsFileId) {
        this.pswdsFileId = pswdsFileId;
    }

    public final String getTotpBackupFileId() {
        return totpFileId;
    }

    public final void setTotpFileId(String totpFileId) {
        this.totpFileId = totpFileId;
    }

    public final long getBackupTimeStamp() {
        return timeStamp;
    }

    public final void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.pswdsFileId);
        parcel.writeString(this.totpFileId);
        parcel.writeString(this.notesFileId);
        parcel.writeLong(this.timeStamp);
    }

    @Override
    public final String toString() {
        // Used by the manager's log lines when a version is restored.
        return "{ timeStamp: " + timeStamp + " pswdsFileId: " + pswdsFileId + " totpFileId: " + totpFileId + " notesFileId: " + notesFileId + " }";
    }

    public final String getNotesFileId() {
        return notesFileId;
    }

    public final void setNotesFileId(String notesFileId) {
        this.notesFileId = notesFileId;
    }
}
