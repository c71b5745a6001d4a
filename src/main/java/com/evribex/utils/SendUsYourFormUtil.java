package com.evribex.utils;

/**
 * Shared by the "send us your form" prompts.
 */
public class SendUsYourFormUtil {

    /**
     * Whether a prompt has been shown. The ordinal is stored in the preferences, where a missing
     * value reads as 0, so the order is fixed: NOT_SHOWN must stay first.
     */
    public enum CondState {
        NOT_SHOWN,
        HAS_BEEN_SHOWN
    }
}
