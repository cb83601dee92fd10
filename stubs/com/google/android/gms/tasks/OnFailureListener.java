// Stand-in for play-services-tasks (see Task): called with a failed task's exception, whose
// message starts with the status code, as in "4: SIGN_IN_REQUIRED".
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
