/*
 * Holds one file entry, with its URL, click settings and ordering, behind private fields. The
 * getters and setters only store and return values and check nothing. It also passes between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor share one field
 * order, so a new field must go into both at the same position.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GuidModel implements Parcelable {
    private String clickUrl;

    private String createTime;

    private int fileBelog;

    private int fileId;

    private int fileOrd;

    private String fileUrl;

    /**
     * isClick is a plain int, and nothing here limits it to particular values.
     */
    private int isClick;

    private String updateTime;

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFileBelog(int fileBelog) {
        this.fileBelog = fileBelog;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileOrd(int fileOrd) {
        this.fileOrd = fileOrd;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public int getFileBelog() {
        return this.fileBelog;
    }

    public int getFileId() {
        return this.fileId;
    }

    public int getFileOrd() {
        return this.fileOrd;
    }

    public String getFileUrl() {
        return this.fileUrl;
    }

    public int getIsClick() {
        return this.isClick;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clickUrl);
        dest.writeString(this.createTime);
        dest.writeInt(this.fileBelog);
        dest.writeInt(this.fileId);
        dest.writeInt(this.fileOrd);
        dest.writeString(this.fileUrl);
        dest.writeInt(this.isClick);
        dest.writeString(this.updateTime);
    }

    public GuidModel() {
    }

    /**
     * Must mirror writeToParcel exactly, mixing String and int reads in the same sequence.
     */
    protected GuidModel(Parcel in) {
        this.clickUrl = in.readString();
        this.createTime = in.readString();
        this.fileBelog = in.readInt();
        this.fileId = in.readInt();
        this.fileOrd = in.readInt();
        this.fileUrl = in.readString();
        this.isClick = in.readInt();
        this.updateTime = in.readString();
    }

    /**
     * Android uses this to rebuild entries from a Parcel and to make typed arrays.
     */
    public static final Parcelable.Creator<GuidModel> CREATOR = new Parcelable.Creator<GuidModel>() {
        public GuidModel createFromParcel(Parcel source) {
            return new GuidModel(source);
        }

        public GuidModel[] newArray(int size) {
            return new GuidModel[size];
        }
    };
}
