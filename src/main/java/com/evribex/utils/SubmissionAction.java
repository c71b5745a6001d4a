/*
 * Pairs a submission GUID with the action to take on it: request or remove.
 */
package com.evribex.utils;

public class SubmissionAction {

    public enum ActionType {REQUEST, REMOVE}

    private ActionType action;
    private String guid;

    private static final String ACTION_REQUEST="Request";
    private static final String ACTION_REMOVE="Remove";

    public String getGuid() {
        return guid;
    }

    /**
     * Only "Remove", in any letter case, maps to REMOVE; any other text, including empty, maps to
     * REQUEST.
     */
    public void setAction(String action) {
        if(action.equalsIgnoreCase(ACTION_REMOVE))
        {
            this.action = ActionType.REMOVE;
        }
        else
        {
            this.action = ActionType.REQUEST;
        }
    }

    public ActionType getAction() {
        return action;
    }


    public SubmissionAction(String guid)
    {
        // A null GUID is stored as an empty string.
        this.guid = guid==null ? "" : guid;
    }
}
