/*
 * Base for account activities: it turns two user events from the local broadcast bus into
 * overridable hooks and fetches the signed-in Facebook user. The receivers are registered in
 * onCreate and removed in onDestroy, so the hooks fire whenever the activity exists, even while it
 * is stopped. getFacebookUser reuses an already open active session or opens a new one, and
 * onActivityResult passes the login result to that session so the opening can finish.
 */
package com.cybevia.core.view.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.cybevia.core.object.User;
import com.cybevia.core.view.APAbstractActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.List;

/**
 * Base of the account screens. A submitted user update closes the screen, a user update refreshes
 * it, and the Facebook user is requested through the Facebook session.
 */
public abstract class AbstractUserActivity extends APAbstractActivity {

    /**
     * onFail can receive a null exception, either when the session closed without one or when the
     * response had no error object.
     */
    public interface RequestFacebookUserListener {
        void onSuccess(GraphUser user, Response response);
        void onFail(Session session, Exception exception);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole life of the activity: the screens of the flow are in the
        // background when check-in submits, and still have to close.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(submittedUserUpdateReceiver, new IntentFilter(User.DID_SUBMIT_USER_UPDATE));
        lbm.registerReceiver(userUpdatedReceiver, new IntentFilter(User.USER_DID_UPDATE));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // These are the same receiver objects that onCreate registered, because the fields are set
        // once at construction and never reassigned.
        lbm.unregisterReceiver(submittedUserUpdateReceiver);
        lbm.unregisterReceiver(userUpdatedReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Session session = Session.getActiveSession();
        if (session != null) {
            // Without this step, a session opened by getFacebookUser through the login screen
            // would never receive its result.
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * The default reaction to User.DID_SUBMIT_USER_UPDATE is to close the screen; a subclass that
     * overrides it decides for itself whether to finish.
     */
    protected void onSubmittedUserUpdate() {
        finish();
    }

    /**
     * Hook for User.USER_DID_UPDATE; it is empty here, so a subclass overrides it to show the
     * updated user.
     */
    protected void onReceivedUserUpdated() {
    }

    /**
     * Opens a Facebook session with the permissions asked, then requests the user. The listener is
     * called once per call.
     */
    protected void getFacebookUser(List<String> permissions, final RequestFacebookUserListener listener) {
        Session.StatusCallback callback = new Session.StatusCallback() {
            // The status callback can fire on every state change, so this flag is set only once a
            // final outcome is reached.
            private boolean called = false;

            @Override
            public void call(final Session session, SessionState state, Exception exception) {
                if (called) {
                    return;
                }

                // Only an opened session leads to the user request. A state that is neither open
                // nor closed and carries no exception, such as opening, is ignored and leaves
                // called false, so a later change is still handled.
                if (session.isOpened()) {
                    called = true;

                    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (user != null) {
                                listener.onSuccess(user, response);
                            } else {
                                // With no user, the exception from the response's error is passed
                                // on, or null when the response has no error.
                                listener.onFail(session, response.getError() == null ? null : response.getError().getException());
                            }
                        }
                    });

                    Bundle parameters = new Bundle();
                    // Only these five user fields are requested.
                    parameters.putString("fields", "id,first_name,last_name,email,gender");
                    request.setParameters(parameters);
                    request.executeAsync();
                } else if (state.isClosed() || exception != null) {
                    called = true;
                    listener.onFail(session, exception);
                }
            }
        };

        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            // An already open session is used at once: the callback is called directly with the
            // session's current state and no exception.
            callback.call(session, session.getState(), null);
        } else {
            // Otherwise a new session is made active before it opens, so that onActivityResult
            // finds it through Session.getActiveSession.
            session = new Session(this);
            Session.setActiveSession(session);
            session.openForRead(new Session.OpenRequest(this).setPermissions(permissions).setCallback(callback));
        }
    }

    /**
     * Field initialisers run before onCreate, so both receivers already exist when they are
     * registered.
     */
    private BroadcastReceiver submittedUserUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSubmittedUserUpdate();
        }
    };

    private BroadcastReceiver userUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceivedUserUpdated();
        }
    };
}
