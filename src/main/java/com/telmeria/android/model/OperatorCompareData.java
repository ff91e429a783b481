/*
 * Immutable value object holding one operator's comparison results for a location and time:
 * download and upload speed averages, maxima and sample counts, average and minimum latency, a
 * rank and an area-type code. It is Parcelable, so it can be passed between Android components.
 * writeToParcel writes the fields in a fixed order, and CREATOR reads them back in exactly that
 * order before passing them to the constructor, whose argument order differs. A change to one
 * sequence must be mirrored in the other, or every later field is read from the wrong bytes.
 */
package com.telmeria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class OperatorCompareData implements Parcelable {

    public static final Parcelable.Creator<OperatorCompareData> CREATOR = new Parcelable.Creator<OperatorCompareData>() {

        @Override
        public OperatorCompareData createFromParcel(Parcel in) {

            // Location is read first because writeToParcel writes it first. readParcelable gives
            // null when a null location was written, so getLocation can return null.
            LatLng location =             in.readParcelable(OperatorCompareData.class.getClassLoader());
            long time =                     in.readLong();
            // This slot holds what writeToParcel wrote from relatedId. It is read under another
            // local name and passed back as relatedId.
            long connectionEventId =        in.readLong();
            String operatorName =           in.readString();
            String operatorMccMnc =         in.readString();
            long monitoringEventId =        in.readLong();
            double downloadSpeedAvg =       in.readDouble();
            double downloadSpeedMax =       in.readDouble();
            int downloadSpeedCount =        in.readInt();
            double uploadSpeedAvg =         in.readDouble();
            double uploadSpeedMax =         in.readDouble();
            int uploadSpeedCount =          in.readInt();
            int operatorRank =              in.readInt();
            int latencyAvg =                in.readInt();
            int latencyMin =                in.readInt();
            // The id sits near the end of the parcel, after latencyMin, although it is the
            // constructor's first argument.
            long id =                       in.readLong();
            int compareAreaType =           in.readInt();

            // The arguments are reordered from parcel order to constructor order: id moves to the
            // front, and operatorRank goes before the two latency values.
            return new OperatorCompareData(id, location, time, connectionEventId, operatorName,
                    operatorMccMnc, monitoringEventId,
                    downloadSpeedAvg, downloadSpeedMax, downloadSpeedCount,
                    uploadSpeedAvg, uploadSpeedMax, uploadSpeedCount,
                    operatorRank, latencyAvg, latencyMin, compareAreaType);
        }

        @Override
        public OperatorCompareData[] newArray(int size) {
            return new OperatorCompareData[size];
        }
    };


    private final long id;
    private final LatLng location;
    private final long time;
    private final long relatedId;
    private final String operatorName;
    private final String operatorMccMnc;
    private final long monitoringEventId;

    private final double downloadSpeedAvg;
    private final double downloadSpeedMax;
    private final int downloadSpeedCount;

    private final double uploadSpeedAvg;
    private final double uploadSpeedMax;
    private final int uploadSpeedCount;

    private final int latencyAvg;
    private final int latencyMin;

    /**
     * The defaults of 1 and -1 never survive construction, because the only constructor assigns
     * both fields.
     */
    private int operatorRank = 1;
    private int compareAreaType = -1;

    public OperatorCompareData(long id, LatLng location, long time, long relatedId, String operatorName, String operatorMccMnc,
                               long monitoringEventId,
                               double downloadSpeedAvg, double downloadSpeedMax, int downloadSpeedCount, double uploadSpeedAvg,
                               double uploadSpeedMax, int uploadSpeedCount, int operatorRank, int latencyAvg, int latencyMin, int compareAreaType) {
        super();
        this.id = id;
        this.location = location;
        this.time = time;
        this.relatedId = relatedId;
        this.operatorName = operatorName;
        this.operatorMccMnc = operatorMccMnc;
        this.monitoringEventId = monitoringEventId;
        this.downloadSpeedAvg = downloadSpeedAvg;
        this.downloadSpeedMax = downloadSpeedMax;
        this.downloadSpeedCount = downloadSpeedCount;
        this.uploadSpeedAvg = uploadSpeedAvg;
        this.uploadSpeedMax = uploadSpeedMax;
        this.uploadSpeedCount = uploadSpeedCount;
        this.operatorRank = operatorRank;
        this.latencyAvg = latencyAvg;
        this.latencyMin = latencyMin;
        this.compareAreaType = compareAreaType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract that createFromParcel reads back: location, time,
        // relatedId, the two operator strings, monitoringEventId, download stats, upload stats,
        // rank, latencies, id, area type.
        dest.writeParcelable(location, flags);
        dest.writeLong(time);
        dest.writeLong(relatedId);
        dest.writeString(operatorName);
        dest.writeString(operatorMccMnc);
        dest.writeLong(monitoringEventId);
        dest.writeDouble(downloadSpeedAvg);
        dest.writeDouble(downloadSpeedMax);
        dest.writeInt(downloadSpeedCount);
        dest.writeDouble(uploadSpeedAvg);
        dest.writeDouble(uploadSpeedMax);
        dest.writeInt(uploadSpeedCount);
        dest.writeInt(operatorRank);
        dest.writeInt(latencyAvg);
        dest.writeInt(latencyMin);
        dest.writeLong(id);
        dest.writeInt(compareAreaType);
    }

    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so a
        // downloadSpeedAvg of 12.5 prints as "12.50". compareAreaType comes before the latency
        // fields in both the format string and the argument list, so the two lists line up.
        return String.format(Locale.US, "[id=%d, location=%s, " +
                " time=%d, relatedId=%d, operatorName=%s, " +
                " operatorMccMnc=%s, monitoringEventId=%d, downloadSpeedAvg=%.2f, downloadSpeedMax=%.2f, " +
                "downloadSpeedCount=%d, uploadSpeedAvg=%.2f, uploadSpeedMax=%.2f, uploadSpeedCount=%d, " +
                " operatorRank=%d, " +
                " compareAreaType=%d, latencyAvg=%d, latencyMin=%d]",
                id, location,
                time, relatedId, operatorName,
                operatorMccMnc, monitoringEventId, downloadSpeedAvg, downloadSpeedMax,
                downloadSpeedCount, uploadSpeedAvg, uploadSpeedMax, uploadSpeedCount,
                operatorRank,
                compareAreaType, latencyAvg, latencyMin);
    }

    public long getId() {
        return id;
    }

    public LatLng getLocation() {
        return location;
    }

    public long getTime() {
        return time;
    }

    public long getRelatedId() {
        return relatedId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOperatorMccMnc() {
        return operatorMccMnc;
    }

    public long monitoringEventId() {
        return monitoringEventId;
    }

    public double getDownloadSpeedAvg() {
        return downloadSpeedAvg;
    }

    public double getDownloadSpeedMax() {
        return downloadSpeedMax;
    }

    public int getDownloadSpeedCount() {
        return downloadSpeedCount;
    }

    public double getUploadSpeedAvg() {
        return uploadSpeedAvg;
    }

    public double getUploadSpeedMax() {
        return uploadSpeedMax;
    }

    public int getUploadSpeedCount() {
        return uploadSpeedCount;
    }

    public int getOperatorRank() {
        return operatorRank;
    }

    public int getLatencyAvg() {
        return latencyAvg;
    }

    public int getLatencyMin() {
        return latencyMin;
    }

    public int getCompareAreaType() {
        return compareAreaType;
    }
}
