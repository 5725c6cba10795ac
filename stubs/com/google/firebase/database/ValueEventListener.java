// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: listener for the value at a path.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
