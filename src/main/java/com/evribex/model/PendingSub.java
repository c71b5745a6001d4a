/*
 * Bundles a form spec, a file and a submission name into one holder whose fields are all public.
 */
package com.evribex.model;

import java.io.File;

public class PendingSub {
    
    public FormBase spec;
    public File file;
    public String submissionName;

    public PendingSub(FormBase spec, File file, String submissionName) {
        this.spec = spec;
        this.file = file;
        this.submissionName = submissionName;
    }
}
