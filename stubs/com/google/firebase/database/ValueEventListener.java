/*
 * Stand-in for Firebase Realtime Database's ValueEventListener (not served on Maven Central).
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
