/*
 * Watches the app's concealed directory for files moved in, created or deleted, and reports
 * changes to .rml and .frml files through a sticky EventBus event. A lazily created single
 * instance starts a static FileObserver: Start builds it on first use and begins watching, while
 * Stop halts it without discarding it, so a later Start resumes the same observer. Each change is
 * merged into any pending sticky BaseActivity.FileEvent, so changes pile up until a subscriber
 * removes that sticky event.
 */
package com.evribex.utils;

import android.os.FileObserver;
import android.text.TextUtils;

import com.evribex.model.AppEnvironment;
import com.evribex.view.activity.BaseActivity;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class BaseActivityFileObserver {

    private static BaseActivityFileObserver instance;

    /**
     * Static and left in place by Stop, so it is built at most once per process and reused by
     * every later Start.
     */
    private static FileObserver fileObserver;

    // set of events to listen.
    private final int MASK = FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE;

    private BaseActivityFileObserver(){

    }

    /**
     * Synchronized so that two threads calling this for the first time still end up with one
     * instance.
     */
    public synchronized static BaseActivityFileObserver getInstance(){
        if (instance == null){
            instance = new BaseActivityFileObserver();
        }

        return instance;
    }

    public static boolean hasInstance(){
        return instance != null;
    }

    public static void Stop(){
        if(fileObserver != null){
            fileObserver.stopWatching();
        }
    }

    public void Start(){

        if (fileObserver == null){

            try {

                // The canonical form resolves relative parts and symbolic links before the path is
                // handed to FileObserver.
                final String path = new File(AppEnvironment.getInstance().getConcealedDirectory()).getCanonicalPath();// watched directory

                fileObserver = new FileObserver(path, MASK) {
                    @Override
                    public void onEvent(int event, final String file) {

                        // The name is relative to the watched directory and can be null for some
                        // events, such as the directory itself moving.
                        if(TextUtils.isEmpty(file))
                            return;

                        if(file.endsWith(".rml") || file.endsWith(".frml")) {

                            // Taking the pending event off the bus lets the new change be appended
                            // to it; paths and events are parallel lists, so index i of each
                            // describes one change.
                            BaseActivity.FileEvent fileEvent = EventBus.getDefault().removeStickyEvent(BaseActivity.FileEvent.class);

                            if(fileEvent == null)
                                fileEvent = new BaseActivity.FileEvent();

                            fileEvent.paths.add(file);
                            fileEvent.events.add(event);

                            // re-post the accumulated changes as a sticky event
                            EventBus.getDefault().postSticky(fileEvent);
                        }
                    }
                };

            } catch (IOException e){
                Logger.logException(e);
            }
        }

        // Runs on every call, so a Start after Stop resumes watching with the existing observer.
        fileObserver.startWatching();
    }
}
