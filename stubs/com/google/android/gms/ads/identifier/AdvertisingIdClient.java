// Stand-in for Google Play services' advertising ID client, an ad service that is not rebuilt: it
// hands out one random ID for the whole run and the user's opt-out, which only a test sets.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
    private static final String ID = UUID.randomUUID().toString();

    /** The user's "opt out of ads personalisation" setting. */
    public static boolean limitAdTrackingEnabled = false;

    public static Info getAdvertisingIdInfo(Context context) throws IOException
    {
        if (context == null) {
            throw new IOException("No Context to reach the advertising ID service with");
        }
        return new Info(ID, limitAdTrackingEnabled);
    }

    public static final class Info
    {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking)
        {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId()
        {
            return id;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return limitAdTracking;
        }
    }
}
