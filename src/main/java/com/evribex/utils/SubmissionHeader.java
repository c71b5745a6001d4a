/*
 * Describes one submission in a list: its name, GUID, timing, workflow, handoff, rejection and
 * cloud-save details. Equality uses the GUID plus the scheduled and sent times, while hashCode
 * uses the GUID alone, so equal headers always share a hash. compareTo orders headers by due time,
 * then by name ignoring case, then by newest sent time first, and finally by GUID.
 */
package com.evribex.utils;

import androidx.annotation.NonNull;

import com.evribex.model.Response;

import java.text.ParseException;
import java.util.Date;

public class SubmissionHeader implements Comparable<SubmissionHeader> {

    public enum SubType {SAVED, DISPATCH, WORKFLOW, REJECTED_WF, NONE, PENDING, CURRENT, FUTURE, CURRENT_EMPTY, FUTURE_EMPTY}

    /**
     * dateTime holds the sent time as text in Response's local date-time format. scheduledAt holds
     * a number as text, which is used as the due time when dueAt is not set.
     */
    public String name, dateTime, fileName, rejectionNote, rejectorName, guid, scheduledAt;
    private String dispatchID;
    private String formID;
    private String handoffId;
    private long previousHandoffID;
    /**
     * Stays NONE until a caller classifies the header.
     */
    public SubType subType = SubType.NONE;
    private boolean rejected;
    private long workflowID;
    private String lastWorkFlowUser;
    private boolean saveToCloud;
    private long saveToCloudDateTime;
    /**
     * Zero means no due time, and compareTo then falls back to scheduledAt.
     */
    public long dueAt = 0;
    public boolean isFirstOfHerName;

    /**
     * A null name or GUID becomes an empty string, so equals, hashCode and compareTo can use them
     * directly.
     */
    public SubmissionHeader(String name, String guid) {
        this.name = name==null ? "" : name;
        this.guid = guid==null ? "" : guid;
        this.dateTime = null;
        this.fileName = null;
        this.scheduledAt = null;
        this.dueAt = 0;
        this.handoffId=null;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public long getPreviousHandoffID() {
        return previousHandoffID;
    }

    public void setPreviousHandoffID(long previousHandoffID) {
        this.previousHandoffID = previousHandoffID;
    }

    public String getDispatchID() {
        return dispatchID;
    }

    public void setDispatchID(String dispatchID) {
        this.dispatchID = dispatchID;
    }

    /**
     * A null or non-numeric handoff ID yields 0.
     */
    public Long getHandoffId() {
        try{
        Long handoffIdLong= Long.parseLong(handoffId);
        return handoffIdLong;
        }catch (NumberFormatException nfe){
            return 0L;
        }
    }

    public void setHandoffId(String handoffId) {
        this.handoffId = handoffId;
    }

    public void setFormID(String formID) {
        this.formID = formID;
    }

    public String getFormID() {
        return formID;
    }

    public long getWorkflowID() {
        return workflowID;
    }

    public void setWorkflowID(long workflowID) {
        this.workflowID = workflowID;
    }

    public String getLastWorkFlowUser() {
        return lastWorkFlowUser;
    }

    public void setLastWorkFlowUser(String lastWorkFlowUser) {
        this.lastWorkFlowUser = lastWorkFlowUser;
    }

    /**
     * Returns null when dateTime is empty or cannot be parsed.
     */
    public Date getDate()
    {
        if(CanvasUtils.isEmpty(dateTime))
        {
            return null;
        }
        Date date=null;
        try {
            date=Response.sdFormatDateTimeLocal.parse(dateTime);
        } catch (ParseException pe) {
            date=null;
        }
        return date;
    }

    public boolean getSaveToCloud() {
        return saveToCloud;
    }

    public void setSaveToCloud(boolean saveToCloud) {
        this.saveToCloud = saveToCloud;
    }

    public long getSaveToCloudDateTime() {
        return saveToCloudDateTime;
    }

    public void setSaveToCloudDateTime(long saveToCloudDateTime) {
        this.saveToCloudDateTime = saveToCloudDateTime;
    }

    /**
     * Headers match only when they have the same GUID and, for each of scheduledAt and dateTime,
     * either both values are null or the strings are equal. Example: the same GUID with
     * scheduledAt "100" on one side and null on the other is not equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SubmissionHeader))
            return false;

        SubmissionHeader header = (SubmissionHeader) o;

        boolean isEqual = guid.equals(header.guid);
        if (isEqual) {
            // the scheduled and sent times must match as well
            if (this.scheduledAt != null || header.scheduledAt != null) {
                isEqual = this.scheduledAt != null && this.scheduledAt.equals(header.scheduledAt);
                if (!isEqual)
                    return false;
            }
            if (this.dateTime != null || header.dateTime != null) {
                isEqual = this.dateTime != null && this.dateTime.equals(header.dateTime);
                if (!isEqual)
                    return false;
            }
        }
        return isEqual;
    }

    public int hashCode() {
        return guid.hashCode();
    }

    @Override
    public int compareTo(@NonNull SubmissionHeader other) {
        // A zero dueAt with an empty scheduledAt counts as due time 0, so such headers sort before
        // any header that has a due time.
        Long ourDue = 0L;

        if (dueAt > 0) {
            ourDue = dueAt;
         } else if (!CanvasUtils.isEmpty(scheduledAt)) {
            ourDue = Long.valueOf(scheduledAt.trim());
        }

        // get other object due date
        Long theirDue = 0L;
        if (other.dueAt > 0) {
            theirDue = other.dueAt;
         } else if (!CanvasUtils.isEmpty(other.scheduledAt)) {
            theirDue = Long.valueOf(other.scheduledAt.trim());
        }

        int value = 0;
        // compare our due with other due date
        if (ourDue > theirDue) {
            value = 1;
         } else if (ourDue < theirDue) {
            value = -1;
        } else {
            // due date was equal, now compare by name
            value = name.toLowerCase().compareTo(other.name.toLowerCase());
            if (value == 0) {
                //name was equal, now compare by sent date
                ourDue = 0L;
                theirDue = 0L;

                if (getDate() != null) {
                    ourDue = getDate().getTime();
                }
                if (other.getDate() != null) {
                    theirDue = other.getDate().getTime();
                }
                // The order is reversed here so a later sent time sorts first. A missing date
                // counts as 0 and therefore sorts last.
                if (ourDue > theirDue) {
                    value = -1;
                 } else if (ourDue < theirDue) {
                    value = 1;
                } else {
                    // all compared items are equal,  sort based on the guid
                    value = guid.toLowerCase().compareTo(other.guid.toLowerCase());
                }

            }
        }

        return value;
    }
}
