/*
 * Carries a caller package name and a target package name across a binder call as a Parcelable.
 * writeToParcel writes the two strings in that order, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package com.tortebex.easylink.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * define the fields required for passing between the target and the client
 *
 */
public class ClientInfo implements Parcelable {
    private String callerPackage; // client package name
    private String targetPackage; // target package name


    /**
     * The reads must follow writeToParcel's order. Swapping them would swap the two package names
     * on the receiving side.
     */
    protected ClientInfo(Parcel in) {
        callerPackage = in.readString();
        targetPackage = in.readString();
    }

    public ClientInfo() {

    }

    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel in) {
            return new ClientInfo(in);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };

    public void setCallerPackage(String callerPackage) {
        this.callerPackage = callerPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(callerPackage);
        parcel.writeString(targetPackage);
    }
}
