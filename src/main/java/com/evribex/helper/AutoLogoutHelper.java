/*
 * Schedules an automatic logoff for an activity on a Handler timed by SystemClock.uptimeMillis.
 * enableAutoLogoff either logs off at once when the deadline has passed or posts the helper's
 * Runnable for that time. When the Runnable fires, doAutoLogoff resets app state and locale, drops
 * its pending callback and finishes the activity. Each schedule first clears the previous
 * callback, so a helper has at most one pending.
 */
package com.evribex.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.evribex.model.AppEnvironment;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.Logger;
import com.evribex.CanvasConstants;

public class AutoLogoutHelper
{

    /**
     * new Handler() binds to the constructing thread's Looper, so the helper must be created on a
     * thread that has one.
     */
    private Handler m_oAutoLogoffHandler = new Handler();
    private Runnable m_AutoLogoffTask;
    public long autoLogoutPostTime;


    private static void doAutoLogoff(Activity a_oActivity, AutoLogoutHelper alm)
    {
        Logger.logAlways("Autologoff triggered.", AutoLogoutHelper.class
                .getSimpleName());
        a_oActivity.setResult(Activity.RESULT_OK);
        AppEnvironment oEnv = AppEnvironment.getInstance();
        oEnv.setAppState(CanvasConstants.AppState.STARTED);
        LocaleHelper.resetLocaleToDefault(a_oActivity);
        if (alm != null)
            alm.clearLogoffCallback();
        a_oActivity.finish();
    }


    /**
     * Schedules the auto logoff ten minutes from now.
     */
    public static AutoLogoutHelper enableAutoLogoff(Activity oActivity, AutoLogoutHelper alm)
    {
        CanvasMetrics.isDemoServer();
        return enableAutoLogoff(oActivity, alm, SystemClock.uptimeMillis() + 600000);
    }

    public static AutoLogoutHelper enableAutoLogoff(Activity oActivity,
                                                    AutoLogoutHelper alm, long timeToLogout)
    {
        // Example: with uptime at 700000 and a deadline of 650000, the logoff runs now and the
        // given helper, possibly null, is returned.
        if (timeToLogout < SystemClock.uptimeMillis())
        {
            doAutoLogoff(oActivity, alm);
        }
        else
        {
            if (alm == null)
            {
                alm = new AutoLogoutHelper(oActivity);
            }
            alm.clearLogoffCallback();

            // With the HIPAA setting off, the callback stays cleared and null is returned, so
            // callers lose the helper reference.
            if (!AppConfiguration.getHIPAA())
            {
                return null;
            }

            alm.autoLogoutPostTime = timeToLogout;
            alm.m_oAutoLogoffHandler.postAtTime(alm.m_AutoLogoffTask,
                    timeToLogout);
        }
        return alm;
    }

    public AutoLogoutHelper(final Activity a_oActivity)
    {
        m_AutoLogoffTask = new Runnable()
        {
            @Override
            public void run()
            {
                AutoLogoutHelper.doAutoLogoff(a_oActivity, AutoLogoutHelper.this);
            }
        };
    }


    public void clearLogoffCallback()
    {
        if (m_oAutoLogoffHandler != null)
            m_oAutoLogoffHandler.removeCallbacks(m_AutoLogoffTask);
    }


    public static void disableAutoLogoff(AutoLogoutHelper alm)
    {
        if (alm == null) return;

        alm.clearLogoffCallback();
        alm.autoLogoutPostTime = 0;
    }
}
