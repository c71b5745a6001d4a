package com.evribex.view.fragment;

/**
 * Variant started on API 26 (see ProgressDialogFragment.getProgressDialogIntent).
 */
public class ProgressDialogFragment_API26 extends ProgressDialogFragment {

}
