// Stand-in for FirebaseInstanceId of the served firebase-iid 20.1.5 (its other classes stay in the
// build: firebase-messaging's FirebaseMessagingService runs on them; pom.xml leaves the served
// FirebaseInstanceId class out). The served class issues the push token only through Google Play
// services' instance-id service, after a FirebaseApp made from the project's google-services
// config, which the tree lacks; the Robolectric host has neither, so no token ever comes from it.
// This one issues the token on the device itself: an id and a token made once per process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString();
    private final String token = id + ":" + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Also read by the served Firebase Analytics. */
    public String getId() {
        return id;
    }

    /** A task already complete with the id and token (the served one completes later, from the network). */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
