/*
 * Callback contract with one success method receiving a Firebase DataSnapshot and two failure
 * methods, only one of which carries a DatabaseError.
 */
package com.zalriza.dkp.al.android.chat.core;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public interface OnNameRetrievedCallback
{
    void onNameRetrievedSuccess(DataSnapshot dataSnapshot);
    void onNameRetrievedFail();
    void onConversationRetrievedError(DatabaseError databaseError);

}
