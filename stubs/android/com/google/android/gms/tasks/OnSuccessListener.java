/* Stand-in for Play services' OnSuccessListener (Play services tasks, not had here). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
